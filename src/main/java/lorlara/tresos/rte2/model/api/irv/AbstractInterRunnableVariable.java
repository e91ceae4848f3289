/*
 * Holds one inter-runnable variable of an atomic component instance. The constructor resolves,
 * once, the variable's implementation and application data types, its effective data definition
 * properties and its init value in implementation form. These values do not change after
 * construction. The value buffer and the measurement buffer are set later through setters, and
 * code that reads them gets null until then.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An inter-runnable variable of a component instance: its data types, init value and the buffer
 * holding its value.
 */
public abstract class AbstractInterRunnableVariable extends AbstractUUID implements IMeasurable {

   @XmlElement(name = "swciRef")
   @XmlIDREF
   private final AtomicSoftwareComponentInstance m_swci;

   private final IVariableDataPrototype m_prototype;

   /**
    * Implementation and application data type of the prototype, resolved for this component
    * instance.
    */
   private final IDataTypePair m_dataTypes;

   private final ISwDataDefProps m_effectiveSwDataDefProps;

   private final CValue m_initValue;

   /**
    * Stays null until setInterRunnableVariableBuffer is called; the constructor never creates it.
    */
   private InterRunnableVariableBuffer m_buffer = null;

   /**
    * Set only through the IMeasurable setter; null means there is no measurement buffer.
    */
   private MeasurementBufferInstance m_measurementBuffer = null;

   /**
    * Both arguments must be non-null. The data types are resolved before the init value because
    * the init value conversion needs both types.
    */
   public AbstractInterRunnableVariable(AtomicSoftwareComponentInstance swci, IVariableDataPrototype prototype)
            throws OperationStatusException {
      Assert.assertNotNull("swci", swci);
      Assert.assertNotNull("prototype", prototype);
      m_swci = swci;
      m_prototype = prototype;
      m_dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(prototype.getType(), swci);
      // The effective properties come from the flat-map entry found for this prototype in this
      // instance, together with the prototype and the instance themselves.
      m_effectiveSwDataDefProps = new SwDataDefPropsResolver(
               IntermediateModel.getInstance().getFlatMap().find(prototype, swci), prototype, swci)
                  .getEffectiveSwDataDefProps();
      // A prototype without an init value leaves the field null. Otherwise the value is converted
      // for this instance into the implementation form of the resolved types.
      m_initValue = prototype.getInitValue() == null ? null
               : swci.getImplInitValueOfDataPrototype(prototype.getInitValue(), prototype,
                        m_dataTypes.getApplDataType(), m_dataTypes.getDataType());
   }

   @Override
   public String getName() {
      return m_prototype.getShortName();
   }

   public IVariableDataPrototype getVariableDataPrototype() {
      return m_prototype;
   }

   public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
      return m_swci;
   }

   public AbstractImplementationDataType getImplementationDataType() {
      return m_dataTypes.getDataType();
   }

   public AbstractApplicationDataType getApplicationDataType() {
      return m_dataTypes.getApplDataType();
   }

   public ISwDataDefProps getEffectiveSwDataDefProps() {
      return m_effectiveSwDataDefProps;
   }

   /**
    * @return the init value of the variable, or null if it has none
    */
   public CValue getInitValue() {
      return m_initValue;
   }

   /**
    * @return the component instance name and the variable name, e.g. Swc1_Irv
    */
   public String getUniqueIdentifier() {
      return m_swci.getName() + "_" + getName();
   }

   public InterRunnableVariableBuffer getInterRunnableVariableBuffer() {
      return m_buffer;
   }

   /**
    * Not checked: null is accepted and replaces any buffer set earlier.
    */
   public void setInterRunnableVariableBuffer(InterRunnableVariableBuffer buffer) {
      m_buffer = buffer;
   }

   @Override
   public MeasurementBufferInstance getMeasurementBuffer() {
      return m_measurementBuffer;
   }

   @Override
   public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
      m_measurementBuffer = buffer;
   }

   /** An inter-runnable variable is measured as a variable. */
   @Override
   public IMeasurable.INSTANCE_TYPE getInstanceType() {
      return IMeasurable.INSTANCE_TYPE.VARIABLE;
   }
}
