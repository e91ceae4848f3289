package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import javax.xml.bind.annotation.XmlElement;

/**
 * This class is a mapping between an {@link AbstractEventInstance} and an {@link AbstractExecutableInstance}.<br/>
 * In addition it describes how the runnable is mapped to a task.
 *
 */
public class TaskEventMapping extends AbstractEventMapping {
	@XmlElement(name="osEventName")
	private String m_usedOsEventName;
	@XmlElement(name="position")
	private final long m_position;
	@XmlElement(name="taskName")
	private String m_taskName;
	private final long m_batchPosition;
	private final AbstractEventInstance m_eventInstance;
	private final RipsPluginFillFlushRoutine m_ripsFillRoutine;
	private final RipsPluginFillFlushRoutine m_ripsFlushRoutine;

	/** Jaxb constructor, must not be used. */
	public TaskEventMapping() {
		// Exists only for JAXB; any call throws, so instances come only from the two-argument
		// constructor.
		throw new JAXBNoArgConstructorException();
	}

	public TaskEventMapping(AbstractEventInstance parent, TriggerExecutableEventInstanceInfo teeii) {
		super(teeii);
		Assert.assertNotNull("parent", parent);
		m_eventInstance = parent;
		// Registers the mapping with its executable during construction, so every mapping created
		// is also known to the executable.
		getExecutableInstance().addTaskMapping(this);
		m_taskName = teeii.getTaskName();
		m_position = teeii.getPositionInTask();
		m_batchPosition = teeii.getPositionInBatch();
		m_ripsFillRoutine = teeii.getRipsFillRoutine();
		m_ripsFlushRoutine = teeii.getRipsFlushRoutine();
		m_usedOsEventName = teeii.getUsedOsEventName();
	}


	/**
	 * Returns the name of the os event used by this mapping.
	 *
	 * @return used os event name
	 */
	public String getUsedOsEventName() {
		return m_usedOsEventName;
	}


	/**
	 * @return position of this mapping's {@link TriggerExecutableEventInstanceInfo}
	 */
	public long getPosition() {
		return m_position;
	}


	/**
	 * Returns the name of the {@link OsTask} this mapping is to (<code>null</code> if this mapping is to no task).
	 *
	 * @return name of task this mapping is to
	 */
	public String getTaskName() {
		return m_taskName;
	}


	void setTaskName(String taskName) {
		m_taskName = taskName;
	}

	/**
	 * Returns the {@link AbstractEventInstance} this mapping is to.
	 *
	 * @return event instance
	 */
	public AbstractEventInstance getEventInstance() {
		return m_eventInstance;
	}


	public void generateExecutableCall(ICallingContext context, CStatements statements, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate) {
		getEventInstance().generateCall(context, statements, getExecutableInstance(), this, considerModeDisablingDependencies, generateImplicitIrvUpdate);
	}

	public String getUniqueIdentifier() {
		// A null task name yields the literal text "null" in the identifier.
		return getTaskName() + "_" + getExecutableInstance().getEntryPoint();
	}

	@Override
	@XmlElement
	public boolean isMappedToTask() {
		// Both null and an empty task name count as not mapped.
		return getTaskName() != null && !getTaskName().isEmpty();
	}

	public RipsPluginFillFlushRoutine getRipsFillRoutine() {
		return m_ripsFillRoutine;
	}

	public RipsPluginFillFlushRoutine getRipsFlushRoutine() {
		return m_ripsFlushRoutine;
	}

	public long getBatchPosition() {
		return m_batchPosition;
	}
}
