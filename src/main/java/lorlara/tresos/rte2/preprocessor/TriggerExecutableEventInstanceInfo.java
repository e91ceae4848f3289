/*
 * Holds how one event is mapped to an executable instance: the task or init-runnable batch that
 * runs it, its position there, its activation offset and period, server queue limits and RIPS
 * fill/flush routines. The event is fixed at construction. setExecutableInstance derives the
 * activation reason from that event, so the reason stays null until it has been called with a
 * non-null instance. setBulk checks the task mapping and reports each problem on the given status
 * instead of throwing; an early return leaves the mapping type and timing fields unchanged.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.ExecutableEntityActivationReason;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

import eb.tresos.swcutils.helpers.GeneralHelpers;

public class TriggerExecutableEventInstanceInfo {
	private AbstractExecutableInstance m_executableInstance;
	private long m_positionInTask;
	private long m_period; 
	/**
	 * NONE is the starting value; only setBulk changes the mapping type, so every isMappedTo*
	 * check returns false until a setBulk call gets past its checks.
	 */
	public enum MappingType { TASK,ISR,INITRUNNABLEBATCH, NONE };
	private long m_activationOffset = 0; 
	private String m_taskName; 
	private String m_batchName;
	private long m_positionInBatch; 
	private TriggerExecutableEventInstanceInfo.MappingType m_mappingType = TriggerExecutableEventInstanceInfo.MappingType.NONE;
	private long m_serverQueueLength = 0; 
	private long m_maxNrOfProcessedRequests = 0;
	private final IAbstractEvent event;
	/**
	 * Derived from the event's activation reason representation in setExecutableInstance; null
	 * until then.
	 */
	private ExecutableEntityActivationReason m_executableEntityActivationReason;
	private RipsPluginFillFlushRoutine m_ripsFillRoutine;
	private RipsPluginFillFlushRoutine m_ripsFlushRoutine;
	private String usedOsEventName;
	private boolean m_allowInterPartitionDirectCall;
	
	
	public String getUsedOsEventName() {
		return usedOsEventName;
	}

	public void setUsedOsEventName(String usedOsEventName) {
		this.usedOsEventName = usedOsEventName;
	}

	public TriggerExecutableEventInstanceInfo(
			IAbstractEvent event) {
		super();
		this.event = event;
	}


	public long getActivationOffset() {
		return m_activationOffset;
	}
	
	public boolean isMappedToTask()
	{
		return (m_mappingType.equals(TriggerExecutableEventInstanceInfo.MappingType.TASK));
	}
	
	public boolean isMappedToInitRunnableBatch()
	{
		return (m_mappingType.equals(TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH));
	}
	
	public boolean isMappedToIsr()
	{
		return (m_mappingType.equals(TriggerExecutableEventInstanceInfo.MappingType.ISR));
	}

	public long getServerQueueLength() {
		return m_serverQueueLength;
	}


	public long getMaxNrOfProcessedRequests() {
		return m_maxNrOfProcessedRequests;
	}
	
	
	/**
	 * Gives the same answer as isMappedToTask(), but also reports an unmapped event unless the
	 * executable is a RunnableInstance with a dirty-flag runnable function. When unmapped, the
	 * executable instance must be set, because its parent and name go into the message.
	 */
	public boolean isMappedToTask(APIOperationStatus status) {
		if ( !isMappedToTask() ) {
			if ( !( getExecutableInstance() instanceof RunnableInstance ) || (( RunnableInstance ) getExecutableInstance()).getDirtyFlagRunnableFunction() == null ) {
				status.addStatus( RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC( DataModelAccess.getASPath( this.event ), getExecutableInstance().getParent().toString(), getExecutableInstance().getName() ) );
			}
		}
		return isMappedToTask();
	}

	public AbstractExecutableInstance getExecutableInstance() {
		return m_executableInstance;
	}
	
	public void setExecutableInstance(AbstractExecutableInstance executableInstance) {
		this.m_executableInstance = executableInstance;
		// Passing null leaves any previously derived activation reason in place.
		if(m_executableInstance != null) {
			this.m_executableEntityActivationReason = executableInstance
					.getActivationReason(this.event.getActivationReasonRepresentation());
		}
	}

	public String getTaskName() {
		return m_taskName;
	}

	public String getBatchName() {
		return m_batchName;
	}

	public TriggerExecutableEventInstanceInfo.MappingType getMappingType() {
		return m_mappingType;
	}

	public long getPositionInTask() {
		return m_positionInTask;
	}
	
	public ExecutableEntityActivationReason getExecutableEntityActivationReason()
	{
		return m_executableEntityActivationReason;
	}
	
	public RipsPluginFillFlushRoutine getRipsFillRoutine() {
		return m_ripsFillRoutine;
	}
	
	public RipsPluginFillFlushRoutine getRipsFlushRoutine() {
		return m_ripsFlushRoutine;
	}

	/**
	 * A null batchName is reported under batchRef but is still stored together with
	 * positionInBatch; the mapping type is not touched here.
	 */
	public void setInitBatchName( String batchRef, String batchName, long positionInBatch, APIOperationStatus status ) {
		if ( batchName == null ) {
			status.addStatus( RteOperationStatus.ECUC_INITIALIZATION_RUNNABLE_BATCH_NOT_FOUND( batchRef ) );
		}
		m_batchName = batchName;
		m_positionInBatch = positionInBatch;
	}

	public long getPeriod() {
		return m_period; 
	}
	
	/**
	 * Position and the inter-partition flag are always stored; task name and mapping type only
	 * after the reference, name and position checks pass. Offset, period and queue values are
	 * stored only when the offset is finite.
	 */
	public void setBulk(final String taskRef, final String taskName, final long positionInTask, final double offset, final long serverQueueLength, final long maxNrOfProcessedRequests, final Double period, APIOperationStatus status, DCtxt mapping, RipsPluginFillFlushRoutine ripsFillRoutine, RipsPluginFillFlushRoutine ripsFlushRoutine, MappingType mappingType,  boolean allowInterPartitionDirectCall) {
		// set values that are needed in all cases 
		m_positionInTask = positionInTask; 
		m_allowInterPartitionDirectCall = allowInterPartitionDirectCall;
		// separate errors if no task is set at all and if configured task doesn't exist. 
		if ( taskRef == null && mappingType != MappingType.INITRUNNABLEBATCH) {
			// A missing task reference is not reported here and leaves the mapping type as it was.
			return;			
		}

		// A reference given without a resolved name means the configured task was not found.
		if ( taskName == null && mappingType != MappingType.INITRUNNABLEBATCH) {
			APIOperationStatus opStatus = RteOperationStatus.ECUC_TASK_NOT_FOUND( taskRef );
			status.addStatus( opStatus );
			return;
		}
		
		// Any negative position, e.g. -1, counts as missing. This check also applies to
		// INITRUNNABLEBATCH mappings without a task.
		if(positionInTask < 0)
		{
			status.addStatus( RteOperationStatus.ECUC_POSITION_IN_TASK_NOT_FOUND( (mapping).getPathWithoutType( "ASPath" ) ) );
			return; 
		}
		
		m_taskName = taskName;
		m_mappingType = mappingType; 
		
		// True for TASK and for any other type that carries a task name, e.g. an ISR mapping with
		// a name. An INITRUNNABLEBATCH mapping with a null name skips the timing values.
		if(m_mappingType.equals(TriggerExecutableEventInstanceInfo.MappingType.TASK) || m_taskName != null)
		{
			// This return comes after name and type are stored, so the event counts as mapped
			// while offset, period, queue values and RIPS routines keep their earlier values.
			if (Double.isNaN( offset ) || Double.isInfinite( offset )) {
				status.addStatus( RteOperationStatus.ECUC_INVALID_ACTIVATION_OFFSET( mapping.getPathWithoutType( "ASPath" ) ) );
				return;
			}
			m_activationOffset = GeneralHelpers.toNanos( offset );
			
			// A null period is stored as 0; offset and period are kept as the long values that
			// GeneralHelpers.toNanos returns.
			m_period =  period != null ? GeneralHelpers.toNanos( period ) : 0L;
			
			m_serverQueueLength = serverQueueLength; 
			m_maxNrOfProcessedRequests = maxNrOfProcessedRequests; 	
		}		
		// Stored for every mapping that gets past the checks, including those that skip the timing
		// block.
		m_ripsFillRoutine = ripsFillRoutine;
		m_ripsFlushRoutine = ripsFlushRoutine;
	}

	public String getEventName() {
		return this.event.getShortName();
	}

	/**
	 * Returns whether direct calls are allowed across partition boundaries.
	 */
	public boolean getAllowInterPartitionDirectCall() {
		return m_allowInterPartitionDirectCall;
	}

	public long getPositionInBatch() {
		return m_positionInBatch;
	}

	public IAbstractEvent getEvent() {
		return event;
	}
}
