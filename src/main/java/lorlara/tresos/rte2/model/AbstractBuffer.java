/*
 * Models a global C buffer variable that belongs to a partition, together with its init value and
 * an optional init constant used to restore that value. The init value defaults lazily to the data
 * type's zero value. getInitVariable creates the constant only when a partition is set and the
 * initialization strategy needs one and cannot clear the buffer by zeroing instead. For variable
 * data prototypes that strategy is resolved from the address method's section initialization
 * policy through an ECUC mapping; otherwise a fixed default applies. generateReInitBuffer turns
 * these choices into either an assignment or a zeroing call.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitionCFile;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import java.util.EnumSet;

import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractBuffer extends AbstractUUID {

  /**
   * Tells which generated module a buffer belongs to; each subclass reports its own through
   * getBufferType.
   */
  public static enum BufferType {
    RTE,
    SCHM
  }

  @XmlElement(name = "bufferVariable")
  private final CVariable m_bufferVariable;

  private CVariable m_initVariable;

  private ICValue m_initValue;

  private final Partition m_partition;


  /**
   * Creates the buffer variable from the implementation data type in global scope and sets the
   * given data definition properties as its effective ones; the name must not be null, while a
   * null partition turns off init constant creation and the partition-specific declaration file.
   */
  public AbstractBuffer(
    String name,
    AbstractImplementationDataType implDataType,
    EnumSet<CVariable.Options> options,
    ISwDataDefProps swDataDefProps,
    Partition partition) {

    Assert.assertNotNull("name", name);

    m_bufferVariable = implDataType.createCVariable(name, options, CScope.GLOBAL);
    m_bufferVariable.setEffectiveSwDataDefProps(swDataDefProps);

    m_partition = partition;
  }


  public AbstractBuffer(
    String name,
    AbstractImplementationDataType implDataType,
    ISwDataDefProps swDataDefProps,
    Partition partition) {

    this(name, implDataType, null, swDataDefProps, partition);
  }


  /**
   * Adopts an existing variable instead of creating one; the variable must not be null, and its
   * effective data definition properties are overwritten with the given ones.
   */
  public AbstractBuffer(CVariable bufferVariable, ISwDataDefProps iSwDataDefProps, Partition partition) {
    Assert.assertNotNull("bufferVariable", bufferVariable);

    m_bufferVariable = bufferVariable;
    m_bufferVariable.setEffectiveSwDataDefProps(iSwDataDefProps);

    m_partition = partition;
  }
  
  /**
   * Subclasses can clear this flag to stop both init constant creation in getInitVariable and the
   * statements of generateReInitBuffer.
   */
  protected boolean needsInitialization = true;

  public CVariable getInitVariable() {
    
    // Without a partition no init variable is created
    if(needsInitialization && m_initVariable == null
      && m_partition != null
      && !getRteInitializationStrategy().isEligibleForMemoryOptimizationByMemBZero(getInitValue())
      && getRteInitializationStrategy().needsInitConst(m_partition.isCanBeRestarted())) {

      // With sharing on, the constant is looked up by the last type of the type reference chain
      // plus the init value, so buffers whose types resolve to the same final type and have equal
      // init values get one constant; the result is not stored in m_initVariable, so each call
      // repeats the map lookup.
      if (IntermediateModel.getInstance().getEcucAccessor().rte.isShareInitConstantsEnabled()) {
        // Init constants are shared per partition for equal type and init value
        final Pair<AbstractImplementationDataType, ICValue> initVariablePair =
          new Pair<>(m_bufferVariable.getDataType().getLastTypeOfTypeReferenceChain(), getInitValue());
        
        return m_partition.getPartitionInitVariables().computeIfAbsent(initVariablePair, k -> m_bufferVariable.createInitConstVar(getInitValue()));
      } else {
        // Stored, so later calls skip creation because m_initVariable is no longer null.
        m_initVariable = m_bufferVariable.createInitConstVar(getInitValue());
      }
    }

    return m_initVariable;
  }

  protected void setInitVariable(CVariable initVariable) {
    m_initVariable = initVariable;
  }

  public CVariable getVariable() {
    return m_bufferVariable;
  }

  @XmlElement(name = "name")
  @Override
  public String getName() {
    return getVariable().getName();
  }

  public AbstractImplementationDataType getImplementationDataType() {
    return getVariable().getDataType();
  }

  @Override
  public String toString() {
    return getName();
  }

  public Partition getPartition() {
    return m_partition;
  }
  
  public RteInitializationStrategy getRteInitializationStrategy() {
    if (isVariableDataPrototype()) {
      return mapSwAddrMethodToStrategy(getVariable().getSwAddrMethod());
    }

    return getDefaultRteInitializationStrategy();
  }

  /**
   * Example: a policy of "INIT" uses whatever strategy the ECUC mapping lists for "INIT"; a policy
   * with no mapping falls back to the default strategy.
   */
  protected RteInitializationStrategy mapSwAddrMethodToStrategy(final ISwAddrMethod swAddrMethod) {

    final String policy = getResolvedInitializationPolicy(swAddrMethod);
    final RteInitializationStrategy strategy = getMappedRteInitializationStrategy(policy);
    return strategy != null ? strategy : getDefaultRteInitializationStrategy();
  }

  private String getResolvedInitializationPolicy(final ISwAddrMethod swAddrMethod) {
    // A missing address method, or a null or empty policy, resolves to the default policy.
    if (swAddrMethod != null && swAddrMethod.getSectionInitializationPolicy() != null
      && !swAddrMethod.getSectionInitializationPolicy().isEmpty()) {
      return swAddrMethod.getSectionInitializationPolicy();
    }

    return getDefaultRteInitializationPolicy();
  }

  private RteInitializationStrategy getMappedRteInitializationStrategy(final String policy) {
    return IntermediateModel.getInstance().getEcucAccessor().rte.getMappingOfInitializationPolicyToStrategy().get(policy);
  }

  protected RteInitializationStrategy getDefaultRteInitializationStrategy() {
    return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_RTE_START_AND_PARTITION_RESTART;
  }

  protected String getDefaultRteInitializationPolicy() {
    return "INIT";
  }

  protected abstract boolean isVariableDataPrototype();

  public abstract BufferType getBufferType();

  protected void setInitValue(ICValue initValue) {
    m_initValue = initValue;
  }

  public ICValue getInitValue() {
    // Computed once from the data type's zero initialization value unless setInitValue ran
    // earlier; later calls return the stored value.
    if(m_initValue == null) {
      m_initValue = getVariable().getDataType().getZeroInitializationValue();
    }

    return m_initValue;
  }

  public Class<?> getDeclaredFile() {
    // Non-static buffers of a partition are declared in the RTE internal header when function elision is enabled
    if(m_partition != null 
      && IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision() 
      && !getVariable().isStatic()) {
      return RteInternHeaderFile.class;
    }

    // Null for buffers without a partition, for static buffers, or when function elision is off.
    return null;
  }

  public Class<?> getDefinedFile() {
    return RtePartitionCFile.class;
  }

  protected void generateReInitBuffer(CStatements statement) {
    if (needsInitialization) {
      final CVariable initVar = getInitVariable();
      final ICValue initVal = getInitValue();

      // An assignment from the init variable is emitted whenever one exists, and also for buffers
      // without a partition; otherwise nothing is emitted unless the strategy allows the buffer to
      // be cleared by a zeroing call.
      if (initVar != null || m_partition == null) {
        statement.appendsn(getVariable().assignValue(initVar));
      } else {
        if (getRteInitializationStrategy().isEligibleForMemoryOptimizationByMemBZero(initVal)) {
          statement.appendsn(getVariable().callMemBZero());
        }
      }
    }
  }
}
