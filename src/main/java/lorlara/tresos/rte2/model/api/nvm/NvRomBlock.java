/*
 * Models the constant ROM default of an NV block as a const global C variable. The variable is
 * built from the type of the parameter prototype and, when the prototype has an init value, starts
 * with that value. The constructor also sets the init-block callback on the service entry of the
 * paired RAM block to a callback that refers back to this ROM block, so the RAM block must be
 * fully set up first. For measurement the object counts as a parameter, and its measurement buffer
 * is assigned from outside after construction.
 */
package lorlara.tresos.rte2.model.api.nvm;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.callbacks.nvm.NvMNotifyInitBlockCallback;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;

import eb.tresos.svclib.api.event.SingleValue;

import java.util.EnumSet;

public class NvRomBlock implements IMeasurable {

  private final CVariable m_variable;

  private final String m_blockDescriptorName;

  public String getBlockDescriptorName() {
    return m_blockDescriptorName;
  }

  private final NvSoftwareComponentInstance m_nvSoftwareComponentInstance;

  public NvSoftwareComponentInstance getNvSoftwareComponentInstance() {
    return m_nvSoftwareComponentInstance;
  }

  private final NvRamBlock m_ramBlock;

  public NvRomBlock(final INvBlockDescriptor _blockDescriptor, final NvSoftwareComponentInstance _nvSwci, final IParameterDataPrototype _romBlock, final NvRamBlock _ramBlock) throws OperationStatusException {
    m_blockDescriptorName = _blockDescriptor.getShortName();
    m_nvSoftwareComponentInstance = _nvSwci;
    m_ramBlock = _ramBlock;

    // processDataType gives both the application and the implementation type: the implementation
    // type creates the variable, and both are needed to convert the init value.
    IDataTypePair dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(_romBlock.getType(), _nvSwci);

    // The variable takes its name from the ROM block short name of the descriptor, not from the
    // prototype passed in, and is declared const with global scope.
    m_variable = dataTypes.getDataType().createCVariable(
        _blockDescriptor.getRomBlock().getShortName(),
        EnumSet.of( CVariable.Options.CONST ),
        CScope.GLOBAL);

    // With no init value on the prototype this stays null, and null is what setInitValue receives.
    CValue _initValue = null;
    if( _romBlock.getInitValue() != null ) {
      _initValue = _nvSwci.getImplInitValueOfDataPrototype(
          _romBlock.getInitValue(),
          _romBlock,
          dataTypes.getApplDataType(),
          dataTypes.getDataType());
    }

    m_variable.setInitValue(_initValue);

    // This registration points the RAM block at this ROM block and passes this object while the
    // constructor is still running, so the callback only sees fields assigned above this line.
    _ramBlock.getSvcAsEntry().setInitBlockCallback(
        new SingleValue(new NvMNotifyInitBlockCallback(_nvSwci.getPartition(), this).getName()) );
  }

  public CVariable getVariable() {
    return m_variable;
  }

  public NvRamBlock getRamBlock() { return m_ramBlock; }

  /**
   * Stays null until setMeasurementBuffer is called.
   */
  private MeasurementBufferInstance m_measurementBuffer = null;

  @Override
  public void setMeasurementBuffer(final MeasurementBufferInstance _buffer) {
    m_measurementBuffer = _buffer;
  }

  @Override
  public MeasurementBufferInstance getMeasurementBuffer() {
    return m_measurementBuffer;
  }

  @Override
  public IMeasurable.INSTANCE_TYPE getInstanceType() {
    return IMeasurable.INSTANCE_TYPE.PARAMETER;
  }
}
