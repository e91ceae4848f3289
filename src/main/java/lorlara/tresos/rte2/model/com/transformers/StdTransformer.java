/*
 * Represents a chain transformer that follows another transformer and whose buffer length is
 * derived from that predecessor's. The constructor orders arguments as follows. An in-place
 * transformer gets one INOUT buffer first. Otherwise it gets an OUT buffer first and an IN
 * inputBuffer later. Both then get inputBufferLength, followed by any E2E arguments.
 * allocateTransformerBuffer shares the predecessor's buffer only when in-place writing is allowed,
 * and generateCopySourceBuffer emits a copy for the in-place case where it is not. getSerializer
 * walks back to the chain's root.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.List;

public class StdTransformer extends AbstractStdTransformer
{
  public StdTransformer(AbstractStdTransformer previousTransformer, TransformerData transformerData)
  {
    // previousTransformer is dereferenced here, so it must be non-null.
    super(previousTransformer, transformerData,
        XfrmUtils.applyBufferComputation(previousTransformer.m_bufferLength, transformerData));

    if (isInPlace())
    {
      // Index 0 keeps the buffer as the first parameter, ahead of anything the superclass already
      // added.
      m_arguments.add(0, new Argument(m_byteArrayType, "buffer", ArgumentDirectionType.INOUT));
    }
    else
    {
      m_arguments.add(0, new Argument(m_byteArrayType, "buffer", ArgumentDirectionType.OUT));
      m_arguments.add(new Argument(m_byteArrayType, "inputBuffer", ArgumentDirectionType.IN));
    }
    // The input length comes after inputBuffer in the out-of-place case, and before the E2E
    // arguments added next.
    m_arguments.add(new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
        "inputBufferLength", ArgumentDirectionType.IN));
    CSE2ETransformerHelper.addArguments(transformerData, previousTransformer, m_arguments);
  }

  protected List<ICValue> getCallerValues(CBlock block)
  {
    // The buffer policy decides the caller values from this transformer's buffer, its length and
    // the predecessor.
    return m_transformerData.getBufferPolicy().getXfrmCallerValues(block, getBufferAccess(block), getBufferLengthVar(block),
        getPrev(), null);
  }

  protected ICPrimitive generateCall(CBlock block, Collection<? extends ICValue> originalData,
      CVariable e2eXfCSTransactionHandle)
  {
    final List<ICValue> callerValues = getCallerValues(block);
    // E2E values are appended last, matching the argument order built in the constructor.
    CSE2ETransformerHelper.addCallerValues(callerValues, e2eXfCSTransactionHandle, m_transformerData,
        m_previousTransformer);

    return CFunctionPrototype.Builder
        .create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments()).build()
        .call(callerValues.toArray(new ICValue[callerValues.size()]));
  }

  /** Copies the input buffer to the buffer of this transformer if in place is used and the buffer could not be used
   *  in place. That is, copying only occurs if the output buffer of the previous transformer is still needed, i.e.
   *  it is sent via LdCom or read by later successors of the previous transformer. */
  protected void generateCopySourceBuffer(CStatements statements)
  {
    // Uses the opposite of the sharing condition in allocateTransformerBuffer: in place but not
    // allowed to share, so the predecessor's output is copied into this transformer's own buffer.
    // The copy starts at an offset of the header length's required bytes.
    if (isInPlace() && !mayWriteToOutputBufferOfPrevious())
    {
      final CFunctionBlock function = statements.getFunctionBlock();
      final AbstractStdTransformer prevTransformer = getPrev();
      statements
          .appendsn(getBufferVar(function).assignValue(prevTransformer.getBufferAccess(function),
              prevTransformer.getBufferLengthVar(function),
              CPrimitiveValue.signedValue(GeneralHelpers.getRequiredBytes(getHeaderLength()))));
    }
  }

  @Override
  protected TransformerBuffer allocateTransformerBuffer()
  {
    TransformerBuffer buffer;
    // For example, a predecessor P with successors T1 and T2 lets only T2 reuse P's buffer; T1
    // gets a new buffer. An out-of-place transformer always gets a new buffer.
    if (isInPlace() && mayWriteToOutputBufferOfPrevious())
    {
      buffer = getPrev().getBuffer();
    }
    else
    {
      buffer = new TransformerBuffer();
    }
    return buffer;
  }

  /**
   * True only when the predecessor has no LdCom send signal and this transformer is the last entry
   * in the predecessor's successor list.
   */
  private boolean mayWriteToOutputBufferOfPrevious()
  {
    final AbstractStdTransformer previousTransformer = getPrev();
    final List<? extends AbstractStdTransformer> transformersWhichUseInputOfPrevious = previousTransformer.getNext();
    final AbstractStdTransformer lastTransformerWhichUsesInputOfPrevious =
        transformersWhichUseInputOfPrevious.get(transformersWhichUseInputOfPrevious.size() - 1);
    return previousTransformer.getLdComSendSignal(null) == null && lastTransformerWhichUsesInputOfPrevious == this;
  }

  /**
   * Follows getPrev until null; the root is cast to AbstractSerializer, and a root of another type
   * throws ClassCastException.
   */
  protected AbstractSerializer getSerializer()
  {
    AbstractStdTransformer current = this;
    while (current.getPrev() != null)
    {
      current = current.getPrev();
    }
    return (AbstractSerializer) current;
  }

}
