/*
 * Models an initialization event that runs as part of an RTE initialization runnable batch. The
 * mapping type given at construction decides its behaviour. When it is mapped to a task,
 * triggering and the execution condition come from the superclass. For any other mapping,
 * triggerEvent yields empty statements and the condition is null. The batch registers this event,
 * and the event generates its executable call through the task event mapping into the batch's
 * context block.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;

public class InitEventInstance extends RteInitRunnableBatchEventInstance {

	private final TriggerExecutableEventInstanceInfo.MappingType mappingType;
	private final RteInitRunnableBatchEventInstanceKey key;

	public InitEventInstance(Partition destPartition, RteInitRunnableBatchEventInstanceKey key, TriggerExecutableEventInstanceInfo.MappingType mappingType) {
		// Event type and unique identifier both come from the key, and the action is always
		// TRIGGER_EXECUTABLE.
		super(destPartition, key.getEventType(), "IE", key.getUniqueIdentifier(), EventActionType.TRIGGER_EXECUTABLE);
		this.mappingType = mappingType;
		this.key = key;
	}	
	
	/**
	 * Triggers the event only if it is mapped to a task, otherwise returns empty statements.
	 */
	@Override
	public CStatements triggerEvent(Partition partition) {
		if (mappingType == TriggerExecutableEventInstanceInfo.MappingType.TASK) {
			return super.triggerEvent(partition);
		}
		else {
			return new CStatements();
		}
	}	
	
	@Override
	public ICBoolean getExecutionCondition() {
		if (mappingType == TriggerExecutableEventInstanceInfo.MappingType.TASK) {
			return super.getExecutionCondition();
		}
		// Callers get null, meaning no execution condition, for every mapping type other than
		// TASK.
		return null;
	}
	
	public TriggerExecutableEventInstanceInfo.MappingType getMappingType() {
		return mappingType;
	}
	
	public RteInitRunnableBatchEventInstanceKey getKey() {
		return key;
	}
	
	@Override
	public void addEventInstanceToInitRunnableBatch(RteInitializationRunnableBatch initializationRunnableBatch) {
		initializationRunnableBatch.addEventInstance(this);
	}
	
	@Override
	public void generateEventInstanceAction(TaskEventMapping em, CBlock contextBlock,
			RteInitializationRunnableBatch initRunnableBatchCallingContext) {
		// The mapping generates the executable call, with the batch passed as the calling context.
		em.generateExecutableCall(initRunnableBatchCallingContext, contextBlock, false, true);
	}
	
	@Override
	public void addBatchTask(OsTask osTask) {
		super.addBatchTask(osTask);
		// Each batch task is also recorded as an OS task of this event itself, so lookups of the
		// event's tasks find it.
		addOsTask(osTask, false);
	}
}
