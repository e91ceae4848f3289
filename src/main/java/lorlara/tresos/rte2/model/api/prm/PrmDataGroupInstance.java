/*
 * Calibration instance that gathers parameter data instances into one structure buffer named
 * "Rte_PrmGroup_" plus the given name. Each added parameter adds an element to the shared group
 * type and is stored under its name in the group. fillWithInitValue later walks the element
 * variables of the structure and finds each parameter by that same name. The instance also records
 * the component instances that use the group, a reference table index, and a parameter buffer, all
 * of which are set from outside after construction.
 */
package lorlara.tresos.rte2.model.api.prm;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractCalibrationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PrmDataGroupInstance extends AbstractCalibrationInstance {

  private final String dataGroupInstanceName;
  /**
   * Stays 0 until setRefTableIndex is called.
   */
  private int m_refTableIndex;

  public PrmDataGroupInstance(final String _name, final PrmDataGroupType _type) {
    Assert.assertNotNull("name", _name);
        dataGroupInstanceName = "Rte_PrmGroup_" + _name;
    m_prmDataGroupType = _type;
    }

  /**
   * Insertion order is kept, and adding the same component instance twice has no effect.
   */
  private final Set<AbstractSoftwareComponentInstance<?>> m_softwareComponentInstances = new LinkedHashSet<AbstractSoftwareComponentInstance<?>>();
  /**
   * Keyed by each parameter's name inside the group, in insertion order, so lookups match the
   * structure element names.
   */
  private final Map<String, AbstractParameterDataInstance> m_parameterInstances = new LinkedHashMap<String, AbstractParameterDataInstance>();
  private ParameterBuffer m_parameterBuffer = null;
  private final PrmDataGroupType m_prmDataGroupType;

  @Override
  public PrmDataGroupType getImplementationDataType() {
    return m_prmDataGroupType;
  }

  public void setRefTableIndex(final int _refTableIndex) {
    m_refTableIndex = _refTableIndex;
  }

  public String getDataGroupInstanceName() {
    return dataGroupInstanceName;
  }

  public int getRefTableIndex() {
    return m_refTableIndex;
  }

  public Set<AbstractSoftwareComponentInstance<?>> getSoftwareComponentInstances() {
    return Collections.unmodifiableSet(m_softwareComponentInstances);
  }

  public void addSoftwareComponentInstance(final AbstractSoftwareComponentInstance<?> _softwareComponentInstance) {
    m_softwareComponentInstances.add(_softwareComponentInstance);
  }

  /**
   * Returns the live values view of the map, so parameters added later show up in it, and it is
   * ordered by first insertion.
   */
  public Collection<AbstractParameterDataInstance> getParameterInstances() {
    return m_parameterInstances.values();
  }

  /**
   * addElement on the group type runs on every call, before the duplicate check, while the map
   * keeps only the first instance registered under a given name.
   */
  public void addParameterInstance(final AbstractParameterDataInstance _parameterInstance) {
    String name = _parameterInstance.getNameInDataGroupInstance();

    m_prmDataGroupType.addElement(name, _parameterInstance.getImplementationDataType());

    if (m_parameterInstances.get(name) == null) {
      m_parameterInstances.put(name, _parameterInstance);
    }
  }

  @Override
  public ParameterBuffer getParameterBuffer() {
    return m_parameterBuffer;
  }

  @Override
  public boolean isCalibrationEnabled() {
    return true;
  }

  @Override
  public void setParameterBuffer(final ParameterBuffer _parameterBuffer) {
    m_parameterBuffer = _parameterBuffer;
  }

  @Override
  public String getBufferName() {
    return dataGroupInstanceName;
  }

  /**
   * The name is empty, and getBufferName supplies the group's identifier.
   */
  @Override
  public String getName() {
    return "";
  }

  /**
   * Expects a CStructure whose every element name was registered through addParameterInstance.
   * Elements whose parameter has no init value get the zero initialization value of that
   * parameter's implementation type.
   */
  @Override
  public void fillWithInitValue(final CVariable _variable) {
    final Collection<CVariable> elements = ((CStructure)_variable).getElements();
    for (final CVariable _cVariable : elements) {
      final AbstractParameterDataInstance parameterDataInstance = m_parameterInstances.get( _cVariable.getName() );
      if (parameterDataInstance.getInitValue() == null) {
        _cVariable.setInitValue( parameterDataInstance.getImplementationDataType().getZeroInitializationValue()  );
      } else {
        _cVariable.setInitValue( parameterDataInstance.getInitValue() );
      }
    }
  }

  @Override
  public ISwDataDefProps getEffectiveSwDataDefProps() {
    // Delegates to the group type, which holds the properties of the parameter it was created
    // from.
    return getImplementationDataType().getEffectiveSwDataDefProps();
  }

  /**
   * The group is not tied to one partition, so this returns null.
   */
  @Override
  public Partition getPartition() {
    return null;
  }
}
