package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMSendAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BswPVariableDataInstance extends AbstractPVariableDataInstance<BswPPortInstance>
{

  /**
   * Linked hash sets drop duplicate receivers and keep the order in which connections were added.
   */
  private final Set<BswRVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<BswRVariableDataInstance>();

  private final Set<BswRVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<BswRVariableDataInstance>();

  private SchMSendAPIFunction m_sendApiFunc;

  public BswPVariableDataInstance( BswPPortInstance parent, IVariableDataPrototype variableDataPrototype )
      throws OperationStatusException
  {
    super( parent, variableDataPrototype );

    // The defined init value is cleared for BSW data, so the actual init value comes only from the
    // zero value path.
    setDefinedInitValue( null );
  }

  @Override
  public ICValue getActualInitValue( boolean useZeroForComplexTypes )
  {
    ICValue rValue = null;

    // Without the zero flag the result is null, meaning no init value, rather than an empty value.
    if (useZeroForComplexTypes) {
      rValue = getImplementationDataType().getZeroInitializationValue();
    }

    return rValue;
  }

  @Override
  public boolean isConnected()
  {
    // Connected means at least one receiver in either partition set; both empty gives false.
    return getConnectedIntraPartitionVariableDataInstances().size() +
        getConnectedInterPartitionVariableDataInstances().size() > 0;
  }

  @Override
  public void mapSignal( SignalContainer signalContainer )
  {
    // BSW deals in its own way with that.
  }

  @Override
  public void mapSignalGroup( SignalGroupContainer signalGroupContainer, List<String> groupSignalNames )
  {
    // BSW deals in its own way with that.
  }

  @Override
  public ISwDataDefProps getNetworkRepresentationPropsFromComSpec( VariableDescriptor element )
  {
    // BSW deals in its own way with that.
    return null;
  }

  @Override
  public SignalContainer getSignalContainer( DCtxt signal, APIOperationStatus status )
  {
    // BSW deals in its own way with that.
    return null;
  }

  @Override
  public SignalGroupContainer getSignalGroupContainer( DCtxt signalGroup, APIOperationStatus status )
  {
    // BSW deals in its own way with that.
    return null;
  }

  @Override
  public Set<BswRVariableDataInstance> getConnectedIntraPartitionVariableDataInstances()
  {
    return Collections.unmodifiableSet( m_connectedIntraPartitionVariableDataInstances );
  }

  @Override
  public Set<BswRVariableDataInstance> getConnectedInterPartitionVariableDataInstances()
  {
    return Collections.unmodifiableSet( m_connectedInterPartitionVariableDataInstances );
  }

  /**
   * Add a receiving variable data instance that is connected to this one across partitions.
   * 
   * @param bswRVariableDataInstance
   *          The variable data instance that is the receiving side of an inter partition connection.
   */
  public void addConnectedInterPartitionVariableDataInstance( BswRVariableDataInstance bswRVariableDataInstance )
  {
    // Adding the same receiver twice has no effect because the set keeps one entry.
    m_connectedInterPartitionVariableDataInstances.add( bswRVariableDataInstance );
  }

  /**
   * Add a receiving variable data instance that is connected to this one within the same partition.
   * 
   * @param bswRVariableDataInstance
   *          The variable data instance that is the receiving side of an intra partition connection.
   */
  public void addConnectedIntraPartitionVariableDataInstance( BswRVariableDataInstance bswRVariableDataInstance )
  {
    m_connectedIntraPartitionVariableDataInstances.add( bswRVariableDataInstance );
  }

  /**
   * Check whether port is connected inter partition.
   * 
   * @return true if PPortInstance is connectedInter
   */
  public boolean isConnectedInterPartition()
  {
    return getConnectedInterPartitionVariableDataInstances().size() > 0;
  }

  /**
   * The send API stays null until set here, and getSendWriteAPI returns null until then.
   */
  public void setSendAPIFunc( SchMSendAPIFunction func )
  {
    m_sendApiFunc = func;
  }

  @Override
  public SchMSendAPIFunction getSendWriteAPI()
  {
    return m_sendApiFunc;
  }

  @Override
  public Collection<AbstractBswModuleEntity> getSendWriteExecutables()
  {
    // The inherited collection is narrowed to BSW module entities without a runtime check on its
    // elements.
    return (Collection<AbstractBswModuleEntity>) super.getSendWriteExecutables();
  }

  @Override
  public boolean isConnectedInterECU()
  {
    // BSW does not need this
    return false;
  }

  @Override
  public boolean hasIntraEcuTransformer()
  {
    // this info is not handled for BSW
    return false;
  }

  @Override
  protected void generatedFeedback( ICallingContext context, CBlock sendFunctionBlock )
  {
    // just skip this, BSW does not need this.
  }

  @Override
  protected boolean generateExternalSend( ICallingContext context, CFunctionBlock writeFunctionBlock,
      XfrmErrorVariable errorVariable, CPrimitiveVariable errorVar, CVariable complexTypeTmpVariable, CBlock block,
      boolean elementHasIntraEcuTransformer )
  {
    // nothing to do here
    return false;
  }

  // also ok for BSW
  @Override
  protected IConstantProvider getConstantProvider()
  {
    return SchMConstantProvider.getInstance();
  }

  // also ok for BSW
  @Override
  protected IfBlock getPartitionActiveBlock( CBlock block )
  {
    // The active check uses the partition of the owning BSW module instance, reached through the
    // port's parent.
    return new BswPartitionIfActiveBlock( block, getPortInstance().getParent().getPartition() );
  }

  @Override
  public boolean isStatusRequired()
  {
    // is not needed in BSW -> return always false
    return false;
  }
}
