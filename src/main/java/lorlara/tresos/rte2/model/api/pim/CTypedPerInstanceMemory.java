package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CTypedPimType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

/**
 * A per-instance memory typed by C code: a user type name and its C type definition. The RTE
 * defines the type as Rte_PimType_&lt;component type&gt;_&lt;user type&gt;.
 */
public class CTypedPerInstanceMemory extends AbstractPerInstanceMemory {

   private final IPerInstanceMemory m_pim;

   private final CTypedPimType m_implementationDataType;

   public CTypedPerInstanceMemory(AtomicSoftwareComponentInstance swci, IPerInstanceMemory pim) {
      super(swci, pim);
      m_pim = pim;
      // e.g. component type C and user type T give Rte_PimType_C_T. The name has no instance part,
      // so all instances of one component type share this type.
      m_implementationDataType = new CTypedPimType("Rte_PimType_" + swci.getComponentTypeName() + "_" + pim.getType());
   }

   /**
    * @return the type name the component uses for the memory
    */
   public String getUserType() {
      return m_pim.getType();
   }

   @Override
   public AbstractImplementationDataType getImplementationDataType() {
      return m_implementationDataType;
   }

   /**
    * @return the typedef of the RTE type name to the C type definition of the memory, e.g.
    *         "typedef uint8 Rte_PimType_C_T[4];"
    */
   public String getRteTypeDefinition() {
      // The C type definition becomes a type, and a reference to it is named with the RTE type
      // name, so the typedef gives Rte_PimType_... that definition.
      return new CTypedPimType(m_pim.getTypeDefinition()).createTypeReference(m_implementationDataType.getName())
               .generateTypeDefinition() + ";";
   }

   /**
    * The C-typed memory gets no init value from the RTE.
    */
   @Override
   public CValue getInitValue() {
      return null;
   }

   @Override
   public ISwDataDefProps getEffectiveSwDataDefProps() {
      // Taken from the model element as is, with no resolution against the component instance.
      return m_pim.getSwDataDefProps();
   }

   @Override
   protected boolean isPermanentRamBlockOf(ISwcServiceDependency serviceDependency) {
      // Identity comparison with this memory's model element.
      return DataTypeUtils.resolvePerInstMemForPermanentRAMBlock(serviceDependency) == m_pim;
   }
}
