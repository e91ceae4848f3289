/*
 * Represents a per-instance memory declared by a variable data prototype of a component instance.
 * The constructor resolves the data type pair, the effective data definition properties and the
 * implementation init value once. The getters only return these cached results. A measurement
 * buffer is attached from outside.
 */
package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

/**
 * A per-instance memory typed by an AUTOSAR data type (a variable data prototype).
 */
public class ArTypedPerInstanceMemory extends AbstractPerInstanceMemory implements IMeasurable {

   /**
    * Kept with its specific type, because the superclass holds it only as an identifiable; the
    * permanent RAM block test needs it.
    */
   private final IVariableDataPrototype m_pim;

   /**
    * Implementation type, which getImplementationDataType returns, and application type; the init
    * value conversion uses both.
    */
   private final IDataTypePair m_dataTypes;

   private final ISwDataDefProps m_effectiveSwDataDefProps;

   private final CValue m_initValue;

   /**
    * Null until setMeasurementBuffer is called.
    */
   private MeasurementBufferInstance m_measurementBuffer = null;

   public ArTypedPerInstanceMemory(AtomicSoftwareComponentInstance swci, IVariableDataPrototype pim)
            throws OperationStatusException {
      super(swci, pim);
      m_pim = pim;
      m_dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(pim.getType(), swci);
      m_effectiveSwDataDefProps = new SwDataDefPropsResolver(IntermediateModel.getInstance().getFlatMap().find(pim, swci),
               pim, swci).getEffectiveSwDataDefProps();
      // If the prototype has no init value, getInitValue returns null; otherwise the value is
      // converted through both types of the pair.
      m_initValue = pim.getInitValue() == null ? null
               : swci.getImplInitValueOfDataPrototype(pim.getInitValue(), pim, m_dataTypes.getApplDataType(),
                        m_dataTypes.getDataType());
   }

   @Override
   public AbstractImplementationDataType getImplementationDataType() {
      return m_dataTypes.getDataType();
   }

   @Override
   public CValue getInitValue() {
      return m_initValue;
   }

   @Override
   public ISwDataDefProps getEffectiveSwDataDefProps() {
      return m_effectiveSwDataDefProps;
   }

   @Override
   protected boolean isPermanentRamBlockOf(ISwcServiceDependency serviceDependency) {
      // Reference comparison, so only the very prototype object resolved from the dependency
      // counts as this memory.
      return DataTypeUtils.resolveVDPForPermanentRAMBlock(serviceDependency) == m_pim;
   }

   @Override
   public MeasurementBufferInstance getMeasurementBuffer() {
      return m_measurementBuffer;
   }

   @Override
   public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
      m_measurementBuffer = buffer;
   }

   /** A per-instance memory is measured as a variable. */
   @Override
   public IMeasurable.INSTANCE_TYPE getInstanceType() {
      return IMeasurable.INSTANCE_TYPE.VARIABLE;
   }
}
