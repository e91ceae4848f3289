/*
 * Generates C code for the serializing head of a sender-receiver transformer chain, plus the sends
 * after each transformer in the chain. generateXfrmChainExecution builds one statement list in
 * this order: reset status and transformer error, lock trigger-transmit buffers, make the wrapped
 * serializer call, and send. Then, for each remaining chain transformer, it copies the source
 * buffer, makes the wrapped call and sends. The send step is pluggable: one generator handles send
 * signals and the other handles send signal groups. Static merge helpers fold duplicate root
 * chains and recurse into their successors.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SRSerializer extends AbstractSerializer
{
  public SRSerializer(TransformerData transformerData,
      AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Partition partition)
  {
    // The buffer size comes from the outer port type's unpadded size, or 0 without a vdi. The only
    // explicit argument is the IN data element, and it is omitted when vdi is null.
    super(transformerData, vdi, partition, XfrmUtils.applyBufferComputation(
        vdi == null ? 0L : vdi.getDataTypesOfOuterPort().getDataType().getSizeOfWithoutPadding(), transformerData),
        vdi != null ? new Arguments(new Argument(vdi.getDataTypesOfOuterPort().getDataType(), "dataElement",
            ArgumentDirectionType.IN)) : new Arguments());

    // Appends the values of the inherited originalDataArgs map to this transformer's argument
    // list.
    m_arguments.addAll(originalDataArgs.values());
  }

  /**
   * For each send signal of the transformer, emits its own block guarded by status not being
   * RTE_E_HARD_TRANSFORMER_ERROR. A signal on the COM partition is sent through
   * ExternalSendGenerator with the transformer's buffer and length. For a signal outside it, the
   * first mapped IP channel whose source instances contain vdi sends the buffer instead; get()
   * throws NoSuchElementException when no channel matches.
   */
  private static final ISendTransformableGenerator SEND_SIG_GENERATOR = (transformer, body, status, sendSignalStatus,
      feedbackBuffer, context, vdi) ->
  {
    for (final SendSignal sendSignal : transformer.getSendSignals())
    {
      final IfBlock notHardErrorBlock = body.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
      if (!transformer.isOnComPartition(sendSignal))
      {
        final VariableDataIPChannel channel =
            sendSignal.getMappedIPChannels().stream()
                .filter(ch -> ch.getSrcPVariableDataInstances().contains(vdi)).findFirst().get();
        channel.generateIPSendWriteAndSendSigs(context, notHardErrorBlock, sendSignalStatus, null, true,
            new ICValue[] {transformer.getBufferVar(body.getFunctionBlock()),
                transformer.getBufferLengthVar(body.getFunctionBlock())});
        // Stops after the first signal outside the COM partition, so signals later in the list get
        // no send code.
        break;
      }
      ExternalSendGenerator.generateSendSignal(notHardErrorBlock, sendSignal,
          transformer.getBufferVar(body.getFunctionBlock()), transformer.getBufferLengthVar(body.getFunctionBlock()),
          sendSignalStatus, feedbackBuffer, null);
    }
  };

  /**
   * Same scheme as SEND_SIG_GENERATOR, but the IP channel is searched across the channels of all
   * mappings of the signal group.
   */
  private static final ISendTransformableGenerator SEND_SIG_GROUP_GENERATOR = (transformer, body, status,
      sendSignalStatus, feedbackBuffer, context, vdi) ->
  {
    for (final SendSignalGroup sendSignalGroup : transformer.getSendSignalGroups())
    {
      final IfBlock notHardErrorBlock = body.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
      if (!transformer.isOnComPartition(sendSignalGroup))
      {
        // find ip channel using vdi
        final VariableDataIPChannel channel =
            sendSignalGroup.getSendSignalGroupMappings().stream()
                .flatMap(mapping -> mapping.getMappedIPChannels().stream())
                .filter(ch -> ch.getSrcPVariableDataInstances().contains(vdi)).findFirst().get();
        channel.generateIPSendWriteAndSendSigs(context, notHardErrorBlock, sendSignalStatus, null, true,
            new ICValue[] {transformer.getBufferVar(body.getFunctionBlock()),
                transformer.getBufferLengthVar(body.getFunctionBlock())});
        // As for single signals, the loop ends after the first group sent through an IP channel.
        break;
      }
      ExternalSendGenerator.generateSendSignalGroup(notHardErrorBlock, sendSignalGroup,
          transformer.getBufferVar(body.getFunctionBlock()), transformer.getBufferLengthVar(body.getFunctionBlock()),
          sendSignalStatus, feedbackBuffer);
    }
  };

  /**
   * Every transformer in the chain gets its call wrapped with the same status, errorVariable and
   * errorCodeVariable, so a later call sees the state left by earlier ones.
   */
  private CStatements generateXfrmChainExecution(CBlock block, ICValue data, CPrimitiveVariable sendSignalStatus,
      CVariable feedbackBuffer, ICallingContext context, ISendTransformableGenerator sendGen,
      XfrmErrorVariable errorVariable, CStatements implicitWriteAccessesBlock)
  {
    final CStatements body = new CStatements(block);

    // When sendSignalStatus is null, the status variable comes from implicitWriteAccessesBlock,
    // which must then be non-null. The error code variable instead falls back to the function
    // block when that block is null.
    final CPrimitiveVariable status =
        sendSignalStatus == null ? getStatusVariable(implicitWriteAccessesBlock.blockify()) : sendSignalStatus;
    final CPrimitiveVariable errorCodeVariable = XfrmUtils.getErrorCodeVariable(
        implicitWriteAccessesBlock == null ? body.getFunctionBlock() : implicitWriteAccessesBlock.blockify());

    // A null data value gives an empty list, so no data value is passed to the calls.
    final List<ICValue> originalData = data == null ? Collections.emptyList() : Collections.singletonList(data);

    XfrmUtils.generateStatusAndXfrmErrorResetForChain(status, body, errorVariable);
    // Buffer locks are emitted before the first transformer call writes into a buffer.
    generateTriggerTransmitBufferLocks(body);
    generateWrapCall(body, generateCall(block, originalData), status, errorVariable, errorCodeVariable);
    sendGen.generateSend(this, body, status, sendSignalStatus, feedbackBuffer, context, m_vdi);
    // Successors copy their source buffer before their own call; a send follows each call so every
    // stage's output can be transmitted.
    for (final StdTransformer transformer : getRemainingChain())
    {
      transformer.generateCopySourceBuffer(body);
      transformer.generateWrapCall(body,
          transformer.generateCall(block, originalData, null), status, errorVariable, errorCodeVariable);
      sendGen.generateSend(transformer, body, status, sendSignalStatus, feedbackBuffer, context, m_vdi);
    }
    return body;
  }

  public CStatements generateXfrmChainExecution(CBlock block, ICValue data, CPrimitiveVariable sendSignalStatus,
      CVariable feedbackBuffer, ICallingContext context, XfrmErrorVariable errorVariable,
      CStatements implicitWriteAccessesBlock)
  {
    return generateXfrmChainExecution(block, data, sendSignalStatus, feedbackBuffer, context, SEND_SIG_GENERATOR,
        errorVariable, implicitWriteAccessesBlock);
  }

  public CStatements generateXfrmChainExecutionSG(CBlock block, ICValue data, CPrimitiveVariable sendSignalStatus,
      CVariable feedbackBuffer, ICallingContext context, XfrmErrorVariable errorVariable,
      CStatements implicitWriteAccessesBlock)
  {
    return generateXfrmChainExecution(block, data, sendSignalStatus, feedbackBuffer, context, SEND_SIG_GROUP_GENERATOR,
        errorVariable, implicitWriteAccessesBlock);
  }

  /**
   * Call values are the buffer access, then the length, then the original data, matching the
   * argument list built in the constructor.
   */
  private ICPrimitive generateCall(CBlock block, Collection<? extends ICValue> originalData)
  {
    final List<ICValue> callerValues = new ArrayList<ICValue>();
    callerValues.add(getBufferAccess(block));
    callerValues.add(getBufferLengthVar(block));
    callerValues.addAll(originalData);
    return CFunctionPrototype.Builder
        .create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments()).build()
        .call(callerValues.toArray(new ICValue[callerValues.size()]));
  }

  public void generateIntraEcuCallAndOutputAssignment(CArray assignee, CVariable dataToTransform, CStatements output)
  {
    final CFunctionBlock functionBlock = output.getFunctionBlock();
    final XfrmErrorVariable errorVariable = XfrmUtils.getErrorVariable(functionBlock);
    // Emits the chain with no send status, feedback buffer or context. Because sendSignalStatus is
    // null, output's parent provides the status variable.
    output.appendsn(generateXfrmChainExecution(functionBlock, dataToTransform, null, null, null, errorVariable,
        output.getParent()));
    // Copies the serialized buffer and its length into assignee, inside the block
    // XfrmUtils.generateNotHardErrorBlock builds for that same status.
    XfrmUtils.generateNotHardErrorBlock(output, getStatusVariable(output.getParent().blockify())).appendsn(
        assignee.assignValue(getBufferVar(functionBlock), getBufferLengthVar()));
  }

  public static List<SRSerializer> mergeChains(Collection<SRSerializer> serializers)
  {
    return merge(serializers);
  }

  /** Removes and retains duplicate elements from the given list of (root) transformers and
   *  merges them recursively with successors.
   *  It is assumed that all given transformers represent the root of a chain. */
  private static <T extends AbstractStdTransformer> List<T> merge(Collection<T> transformers)
  {
    // A LinkedList makes the repeated removal from the front cheap. The output list keeps each
    // root in its first-seen order.
    final List<T> input = new LinkedList<>(transformers);
    final List<T> output = new ArrayList<>(input.size());
    while (!input.isEmpty())
    {
      final T transformer = input.remove(0);
      output.add(transformer);
      // Passes an iterator over the roots still waiting, so this transformer's merge works on
      // exactly those not yet taken.
      transformer.merge(input.iterator());
    }
    // the next transformers from the merged transformers need to be computed using merge
    // otherwise, merges deeper in the chain are missed
    mergeSuccessors(output);
    return output;
  }

  /**
   * For each kept transformer, merges its successors through merge, which calls back here; this
   * walks the chain depth-first and ends at transformers with no successors. retainAll then keeps
   * only the successors that survived, in their existing order.
   */
  private static <T extends AbstractStdTransformer> void mergeSuccessors(List<T> transformers)
  {
    for (final AbstractStdTransformer transformer : transformers)
    {
      final List<? extends AbstractStdTransformer> allMergedSuccessors = merge(transformer.getNext());
      transformer.m_nextTransformers.retainAll(allMergedSuccessors);
    }
  }

  /**
   * Flattens each merged root's chain into one list, root chains in the order given.
   */
  public static LinkedList<AbstractStdTransformer> getAllNextTransformersAndGiven(
      List<SRSerializer> mergedRootTransformers)
  {
    final LinkedList<AbstractStdTransformer> allMergedTransformers = new LinkedList<>();
    for (final AbstractStdTransformer mergedRootTransformer : mergedRootTransformers)
    {
      allMergedTransformers.addAll(mergedRootTransformer.getAllNextTransformersAndSelf());
    }
    return allMergedTransformers;
  }

  /**
   * Signature shared by the two send generators, so generateXfrmChainExecution can emit signal or
   * signal-group sends with the same sequence.
   */
  private interface ISendTransformableGenerator
  {
    void
        generateSend(AbstractStdTransformer transformer, CStatements body, CPrimitiveVariable status,
            CPrimitiveVariable sendSignalStatus, CVariable feedbackBuffer, ICallingContext context,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi);
  }

}
