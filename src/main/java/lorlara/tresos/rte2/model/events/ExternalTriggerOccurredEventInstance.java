/*
 * Models the event raised in a destination partition when an external trigger fires. The
 * constructor records whether the event is mapped to an ISR. For a queued trigger it also adds the
 * destination partition as a source partition. When the trigger is queued across partitions,
 * generateCall first emits code that reads one entry from the queued IP channel. It then places
 * the inherited call inside a check that data arrived. The ISR flag decides which source
 * partitions are reported and whether a mode-disabling condition is produced in the task body.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.ipchannel.QueuedTriggerIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.LinkedHashSet;
import java.util.Set;

public class ExternalTriggerOccurredEventInstance extends AbstractTriggerOccurredEventInstance {

	private final boolean m_isMappedToIsr;
	private final Partition m_destPartition;

	public ExternalTriggerOccurredEventInstance(Partition destinationPartition, EventType eventType,
			EventActionType eventActionType, AbstractEventInstanceKey eventInstanceKey,
			AbstractExternalPTrigger providedTrigger, boolean isMappedToIsr) {
		// The key is dereferenced here to obtain the unique identifier handed to the superclass,
		// so it must not be null.
		super(destinationPartition, eventType, "TRIGGER", eventInstanceKey.getUniqueIdentifier(), eventActionType, providedTrigger);

		// The trigger may be null; the null check then skips the extra source partition.
		if (providedTrigger != null && providedTrigger.isQueued()) {
			// queued triggers also use the destination partition as source partition
			addSrcPartition(destinationPartition);
		}

		m_isMappedToIsr = isMappedToIsr;
		m_destPartition = destinationPartition;
	}
	
	@Override
	public AbstractExternalPTrigger getTriggerSource() {
		// The cast holds because the constructor hands the superclass an AbstractExternalPTrigger
		// as the trigger source.
		return (AbstractExternalPTrigger) super.getTriggerSource();
	}
	
	@Override
	public void generateCall(ICallingContext callingContext, CStatements blockOrFunctionStatements, AbstractExecutableInstance callledExecutable,
			TaskEventMapping taskEventMapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate) {
		
		if (isInterPartitionQueued()) {
			// The statements are turned into a block so that local variables can be declared
			// before the receive code.
			CBlock contextBlock = blockOrFunctionStatements.blockify();
			
			// first add local variables
			QueuedTriggerIPChannel queuedTriggerIPChannel = getTriggerSource().getQueuedTriggerIPChannel(taskEventMapping);
	
			// The status starts at RTE_E_OK and the generated receive code writes into it, so it
			// can be tested afterwards.
			final CPrimitiveVariable ipStatus = (CPrimitiveVariable) contextBlock.addLocalVariable(
					ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Trigger_IP_Status", 
					IRteErrorCodes.RTE_E_OK);
			
			// An SMC channel gets no dummy variable, so the array passed to the receive call then
			// holds a single null element.
			final CVariable triggerDummy = queuedTriggerIPChannel.isSmcChannel() ?
					null : contextBlock
					.addLocalVariable(queuedTriggerIPChannel.getImplementationDataType(), "Rte_TriggerDummy", null);
			
			queuedTriggerIPChannel.generateIPReceiveRead(getOneOsTask(), contextBlock, ipStatus, new CVariable[]{triggerDummy});

			// if there is data then read and trigger queued event
			blockOrFunctionStatements = contextBlock.ifBlock(ipStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
		}
		
		// The target is either the original statements or the if-block guarded by status !=
		// RTE_E_NO_DATA, so for inter-partition queued triggers the executable is only triggered
		// when a trigger entry was actually read.
		super.generateCall(callingContext, blockOrFunctionStatements, callledExecutable, taskEventMapping, considerModeDisablingDependencies, generateImplicitIrvUpdate);
	}
	
	/**
	 * For task-mapped events this returns null, so no condition is generated in the task body;
	 * ISR-mapped events reuse the general generateModeDisablingDependCondition instead of a
	 * task-body variant.
	 */
	@Override
	public ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context) {
		// for isr mapped events use default generation
		return m_isMappedToIsr ? super.generateModeDisablingDependCondition(context) : null;
	}
	
	@Override
	public Set<Partition> getSrcPartitions() {
		// The one-element set holding only the destination partition is built on every call but
		// returned only for ISR-mapped events. Otherwise the superclass set is returned, which
		// includes any partition the constructor added.
		Set<Partition> srcPartitions =  new LinkedHashSet<Partition>();
		srcPartitions.add(m_destPartition);		
		return m_isMappedToIsr ? srcPartitions : super.getSrcPartitions();
	}
}
