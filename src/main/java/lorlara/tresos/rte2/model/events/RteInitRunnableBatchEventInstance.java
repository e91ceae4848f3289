package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An event instance that can be executed by an RTE initialization runnable batch (init events and
 * on-entry mode switch events).
 */
public abstract class RteInitRunnableBatchEventInstance extends AbstractNonTimingEventInstance {

	/**
	 * Key of an init runnable batch event instance: the batch (or task) name, the partition and
	 * the used OS event.
	 */
	public static class RteInitRunnableBatchEventInstanceKey extends AbstractEventInstanceKey {
		public RteInitRunnableBatchEventInstanceKey(String name, Partition partition, String usedOsEventName) {
			// An init batch key has event type RTE, no events and no further key object. Keys
			// differ only by name, partition and OS event.
			super(name, EventType.RTE, Collections.emptySet(), null, partition, usedOsEventName);
		}
	}

	/**
	 * The task is serialized as a reference to its id.
	 */
	@XmlElement(name = "batchTaskRef")
	@XmlIDREF
	private OsTask m_osBatchTask;

	/** JAXB default constructor */
	public RteInitRunnableBatchEventInstance() {
		super();
	}

	public RteInitRunnableBatchEventInstance(Partition destPartition, EventType eventType, String namePrefix, String key,
			EventActionType action) {
		super(destPartition, eventType, namePrefix, key, action);
	}

	/** Records the task the initialization runnable batch of this event runs in. */
	public void addBatchTask(OsTask osTask) {
		// Only one task is kept; a later call replaces the earlier one.
		m_osBatchTask = osTask;
	}

	/** @return the task of the initialization runnable batch, or null if none is set */
	public OsTask getOsBatchTask() {
		return m_osBatchTask;
	}

	/** Registers this event instance with the given initialization runnable batch. */
	public abstract void addEventInstanceToInitRunnableBatch(RteInitializationRunnableBatch initializationRunnableBatch);

	/** Generates what the batch does for the given mapping of this event. */
	public abstract void generateEventInstanceAction(TaskEventMapping em, CBlock block,
			RteInitializationRunnableBatch callingContext);
}
