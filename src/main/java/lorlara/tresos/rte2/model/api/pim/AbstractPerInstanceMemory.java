package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A per-instance memory of a component instance and the buffer that implements it. The memory
 * may be the permanent RAM block of an NvM service dependency.
 */
public abstract class AbstractPerInstanceMemory extends AbstractUUID {

   /**
    * Serialized as a reference to the component instance's ID rather than as a copy.
    */
   @XmlElement(name = "swciRef")
   @XmlIDREF
   private final AtomicSoftwareComponentInstance m_swci;

   /**
    * Source of both getName and getShortName.
    */
   private final IIdentifiable m_pim;

   /**
    * Null until setPerInstanceMemoryBuffer is called; only classes in this package can set it.
    */
   private PerInstanceMemoryBuffer m_buffer = null;

   /**
    * Neither argument may be null; the assertions check this before any field is assigned.
    */
   protected AbstractPerInstanceMemory(AtomicSoftwareComponentInstance swci, IIdentifiable pim) {
      Assert.assertNotNull("swci", swci);
      Assert.assertNotNull("pim", pim);
      m_swci = swci;
      m_pim = pim;
   }

   /**
    * @return the implementation data type of the memory
    */
   public abstract AbstractImplementationDataType getImplementationDataType();

   /**
    * @return the init value of the memory, or null
    */
   public abstract CValue getInitValue();

   /**
    * @return the data definition properties of the memory, or null
    */
   public abstract ISwDataDefProps getEffectiveSwDataDefProps();

   /**
    * @return true if the service dependency uses this memory as its permanent RAM block
    */
   protected abstract boolean isPermanentRamBlockOf(ISwcServiceDependency serviceDependency);

   @Override
   public String getName() {
      // Same value as getShortName. It comes from the memory element, not the instance, so every
      // instance of one component type gives the same name.
      return m_pim.getShortName();
   }

   public String getShortName() {
      return m_pim.getShortName();
   }

   public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
      return m_swci;
   }

   public PerInstanceMemoryBuffer getPerInstanceMemoryBuffer() {
      return m_buffer;
   }

   void setPerInstanceMemoryBuffer(PerInstanceMemoryBuffer buffer) {
      m_buffer = buffer;
   }

   /**
    * @return the name of the pointer to the memory in the component data structure
    */
   public String getCdsTypeName() {
      // e.g. a memory named Buf gives "Pim_Buf".
      return "Pim_" + getName();
   }

   /**
    * @return the path of the service dependency whose permanent RAM block this memory is, or null
    */
   public String getSwcServiceDependencyRef() {
      // Without internal behavior there are no service dependencies, and null is returned.
      if (m_swci.getInternalBehavior() != null) {
         // The first dependency that matches in iteration order wins; later matches are ignored.
         for (ISwcServiceDependency serviceDependency : m_swci.getInternalBehavior().getServiceDependencys().values()) {
            if (isPermanentRamBlockOf(serviceDependency)) {
               return DataModelAccess.getASPath(serviceDependency);
            }
         }
      }
      return null;
   }

   /**
    * @return true if an NvM RAM location symbol is configured for the memory
    */
   public boolean isMappedToNvRam() {
      // False when no service dependency uses the memory as its permanent RAM block. Otherwise the
      // block map of the component instance must hold a non-null entry for that dependency's path.
      String serviceDependency = getSwcServiceDependencyRef();
      return serviceDependency != null && IntermediateModel.getInstance().getEcucAccessor().rte
               .getBlockNeedsRamLocationSymbol(m_swci.getSoftwareComponentInstanceRef()).get(serviceDependency) != null;
   }
}
