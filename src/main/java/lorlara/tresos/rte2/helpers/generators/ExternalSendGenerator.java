package lorlara.tresos.rte2.helpers.generators;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.os.TaskFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The Class ExternalSendGenerator stores all state information that is required for one external
 * send write request and contains its generation logic
 */
public class ExternalSendGenerator {
  private final List<Pair<SendSignal,CVariable>>         m_triggeredSignals    = new LinkedList<>();
  private final List<Pair<SendSignal,CVariable>>         m_nonTriggeredSignals = new LinkedList<>();
  private final List<Pair<SendSignalGroupMapping,CVariable>> m_signalGroups       = new LinkedList<>();
  private final List<SRSerializer>                       m_sendSignalSerializers;
  private final List<SRSerializer>                       m_sendSignalGroupSerializers;
  private final RteSendWriteRequest                      m_writeRequest;

  /** Constructor for generator for transmitted write request of simple and composite data types. */
  public ExternalSendGenerator(RteSendWriteRequest writeRequest) {
    m_writeRequest = writeRequest;
    final PVariableDataInstance dataElement =
        writeRequest.getVdi(); // shorthand
    CVariable data = writeRequest.data;

    // pre-selection of signals and groups for the code generator
    for(SendSignalGroupMapping sendSignalGroupMapping : dataElement.getIntraPartitionSendSignalGroupMappings()) {
      SendSignalGroup group = sendSignalGroupMapping.getSignalGroup();
      if (group.getTransformerChain() == null) {
        m_signalGroups.add(new Pair<>(sendSignalGroupMapping, data));
      }
    }
    for (SendSignal sendSignal : dataElement.getIntraPartitionSendSignals()) {
      if (sendSignal.getTransformerChain() == null) {
        if(sendSignal.isTriggered()) {
          m_triggeredSignals.add(new Pair<>(sendSignal, data));
        } else {
          m_nonTriggeredSignals.add(new Pair<>(sendSignal, data));
        }
      }
    }
    m_sendSignalSerializers = Stream.concat(
            dataElement.mergedSRChainsOfSigs.stream(),
            dataElement.mergedSRChainsOfIPSigs.stream()
            ).collect(Collectors.toList());
    m_sendSignalGroupSerializers = Stream.concat(
            dataElement.mergedSRChainsOfSigGroups.stream(),
            dataElement.mergedSRChainsOfIPSigGroups.stream()
            ).collect(Collectors.toList());
  }

  /**
   * True if any plain signal or group is present, or any serializer chain exists.
   */
  public boolean isExternalSendRequired() {
    return m_triggeredSignals.size()>0 ||
      m_nonTriggeredSignals.size()>0 ||
      m_signalGroups.size()>0 ||
      writeRequestsContainSigGroupTransformers() ||
      writeRequestsContainSigTransformers() ;
  }

  /**
   * Non-triggered signals are written before triggered ones, so the values are already in place
   * when a triggered send fires.
   */
  public void generate(ICallingContext context,
      CStatements statements,
      CFunctionBlock function, // function implementation
      CPrimitiveVariable statusVariable, // can be null: caller requests no return code
      CVariable feedbackBufferVariable // can be null
  ) {
    // as the first step we generate those signals that are not triggered
    generateSignals(statements, m_nonTriggeredSignals, statusVariable, feedbackBufferVariable);

    // generate triggered signals
    generateSignals(statements, m_triggeredSignals, statusVariable, feedbackBufferVariable);

    // generate groups
    generateGroups(statements, m_signalGroups, statusVariable, feedbackBufferVariable);

    // generate transformed signals
    generateTransformedSignals(context, statements, statusVariable, feedbackBufferVariable, function);
    // generate transformed groups
    generateTransformedGroups(context, statements, statusVariable, feedbackBufferVariable, function);
  }

  private static void generateSignals(CStatements statements,
      List<Pair<SendSignal,CVariable>> signals, CVariable statusVar, CVariable feedbackBufferVar) {
    for (Pair<SendSignal,CVariable> signal : signals) {
      generateSendSignal(statements, signal.getFirst(), signal.getLast(), null, statusVar, feedbackBufferVar, null);
    }
  }

  /** Generate send signals. */
  public static IfBlock generateSendSignal(CStatements statements, final SendSignal sendSignal, CVariable data,
      CPrimitiveVariable dataLength,
      CVariable statusVariable, CVariable feedbackBufferVariable, // may be null: not used by the caller
                                                                  // function
      CVariable metaDataVariable) {
    IfBlock sendSignalNotOk = null;

    // Everything below is placed inside the critical section for the signal's OS resource. The
    // data preparation may return a new variable and block, and later steps must use those.
    CBlock criticalSectionBlock = OsAPI.criticalResourceBlock(statements, sendSignal.getOsResource()).blockify();
    // send signal data preparation
    Pair<CVariable,CBlock> preppedDataAndBlock = sendSignal.generateSendDataPreparation(criticalSectionBlock,
        data, dataLength,
        metaDataVariable,
        statusVariable, feedbackBufferVariable);
    data = preppedDataAndBlock.getFirst();
    criticalSectionBlock = preppedDataAndBlock.getLast();
    sendSignal.generateComHookSignal(criticalSectionBlock, data);
    sendSignal.generateTriggerTransmitBufferLockState(criticalSectionBlock, false);
    final ICPrimitive sendSignalCall = sendSignal.generateCall(data, dataLength);
    // The return code is checked only when the caller has somewhere to store it; otherwise the
    // call result is not evaluated here.
    if (statusVariable != null || feedbackBufferVariable != null) {
      // client does retrieve return code
      sendSignalNotOk = criticalSectionBlock.ifBlock(sendSignalCall.isNotEqualTo(IStdErrorCodes.E_OK));
      CVariable.generateAssignValueNullSafe(sendSignalNotOk, statusVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
      CVariable.generateAssignValueNullSafe(sendSignalNotOk, feedbackBufferVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
    }
    // This is called even when sendSignalNotOk is null.
    sendSignal.generateSendSignalCallOkBlock(criticalSectionBlock, sendSignalNotOk, sendSignalCall);
    // Returns null when no status check was generated.
    return sendSignalNotOk;
  }

  private void generateGroups(CStatements statements,
          List<Pair<SendSignalGroupMapping,CVariable>> signalGroups,
      CVariable statusVar, CVariable feedbackBufferVar) {
    for (Pair<SendSignalGroupMapping,CVariable> signalGroupPair : signalGroups) {
      SendSignalGroupMapping sendSignalGroupMapping = signalGroupPair.getFirst();
      CVariable data = signalGroupPair.getLast();
      generateSendSignalGroup(statements, sendSignalGroupMapping, data, statusVar, feedbackBufferVar);
    }

  }

  /**
   * Generate a send signal group api call.
   *
   * @param statements body
   * @param signalGroupMapping
   *        sender instance
   * @param data the data to send
   * @param statusVariable stores the return code (optional)
   * @param feedbackBufferVariable stores the return code in the case of client server operations (optional)
   */
  public static void generateSendSignalGroup(CStatements statements,
          SendSignalGroupMapping signalGroupMapping, CVariable data, CVariable statusVariable,
      CVariable feedbackBufferVariable) {
    CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(statements,
        signalGroupMapping.getSignalGroup().getOsResource());
    // signalgroup ShadowSignal ACCESS using data
    criticalSectionBlock = signalGroupMapping.generateUpdateShadowSignalCalls(criticalSectionBlock, data);
    generateSendSignalGroupWithinCriticalSection(criticalSectionBlock, signalGroupMapping.getSignalGroup(), null, null,
        statusVariable, feedbackBufferVariable);
  }

  private void generateTransformedSignals(ICallingContext context,
      CStatements body,
      CPrimitiveVariable statusVar,
      CVariable feedbackBufferVar,
      CFunctionBlock function) {
    if(writeRequestsContainSigTransformers()) {
      // This evaluates to null when no prioritization is needed, and the serializers receive that
      // null.
      final XfrmErrorVariable localXfrmError = // only needed for error code prioritization
          isErrorCodePrioritizationNeeded(function, feedbackBufferVar)
                ? XfrmUtils.getErrorVariable(function) : null;
      generateTransformedSignals(context, m_sendSignalSerializers, body, m_writeRequest.data,
              statusVar,
              feedbackBufferVar,
              localXfrmError);
      // The status variable is added as a local of the block enclosing the body.
      if(isErrorCodePrioritizationNeeded(function, feedbackBufferVar)) {
        XfrmUtils.generateSerializerErrorPrioritization(context,
            body,
            localXfrmError,
            getStatusVariable(body.get().blockify()),
            feedbackBufferVar,
            m_writeRequest.getVdi().getMappedFeedbackIPChannel(),
            null,
            null);
      }
    }
  }

  /**
   * Generate the transformer chain execution for all serializers of signals.
   *
   * @param context CallingContext with creation parameters
   * @param transformersOfSigs list of serializers
   * @param body current statements
   * @param data the data to send
   * @param sendSignalStatus stores the return code
   * @param feedbackBuffer stores the return code in the case of client server operations
   * @param localXfrmError error helper variable or null
   */
  public static void generateTransformedSignals(ICallingContext context,
          final List<SRSerializer> transformersOfSigs,
          CStatements body,
          CVariable data,
          CPrimitiveVariable sendSignalStatus,
          CVariable feedbackBuffer,
          XfrmErrorVariable localXfrmError //null if no error code prioritization is needed
          ) {
    CFunctionBlock function = body.getFunctionBlock();
    for (SRSerializer serializer : transformersOfSigs) {
      body.appendsn(
          serializer.generateXfrmChainExecution(function,
              data,
              sendSignalStatus,
              feedbackBuffer,
              context,
              localXfrmError,
              body));
    }
  }

  private boolean writeRequestsContainSigTransformers() {
    return m_sendSignalSerializers.size()>0;
  }

  private void generateTransformedGroups(ICallingContext context,
      CStatements body,
      CPrimitiveVariable statusVar,
      CVariable feedbackBufferVar,
      CFunctionBlock function) {
    if(writeRequestsContainSigGroupTransformers()) {
      final XfrmErrorVariable localXfrmError = // only needed for error code prioritization
          isErrorCodePrioritizationNeeded(function, feedbackBufferVar)
                ? XfrmUtils.getErrorVariable(function) : null;
      for(SRSerializer serializer : m_sendSignalGroupSerializers) {
        body.appendsn(serializer.generateXfrmChainExecutionSG(function,
                  m_writeRequest.data, // we use the original data here
                  statusVar,
                  feedbackBufferVar,
                  context,
                  localXfrmError,
                  body));
      }
      if(isErrorCodePrioritizationNeeded(function, feedbackBufferVar)) {
        // Here a fresh local status object is built instead of reusing getStatusVariable.
        CPrimitiveVariable status = new CPrimitiveVariable(
                ImplementationDataTypes.getInstance().getStdReturnType(),
                "Rte_Status",
                IRteErrorCodes.RTE_E_OK,
                null,
                CScope.LOCAL);
        XfrmUtils.generateSerializerErrorPrioritization(context,
            body,
            localXfrmError,
            status,
            feedbackBufferVar,
            m_writeRequest.getVdi().getMappedFeedbackIPChannel(),
            null,
            null
            );
      }
    }
  }

  /** determines the need to use error code prioritization */
  private boolean isErrorCodePrioritizationNeeded(CFunctionBlock function, CVariable feedbackBufferVar) {
    return !(function instanceof TaskFunction)
               || feedbackBufferVar != null
               || m_writeRequest.getVdi().getMappedFeedbackIPChannel() != null;
  }

  /**
   * Is at least one serializer chain of signal groups used.
   */
  private boolean writeRequestsContainSigGroupTransformers() {
    return m_sendSignalGroupSerializers.size()>0;
  }

  /** Generate a signal group call. */
  public static void generateSendSignalGroup(CStatements body,
        SendSignalGroup transformable,
        CVariable data, // can be null
        CPrimitiveVariable dataLength, // can be null
        CVariable statusVariable, // can be null
        CVariable feedbackBufferVariable // can be null
        ) {
    CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(
          body, transformable.getOsResource());
    generateSendSignalGroupWithinCriticalSection(criticalSectionBlock,
        transformable,
        data,
        dataLength,
      statusVariable,
      feedbackBufferVariable);
  }

  private static void generateSendSignalGroupWithinCriticalSection(
        CStatements criticalSectionBlock,
        SendSignalGroup transformable,
        CVariable data, // can be null
        CPrimitiveVariable dataLength, // can be null
        CVariable statusVariable,
        CVariable feedbackBufferVariable) {
    ICPrimitive functionCall = transformable.generateCall(data, dataLength);

    // With neither a status nor a feedback buffer, the call is emitted as a plain statement and
    // its result is discarded.
    if (statusVariable == null && feedbackBufferVariable == null) {
      // if response data is not needed we can ignore the return code
      criticalSectionBlock.appendsn(functionCall);
    } else {
      final IfBlock ifNotOkBlock = criticalSectionBlock.ifBlock(functionCall.isNotEqualTo(IStdErrorCodes.E_OK));
      CVariable.generateAssignValueNullSafe(ifNotOkBlock, statusVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
      CVariable.generateAssignValueNullSafe(ifNotOkBlock, feedbackBufferVariable, IRteErrorCodes.RTE_E_COM_STOPPED);
    }
  }

  /**
   * This adds a local "Rte_Status" of the standard return type, initialised to RTE_E_OK, to the
   * given block.
   */
  public static CPrimitiveVariable getStatusVariable(CBlock function) {
      return (CPrimitiveVariable)function.addLocalVariable(
          ImplementationDataTypes.getInstance().getStdReturnType(),
          "Rte_Status",
          IRteErrorCodes.RTE_E_OK
              );
  }

}
