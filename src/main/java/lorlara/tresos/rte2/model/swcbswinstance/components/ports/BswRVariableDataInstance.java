/*
 * Holds the receive side of one variable data element on a basic software module port. The
 * constructor sets the queue length from the module's reception policies. Senders are linked in
 * two insertion-ordered sets, one for intra-partition and one for inter-partition connections, and
 * both isConnected and getConnectedVariableDataInstances read both sets. The receive API function
 * is set from outside after construction. The signal mapping, status, transformer and inter-ECU
 * hooks return fixed empty, null or false results, and constants come from the SchM constant
 * provider.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMReceiveAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswDataReceptionPolicy;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswQueuedDataReceptionPolicy;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BswRVariableDataInstance extends AbstractRVariableDataInstance<BswRPortInstance>
{
	/**
	 * Both sets keep insertion order and drop duplicates, and they only grow through the add
	 * methods below.
	 */
	private final Set<BswPVariableDataInstance> m_connectedInterPartitionVariableDataInstances = new LinkedHashSet<>();
	private final Set<BswPVariableDataInstance> m_connectedIntraPartitionVariableDataInstances = new LinkedHashSet<>();
	private SchMReceiveAPIFunction m_receiveApiFunction;

	public BswRVariableDataInstance(BswRPortInstance portInstance, IVariableDataPrototype variableDataPrototype)
			throws OperationStatusException
	{
		super(portInstance, variableDataPrototype);
		
		// This is the default when no queued reception policy names this data element; non-queued
		// policies leave it at 1.
		m_queueLength = 1L;
		BswModuleInstance parent = portInstance.getParent();
		// The loop does not stop at the first match, so the last matching queued policy wins. For
		// example, two policies for this data with lengths 4 and 8, in that order, leave the queue
		// length at 8.
		for (IBswDataReceptionPolicy iBswDataReceptionPolicy : parent.getInternalBehavior().getReceptionPolicys())
		{
			if(iBswDataReceptionPolicy instanceof IBswQueuedDataReceptionPolicy 
					&& (variableDataPrototype).equals(iBswDataReceptionPolicy.getReceivedData()))
			{
				final IBswQueuedDataReceptionPolicy queuedPolicy = (IBswQueuedDataReceptionPolicy) iBswDataReceptionPolicy;
				m_queueLength = queuedPolicy.getQueueLength();
			}
		}
	}

	@Override
	public ICValue getActualInitValue(boolean withDefault)
	{
		// With withDefault set, the zero initialization of the implementation data type is
		// returned, otherwise null; no configured init value is read.
		return withDefault ? getImplementationDataType().getZeroInitializationValue() : null;
	}	
	
	@Override
	public boolean isConnected()
	{
		// True when at least one sender is linked in either set; for example, 0 intra plus 1 inter
		// gives 1 > 0.
		return getConnectedIntraPartitionVariableDataInstances().size() + getConnectedInterPartitionVariableDataInstances().size() > 0;
	}	

	@Override
	public void mapSignal(SignalContainer signalContainer)
	{
	}
	
	/**
	 * Returns null, as do the two signal container lookups below, so callers must cope with null.
	 */
	@Override
	public ISwDataDefProps getNetworkRepresentationPropsFromComSpec(VariableDescriptor element)
	{
		return null;
	}

	@Override
	public SignalContainer getSignalContainer(DCtxt signal, APIOperationStatus status)
	{
		return null;
	}

	@Override
	public SignalGroupContainer getSignalGroupContainer(DCtxt signalGroup, APIOperationStatus status)
	{
		return null;
	}

	@Override
	public void mapSignalGroup(SignalGroupContainer signalGroupContainer, List<String> groupSignalNames)
	{
	}
	
	@Override
	public Set<BswPVariableDataInstance> getConnectedVariableDataInstances()
	{
		// The result is a Set, so a sender present in both sets appears only once.
		return GeneralHelpers.unionSet(
				getConnectedIntraPartitionVariableDataInstances(), 
				getConnectedInterPartitionVariableDataInstances());
	}

	@Override
	public Set<BswPVariableDataInstance> getConnectedInterPartitionVariableDataInstances()
	{
		// Read-only view of the live set, so later additions show up in it; changes must go
		// through addConnectedInterPartitionVariableDataInstance.
		return Collections.unmodifiableSet(m_connectedInterPartitionVariableDataInstances);
	}

	@Override
	public Set<BswPVariableDataInstance> getConnectedIntraPartitionVariableDataInstances()
	{
		return Collections.unmodifiableSet(m_connectedIntraPartitionVariableDataInstances);
	}

	public void addConnectedInterPartitionVariableDataInstance(BswPVariableDataInstance connectedInterPartitionVariableDataInstance)
	{
		// Links both ends: the sender is stored here and is then told about this receiver, so the
		// sender records the same inter-partition connection.
		m_connectedInterPartitionVariableDataInstances.add(connectedInterPartitionVariableDataInstance);
		connectedInterPartitionVariableDataInstance.addConnectedInterPartitionVariableDataInstance(this);
	}

	public void addConnectedIntraPartitionVariableDataInstance(BswPVariableDataInstance connectedIntraPartitionVariableDataInstance)
	{
		// Same two-sided linking as above, for intra-partition senders.
		m_connectedIntraPartitionVariableDataInstances.add(connectedIntraPartitionVariableDataInstance);
		connectedIntraPartitionVariableDataInstance.addConnectedIntraPartitionVariableDataInstance(this);
	}

	@Override
	public Collection<AbstractBswModuleEntity> getReadReceiveExecutables()
	{
		return (Collection) super.getReadReceiveExecutables();
	}

	/**
	 * Until this is called, getReadReceiveAPI returns null.
	 */
	public void setReceiveApiFunction(SchMReceiveAPIFunction func)
	{
		m_receiveApiFunction = func;		
	}

	@Override
	public SchMReceiveAPIFunction getReadReceiveAPI()
	{
		return m_receiveApiFunction;
	}

	@Override
	public boolean isQueued()
	{
		// Reported as queued even when the queue length stays at 1.
		return true;
	}

	@Override
	public boolean isStatusRequired()
	{
		return false;
	}

	@Override
	public boolean isConnectedInterECU()
	{
		return false;
	}

	@Override
	public Set<Transformable> getTransformables()
	{
		return Collections.emptySet();
	}

	@Override
	public boolean hasIntraEcuTransformer()
	{
		return false;
	}

	@Override
	protected IConstantProvider getConstantProvider()
	{
		return SchMConstantProvider.getInstance();
	}

	@Override
	protected void generateTransformerErrorHandling(CFunctionBlock function, CStatements output, CPrimitiveVariable statusVariable,
			XfrmErrorVariable transformerError)
	{
	}


}
