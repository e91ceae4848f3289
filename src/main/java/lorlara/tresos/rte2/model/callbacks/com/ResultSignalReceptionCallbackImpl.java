/*
 * Generates the receive-side body for a client-server result signal. The serialized result is
 * received and run through the inverse transformer chain into a transaction handle, result
 * argument locals, a status and an optional server return value. The result is then delivered to
 * each client operation instance. Instances on the COM partition get the values copied into their
 * client request buffer; the others get them written to the client's result IP channel, and the
 * internal client id is then read back. In both paths a write happens only when the status and the
 * client id (plus the sequence counter locally) allow it, and the matching internal client is then
 * released through a switch on its id.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class responsible for the generation of the actual deserialization and write back of results based on serialized data received for a result signal
 */
public class ResultSignalReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl {

  /**
   * Emission order matters: the deserialization appended by generateRetransformation fills the
   * shared locals before any per-operation block reads them. The signal needs at least one
   * operation instance, since the first is taken with iterator().next().
   */
  @Override
  public void generateCallbackImplementation(IfBlock statements) {
    TransactionHandleDataType.TransactionHandleInstance transactionHandle = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(statements);

    ReceiveSignal signal = getReceiveSignal();

    // The first operation instance's INOUT and OUT arguments, in mapping order, become the locals
    // that every client's write-back below reads.
    List<CVariable> arguments = getResultArguments(signal.getROperationInstances().iterator().next().getArgInstsOrderedByMappings(EnumSet.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT)));

    boolean hasInterPartitionClient = signal.getROperationInstances().stream().anyMatch(roi -> !roi.isOnComPartition());

    boolean hasTransformerErrorArgClient = signal.getROperationInstances().stream().anyMatch(roi -> roi.getPortInstance().isGetTransformerErrors());

    // The transformer error local is only created when some client is on another partition or asks
    // for transformer errors; otherwise null is passed on.
    XfrmErrorVariable localXfrmError = hasInterPartitionClient || hasTransformerErrorArgClient ?  XfrmUtils.getErrorVariable(callback) : null;

    generateRetransformation(statements, transactionHandle, arguments, localXfrmError, hasInterPartitionClient);

    for (ROperationInstance operation : signal.getROperationInstances()) {
      if (operation.isOnComPartition()) {
        // processing for local clients
        if (operation.getCallAPIFunction() != null && !operation.getCallAPIFunction().isForceUnconnected()) {
          processOperationResult(transactionHandle, arguments, operation, statements, localXfrmError);
        }
      } else {
        processOperationResultInterPartition(transactionHandle, arguments, operation, statements);
      }
    }
  }

  private void processOperationResultInterPartition(TransactionHandleDataType.TransactionHandleInstance transactionHandle, List<CVariable> arguments, ROperationInstance operation, CBlock receiveSignalOk) {
    // Only the first client is used for the IP channel write; an operation without clients
    // generates nothing.
    AbstractClient client = !operation.getClients().isEmpty() ? operation.getClients().iterator().next() : null;
    if (client != null) {
      // generate redirection back
      ICBoolean clientIdMatch = transactionHandle.getClientId().isEqualTo(operation.getInterEcuClientId());

      ICBoolean statusIsComStoppedOrHardError = XfrmUtils.getIsStatusComStoppedOrHardErrorCondition(getStatusVariable());
      // Asynchronous calls write when the status is COM-stopped or hard-error, or when the client
      // id matches, so errors reach them whatever the id. Synchronous calls write only when there
      // is no such error and the id matches. Example: a hard error with a mismatched id writes for
      // async but not for sync.
      ICBoolean writeResultCondition = operation.getCallAPIFunction() instanceof CallAsynchronousAPIFunction ?
          statusIsComStoppedOrHardError.logicalOr(clientIdMatch)
          : statusIsComStoppedOrHardError.logicalNot().logicalAnd(clientIdMatch);

      IfBlock writeResult = receiveSignalOk.ifBlock(writeResultCondition);

      List<ICValue> args = getWriteArguments(transactionHandle, arguments, operation);

      // LinkedHashSet drops duplicate VSA values while keeping argument order for the emitted
      // resets.
      resetVsaLinearOperationArguments(
          args.stream()
              .filter(arg -> arg instanceof VSALinearDataType.VSALinear)
              .map(arg -> (VSALinearDataType.VSALinear)arg)
              .collect(Collectors.toCollection(LinkedHashSet::new)),
          writeResult, statusIsComStoppedOrHardError, operation);

      writeResult.comment("External client "+operation);
      // The channel carries the sequence counter, result arguments, optional server return value
      // and transformer error, in the order built by getWriteArguments.
      client.getResultIPChannelGroup().generateIPSendWrite(callback, writeResult, null, args);

      // Declared without an initial value; the read from the first mapped IP channel's client id
      // channel fills it before the release switch uses it.
      CVariable internalClientId = writeResult.addLocalVariable(
          ImplementationDataTypes.getInstance().getUint16(), "Rte_InternalClientId",
          null);
      operation.getMappedIPChannels().iterator().next().getClientIdChannel().generateIPReceiveRead(callback, writeResult, null, internalClientId);

      releaseInternalClients(operation, writeResult, internalClientId);
    }
  }

  /**
   * Emits resets only for asynchronous calls with at least one VSA argument. Inside an if on the
   * error condition, each size indicator is set to 0, since in that case the write-back happens
   * regardless of the id match.
   */
  private void resetVsaLinearOperationArguments(Set<VSALinearDataType.VSALinear> vsaArgs, CStatements statement,
      ICBoolean statusIsComStoppedOrHardError, ROperationInstance operation) {
    if (vsaArgs.size() > 0) {
      if(operation.getCallAPIFunction() instanceof CallAsynchronousAPIFunction) {
        IfBlock sizeIndicatorResetBlock = statement.ifBlock(statusIsComStoppedOrHardError);
        vsaArgs.forEach(vsa -> sizeIndicatorResetBlock.appendsn(vsa.assignSizeIndicator(CPrimitiveValue.unsignedValue(0L))));
      }
    }
  }

  /**
   * The sequence counter comes first, then the result arguments, the server return value only if
   * the operation has one, and the transformer error variable last, so the count of values depends
   * on the operation.
   */
  private List<ICValue> getWriteArguments(TransactionHandleDataType.TransactionHandleInstance transactionHandle, List<CVariable> arguments,
      ROperationInstance operation) {
    List<ICValue> args = new LinkedList<>();
    args.add(transactionHandle.getSequenceCounter());
    for (CVariable arg : arguments) {
      args.add(arg);
    }
    CVariable serverExeRetVal =  operation.getServerExeRetValVar(callback);
    if(serverExeRetVal != null)
      args.add(serverExeRetVal);
    args.add(XfrmUtils.getErrorVariable(callback));
    return args;
  }

  /**
   * One case per client id calls that client's release; an id matching no client falls to a
   * default that only holds a comment.
   */
  private void releaseInternalClients(ROperationInstance operation, CBlock block, CVariable clientIdSwitch) {
    SwitchCaseBlock internalClientSwitch = block.switchCaseBlock(clientIdSwitch);

    for (AbstractClient client: operation.getClients()) {
      CaseStatement caseInternalClient = internalClientSwitch.addCase(CPrimitiveValue.unsignedValue(client.getClientId()));
      client.generateRelease(caseInternalClient);
    }

    internalClientSwitch.addDefault().comment("Invalid internal client identifier");
  }

  private void processOperationResult(TransactionHandleDataType.TransactionHandleInstance transactionHandle, List<CVariable> arguments, ROperationInstance operation, IfBlock receiveSignalOk, XfrmErrorVariable localXfrmError) {
    ClientDataStructureInstance cds = (ClientDataStructureInstance) operation.getClientDataStructurePointer().followRef();

    // A null client data structure pointer means no request is pending, so nothing is written and
    // no release happens.
    ICBoolean requestIsActive = operation.getClientDataStructurePointer().isNotEqualTo(CNullPtrDefine.INSTANCE);

    // Local clients also compare the sequence counter, so a result carrying a different counter
    // for the same client is not written.
    ICBoolean clientIdAndSequenceCounterMatch = transactionHandle.getClientId().isEqualTo(operation.getInterEcuClientId())
        .logicalAnd(transactionHandle.getSequenceCounter().isEqualTo(operation.getSequenceCounter()));

    ICBoolean statusIsComStoppedOrHardError = XfrmUtils.getIsStatusComStoppedOrHardErrorCondition(getStatusVariable());
    ICBoolean writeResultCondition = requestIsActive.logicalAnd(operation.getCallAPIFunction() instanceof CallAsynchronousAPIFunction ?
        statusIsComStoppedOrHardError.logicalOr(clientIdAndSequenceCounterMatch)
        : statusIsComStoppedOrHardError.logicalNot().logicalAnd(clientIdAndSequenceCounterMatch));

    IfBlock writeResult = receiveSignalOk.ifBlock(writeResultCondition);

    resetVsaLinearOperationArguments(
        arguments.stream()
            .filter(arg -> arg instanceof VSALinearDataType.VSALinear)
            .map(arg -> (VSALinearDataType.VSALinear)arg)
            .collect(Collectors.toCollection(LinkedHashSet::new)),
        writeResult, statusIsComStoppedOrHardError, operation);

    writeResult.comment("External client "+operation);

    ClientRequestDataInstance requestBuffer = cds.getRequestBuffer();

    // Each result argument is matched by name to the request buffer element it is assigned to.
    for (CVariable var : arguments) {
      CVariable element = requestBuffer.getElement(var.getName());
      CVariable.generateAssignValueNullSafe(writeResult, element, var);
    }

    if (requestBuffer.getStatus() != null) {
      CVariable serverExeRetVal =  operation.getServerExeRetValVar(callback);
      CBlock blockForStatusVarAssignment = writeResult;
      // With a server return value, the status is chosen in order: a hard transformer error is
      // kept, else a non-OK server return value is stored, else the received status. Example:
      // status RTE_E_OK with server value 1 stores 1.
      if (serverExeRetVal != null) {
        // generate check of server execution return value
        IfBlock hardError = writeResult.ifBlock(getStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
        hardError.appendsn(requestBuffer.getStatus().assignValue(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
        IfBlock appErrNotOk = hardError.elseIfBlock(serverExeRetVal.isNotEqualTo(IRteErrorCodes.RTE_E_OK));
        appErrNotOk.appendsn(requestBuffer.getStatus().assignValue(serverExeRetVal));
        blockForStatusVarAssignment = appErrNotOk.elseBlock();
      }
      blockForStatusVarAssignment.appendsn(requestBuffer.getStatus().assignValue(getStatusVariable()));
    }
    // The request is marked finished in every write-back, after the status is set.
    writeResult.appendsn(requestBuffer.getState().assignValue(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));

    if (requestBuffer.getTransformerError() != null) {
      writeResult.appendsn(requestBuffer.getTransformerError().assignValue(localXfrmError));
    }

    // The release switch uses the client id stored in the client data structure, not a value read
    // from a channel.
    releaseInternalClients(operation, writeResult, cds.getClientId());
  }

  /**
   * Uses the first operation instance's result deserializer for every client, so all clients are
   * decoded once into shared locals.
   */
  private void generateRetransformation(IfBlock statements, TransactionHandleDataType.TransactionHandleInstance transactionHandle,
      List<CVariable> arguments, XfrmErrorVariable localXfrmError,
      boolean hasInterPartitionClient) {
    ROperationInstance roi = getReceiveSignal().getROperationInstances().iterator().next();
    CSDeserializer deserializer = roi.getResultSignalDeserializer();

    AbstractInvTransformer rawDataTransformer = deserializer.getComInterfacingTransformer();
    // Raw data is received into the COM-interfacing transformer's buffer and length; the returned
    // if block holds the success path.
    IfBlock rawDataReceptionOk = callback.generateCSRawDataReception(rawDataTransformer.getBufferVar(statements),
        rawDataTransformer.getBufferLengthVar(statements), statements, null);

    CVariable serverExeRetVal = getServerExeRetValOfAnyROI();

    // The inverse chain writes the transaction handle, server return value, arguments, status and
    // transformer error that the write-back blocks read later.
    deserializer.generateInvXfrmChainExecution(rawDataReceptionOk, transactionHandle, serverExeRetVal, arguments,
        getStatusVariable(), localXfrmError, XfrmUtils.getErrorCodeVariable(callback), null);

    // The failure path of the reception is generated knowing whether any inter-partition client
    // exists.
    callback.generateCSRawDataReceptionNotOk(rawDataReceptionOk, hasInterPartitionClient);
  }

  /** Get server execution return value if there is any */
  private CVariable getServerExeRetValOfAnyROI() {
    // Only the first operation instance with a server return type supplies the variable; the
    // result is null if none has one.
    Optional<ROperationInstance> roiWithServerExeRetVal = getReceiveSignal().getROperationInstances().stream().filter(roi -> roi.getServerExeRetValDataType() != null ).findFirst();
    return roiWithServerExeRetVal.isPresent() ? roiWithServerExeRetVal.get().getServerExeRetValVar(callback) : null;
  }

  /**
   * Each argument becomes a local of the callback with its implementation type and name, in the
   * given order and without an initial value.
   */
  protected List<CVariable> getResultArguments(List<RArgumentInstance> arguments) {
    List<CVariable> result = new ArrayList<>();

    for(RArgumentInstance arg : arguments) {
      CVariable var = callback.addLocalVariable(arg.getImplementationDataType().createCVariable(arg.getName(),null, CScope.LOCAL));
      result.add(var);
    }

    return result;
  }
}
