/*
 * Generates C code that calls a sender-receiver deserializer, which fills a value of the outer
 * port's data type from a byte buffer. The constructor sizes the buffer from that type's unpadded
 * size through XfrmUtils.applyBufferComputation and adds an OUT argument for the data.
 * generateIntraEcuCall declares a local for the result, binds the given array as the buffer, and
 * stores the call's uint8 return in an error code variable. When a status variable is given, it
 * also emits the status and transformer-error reset and update.
 * generateIntraEcuCallAndOutputAssignment then assigns the result to the target inside the block
 * XfrmUtils.generateNotHardErrorBlock builds for the status.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.List;

public class SRDeserializer extends AbstractDeserializer
{

  public SRDeserializer(AbstractInvTransformer previousTransformer, TransformerData transformerData,
      AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Partition partition)
  {
    // Without a variable data instance the size passed to the buffer computation is 0.
    super(previousTransformer, transformerData, vdi, partition, XfrmUtils.applyBufferComputation(
        vdi == null ? 0L : vdi.getDataTypesOfOuterPort().getDataType().getSizeOfWithoutPadding(), transformerData));

    // With no vdi, no data argument is added, so the prototype keeps only the inherited arguments.
    if (m_vdi != null)
    {
      m_arguments.add(new Argument(m_vdi.getDataTypesOfOuterPort().getDataType(), "orignalData",
          ArgumentDirectionType.OUT));
    }
  }

  /**
   * Call values are the buffer, then the length, then the data. When data is null, only the two
   * buffer values are passed. The function is declared with a uint8 return.
   */
  public ICPrimitive generateCall(CBlock block, ICValue data, CArray rawValue)
  {
    final List<ICValue> callerValues = new ArrayList<ICValue>();
    callerValues.add(getBufferAccessOrNullPtr(rawValue, getBufferAccess(block)));
    callerValues.add(getBufferLengthOrZeroVal(rawValue, getBufferLengthVar(block)));
    if (data != null)
    {
      callerValues.add(data);
    }
    return CFunctionPrototype.Builder
        .create(getFunction(), ImplementationDataTypes.getInstance().getUint8()).setArguments(getArguments()).build()
        .call(callerValues.toArray(new ICValue[callerValues.size()]));
  }

  public void generateIntraEcuCallAndOutputAssignment(CVariable assignee, CArray dataToReTransform, CVariable status,
      CStatements output, CBlock implicitReadAccessesBlock)
  {
    final CVariable deserializedData =
        generateIntraEcuCall(assignee.getDataType(), dataToReTransform, status, output, implicitReadAccessesBlock);
    // The call and its status handling are appended to output first, so the guarded assignment
    // reads the freshly deserialized value.
    XfrmUtils.generateNotHardErrorBlock(output, status).appendsn(assignee.assignValue(deserializedData));
  }

  public CVariable generateIntraEcuCall(AbstractImplementationDataType deserializedDataType,
      CArray dataToReTransform, CVariable status, CStatements output, CBlock implicitReadAccessesBlock)
  {
    final CFunctionBlock function = output.getFunctionBlock();
    // Binds dataToReTransform as this transformer's buffer before any buffer access for the call
    // is generated.
    getBuffer().setBufferVar(dataToReTransform);
    final CVariable deserializedData = function.addLocalVariable(deserializedDataType, "Rte_deserializedData", null);
    final CPrimitiveVariable errorCodeVariable = XfrmUtils
        .getErrorCodeVariable(implicitReadAccessesBlock != null ? implicitReadAccessesBlock.blockify() : function);
    // Passes null as rawValue, so the buffer and length come from the buffer bound above.
    output.appendsn(errorCodeVariable.assignValue(generateCall(function, deserializedData, null)));
    // Without a status variable, no reset or update of status and transformer error is emitted;
    // the call result still lands in deserializedData.
    if (status != null)
    {
      final XfrmErrorVariable localXfrmErrorVar = XfrmUtils.getErrorVariable(function);
      XfrmUtils.generateStatusAndXfrmErrorResetForChain(status, output, localXfrmErrorVar);
      output.appendsn(XfrmUtils.generateXfrmUpdateStatusAndXfrmErrorMacro().call(errorCodeVariable, status,
          localXfrmErrorVar, getType()));
    }
    return deserializedData;
  }

}
