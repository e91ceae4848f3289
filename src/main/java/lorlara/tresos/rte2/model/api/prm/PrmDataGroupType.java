/*
 * Structure implementation type for a parameter data group, named "Rte_PrmGroup_" plus the group
 * name plus "_Type". calculateName derives a group name from a parameter's address method, its
 * component type name and whether it is shared, so parameters that agree on these share a name.
 * The effective data definition properties for the whole group come from the single parameter
 * instance passed to the constructor.
 */
package lorlara.tresos.rte2.model.api.prm;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.helpers.comparators.ParameterDataInstanceComparator;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

public class PrmDataGroupType extends StructureImplementationDataType {

  private final ISwDataDefProps m_effectiveDataDefProps;

  public PrmDataGroupType(
      final IntermediateModel _parent,
      final String _name,
      final AbstractParameterDataInstance _abstractParameterDataInstance) {
    super("Rte_PrmGroup_" + _name + "_Type", new StructureImplementationDataType(null, new ParameterDataInstanceComparator()), true);
    Assert.assertNotNull("parent", _parent);
    Assert.assertNotNull("name", _name);

    // Only the constructor's parameter instance supplies these properties. The parent argument is
    // checked for null but not stored.
    m_effectiveDataDefProps = _abstractParameterDataInstance.getEffectiveSwDataDefProps();
  }

  /**
   * Example: address method "CALIB", component type "Ctrl" and a non-shared parameter give
   * "CALIB_Ctrl_PerInstanceParams". With no address method and a shared parameter the result is
   * just "Ctrl".
   */
  public static String calculateName(final AbstractParameterDataInstance _paramInstance) {
    String prmGroupPrefix = "";
    final ISwDataDefProps effectiveSwDataDefProps = _paramInstance.getEffectiveSwDataDefProps();
    if (effectiveSwDataDefProps != null && effectiveSwDataDefProps.getSwAddrMethod() != null) {
      prmGroupPrefix = effectiveSwDataDefProps.getSwAddrMethod().getShortName() + "_";
    }

    final AbstractSoftwareComponentInstance<?> swci = _paramInstance.getSoftwareComponentInstance();
    String groupTypeName = prmGroupPrefix + swci.getComponentTypeName();

    if ( !_paramInstance.isShared() ) {
      groupTypeName += "_PerInstanceParams";
    }

    return groupTypeName;
  }

  public ISwDataDefProps getEffectiveSwDataDefProps() {
    return m_effectiveDataDefProps;
  }

}
