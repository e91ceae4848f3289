package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.InterRunnableVariableBuffer;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.ResultIPChannelGroup;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.InterPartitionModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.ModeBuffer;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyIPChannel;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueIPChannel;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueType;
import lorlara.tresos.rte2.model.api.mode.ModeVariableIPChannel;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.ArTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.PerInstanceMemoryBuffer;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackStatusBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeBuffer;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueType;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransformerReceiveQueueType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractRunnableWithArgsTriggeringEventInstance;
import lorlara.tresos.rte2.model.events.BswOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.ipchannel.MetaDataIPChannel;
import lorlara.tresos.rte2.model.ipchannel.SenderIdIPChannel;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.os.TaskPreemptionMap;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Extends AbstractAllocator, which supplies m_ecucAccessor. Every configuration query here goes
 * through that accessor: measurement support, calibration support, buffer naming style and the
 * send signal queue strategy.
 */
public class BufferQueueIPChannelAllocator extends AbstractAllocator
{
	/**
	 * Maps each base name (prefix plus a readable or MD5-shortened identifier) to the highest
	 * suffix counter issued for it. getUniqueBuffer stores 0 on first use, so the first name has
	 * no suffix and later requests for the same base get _1, _2 and so on.
	 */
	private final Map<String, Integer> m_BufferCounter = new LinkedHashMap<String, Integer>();

	/**
	 * Appended to a data channel's name to form the name of its status channel in
	 * allocateIPChannelForStatus.
	 */
	private static final String STATUS_CHANNEL_NAME_SUFFIX = "_status";
	/**
	 * Passed to SenderIdIPChannel.createName when a receiver with an inverse SR transformer chain
	 * gets its sender id channel.
	 */
	private static final String SENDER_ID_CHANNEL_NAME_SUFFIX = "_senderId";
	/**
	 * Base of all generated sender id defines. The local sender uses this plus
	 * LOCAL_SENDER_SUFFIX, and each transformable channel uses this, an underscore and the channel
	 * name.
	 */
	public static final String IP_SENDER_ID_BASE_NAME = "Rte_IPSenderId";
	public static final String LOCAL_SENDER_SUFFIX = "_LocalSender";

	/**
	 * Returns a new predicate on each call. It accepts events that trigger runnables with
	 * arguments, except BSW operation-invoked events, which keeps SWC server events apart from the
	 * BSW ones used by allocateBswServerInvocationQueues and allocateBswIPChannelsClientServer.
	 */
	private static final Predicate< AbstractEventInstance > IS_RUNNABLE_TRIGGERING_EVENT_INSTANCE()
	{
		return e -> e instanceof AbstractRunnableWithArgsTriggeringEventInstance
				&& !( e instanceof BswOperationInvokedEventInstance );
	}

	/**
	 * Sender id 0 stands for data from local providers. allocateIPChannelsHandledByIPSenderId
	 * numbers transformable senders from 1 upward so they never collide with it, and an unqueued
	 * sender id channel starts with this value.
	 */
	public static final CDefine LOCAL_SENDER_ID = new CDefine( IP_SENDER_ID_BASE_NAME + LOCAL_SENDER_SUFFIX, 0L );

	/**
	 * Key for sharing of SR buffers (e.g. RB, RQ, DHB).
	 * Keys are equal for the same {@link DataSource}, the same (optional) partition and compatible receivers.
	 */
	private static class SRBufferSharingKey
	{
		/**
		 * Compared with equals in equals and included in hashCode; it must not be null.
		 */
		protected final DataSource dataSource;
		/**
		 * Used in equals only, through isCompatibleTo, and left out of hashCode. Compatible
		 * receivers of one data source therefore land in the same hash bucket and can be found as
		 * equal.
		 */
		protected final RVariableDataInstance rvdi;
		/**
		 * Null for keys that share across partitions. nullSafeEquals in equals then matches only
		 * other keys whose partition is also null, so partition-bound and partition-free keys
		 * never meet.
		 */
		protected final Partition partition;

		/**
		 * Key without a partition, i.e. for sharing over different partitions.
		 */
		public SRBufferSharingKey( DataSource ds, RVariableDataInstance rdi )
		{
			this( ds, rdi, null );
		}

		public SRBufferSharingKey( DataSource ds, RVariableDataInstance rdi, Partition p )
		{
			// Both checks are needed because equals and hashCode dereference dataSource and rvdi
			// unconditionally; only the partition may be null.
			Assert.assertNotNull( "rdi", rdi );
			Assert.assertNotNull( "DataSource", ds );
			this.dataSource = ds;
			this.rvdi = rdi;
			this.partition = p;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			// Only dataSource and partition feed the hash. rvdi must stay out because its equality
			// is compatibility rather than identity, and keys that are equal must hash alike for
			// the LinkedHashMap lookups below to find them.
			int result = prime * dataSource.hashCode();

			if ( partition != null )
			{
				// only add partition in case it is used
				result += prime * partition.hashCode();
			}

			return result;
		}

		@Override
		public boolean equals( Object obj )
		{
			if ( this == obj )
				return true;

			if ( obj instanceof SRBufferSharingKey )
			{
				SRBufferSharingKey other = (SRBufferSharingKey) obj;
				// Keys are equal when the data sources are equal, the partitions are equal or both
				// null, and the receivers are compatible. Map lookups rely on isCompatibleTo
				// behaving as an equivalence among receivers stored under one source.
				return dataSource.equals( other.dataSource ) && GeneralHelpers.nullSafeEquals( partition, other.partition ) && rvdi.isCompatibleTo( other.rvdi );
			}

			return false;
		}
	}

	/**
	 * Implicit API specific sharing key, which also distinguishes receivers by their handleNeverReceived setting.
	 */
	private static class ImplicitSRBufferSharingKey extends SRBufferSharingKey
	{
		public ImplicitSRBufferSharingKey( RVariableDataInstance rdi )
		{
			// Implicit keys never carry a partition, so implicit data handle sharing can span
			// partitions. The data source is taken from the receiver itself rather than passed in.
			super( rdi.getDataSource(), rdi, (Partition) null );
		}

		@Override
		public int hashCode()
		{
			// Adds 1 for receivers with handleNeverReceived. This keeps the hash consistent with
			// equals, which additionally requires that flag to match.
			return super.hashCode() + ( rvdi.isHandleNeverReceived() ? 1 : 0 );
		}

		@Override
		public boolean equals( Object obj )
		{
			// The cast runs only after super.equals returned true, which already proved that obj
			// is an SRBufferSharingKey.
			return super.equals( obj ) && rvdi.isHandleNeverReceived() == ( (SRBufferSharingKey) obj ).rvdi.isHandleNeverReceived();
		}
	}

	/**
	 * Receive buffers created so far, keyed with a partition. A later compatible receiver of the
	 * same data source in the same partition joins the existing buffer instead of getting its own.
	 * The map is filled across all partitions and is never cleared.
	 */
	private final Map< SRBufferSharingKey, ReceiveBufferInstance > m_existingReceiveBuffers = new LinkedHashMap<>();

	/**
	 * Unqueued receiver IP channels keyed without a partition, so compatible receivers of one data
	 * source in any partition share one channel. The channel's status channel is created only when
	 * the channel itself is first made.
	 */
	private final Map< SRBufferSharingKey, VariableDataIPChannel > m_existingIPChannelsUnqueuedRequire = new LinkedHashMap<>();

	public BufferQueueIPChannelAllocator( final IAUTOSAR autosarRoot, final String ecuId )
	{
		super( autosarRoot, ecuId );
	}

	/**
	 * Per partition, the steps run in a fixed order: feedback buffers, IRV and PIM buffers, SR
	 * receive objects and triggers first, then mode objects, IRV handles, BSW and SWC
	 * client/server objects. FULL runs every step and RTE_ONLY skips the BSW block. BSW_SCHED_ONLY
	 * runs the mode step and the BSW block, and RTE_CONTRACT runs the mode step and IRV handles.
	 * All phases then run the model-wide steps after the loop.
	 */
	public void allocate( final GenerationPhase generationPhase )
	{
		for ( final Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			if ( GenerationPhase.FULL.equals( generationPhase ) || GenerationPhase.RTE_ONLY.equals( generationPhase ) )
			{
				allocateFeedbackStatusBuffers( partition );
				allocateInterrunnableVariableBuffersAndPim( partition );
				allocateReceiveBuffersQueuesIPChannelsSenderReceiver( partition );
				allocateTriggerQueuesIPChannels( partition );
			}

			// The only per-partition step that runs in every generation phase.
			allocateModeReceiveQueuesAndVariables( partition );

			if ( GenerationPhase.FULL.equals( generationPhase ) || GenerationPhase.RTE_ONLY.equals( generationPhase ) || GenerationPhase.RTE_CONTRACT.equals( generationPhase ) )
			{
				allocateIrvHandleVariables( partition );
			}

			if ( GenerationPhase.FULL.equals( generationPhase ) || GenerationPhase.BSW_SCHED_ONLY.equals( generationPhase ) )
			{
				allocateBswServerInvocationQueues( partition );
				allocateBswClientRequestBuffers( partition );
				allocateBSWTriggerQueuesIPChannels( partition );
				allocateBswIPChannelsClientServer( partition );
				allocateIPChannelsSchMPartitionStates( partition );
				allocateReceiveBufferQueuesIPChannelsBswSenderReceiver( partition );
			}

			if ( GenerationPhase.FULL.equals( generationPhase ) || GenerationPhase.RTE_ONLY.equals( generationPhase ) )
			{
				allocateServerInvocationQueues( partition );
				allocateClientRequestBuffers( partition );
				allocateIPChannelsClientServer( partition );
				allocateIPChannelsPartitionStates( partition );
				allocateIPChannelForDetErrors( partition );
			}
		}

		// The steps after the loop work across partitions, so they need every partition's buffers
		// and channels in place. The data handle optimization, for example, detaches receivers
		// from receive buffers and channels that the loop allocated.
		allocateInitVarsForSmcIPChannels();
		allocateDataHandleVariablesAndInstances( generationPhase );

		// Parameter buffers exist before the measurement step, which reads the variables of
		// parameter buffers through pdi.getParameterBuffer().
		allocateParameterBuffers();

		// Runs after data handle allocation and optimization, because a receiver without receive
		// buffer variable may fall back to its single data handle variable here.
		allocateMeasurementBuffers();

		// Runs last, after all buffers and channels of the receivers exist. Every receiver in
		// every partition gets initializeExternalReplacement(false).
		initializeExternalReplacement();
	}

	private void allocateDataHandleVariablesAndInstances( final GenerationPhase generationPhase )
	{
		// Stays empty outside FULL, RTE_ONLY and RTE_CONTRACT, so
		// createDataHandleVariableInstances then adds nothing.
		Set< DataHandleVariable > dataHandleVariables = Collections.emptySet();

		if ( GenerationPhase.FULL == generationPhase || GenerationPhase.RTE_ONLY == generationPhase || GenerationPhase.RTE_CONTRACT == generationPhase )
		{
			dataHandleVariables = allocateDataHandleVariables();
			// Dirty flags are assigned in exactly the phases that create data handle variables.
			allocateProvidePortDirtyFlags();
		}

		if ( GenerationPhase.FULL == generationPhase || GenerationPhase.RTE_ONLY == generationPhase )
		{
			// The optimization detaches receivers from the receive buffers and IP channels that
			// only FULL and RTE_ONLY allocate, so RTE_CONTRACT keeps its data handle variables
			// unspread.
			optimizeDataHandleVariablesWithReceiveBuffers();
		}
		// Instances are created after the optimization so that init values written by
		// assureDHVInitValue while spreading are copied into them.
		createDataHandleVariableInstances( dataHandleVariables );
	}

	/**
	 * Iterates the receivers of each partition; receivers of BSW modules are not part of
	 * getRVariableDataInstances here.
	 */
	private void initializeExternalReplacement()
	{
		for ( Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			for ( RVariableDataInstance rvdi : partition.getRVariableDataInstances() )
			{
				rvdi.initializeExternalReplacement( false );
			}
		}
	}

	/**
	 * Creates a static const initialization variable for each unqueued sender IP channel with SMC initialization
	 * whose init value cannot be established by zeroing the memory.
	 */
	private void allocateInitVarsForSmcIPChannels()
	{
		// Each channel is visited once per partition that lists it, so a channel with several
		// source partitions can get one init variable per partition.
		for ( Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			for ( VariableDataIPChannel ipChannel : partition.getUnqueuedSenderIPChannelsForSmcInitVars() )
			{
				// The partition suffix is added only when the channel has more than one source
				// partition, giving each of those partitions a distinct variable name. With a
				// single source the plain name Rte_Smc_Init_<channel> is used.
				String partitionSuffix = ipChannel.getSrcPartitions().size() > 1 ? partition.getPartitionSuffix() : "";
				// Skipped when zeroing memory already yields the init value; getSmcInitVar then
				// stays unset for that channel.
				if ( !ipChannel.getRteInitializationStrategy().isEligibleForMemoryOptimizationByMemBZero( ipChannel.getInitValue() ) )
				{
					// The variable is static and const, with global scope, and typed by the
					// channel's implementation data type so it can hold the channel's init value.
					final CVariable smcInitVar = ipChannel.getImplementationDataType().createCVariable(
							"Rte_Smc_Init_" + ipChannel.getName() + partitionSuffix,
							EnumSet.of( CVariable.Options.STATIC, CVariable.Options.CONST ),
							CScope.GLOBAL );
					smcInitVar.setInitValue( ipChannel.getInitValue() );
					ipChannel.setSmcInitVar( smcInitVar );
				}
			}
		}
	}

	/**
	 * Creates a boolean flag, static and FALSE at start, named from the MD5 form of the given
	 * identifier. It is registered with the partition of the port's owner so that it is generated
	 * there.
	 */
	private CPrimitiveVariable createDirtyFlag( SwcPPortInstance pport, String identifier )
	{
		CPrimitiveVariable dirtyFlag = new CPrimitiveVariable( ImplementationDataTypes.getInstance().getBoolean(),
				"Rte_DummyDirtyFlag_" + GeneralHelpers.toMd5Name( identifier ),
				CDefine.FALSE, EnumSet.of( CVariable.Options.STATIC ), CScope.GLOBAL );
		pport.getParent().getPartition().addDummyDirtyFlag( dirtyFlag );
		return dirtyFlag;
	}

	/**
	 * Assigns dirty flags to implicitly written provide ports and data elements that have NvData service dependencies.
	 */
	private void allocateProvidePortDirtyFlags()
	{
		// Only provide ports of component instances whose isCdsEntryRequired holds are collected,
		// across all partitions.
		List< SwcPPortInstance > ppisWithAutoAPIs = IntermediateModel.getInstance().getPartitions().stream()
				.flatMap( ( partition ) -> partition.getAtomicComponentInstances().stream() )
				.filter( swci -> swci.isCdsEntryRequired() )
				.flatMap( swci -> swci.getProvidePortInstances().stream() )
				.collect( Collectors.toList() );

		for ( SwcPPortInstance ppi : ppisWithAutoAPIs )
		{
			// A port-level flag is needed only when the port has an NvData port service dependency
			// and at least one of its data elements is written through an implicit write API.
			if ( ppi.hasNvDataPortServiceDependency() && ppi.getVariableDataInstances().stream().anyMatch( pvdi -> pvdi.getIWriteAPIs().size() > 0 ) )
			{
				// Reusing a RAM block's own dirty flag lets an implicit write mark that block.
				// When several blocks qualify, the one taken depends on the set's iteration order.
				Set< CPrimitiveVariable > dirtyFlagsOfPortConnectedRamBlocks = ppi.getDirtyFlagsOfImplicitlyWrittenRamBlocks();

				CPrimitiveVariable dirtyFlag;
				if ( dirtyFlagsOfPortConnectedRamBlocks.isEmpty() )
				{
					// No connected RAM block provides a dirty flag, so create a dummy one
					dirtyFlag = createDirtyFlag( ppi, ppi.getUniqueIdentifier() );
				}
				else
				{
					// Use the dirty flag of one of the connected, implicitly written RAM blocks
					dirtyFlag = dirtyFlagsOfPortConnectedRamBlocks.iterator().next();
				}

				ppi.setProvidePortDirtyFlag( dirtyFlag );
			}

			// Element-level flags are decided independently of the port-level flag above, so one
			// port can carry both a port flag and flags on its data elements.
			for ( PVariableDataInstance pvdi : ppi.getVariableDataInstances() )
			{
				if ( pvdi.hasNvDataElementServiceDependency() && pvdi.getIWriteAPIs().size() > 0 )
				{
					Set< CPrimitiveVariable > dirtyFlagsOfVDPConnectedRamBlocks = pvdi.getDirtyFlagsOfImplicitlyWrittenRamBlocks();

					CPrimitiveVariable dirtyFlag;
					if ( dirtyFlagsOfVDPConnectedRamBlocks.isEmpty() )
					{
						// No connected RAM block provides a dirty flag, so create a dummy one
						dirtyFlag = createDirtyFlag( pvdi.getPortInstance(), pvdi.getUniqueIdentifier() );
					}
					else
					{
						// Use the dirty flag of one of the connected, implicitly written RAM blocks
						dirtyFlag = dirtyFlagsOfVDPConnectedRamBlocks.iterator().next();
					}

					pvdi.setProvideDataElementDirtyFlag( dirtyFlag );
				}
			}
		}
	}

	/**
	 * Spreads data handle variables to connected explicit read and write APIs where possible, so that they access the
	 * data handle variable directly, and afterwards removes receive buffers and IP channels that are no longer needed.
	 */
	private void optimizeDataHandleVariablesWithReceiveBuffers()
	{
		// Receivers whose receive buffer or IP channel may be detached. They are collected while
		// walking all partitions and cleaned only afterwards, since a spread can reach receivers
		// in other partitions and cleanup must not disturb later checks.
		Set< RVariableDataInstance > rvdis2Clean = new LinkedHashSet<>();
		for ( Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			for ( AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
			{
				for ( AbstractAPIFunction api : swci.getRteAPIFunctions().values() )
				{
					if ( api instanceof IReadAPIFunction )
					{
						IReadAPIFunction iReadApi = (IReadAPIFunction) api;
						DataHandleVariable dhv = iReadApi.getDataHandleBuffer();
						// Only implicit reads whose data handle variable needs no copy from a
						// receive buffer or IP channel in this partition start a spread.
						if ( !dhv.isCopyFromReceiveBufferOrIPChannelRequired( partition ) )
						{
							RVariableDataInstance rvdi = iReadApi.getVariableDataInstance();

							// The data handle variable's init variable takes the receiver's init
							// value and status now, because the buffer or channel holding them may
							// be detached during cleanup.
							assureDHVInitValue( rvdi, dhv );

							// Receive buffers and IP channels of the collected RVDIs are cleaned up afterwards
							DataSource dhvSource = null;
							for ( PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances() )
							{
								if ( pvdi.getSendWriteAPI() instanceof WriteAPIFunction )
								{
									WriteAPIFunction writeAPI = (WriteAPIFunction) pvdi.getSendWriteAPI();

									// The data source is read once, on the first explicit writer
									// found, and then reused for every spread from this data
									// handle variable.
									if ( dhvSource == null )
									{
										dhvSource = rvdi.getDataSource();
									}

									// The spread alternates between explicit writers and explicit
									// readers of the connected graph, and continues only from APIs
									// that accept the data handle variable.
									spreadDHVToConnectedRVDIs( writeAPI, dhv, dhvSource, rvdis2Clean );
								}
							}

							// Added even when no writer accepted the variable; cleanUpRvdi still
							// checks whether the buffer or channel is needed for other reasons.
							rvdis2Clean.add( rvdi );
						}
					}
					else if ( api instanceof IWriteAPIFunction )
					{
						// For an implicit writer, each connected explicit reader is offered the
						// writer's data handle variable together with the writer's data source,
						// which starts the same alternating spread from the reader side.
						IWriteAPIFunction iwriteAPI = (IWriteAPIFunction) api;
						PVariableDataInstance pvdi = iwriteAPI.getVariableDataInstance();
						DataHandleVariable dhv = iwriteAPI.getDataHandleBuffer();

						for ( RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances() )
						{
							if ( rvdi.getReadReceiveAPI() instanceof AbstractReadAPIFunction )
							{
								spreadDHVToConnectedPVDIs(
										(AbstractReadAPIFunction) rvdi.getReadReceiveAPI(),
										dhv,
										DataSource.from( pvdi ),
										rvdis2Clean );
							}
						}
					}
				}
			}
		}

		// Read once here and passed to every cleanup.
		boolean isMeasurementSupportEnabled = m_ecucAccessor.rte.isMeasurementSupportEnabled();
		for ( RVariableDataInstance rvdi : rvdis2Clean )
		{
			cleanUpRvdi( rvdi, isMeasurementSupportEnabled );
		}
	}

	/**
	 * Each variable gets exactly one instance, added as a buffer of its writer partition; the
	 * writer partition must be non-null at this point.
	 */
	private void createDataHandleVariableInstances( final Set< DataHandleVariable > dataHandleVariables )
	{
		for ( final DataHandleVariable dhv : dataHandleVariables )
		{
			final Partition writerPartition = dhv.getWriterPartition();
			// Uses the effective SwDataDefProps of the variable and its writer partition.
			final DataHandleVariableInstance dhvInstance = new DataHandleVariableInstance( dhv, dhv.getEffectiveSwDataDefProps(), dhv.getWriterPartition() );

			// Without an init variable the instance keeps whatever init value its constructor
			// gives it.
			if ( dhv.getInitVariable() != null )
			{
				dhvInstance.setInitValue( dhv.getInitVariable().getInitValue() );
			}

			writerPartition.addBuffer( dhvInstance );
		}
	}

	private void spreadDHVToConnectedRVDIs( final WriteAPIFunction writeAPI, final DataHandleVariable dhv, final DataSource ds,
			final Set< RVariableDataInstance > rvdis2Clean )
	{
		// A force-unconnected writer is never offered the variable, because the first test
		// short-circuits. addDirectDataHandleBufferAccess reports whether the writer accepted it,
		// and only then are the writer's connected readers offered the variable in turn.
		if ( !writeAPI.isForceUnconnected() && writeAPI.addDirectDataHandleBufferAccess( dhv ) )
		{
			PVariableDataInstance pvdi = writeAPI.getVariableDataInstance();

			for ( RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances() )
			{
				if ( rvdi.getReadReceiveAPI() instanceof AbstractReadAPIFunction )
				{
					spreadDHVToConnectedPVDIs( (AbstractReadAPIFunction) rvdi.getReadReceiveAPI(), dhv, ds, rvdis2Clean );
				}
			}
		}
	}

	private void spreadDHVToConnectedPVDIs( final AbstractReadAPIFunction readAPI, final DataHandleVariable dhv, final DataSource ds, final Set< RVariableDataInstance > rvdis2Clean )
	{
		// Only a reader that switches to reading from the variable is queued for cleanup and used
		// to continue the spread to its other connected writers.
		if ( readAPI.applyReadFromDataHandleVariableIfPossible( dhv, ds ) )
		{
			RVariableDataInstance rvdi = readAPI.getVariableDataInstance();

			assureDHVInitValue( rvdi, dhv );

			rvdis2Clean.add( rvdi );

			for ( final PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances() )
			{
				if ( pvdi.getSendWriteAPI() instanceof WriteAPIFunction )
				{
					spreadDHVToConnectedRVDIs( (WriteAPIFunction) pvdi.getSendWriteAPI(), dhv, ds, rvdis2Clean );
				}
			}
		}
	}

	private void cleanUpRvdi( final RVariableDataInstance rvdi, final boolean isMeasurementSupportEnabled )
	{
		ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
		VariableDataIPChannel ipChannel = rvdi.getMappedIPChannel();
		// Nothing happens when the receiver has neither buffer nor channel, or when an explicit
		// API or a data filter still needs one, as decided by
		// isReceiveBufferOrIPChannelGenerallyRequired.
		if ( ( rb != null || ipChannel != null ) && !isReceiveBufferOrIPChannelGenerallyRequired( rvdi ) )
		{
			// The buffer or channel can only be removed if no particular access still requires it
			if ( !isMeasurementSupportEnabled || !rvdi.isMeasured() || rvdi.getDataHandleVariables().size() == 1 )
			{
				// Under measurement support, a measured receiver keeps its buffer unless it has
				// exactly one data handle variable, which allocateMeasurementBuffers then measures
				// instead. Independently, any implicit read that still copies from the buffer,
				// channel or parameter buffer blocks the detach.
				boolean copyFromParticularReceiveBufferOrIPChannelRequired = rvdi.getIReadAPIs().stream()
						.anyMatch( iReadApi -> iReadApi.isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired() );

				if ( !copyFromParticularReceiveBufferOrIPChannelRequired )
				{
					// Only this receiver is detached; a shared buffer or channel keeps serving the
					// other receivers attached to it.
					if ( rb != null )
					{
						rb.removeVariableDataInstance( rvdi );
					}
					if ( ipChannel != null )
					{
						ipChannel.removeVariableDataInstance( rvdi );
					}
				}
			}
		}
	}

	private void assureDHVInitValue( final RVariableDataInstance rvdi, final DataHandleVariable dhv )
	{
		// The variable must already have a writer partition, otherwise the assertion fails.
		final Partition initDHBPartition = dhv.getWriterPartition();
		Assert.assertNotNull( "dhvWriterPartition", initDHBPartition );

		// Creates the init variable on first use, so repeated spreads and both overloads write
		// into the same init variable.
		DataHandleVariable dhvInitValue = dhv.getOrCreateInitVariable();
		ReceiveBufferInstance rb = rvdi.getReceiveBuffer();
		if ( rb != null )
		{
			// getActualInitValue(false) may return null, in which case the current init value is
			// left unchanged.
			ICValue rvdiInitValue = rvdi.getActualInitValue( false );
			if ( rvdiInitValue != null )
			{
				dhvInitValue.getValue().setInitValue( rvdiInitValue );
			}

			if ( dhvInitValue.getStatus() != null && rb.getStatus( rvdi ) != null )
			{
				dhvInitValue.getStatus().setInitValue( rb.getStatus( rvdi ).getInitValue() );
			}
		}

		// Runs after the receive buffer part, so when a receiver has both, the channel's init
		// value and the status channel's init value take precedence.
		VariableDataIPChannel ipChannel = rvdi.getMappedIPChannel();
		if ( ipChannel != null )
		{
			dhvInitValue.getValue().setInitValue( ipChannel.getInitValue() );

			if ( dhvInitValue.getStatus() != null && ipChannel.getStatusChannel() != null )
			{
				dhvInitValue.getStatus().setInitValue( ipChannel.getStatusChannel().getInitValue() );
			}
		}
	}

	private void assureDHVInitValue( final PVariableDataInstance pvdi, final DataHandleVariable dhv )
	{
		final Partition initDHBPartition = dhv.getWriterPartition();
		Assert.assertNotNull( "dhvWriterPartition", initDHBPartition );

		DataHandleVariable dhvInitValue = dhv.getOrCreateInitVariable();

		ICValue pvdiInitValue = pvdi.getActualInitValue( false );
		if ( pvdiInitValue != null )
		{
			dhvInitValue.getValue().setInitValue( pvdiInitValue );
		}
		// A connected sender starts with a transmit-acknowledged status, while an unconnected one
		// starts with RTE_E_UNCONNECTED. Both branches dereference getStatus(), so the init
		// variable must have a status element here.
		if ( pvdi.isConnected() )
		{
			if ( dhvInitValue.getSenderStatus() != null )
			{
				// With a sender status, the sender status holds the transmit ack and the status starts as RTE_E_OK
				dhvInitValue.getSenderStatus().setInitValue( IRteErrorCodes.RTE_E_TRANSMIT_ACK );
				dhvInitValue.getStatus().setInitValue( IRteErrorCodes.RTE_E_OK );
			}
			else
			{
				dhvInitValue.getStatus().setInitValue( IRteErrorCodes.RTE_E_TRANSMIT_ACK );
			}
		}
		else
		{
			dhvInitValue.getStatus().setInitValue( IRteErrorCodes.RTE_E_UNCONNECTED );
		}
	}

	/**
	 * Each qualifying parameter gets one ParameterBuffer registered in the model rather than in a
	 * partition.
	 */
	private void allocateParameterBuffers( AbstractSoftwareComponentInstance< ? > swci )
	{
		for ( AbstractParameterDataInstance parameterDataInstance : swci.getParameterDataInstances() )
		{
			// Connected require-side parameters and parameters that are never accessed get no
			// buffer.
			if ( ( ( parameterDataInstance instanceof RParameterDataInstance ) && ( ( (RParameterDataInstance) parameterDataInstance ).isConnected() ) ) ||
					!parameterDataInstance.isAccessed() )
				continue;
			// Port parameters whose handling belongs to the Rips plugin get no buffer here.
			if ( ( ( parameterDataInstance instanceof AbstractPortParameterDataInstance ) &&
					( (AbstractPortParameterDataInstance) parameterDataInstance ).isHandledByRipsPlugin() ) )
				continue;
			// Parameters inside a PRM group are covered by the group buffers created in
			// allocateParameterBuffers().
			if ( parameterDataInstance.isInPrmGroup() )
				continue;

			ParameterBuffer prmBuffer = new ParameterBuffer( parameterDataInstance );
			IntermediateModel.getInstance().addParameterBuffer( prmBuffer );
		}
	}

	/**
	 * Visits atomic component instances of all partitions first, then parameter component
	 * instances, then PRM groups.
	 */
	private void allocateParameterBuffers()
	{
		for ( Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			for ( AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
			{
				allocateParameterBuffers( swci );
			}
		}

		for ( ParameterComponentInstance pci : IntermediateModel.getInstance().getParameterComponentInstances() )
		{
			allocateParameterBuffers( pci );
		}

		// Parameter buffers for PRM Groups are only necessary for Calsup = Single/Double Pointered
		EcuCDataModelAccessor.CalibrationSupportType calSupport = m_ecucAccessor.rte.getCalibrationSupport();

		for ( PrmDataGroupInstance prmDataGroupInstance : IntermediateModel.getInstance().getPrmDataGroupInstances().values() )
		{
			// The calibration support check sits inside the loop, so with any other setting, or
			// with no groups at all, no group buffer is created.
			if ( !EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals( calSupport ) && !EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals( calSupport ) )
				continue;

			ParameterBuffer prmBuffer = new ParameterBuffer( prmDataGroupInstance );
			IntermediateModel.getInstance().addParameterBuffer( prmBuffer );
		}
	}

	/**
	 * With measurement support, each measured IRV, AR-typed PIM, receiver and parameter gets the RTE
	 * buffer holding its value as measurement buffer. A receiver whose receive buffer was dropped for its
	 * single data handle variable is measured there, which must then be visible to the MC tool.
	 */
	private void allocateMeasurementBuffers()
	{
		if ( !m_ecucAccessor.rte.isMeasurementSupportEnabled() )
		{
			return;
		}
		for ( final Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
			{
				for ( final AbstractInterRunnableVariable irv : Stream.concat( swci.getImplicitInterRunnableVariables().stream(),
						swci.getExplicitInterRunnableVariables().stream() ).collect( Collectors.toList() ) )
				{
					// A null variable, for an IRV without a buffer, makes
					// allocateMeasurementBuffer skip the IRV.
					allocateMeasurementBuffer( irv, irv.getInterRunnableVariableBuffer() != null ? irv.getInterRunnableVariableBuffer().getVariable() : null,
							irv.getVariableDataPrototype(), swci, irv.getEffectiveSwDataDefProps() );
				}
				for ( final ArTypedPerInstanceMemory pim : swci.getArTypedPerInstanceMemorys().values() )
				{
					// The prototype is looked up by the PIM's short name in the internal
					// behavior's map of AR-typed PIMs.
					allocateMeasurementBuffer( pim, pim.getPerInstanceMemoryBuffer() != null ? pim.getPerInstanceMemoryBuffer().getVariable() : null,
							swci.getInternalBehavior().getArTypedPerInstanceMemorys().get( pim.getShortName() ), swci, pim.getEffectiveSwDataDefProps() );
				}
				for ( final SwcRPortInstance requirePort : swci.getRequirePortInstances() )
				{
					for ( final RVariableDataInstance rvdi : requirePort.getVariableDataInstances() )
					{
						CVariable variable = rvdi.getReceiveBuffer() != null ? rvdi.getReceiveBuffer().getVariable() : null;
						// With no or several data handle variables the variable stays null and the
						// receiver gets no measurement buffer.
						if ( variable == null && rvdi.isMeasured() && rvdi.getDataHandleVariables().size() == 1 )
						{
							final DataHandleVariable dhv = rvdi.getDataHandleVariables().iterator().next();
							dhv.setAccessibility( IAccessibleBuffer.Accessibility.Measurement );
							variable = dhv.getValue();
						}
						allocateMeasurementBuffer( rvdi, variable, rvdi.getVariableDataPrototype(), swci, rvdi.getEffectiveSwDataDefProps() );
					}
				}
				allocateParameterMeasurementBuffers( swci );
			}
		}
		for ( final ParameterComponentInstance pci : IntermediateModel.getInstance().getParameterComponentInstances() )
		{
			allocateParameterMeasurementBuffers( pci );
		}
	}

	/** Each measured parameter of the instance, local or on a port, is measured in its parameter buffer. */
	private static void allocateParameterMeasurementBuffers( final AbstractSoftwareComponentInstance< ? > swci )
	{
		for ( final AbstractParameterDataInstance pdi : swci.getParameterDataInstances() )
		{
			allocateMeasurementBuffer( pdi, pdi.getParameterBuffer() != null ? pdi.getParameterBuffer().getVariable() : null,
					pdi.getParameterDataPrototype(), swci, pdi.getEffectiveSwDataDefProps() );
		}
	}

	/** Only data that is measured (calibration access other than NOT-ACCESSIBLE) and has a buffer gets one. */
	private static void allocateMeasurementBuffer( final IMeasurable measurable, final CVariable variable, final IAutosarDataPrototype prototype,
			final AbstractSoftwareComponentInstance< ? > swci, final ISwDataDefProps props )
	{
		// Whether props count as measured is decided by IMeasurable.isMeasured. The flat map entry
		// found for the prototype in this instance is passed to the new MeasurementBufferInstance
		// along with the prototype's type and the props; the last two arguments are null and
		// false.
		if ( variable != null && IMeasurable.isMeasured( props ) )
		{
			measurable.setMeasurementBuffer( new MeasurementBufferInstance( variable, IntermediateModel.getInstance().getFlatMap().find( prototype, swci ),
					prototype.getType(), props, null, false ) );
		}
	}

	/**
	 * Allocates the IRV handle variables used for the implicit access to IRV data.
	 * Handle variables are shared between APIs of the same IRV where the task preemption info allows it.
	 */
	private void allocateIrvHandleVariables( final Partition partition )
	{
		// Local to one partition, so IRV handle variables are never shared across partitions. It
		// stores handle variables per IRV and TaskPreemptionInfo.
		TaskPreemptionMap< AbstractInterRunnableVariable, CVariable > existingIrvHandleVariables = new TaskPreemptionMap<>();

		for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
		{
			for ( final AbstractAPIFunction api : swci.getRteAPIFunctions().values() )
			{
				if ( api instanceof AbstractImplicitIrvAPIFunction )
				{
					AbstractImplicitIrvAPIFunction irvAPI = (AbstractImplicitIrvAPIFunction) api;

					CVariable irvHandle;
					// The info comes from the tasks the API's executables are mapped to. match
					// looks for a handle already stored for this IRV under a matching info and, on
					// success, exposes it through getMatched.
					TaskPreemptionInfo tpi = TaskPreemptionInfo.ofMappedTasks( irvAPI.getExecutables() );
					if ( existingIrvHandleVariables.match( irvAPI.getInterRunnableVariable(), tpi ) )
					{
						irvHandle = existingIrvHandleVariables.getMatched();
					}
					else
					{
						ShortenedName name = getNextIrvHandleName( irvAPI.getInterRunnableVariable() );

						// The handle is static only when a CDS entry is required; otherwise no
						// options are passed. The unshortened name becomes the variable's comment.
						irvHandle = irvAPI.getInterRunnableVariable().getImplementationDataType().createCVariable(
								name.getShortenedName(),
								irvAPI.isCdsEntryRequired() ? EnumSet.of( CVariable.Options.STATIC ) : null,
								CScope.GLOBAL );
						irvHandle.setComment( name.getOriginalName() );

						// Registered on the component instance of the API that first needed this
						// handle.
						swci.addIrvHandleVariable( irvHandle );

						existingIrvHandleVariables.put( irvAPI.getInterRunnableVariable(), tpi, irvHandle );
					}

					irvAPI.setIrvHandleBuffer( irvHandle );
				}
			}
		}
	}

	private Set< DataHandleVariable > allocateDataHandleVariables()
	{
		final Set< DataHandleVariable > dhvs = new LinkedHashSet<>();

		// Initial capacity 512 only sizes the list in advance.
		List< AbstractImplicitSRAPIFunction > sortedAPIs = new ArrayList<>( 512 );
		for ( final Partition partition : IntermediateModel.getInstance().getPartitions() )
		{
			for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
			{
				for ( final AbstractAPIFunction api : swci.getRteAPIFunctions().values() )
				{
					// Only implicit read and write APIs get data handle variables; the cast below
					// assumes every such API is an AbstractImplicitSRAPIFunction.
					if ( !( api instanceof IReadAPIFunction ) && !( api instanceof IWriteAPIFunction ) )
					{
						continue; // this is not an implicit access function -> skip
					}

					sortedAPIs.add( (AbstractImplicitSRAPIFunction) api );
				}
			}
		}

		// Process the APIs ordered by their data handle type requirement
		Collections.sort( sortedAPIs, ( api1, api2 ) -> api1.getDataHandleTypeReq().compareTo( api2.getDataHandleTypeReq() ) );

		// Sorting by data handle type spec (stable for equal specs) fixes which API creates a
		// variable first. An API that later received a shared variable is skipped, so this order
		// decides which spec a shared variable is created with.
		for ( final AbstractImplicitSRAPIFunction iSRAPI : sortedAPIs )
		{
			// Skips APIs that already received a variable through sharing from an earlier API.
			if ( iSRAPI.getDataHandleBuffer() != null )
			{
				continue;
			}

			DataHandleType.DataHandleTypeSpecs dhvTypeReq = iSRAPI.getDataHandleTypeReq();
			AbstractVariableDataInstance< ? > vdi = iSRAPI.getVariableDataInstance();

			DataHandleVariable dhv = createDataHandleVariable( vdi, dhvTypeReq );
			dhvs.add( dhv );
			iSRAPI.setDataHandleBuffer( dhv );

			// Built from the API's executables; the sharing steps widen this info with every
			// access that joins the variable.
			TaskPreemptionInfo dhvTPI = TaskPreemptionInfo.ofExecutables( iSRAPI.getExecutables() );
			switch ( dhvTypeReq )
			{
			case R_DES:
			case R_DE:
				{
					RVariableDataInstance rvdi = (RVariableDataInstance) vdi;
					dhv.setReferenceRVdi( rvdi ); // we must provide a reference RVDI for our DHV

					IReadAPIFunction iReadAPI = (IReadAPIFunction) iSRAPI;
					// For PR-ports, an implicit write of the same port in the same runnable gets
					// this variable before wider sharing starts.
					shareDataHandleVariableSameRunnablePRPort( iReadAPI );
					// Sets a writer partition for the variable if none is set yet, so that later
					// checkDHVWriteAccess calls have one to compare against.
					updateDHVWriteAccess( iReadAPI, dhvTPI );

					shareDataHandleVariable( dhv, dhvTPI );
				}
				// continue leaves the switch and moves to the next API, with the same effect as
				// break here.
				continue;
			// DEX and P_DES seed the variable's init values from the sender unless the sender is
			// connected inter-ECU, then fall through into the P_DE sharing.
			case DEX:
			case P_DES:
				if ( !vdi.isConnectedInterECU() ) // no DHV init value for inter-ECU connections
				{
					assureDHVInitValue( (PVariableDataInstance) vdi, dhv );
				}
			// Reached directly or by fallthrough; every provider-side spec shares through the
			// sender path.
			case P_DE:
				shareDataHandleVariable( (PVariableDataInstance) vdi, dhv, dhvTPI );
				break;
			// Other specs keep their newly created variable without any sharing.
			default:
				break;
			}
		}

		return dhvs;
	}

	/**
	 * Shares the DHV of the IRead access of a PR-port with the first IWrite access of the same port inside the same runnable
	 * that has no DHV yet.
	 */
	private void shareDataHandleVariableSameRunnablePRPort( final IReadAPIFunction iReadAPI )
	{
		SwcRPortInstance rpi = iReadAPI.getPortInstance();
		if ( rpi.isPRPort() )
		{
			RunnableInstance runnable = iReadAPI.getRunnable();
			for ( final IWriteAPIFunction iWrite : runnable.getAPIFunctions( IWriteAPIFunction.class ) )
			{
				// Ports are compared by identity, and only the first write without a variable
				// takes the reader's variable.
				if ( iWrite.getPortInstance().getPort() == rpi.getPort() && iWrite.getDataHandleBuffer() == null )
				{
					iWrite.setDataHandleBuffer( iReadAPI.getDataHandleBuffer() );
					break;
				}
			}
		}
	}

	/**
	 * Shares the DHV of the reference RVDI with connected IRead and IWrite APIs.
	 */
	private void shareDataHandleVariable( final DataHandleVariable dhv, TaskPreemptionInfo dhvTPI )
	{
		RVariableDataInstance rvdi = dhv.getReferenceRVdi();
		// A receiver must give an equal key (same data source, compatible receiver, same
		// handleNeverReceived) to share this variable.
		ImplicitSRBufferSharingKey dhvSharingKey = new ImplicitSRBufferSharingKey( rvdi );

		// first share with IRead APIs in the same partition
		Partition iReadPartition = rvdi.getPortInstance().getParent().getPartition();
		// Each step returns the widened info and the next step uses it, so later candidates are
		// checked against every access already sharing the variable. Same-partition readers go
		// first, then the providers' writes, then readers in other partitions.
		dhvTPI = shareDHVWithConnectedIReadAPIs( dhv, dhvSharingKey, dhvTPI, api -> api.getPartition() == iReadPartition );

		dhvTPI = shareDHVWithConnectedIWriteAPIs( dhv, dhvTPI ); // Share the DHV with the IWrite APIs of the connected providers

		shareDHVWithConnectedIReadAPIs( dhv, dhvSharingKey, dhvTPI, api -> api.getPartition() != iReadPartition ); // then share with IRead APIs in other partitions

		if ( dhv.getWriterPartition() == null )
		{
			dhv.setWriterPartition( iReadPartition, false, false ); // If the DHV has not been shared with any IWriteAPIs then we set the IRead partition as the writer partition
		}
	}

	/**
	 * Shares the DHV with connected IRead APIs that have no DHV yet.
	 *
	 * @return The task preemption info of the DHV, updated by the IRead APIs it has been shared with
	 */
	private TaskPreemptionInfo shareDHVWithConnectedIReadAPIs(
			final DataHandleVariable dhv,
			final ImplicitSRBufferSharingKey dhvSharingKey,
			TaskPreemptionInfo dhvTPI,
			final Predicate< ? super IReadAPIFunction > extraFilter )
	{
		RVariableDataInstance rvdi = dhv.getReferenceRVdi();
		// Candidates are readers of receivers with exactly this data source reached through the
		// connected providers, plus readers reached through intra- and inter-partition receive
		// signals and signal groups. The LinkedHashSet drops duplicates and keeps first-found
		// order.
		DataSource ds = rvdi.getDataSource();

		// Collect IReadAPIs of RVDIs connected to PVDIs with same datasource (includes also intra partition)
		Set< IReadAPIFunction > iReadAPIsWithoutDHVs = rvdi.getConnectedVariableDataInstances().stream()
				.flatMap( pvdi -> pvdi.getConnectedVariableDataInstances().stream() )
				.filter( rvd2 -> ds.equals( rvd2.getDataSource() ) )
				.flatMap( rvd2 -> rvd2.getIReadAPIs().stream() )
				.filter( api -> api.getDataHandleBuffer() == null )
				.filter( extraFilter )
				.collect( Collectors.toCollection( LinkedHashSet::new ) );

		// Collect IReadAPIs of same-datasource connected RVDIs but over intra & inter signals and sig groups
		Set< Transformable > transformables = new LinkedHashSet<>();
		rvdi.getIntraPartitionReceiveSignals().stream().forEachOrdered( sig -> transformables.add( sig ) );
		rvdi.getInterPartitionReceiveSignals().stream().forEachOrdered( sig -> transformables.add( sig ) );
		rvdi.getIntraPartitionReceiveSignalGroupMappings().stream().map( sgm -> sgm.getSignalGroup() ).forEachOrdered( sg -> transformables.add( sg ) );
		rvdi.getInterPartitionReceiveSignalGroupMappings().stream().map( sgm -> sgm.getSignalGroup() ).forEachOrdered( sg -> transformables.add( sg ) );
		transformables.stream()
				.flatMap( t -> t.getVariableDataInstances().stream() ) // these are RVDIs here
				.map( vdi -> (RVariableDataInstance) vdi )
				.filter( rvd2 -> ds.equals( rvd2.getDataSource() ) )
				.flatMap( rvd2 -> rvd2.getIReadAPIs().stream() )
				.filter( api -> api.getDataHandleBuffer() == null )
				.filter( extraFilter )
				.forEachOrdered( api -> iReadAPIsWithoutDHVs.add( api ) );

		// Check each IReadAPI and share DHV
		for ( final IReadAPIFunction connectedIReadAPI : iReadAPIsWithoutDHVs )
		{
			// Each accepted reader widens dhvTPI, so later candidates face a stricter check. A
			// rejected reader keeps no variable and gets its own later in the main loop.
			if ( canShare( connectedIReadAPI, dhv, dhvSharingKey, dhvTPI ) )
			{
				connectedIReadAPI.setDataHandleBuffer( dhv );

				// update the TPI
				TaskPreemptionInfo connectedIReadInfo = TaskPreemptionInfo.ofMappedTasks( connectedIReadAPI.getExecutables() );
				dhvTPI = TaskPreemptionInfo.union( dhvTPI, connectedIReadInfo );
				// Sets a writer partition for the variable if it still has none.
				updateDHVWriteAccess( connectedIReadAPI, connectedIReadInfo );
			}
		}
		return dhvTPI;
	}

	/**
	 * Shares the DHV of a PVDI with the first connected IRead API it can be shared with.
	 * If there is none, the DHV is only shared with the IWrite APIs of the PVDI itself.
	 */
	private void shareDataHandleVariable( final PVariableDataInstance pvdi, final DataHandleVariable dhv, TaskPreemptionInfo dhvTPI )
	{
		// See whether we can share the DHV between an IWriteAPI of pvdi and a connected IReadAPI.
		boolean sharePvdiInternalOnly = true; // Fall back to internal IWrite sharing only
		// Sharing with connected readers is tried only when the Rips plugin manages the implicit
		// buffer handling or the sender has a data source. Otherwise only the sender's own writes
		// share.
		if ( pvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() || DataSource.from( pvdi ) != null )
		{
			rvdiLoop:
			for ( RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances() )
			{
				for ( final IReadAPIFunction connectedIReadAPI : rvdi.getIReadAPIs() )
				{
					// Passing null as the key skips the key comparison in canShare; readers are
					// still checked for timing, same-runnable conflicts and writer partition.
					if ( connectedIReadAPI.getDataHandleBuffer() == null && canShare( connectedIReadAPI, dhv, null, dhvTPI ) )
					{
						connectedIReadAPI.setDataHandleBuffer( dhv );

						// The connected RVDI becomes the reference RVDI of the DHV
						dhv.setReferenceRVdi( rvdi );

						// update the TPI and share DHV with IWrite APIs
						TaskPreemptionInfo connectedIReadInfo = TaskPreemptionInfo.ofMappedTasks( connectedIReadAPI.getExecutables() );
						dhvTPI = TaskPreemptionInfo.union( dhvTPI, connectedIReadInfo );
						// Continues with the reader-side sharing now that a reference receiver
						// exists; only the first acceptable reader is used.
						shareDataHandleVariable( dhv, dhvTPI );
						sharePvdiInternalOnly = false;
						break rvdiLoop;
					}
				}
			}
		}

		// share with the IWrite APIs of the pvdi only
		if ( sharePvdiInternalOnly )
		{
			// Each write is checked against the info accumulated from the writes that already took
			// the variable.
			for ( IWriteAPIFunction iWriteAPI : pvdi.getIWriteAPIs() )
			{
				if ( iWriteAPI.getDataHandleBuffer() == null )
				{
					TaskPreemptionInfo iWriteAPIInfo = TaskPreemptionInfo.ofMappedTasks( iWriteAPI.getExecutables() );
					if ( dhvTPI.isSharedBufferAccessPossible( iWriteAPIInfo ) ) // share the DHV if it is possible from the data access perspective
					{
						iWriteAPI.setDataHandleBuffer( dhv );
						dhvTPI = TaskPreemptionInfo.union( dhvTPI, iWriteAPIInfo );
					}
				}
			}
		}
	}

	/**
	 * Checks run in order: key match if a key is given, then direct acceptance for Rips-managed
	 * receivers, then spec compatibility, task timing, same-runnable conflicts with the variable's
	 * writes and finally the writer partition.
	 */
	private boolean canShare(
			final IReadAPIFunction iReadAPI,
			final DataHandleVariable dhv,
			final ImplicitSRBufferSharingKey dhvSharingKey,
			final TaskPreemptionInfo dhvTPI )
	{
		RVariableDataInstance rvdi = iReadAPI.getVariableDataInstance();
		if ( dhvSharingKey != null )
		{
			ImplicitSRBufferSharingKey sharingKey = new ImplicitSRBufferSharingKey( rvdi );
			if ( !dhvSharingKey.equals( sharingKey ) )
			{
				return false;
			}
		}
		// Rips-managed receivers skip the timing, runnable and partition checks entirely.
		if ( rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() )
		{
			return true;
		}
		// A spec mismatch here is treated as an internal error, not as a refusal to share.
		Assert.assertTrue( "DataHandleTypeSpecs sharing violation", iReadAPI.getDataHandleTypeReq().canShareWith( dhv.getDataType().getDataHandleTypeSpecs() ) );

		TaskPreemptionInfo iReadInfo = TaskPreemptionInfo.ofMappedTasks( iReadAPI.getExecutables() );
		if ( !dhvTPI.isSharedBufferAccessPossible( iReadInfo ) )
		{
			return false;
		}

		// A write on this variable in the reader's runnable blocks sharing unless both use the
		// same PR-port.
		for ( IWriteAPIFunction iWriteAPI : dhv.getIWriteAPIs() )
		{
			if ( isReadAndWriteAccessSameRunnableSinglePorts( iReadAPI, iWriteAPI ) )
			{
				return false;
			}
		}

		if ( !checkDHVWriteAccess( iReadAPI, iReadInfo, dhv ) )
		{
			return false; // can not share -> early exit
		}
		return true;
	}

	private static boolean isReadAndWriteAccessSameRunnableSinglePorts( final IReadAPIFunction iReadAPI, final IWriteAPIFunction iWriteAPI )
	{
		SwcRPortInstance rport;
		// True when both run in the same runnable and the read port is not a PR-port, or is a
		// PR-port other than the write's port. Only a PR-port read and write on one port in one
		// runnable may share. The assignment inside the condition just keeps the port for the
		// second test.
		return iReadAPI.getRunnable() == iWriteAPI.getRunnable()
				&& ( !( rport = iReadAPI.getVariableDataInstance().getPortInstance() ).isPRPort()
						|| rport.getPort() != iWriteAPI.getVariableDataInstance().getPortInstance().getPort() );
	}

	/**
	 * Checks whether the writer partition of the DHV fits to the given IRead API: either no writer partition is set yet, it is the
	 * partition of the IRead API, or it is the one obtained by
	 * {@link #calculateDHVWritePartition(IReadAPIFunction, TaskPreemptionInfo, DataHandleVariable)}.
	 */
	private boolean checkDHVWriteAccess( final IReadAPIFunction iReadAPI, final TaskPreemptionInfo iReadInfo,
			final DataHandleVariable dhv )
	{
		Partition writerPartition = dhv.getWriterPartition();
		return writerPartition == null // current IReadAPI can take the request
				|| writerPartition == iReadAPI.getPartition() // IReadAPI is in receiving partition
				|| writerPartition == calculateDHVWritePartition( iReadAPI, iReadInfo, dhv );
	}

	private void updateDHVWriteAccess( final IReadAPIFunction iReadAPI, TaskPreemptionInfo iReadInfo )
	{
		DataHandleVariable dhv = iReadAPI.getDataHandleBuffer();
		// Only the first decided writer partition is kept. A null result leaves it unset for a
		// later reader or for the fallback in shareDataHandleVariable.
		if ( dhv.getWriterPartition() == null )
		{
			Partition writerPartition = calculateDHVWritePartition( iReadAPI, iReadInfo, dhv );

			if ( writerPartition != null )
			{
				dhv.setWriterPartition( writerPartition, false, false );
			}
		}
	}

	/**
	 * Determines the partition that writes the DHV, considering the task preemption info of the connected IWrite and
	 * explicit send APIs together with the given IRead API.
	 *
	 * @return The partition of the IRead API if the DHV cannot be written in a provider partition, otherwise the
	 *         (existing or newly found) writer partition, which may be null
	 */
	private Partition calculateDHVWritePartition( final IReadAPIFunction iReadAPI, TaskPreemptionInfo iReadInfo,
			DataHandleVariable dhv )
	{
		RVariableDataInstance rvdi = iReadAPI.getVariableDataInstance();

		// The writer partition is the receiver partition, unless handled by the Rips Plugin...
		if ( rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() )
		{
			return rvdi.getRipsDataInstancePartition();
		}

		Partition iReadPartition = iReadAPI.getPartition();
		// Without implicit-explicit optimization the variable is always written in the reader's
		// partition.
		if ( !rvdi.isImplicitExplicitOptimizationPossible() )
		{
			return iReadPartition;
		}

		Partition writerPartition = dhv.getWriterPartition();
		// With an existing writer partition, every connected provider must sit in it; one provider
		// elsewhere sends the result back to the reader's partition.
		boolean hasExistingWriterPartition = writerPartition != null;
		TaskPreemptionInfo sharedInfo = iReadInfo;
		for ( PVariableDataInstance pvdi : rvdi.getConnectedVariableDataInstances() )
		{
			Partition pvdiPartition = pvdi.getPortInstance().getParent().getPartition();
			// already existing dhv writer partition is different from the provider partition
			if ( hasExistingWriterPartition && writerPartition != pvdiPartition )
			{
				return iReadPartition;
			}

			for ( IWriteAPIFunction iWriteAPI : pvdi.getIWriteAPIs() )
			{
				// The IWrite API does not use the shared DHV, but uses another one or a writer partition already exists
				if ( iWriteAPI.getDataHandleBuffer() != dhv && ( hasExistingWriterPartition || iWriteAPI.getDataHandleBuffer() != null ) )
				{
					return iReadPartition;
				}

				// The accumulated info grows with each write that can share; null means the write
				// refused.
				sharedInfo = canShare( iWriteAPI, dhv, rvdi, Collections.singleton( iReadAPI ), sharedInfo );

				if ( sharedInfo == null )
				{
					return iReadPartition;
				}
			}

			// Only a connected explicit sender moves the writer partition to the provider's
			// partition. Example: reader in partition A, one provider in B whose writes can share
			// and whose sender fits the timing gives B; if the sender's tasks conflict the result
			// is A.
			if ( pvdi.getSendWriteAPI() != null && !pvdi.getSendWriteAPI().isForceUnconnected() )
			{
				// The explicit sender must also be able to share the buffer with the already collected accesses
				TaskPreemptionInfo writerInfo = TaskPreemptionInfo.ofExecutables( pvdi.getSendWriteExecutables() );
				if ( sharedInfo.isSharedBufferAccessPossible( writerInfo ) )
				{
					sharedInfo = TaskPreemptionInfo.union( sharedInfo, writerInfo );
					writerPartition = pvdiPartition;
				}
				else
				{
					return iReadPartition;
				}
			}
		}

		// Null when no writer partition existed and no connected provider has a connected explicit
		// sender.
		return writerPartition;
	}

	/**
	 * Checks whether the DHV can be shared with the given IWrite API.
	 *
	 * @param referenceRvdi The reference RVDI whose data types must be compatible to the ones of the IWrite API
	 * @param iReadAPIs The IRead APIs that share the DHV
	 * @param iReadInfo The task preemption info of the accesses that share the DHV
	 * @return The union of the given TPI and the TPI of the IWrite API, or <code>null</code> if the IWrite API cannot share the DHV
	 */
	private TaskPreemptionInfo canShare(
			final IWriteAPIFunction iWriteAPI,
			final DataHandleVariable dhv,
			final RVariableDataInstance referenceRvdi,
			final Set< IReadAPIFunction > iReadAPIs,
			final TaskPreemptionInfo iReadInfo )
	{
		// compare DataTypes of RVDIs that will be covered by the shared DataHandleVariable
		if ( !RVariableDataInstance.areDataTypesCompatible( iWriteAPI.getVariableDataInstance().getDataTypes(), referenceRvdi.getDataTypes() ) )
		{
			// Data types are compared with the reference receiver's, which stands for every
			// receiver covered by the shared variable.
			return null;
		}

		// verify DataHandleBuffer access
		if ( iWriteAPI.getDataHandleBuffer() != null && iWriteAPI.getDataHandleBuffer() != dhv )
		{
			return null; // the IWrite API already uses a different dhv
		}
		// The write's spec must fit the spec the variable was created with.
		if ( !iWriteAPI.getDataHandleTypeReq().canShareWith( dhv.getDataType().getDataHandleTypeSpecs() ) )
		{
			return null;
		}

		for ( IReadAPIFunction iReadAPI : iReadAPIs )
		{
			if ( isReadAndWriteAccessSameRunnableSinglePorts( iReadAPI, iWriteAPI ) )
			{
				return null;
			}
		}

		// Built from mapped tasks; the union returned at the end is what callers carry forward as
		// the variable's new info.
		TaskPreemptionInfo iWriterInfo = TaskPreemptionInfo.ofMappedTasks( iWriteAPI.getExecutables() );
		if ( !iReadInfo.isSharedBufferAccessPossible( iWriterInfo ) )
		{
			return null;
		}

		// read and write must not access the same DHV if the write API is mapped to a task with explicit schedule points
		// and the accesses are not all in the same task,
		// exception: all involved RVDIs are implicitly-explicitly optimizable
		if ( iWriteAPI.isMappedToTaskWithExplicitSchedulePoints() && !areAllReadersAndWriterSameTask( iReadInfo, iWriterInfo ) )
		{
			// When the writer's task has explicit schedule points and readers and writer are not
			// all in one task, every reader's receiver must allow implicit-explicit optimization,
			// otherwise the write cannot share.
			for ( IReadAPIFunction iReadAPI : iReadAPIs )
			{
				if ( !iReadAPI.getVariableDataInstance().isImplicitExplicitOptimizationPossible() )
				{
					return null;
				}
			}
		}

		return TaskPreemptionInfo.union( iReadInfo, iWriterInfo );
	}

	/**
	 * True if all readers run in a single task, which also contains all tasks of the writer.
	 */
	private static boolean areAllReadersAndWriterSameTask( TaskPreemptionInfo iReadInfo, TaskPreemptionInfo iWriterInfo )
	{
		// Example: readers only in T1 and writer in T1 gives true; readers in T1 and T2 gives
		// false whatever the writer; a writer mapped to no task gives true as long as readers are
		// in one task.
		final Set< OsTask > iReadTasks = iReadInfo.getTasks();
		return iReadTasks.size() == 1 && iReadTasks.containsAll( iWriterInfo.getTasks() );
	}

	/**
	 * Shares the DHV with the IWrite APIs of the PVDIs connected to the reference RVDI.
	 */
	private TaskPreemptionInfo shareDHVWithConnectedIWriteAPIs( final DataHandleVariable dhv, TaskPreemptionInfo dhvTPI )
	{
		Set< IWriteAPIFunction > shareableIWriteAPIs;
		RVariableDataInstance referenceRvdi = dhv.getReferenceRVdi();

		// Rips-managed: every connected write without a variable is taken, with no compatibility
		// or timing checks.
		if ( referenceRvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() )
		{
			shareableIWriteAPIs = referenceRvdi.getConnectedVariableDataInstances().stream().flatMap( pvdi1 -> pvdi1.getIWriteAPIs().stream() )
					.filter( iWriteApi -> iWriteApi.getDataHandleBuffer() == null )
					.collect( Collectors.toCollection( LinkedHashSet::new ) );
		}
		else
		{
			shareableIWriteAPIs = new LinkedHashSet<>();
			Partition writerPartition = dhv.getWriterPartition();
			TaskPreemptionInfo sharedInfo = dhvTPI;
			for ( PVariableDataInstance pvdi : referenceRvdi.getConnectedVariableDataInstances() )
			{
				Partition pvdiPartition = pvdi.getPortInstance().getParent().getPartition();
				// Providers outside the writer partition are skipped. When none was set, the first
				// accepted write fixes the partition for the providers that follow.
				if ( writerPartition != null && writerPartition != pvdiPartition )
				{
					continue;
				}
				for ( IWriteAPIFunction iWriteAPI : pvdi.getIWriteAPIs() )
				{
					// Checked against all readers already holding the variable and the accumulated
					// info.
					TaskPreemptionInfo shared = canShare( iWriteAPI, dhv, referenceRvdi, dhv.getIReadAPIs(), sharedInfo );
					if ( shared != null )
					{
						sharedInfo = shared;
						shareableIWriteAPIs.add( iWriteAPI );
						writerPartition = pvdiPartition;
					}
				}
			}
		}

		// Assignment waits until collection ends; dhvTPI is widened with each write's mapped
		// tasks.
		for ( IWriteAPIFunction iWriteAPI : shareableIWriteAPIs )
		{
			iWriteAPI.setDataHandleBuffer( dhv );

			// update the TPI
			TaskPreemptionInfo iWriteApiInfo = TaskPreemptionInfo.ofMappedTasks( iWriteAPI.getExecutables() );
			dhvTPI = TaskPreemptionInfo.union( dhvTPI, iWriteApiInfo );
		}
		return dhvTPI;
	}

	private DataHandleVariable createDataHandleVariable( final AbstractVariableDataInstance< ? > vdi, final DataHandleType.DataHandleTypeSpecs dhvTypeReq )
	{
		// Every variable gets its own DataHandleType, registered in the model and built from the
		// data instance's implementation and application types and the requested spec.
		DataHandleType type = new DataHandleType( vdi.getImplementationDataType(), vdi.getApplicationDataType(), dhvTypeReq );
		IntermediateModel.getInstance().addDataHandleType( type );

		return new DataHandleVariable( getNextDataHandleName( vdi ), type, vdi.getSwDataDefPropsWithResolvedSwAddrMethod() );
	}

	private void allocateInterRunnableVariable( final AbstractInterRunnableVariable irv, final AtomicSoftwareComponentInstance swci, final Partition partition )
	{
		// The name is formed directly, without getUniqueBuffer, so it is neither shortened nor
		// counted; the buffer is registered both as a generic buffer and as an IRV buffer.
		String name = "Rte_Irv_" + swci.getName() + "_" + irv.getName();
		InterRunnableVariableBuffer irvBuffer = new InterRunnableVariableBuffer( name, irv );

		partition.addBuffer( irvBuffer );
		partition.addInterRunnableVariableBuffer( irvBuffer );
	}

	private void allocateInterrunnableVariableBuffersAndPim( final Partition partition )
	{
		for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
		{
			for ( final ImplicitInterRunnableVariable irv : swci.getImplicitInterRunnableVariables() )
			{
				allocateInterRunnableVariable( irv, swci, partition );
			}

			for ( final ExplicitInterRunnableVariable irv : swci.getExplicitInterRunnableVariables() )
			{
				allocateInterRunnableVariable( irv, swci, partition );
			}

			for ( final CTypedPerInstanceMemory pim : swci.getCTypedPerInstanceMemorys().values() )
			{
				allocatePerInstanceMemoryBuffer( partition, pim );
			}

			for ( final ArTypedPerInstanceMemory pim : swci.getArTypedPerInstanceMemorys().values() )
			{
				allocatePerInstanceMemoryBuffer( partition, pim );
			}
		}
	}

	private void allocatePerInstanceMemoryBuffer( final Partition partition, final AbstractPerInstanceMemory pim )
	{
		final PerInstanceMemoryBuffer pimBuffer = new PerInstanceMemoryBuffer( pim );
		partition.addBuffer( pimBuffer );
	}

	private void allocateFeedbackStatusBuffers( final Partition partition )
	{
		// Associate feedback status buffers to SWC instances
		for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
		{
			for ( final SwcPPortInstance providePort : swci.getProvidePortInstances() )
			{
				for ( final PVariableDataInstance pdi : providePort.getVariableDataInstances() )
				{
					// Only data elements that need a status, are connected, and are not forced
					// unconnected through their feedback API (or have none) get feedback storage.
					if ( pdi.isStatusRequired() &&
							( pdi.getFeedbackAPI() == null || !pdi.getFeedbackAPI().isForceUnconnected() ) &&
							pdi.isConnected() )
					{
						// Without inter-ECU or inter-partition connections a buffer in the
						// sender's partition suffices; otherwise a FeedbackIPChannel is registered
						// through addOrGetIpChannel.
						if ( !pdi.hasInterECUInterPartitionConnections() )
						{
							final FeedbackStatusBuffer fb = new FeedbackStatusBuffer( partition, getNextFeedbackStatusBufferName( pdi ), pdi );
							partition.addBuffer( fb );
						}
						else
						{
							IntermediateModel.getInstance().addOrGetIpChannel( new FeedbackIPChannel( providePort, pdi ) );
						}
					}
				}
			}
		}
	}


	/**
	 * Allocates the {@link ModeDisablingDependencyIPChannel}s and assigns their bitmask bits
	 */
	private void allocateModeDisablingDependencyIPChannels( AbstractPModeDeclarationGroupInstance pmdgi, Partition modeUserPartition )
	{
		Set< InterPartitionModeDisablingDependency > interPartitionModeDisablingDependencies = new LinkedHashSet<>();
		// Dependencies are gathered from every mode for this user partition; the set's add result
		// makes a dependency shared by several modes count and compute once.
		for ( ModeDeclarationInstance mode : pmdgi.getModeDeclarationInstances().values() )
		{
			Set< AbstractModeDisablingDependency > modeDisablingDependencysPerPartition = mode.getModeDisablingDependencysPerPartition( modeUserPartition );
			for ( AbstractModeDisablingDependency mdd : modeDisablingDependencysPerPartition )
			{
				// Check if MDD is inter partition
				if ( mdd instanceof InterPartitionModeDisablingDependency )
				{
					// Collect each inter partition MDD once and calculate its enable/disable access functions
					InterPartitionModeDisablingDependency interPartitionMDD = (InterPartitionModeDisablingDependency) mdd;
					if ( interPartitionModeDisablingDependencies.add( interPartitionMDD ) )
					{
						interPartitionMDD.calculateEnableDisableAccessFunctions( modeUserPartition );
					}
				}
			}
		}
		int numMdd = interPartitionModeDisablingDependencies.size();
		if ( numMdd > 0 )
		{
			// Dependencies are packed as bits into segments, one IP channel per segment of up to
			// getMaxBitsInteger bits. The iterator carries over between segments, so dependency k
			// sits in segment k / maxBits at bit k % maxBits.
			int numInterPartitionMddChannelSegments = ModelHelpers.getRequiredIntegers( numMdd );
			PrimitiveImplementationDataType baseType = ModelHelpers.getSuitableUnsignedIntegerTypeBitmask( numMdd );
			Iterator< InterPartitionModeDisablingDependency > interPartitionMDD = interPartitionModeDisablingDependencies.iterator();
			for ( int segmentIndex = 0; segmentIndex < numInterPartitionMddChannelSegments; segmentIndex++ )
			{
				// Add IPChannel
				ModeDisablingDependencyIPChannel mddIPChannel =
						(ModeDisablingDependencyIPChannel) IntermediateModel.getInstance()
								.addOrGetIpChannel( new ModeDisablingDependencyIPChannel(
										baseType, GeneralHelpers.toMd5Name( pmdgi.getUniqueIdentifier( modeUserPartition ) ), segmentIndex ) );
				int maxBits = ModelHelpers.getMaxBitsInteger();
				for ( int i = 0; i < maxBits && interPartitionMDD.hasNext(); i++ )
				{
					interPartitionMDD.next().setIPChannel( mddIPChannel, i );
				}
			}
		}
	}

	/**
	 * Allocation of mode queues and variables for the SWC and BSW module instances of a partition
	 */
	private void allocateModeReceiveQueuesAndVariables( final Partition partition )
	{
		/*
		 * Create mode queues
		 */
		allocateModeReceiveQueuesAndVariables( partition.getAtomicComponentInstances() );
		allocateModeReceiveQueuesAndVariables( partition.getBswModuleInstances() );
	}

	private void allocateModeVariable( ShortenedName modeVariableName, AbstractPModeDeclarationGroupInstance pmdgi, Partition partition, Partition modeUserPartition )
	{
		// At most one mode variable per user partition; if one exists the call does nothing.
		if ( pmdgi.getEnhancedModeVariable( modeUserPartition ) == null )
		{
			// Create mode variable in PMDGI and add to partition
			ModeBuffer mv = new ModeBuffer( pmdgi, modeVariableName );
			pmdgi.addModeBuffer( modeUserPartition, mv );
			for ( AbstractRModeDeclarationGroupInstance rmdgi : pmdgi.getConnectedModeDeclarationGroupInstances() )
			{
				// Only require-side groups that live in the user partition get this buffer.
				if ( rmdgi.getPartition() == modeUserPartition )
				{
					rmdgi.addModeBuffer( modeUserPartition, mv );
				}
			}

			// Always registered as a simple mode buffer of the manager's partition, whatever the
			// user partition.
			partition.addSimpleModeBuffer( mv );
			// Add to Partition Buffers only for intra partition connections of the mode manager's own partition
			if ( pmdgi.isConnectedIntraPartition() && partition.equals( modeUserPartition ) )
			{
				partition.addBuffer( mv );
			}
		}
	}

	private void allocateEnhancedModeBuffer( ShortenedName modeVariableName, AbstractPModeDeclarationGroupInstance pmdgi, Partition partition )
	{
		// Create enhanced mode in PMDGI and add to partition
		EnhancedModeBuffer enhancedModeBuffer = new EnhancedModeBuffer( pmdgi, modeVariableName );
		// Unlike allocateModeVariable, every connected require-side group gets the buffer whatever
		// its partition, and it is always added to the partition's buffers.
		pmdgi.addModeBuffer( partition, enhancedModeBuffer );
		for ( AbstractRModeDeclarationGroupInstance rmdgi : pmdgi.getConnectedModeDeclarationGroupInstances() )
		{
			rmdgi.addModeBuffer( partition, enhancedModeBuffer );
		}

		partition.addBuffer( enhancedModeBuffer );
	}

	private void allocateModeReceiveQueuesAndVariables( final Set< ? extends AbstractSwcBswInstance > swcBswInstances )
	{
		for ( AbstractSwcBswInstance swciBswmi : swcBswInstances )
		{
			Partition partition = swciBswmi.getPartition();

			// Mode manager
			for ( IPPortInstance providePort : swciBswmi.getProvidePortInstances() )
			{
				AbstractPModeDeclarationGroupInstance pmdgi = providePort.getModeDeclarationGroupInstance();
				if ( null != pmdgi )
				{
					// Both the intra- and the inter-partition branch can run for one group when it
					// has users of both kinds.
					ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance( pmdgi, swciBswmi, partition );

					if ( pmdgi.isConnectedIntraPartition() )
					{
						allocateIntraPartitionModeObjects( pmdgi, partition );
					}
					if ( pmdgi.isConnectedInterPartition() )
					{
						allocateInterPartitionModeObjects( pmdgi, partition );
					}
				}
			}
			for ( IRPortInstance rpi : swciBswmi.getRequirePortInstances() )
			{
				AbstractRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance();
				if ( null != rmdgi )
				{
					ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance( rmdgi, swciBswmi, partition );

					AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
					if ( pmdgi != null && pmdgi.isModeSwitchEventDefined( partition ) )
					{
						// For inter-partition mode users with mode switch events the defines of the mode manager are also created in the user's partition
						ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance( pmdgi, pmdgi.getProvidePortInstance().getParent(), partition );
					}
				}
			}
		}

	}

	private void allocateIntraPartitionModeObjects( AbstractPModeDeclarationGroupInstance pmdgi, Partition partition )
	{
		// Create mode receive queue if mode switch events exist and no asynchronous direct call is used
		if ( pmdgi.isModeSwitchEventDefined( partition ) && !pmdgi.isAsyncDirectCall( partition ) )
		{
			// The queue is skipped when no mode switch events exist or an asynchronous direct call
			// handles the switch.
			allocateIntraPartitionModeReceiveQueue( pmdgi, partition );
		}

		// Allocate mode variable buffer
		ShortenedName modeVariableName = getNextModeVariableName( pmdgi, partition );
		// An enhanced buffer is used when the group uses the enhanced mode API or one is requested
		// intra-partition.
		if ( !pmdgi.isEnhancedModeApi() && !pmdgi.isIntraPartitionEnhancedModeAPIRequested() )
		{
			allocateModeVariable( modeVariableName, pmdgi, partition, partition );
		}
		else
		{
			allocateEnhancedModeBuffer( modeVariableName, pmdgi, partition );
		}
	}

	private void allocateInterPartitionModeObjects( AbstractPModeDeclarationGroupInstance pmdgi, Partition partition )
	{
		// Create mode receive queues for mode user partitions with mode switch events
		for ( final Partition modeUserPartition : pmdgi.getModeUserPartitions( AbstractPModeDeclarationGroupInstance.PartitionFilter.INTER_ONLY ) )
		{
			// Inter-partition users always get a plain mode variable and a ModeVariableIPChannel,
			// never an enhanced buffer.
			if ( pmdgi.isModeSwitchEventDefined( modeUserPartition ) )
			{
				allocateInterPartitionModeReceiveQueue( pmdgi, partition, modeUserPartition );
			}

			// Allocate mode variable
			final ShortenedName modeVariableName = getNextModeVariableName( pmdgi, modeUserPartition );
			allocateModeVariable( modeVariableName, pmdgi, partition, modeUserPartition );

			// Allocate mode variable IP channel to the mode user partition
			ModeVariableIPChannel modeVariableIPChannel = new ModeVariableIPChannel( pmdgi, modeUserPartition, modeVariableName );
			IntermediateModel.getInstance().addOrGetIpChannel( modeVariableIPChannel );

			// Allocate mode disabling dependency IPChannels
			allocateModeDisablingDependencyIPChannels( pmdgi, modeUserPartition );
		}

		// Run once per group, after all inter-partition user partitions were handled.
		allocateModeSwitchSynchFlags( pmdgi );
		allocateModeSwitchAckCounters( pmdgi );
	}

	private void allocateModeSwitchSynchFlags( AbstractPModeDeclarationGroupInstance pmdgi )
	{
		// Create synchronization flags for inter partition mode switch events
		if ( pmdgi.isSynchronizationNeeded() )
		{
			// One flag per step and mode user partition with mode switch events
			Set< Partition > modeUserPartitions = pmdgi.getAllModeUserPartitionsWithMSEs();
			for ( Partition modeUserPartition : modeUserPartitions )
			{
				// The step list is rebuilt for each partition but computed over all user
				// partitions with events, so every partition gets the same list.
				List< String > steps = new LinkedList<>();
				// Example: exit and entry events plus a mode disabling dependency in some
				// partition give EnableMDD, OnExit, OnEntry and DisableMDD, with Ack added when
				// switch acknowledgement events exist.
				boolean hasMDD = modeUserPartitions.stream().anyMatch( p -> pmdgi.hasModeDisablingDependencies( p ) );
				if ( hasMDD )
				{
					steps.add( "EnableMDD" );
				}
				if ( modeUserPartitions.stream().anyMatch( p -> pmdgi.getModeSwitchEventGroup( p ).hasOnExitEventInstances() ) )
				{
					steps.add( "OnExit" );
				}
				if ( modeUserPartitions.stream().anyMatch( p -> pmdgi.getModeSwitchEventGroup( p ).hasOnTransitionEventInstances() ) )
				{
					steps.add( "OnTransition" );
				}
				if ( modeUserPartitions.stream().anyMatch( p -> pmdgi.getModeSwitchEventGroup( p ).hasOnEntryEventInstances() ) )
				{
					steps.add( "OnEntry" );
				}
				if ( hasMDD )
				{
					steps.add( "DisableMDD" );
				}
				if ( pmdgi.isModeSwitchedAck() && !pmdgi.getModeSwitchedAckEvents().isEmpty() )
				{
					steps.add( "Ack" );
				}

				// Each partition gets its own base name from getUniqueBuffer; each step then
				// becomes a boolean flag named <base>_Step_<step>, starting FALSE.
				final String switchSynchFlagName = getNextModeSwitchSynchFlagVariableName( pmdgi, modeUserPartition ).getShortenedName() + "_Step";
				for ( String step : steps )
				{
					pmdgi.addSwitchSynchFlag( modeUserPartition,
							new CPrimitiveVariable( ImplementationDataTypes.getInstance().getBoolean(),
									switchSynchFlagName + "_" + step, CDefine.FALSE,
									null, CScope.GLOBAL ) );
				}
			}
		}
	}

	/**
	 * Creates the ack counter variables for every mode switch OsTask and for an additional context without mode switch events
	 * of the mode declaration group, if there is more than one such context and mode switched ack events exist.
	 *
	 * @param pmdgi Mode declaration group instance
	 */
	private void allocateModeSwitchAckCounters( AbstractPModeDeclarationGroupInstance pmdgi )
	{
		// One task per user partition that has mode switch events and no async direct call;
		// partitions on the same task fold into one entry.
		final Set< OsTask > modeSwitchTaskContexts = pmdgi.getModeUserPartitions( AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL ).stream()
				.filter( p -> pmdgi.isModeSwitchEventDefined( p ) && !pmdgi.isAsyncDirectCall( p ) )
				.map( p -> pmdgi.getModeSwitchEventGroup( p ).getOneOsTask() )
				.collect( Collectors.toCollection( LinkedHashSet::new ) );

		// True when any user partition switches without events or through an async direct call;
		// that context then needs its own counter.
		final boolean hasSwitchAPIContext = pmdgi.getModeUserPartitions( AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL ).stream()
				.anyMatch( p -> !pmdgi.isModeSwitchEventDefined( p ) || pmdgi.isAsyncDirectCall( p ) );

		// Example: two distinct tasks give two counters; one task plus a switch API context also
		// gives two. A single context, or no ack events, gives none.
		if ( ( modeSwitchTaskContexts.size() + ( hasSwitchAPIContext ? 1 : 0 ) ) > 1 &&
				pmdgi.getModeSwitchedAckEvents().size() > 0 )
		{
			final PrimitiveImplementationDataType dataType = ImplementationDataTypes.getInstance().getUint8();
			for ( final OsTask task : modeSwitchTaskContexts )
			{
				// Named from the partition's group identifier and the task name, then
				// _SwitchAckCounter; each counter is a uint8 starting at 0.
				final CPrimitiveVariable switchAckCounterVariable = new CPrimitiveVariable( dataType,
						getUniqueBuffer( "Rte_ModeVariable_", pmdgi.getUniqueIdentifier( task.getPartition() ) + "_" + task.getName() ).getShortenedName() + "_SwitchAckCounter",
						CPrimitiveValue.unsignedValue( 0L ),
						null, CScope.GLOBAL );
				pmdgi.addSwitchAckCounter( task, switchAckCounterVariable );
			}

			if ( hasSwitchAPIContext )
			{
				// The extra counter is attached to the group's switch API function rather than to
				// a task.
				AbstractAPIFunction contextWithoutMSEs = pmdgi.getSwitchAPIFunction();
				final CPrimitiveVariable switchAckCounterVariable = new CPrimitiveVariable( dataType,
						getUniqueBuffer( "Rte_ModeVariable_", pmdgi.getUniqueIdentifier( contextWithoutMSEs.getPartition() ) ).getShortenedName() + "_SwitchAckCounter",
						CPrimitiveValue.unsignedValue( 0L ),
						null, CScope.GLOBAL );
				pmdgi.addSwitchAckCounter( contextWithoutMSEs, switchAckCounterVariable );
			}
		}
	}

	private ModeReceiveQueueInstance allocateModeReceiveQueue( AbstractPModeDeclarationGroupInstance pmdgi, Partition partition, Partition modeUserPartition )
	{
		// Create mode queue type and instance and add to partition
		ShortenedName modeReceiveQueueName = getNextModeReceiveQueueName( pmdgi, modeUserPartition );

		// The queue length and element type are taken from the group.
		ModeReceiveQueueType mrq = new ModeReceiveQueueType( pmdgi.getQueueLength(), modeReceiveQueueName.getShortenedName(), pmdgi.getDatatype() );
		ModeReceiveQueueInstance mq = new ModeReceiveQueueInstance( partition, mrq, modeReceiveQueueName, pmdgi, modeUserPartition );
		// The queue lives in the manager's partition; the user partition only goes into the name
		// and the queue instance.
		partition.addModeReceiveQueue( mq );

		return mq;
	}

	private void allocateIntraPartitionModeReceiveQueue( AbstractPModeDeclarationGroupInstance pmdgi, Partition partition )
	{
		allocateModeReceiveQueue( pmdgi, partition, partition );
	}

	private void allocateInterPartitionModeReceiveQueue( AbstractPModeDeclarationGroupInstance pmdgi, Partition partition, Partition modeReceiversPartition )
	{
		final ModeReceiveQueueInstance mq = allocateModeReceiveQueue( pmdgi, partition, modeReceiversPartition );

		// Create IP channel for the mode receive queue
		final ModeReceiveQueueIPChannel mrqIPChannel = new ModeReceiveQueueIPChannel( mq, modeReceiversPartition );
		// Registered through addOrGetIpChannel so the user partition can receive the queued modes.
		IntermediateModel.getInstance().addOrGetIpChannel( mrqIPChannel );
	}

	private void allocateReceiveQueueIPChannelForQueuedRVariableDataInstance( final RVariableDataInstance rdi, final Partition partition )
	{
		// Allocate receive queue type and instance
		final DataSource source = rdi.getDataSource();

		// A local queue is used only when the source's common partition equals this one, with null
		// on both sides counting as equal. Otherwise an IP channel carries the data to this
		// partition.
		if ( GeneralHelpers.nullSafeEquals( partition, source.getCommonSourcePartition() ) )
		{
			final ShortenedName receiveQueueName = getNextReceiveQueueName( rdi );
			final ReceiveQueueType rq;
			final ReceiveQueueInstance rqInstance;

			// Serialized providers need a transformer queue type built from the receiver.
			if ( rdi.hasSerializedProvider() )
			{
				rq = new TransformerReceiveQueueType( rdi, receiveQueueName.getShortenedName() );
				rqInstance = new TransformerReceiveQueueInstance( (TransformerReceiveQueueType) rq, receiveQueueName, rdi );
			}
			else
			{
				rq = new ReceiveQueueType( rdi.getQueueLength(), receiveQueueName.getShortenedName(), rdi.getImplementationDataType() );
				rqInstance = new ReceiveQueueInstance( rq, receiveQueueName, rdi );
			}
			// Registered in the receiver's partition both as a type and as an instance.
			partition.addReceiveQueueType( rq );
			partition.addReceiveQueueInstance( rqInstance );

			rdi.setReceiveQueue( rqInstance );
		}
		else
		{
			final VariableDataIPChannel channel = allocateIPChannelForRVdi( rdi, partition, source );
			channel.addDestRVariableDataInstance( rdi );
			channel.addDestPartition( partition );
		}
	}

	/**
	 * Allocates a receive queue for a BSW receiver without inter partition connections, otherwise an IP channel.
	 */
	private void allocateReceiveQueueIPChannelForQueuedRVariableDataInstance( final BswRVariableDataInstance rdi, final Partition partition )
	{
		// Allocate receive queue type and instance
		if ( rdi.getConnectedInterPartitionVariableDataInstances().size() == 0 )
		{
			// BSW receivers choose by inter-partition connections rather than by data source
			// partition.
			final ShortenedName receiveQueueName = getNextReceiveQueueName( rdi );
			final ReceiveQueueType rq = new ReceiveQueueType( rdi.getQueueLength(), receiveQueueName.getShortenedName(), rdi.getImplementationDataType() );
			final ReceiveQueueInstance rqInstance = new ReceiveQueueInstance( rq, receiveQueueName, rdi );
			partition.addReceiveQueueType( rq );
			partition.addReceiveQueueInstance( rqInstance );

			rdi.setReceiveQueue( rqInstance );
		}
		else
		{
			// Every connected provider and its partition become sources of the channel.
			final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance()
					.addOrGetIpChannel( VariableDataIPChannel.createVariableDataIPChannel( rdi ) );

			for ( final BswPVariableDataInstance pdi : rdi.getConnectedVariableDataInstances() )
			{
				channel.addSrcPVariableDataInstance( pdi );
				channel.addSrcPartition( pdi.getPortInstance().getParent().getPartition() );
			}
			channel.addDestRVariableDataInstance( rdi );
			channel.addDestPartition( partition );
		}
	}

	/**
	 * Allocates a (shared) receive buffer if the data source is in the same partition, otherwise a (shared) IP channel
	 * together with its status and IsUpdated channels.
	 */
	private void allocateReceiveBufferIPChannelForUnqueuedConnectedRVariableDataInstance( final RVariableDataInstance rdi, final Partition partition )
	{
		final DataSource source = rdi.getDataSource();
		if ( GeneralHelpers.nullSafeEquals( partition, source.getCommonSourcePartition() ) )
		{
			// Get Key of existing buffer
			SRBufferSharingKey existingBufferKey = new SRBufferSharingKey( source, rdi, partition );
			// The buffer key includes the partition, so buffers are shared only within this
			// partition.
			ReceiveBufferInstance rb = m_existingReceiveBuffers.get( existingBufferKey );

			// Obtained even when joining an existing buffer, because each receiver keeps its own
			// name inside the shared buffer.
			final ShortenedName rbName = getNextReceiveBufferName( rdi );
			if ( rb == null )
			{
				rb = new ReceiveBufferInstance( rdi, rbName );
				partition.addReceiveBuffer( rb );
				m_existingReceiveBuffers.put( existingBufferKey, rb );

				partition.addBuffer( rb );
			}
			else
			{
				rb.addVariableDataInstance( rdi, rbName );
			}
		}
		else
		{
			// The channel key has no partition, so receivers in any partition share one channel
			// for a data source.
			final SRBufferSharingKey sharingKey = new SRBufferSharingKey( source, rdi );
			VariableDataIPChannel channel = m_existingIPChannelsUnqueuedRequire.get( sharingKey );
			if ( channel == null )
			{
				channel = allocateIPChannelForRVdi( rdi, partition, source );
				m_existingIPChannelsUnqueuedRequire.put( sharingKey, channel );

				// Status IPChannel only for a newly created channel
				allocateIPChannelForStatus( rdi, partition, channel );
			}

			// IsUpdated IPChannel per receiver with a connected IsUpdated API
			if ( rdi.getIsUpdatedApi() != null && !rdi.getIsUpdatedApi().isForceUnconnected() )
			{
				// Named readably from component, port and data element, without getUniqueBuffer.
				final String channelName =
						"Rte_IsUpdated_" + rdi.getPortInstance().getParent().getName() + "_" + rdi.getPortInstance().getName() + "_" + rdi.getName();
				final IsUpdatedIPChannel isUpdatedIPChannel = (IsUpdatedIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( new IsUpdatedIPChannel( channelName ) );
				isUpdatedIPChannel.setDestRVariableDataInstance( rdi );
				isUpdatedIPChannel.addSrcPartition( partition );
				isUpdatedIPChannel.addDestPartition( partition );
				// The channel's source partitions as known at this moment are copied onto the
				// IsUpdated channel, in addition to this partition.
				for ( final Partition srcPartition : channel.getSrcPartitions() )
				{
					isUpdatedIPChannel.addSrcPartition( srcPartition );
				}
				isUpdatedIPChannel.setVariableDataIPChannel( channel );
			}

			// Done on every call, including when the channel is shared, so each receiver and
			// partition is listed as a destination.
			channel.addDestRVariableDataInstance( rdi );
			channel.addDestPartition( partition );

			for ( final PVariableDataInstance pvdi : rdi.getConnectedVariableDataInstances() )
			{
				for ( final IWriteAPIFunction iWrite : pvdi.getIWriteAPIs() )
				{
					// Writer partitions that initialize their data handle buffer also receive the channel
					if ( iWrite.isDHBInitializationRequired() )
					{
						channel.addDestPartition( pvdi.getPortInstance().getParent().getPartition() );
					}
				}
			}
		}
	}

	private VariableDataIPChannel allocateIPChannelForRVdi( final RVariableDataInstance rdi, final Partition destPartition, final DataSource source )
	{
		final VariableDataIPChannel vdipChannel;
		// A receiver with an inverse SR transformer chain gets a sender id channel instead of a
		// plain one, plus one data channel per transformable source and one for local senders.
		if ( rdi.getInvSRXfrmChainFunc() != null )
		{
			SenderIdIPChannel channel = new SenderIdIPChannel( ImplementationDataTypes.getInstance().getUint16() );
			channel.setName( SenderIdIPChannel.createName( rdi, SENDER_ID_CHANNEL_NAME_SUFFIX ) );
			channel = (SenderIdIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( channel );

			// Queued: the sender id channel is queued with the receiver's queue length and
			// zero-initialized as an array of that length. Unqueued: it starts at LOCAL_SENDER_ID,
			// 0.
			if ( rdi.isQueued() )
			{
				channel.setQueued( true );
				channel.setQueueLength( rdi.getQueueLength() );
				ArrayImplementationDataType arrayType = new ArrayImplementationDataType( channel.getImplementationDataType(), rdi.getQueueLength() );
				channel.setInitValue( arrayType.getZeroInitializationValue() );
			}
			else
			{
				channel.setInitValue( CPrimitiveValue.unsignedValue( LOCAL_SENDER_ID.getNumericalValue().intValue() ) );
			}

			allocateIPChannelsHandledByIPSenderId( rdi, destPartition, channel, source.getReceiveSignalsAndGroups() );

			allocateIPChannelForLocalSender( rdi, source.getConnectedVariableDataInstances(), channel, destPartition );
			vdipChannel = channel;
		}
		else
		{
			vdipChannel = (VariableDataIPChannel) IntermediateModel.getInstance()
					.addOrGetIpChannel( VariableDataIPChannel.createVariableDataIPChannel( rdi ) );

			// Plain channel: the data source's providers and receive signals or groups become
			// sources, each adding its partition.
			for ( final PVariableDataInstance pdi : source.getConnectedVariableDataInstances() )
			{
				vdipChannel.addSrcPVariableDataInstance( pdi );
				vdipChannel.addSrcPartition( pdi.getPortInstance().getParent().getPartition() );
			}

			for ( final Transformable t : source.getReceiveSignalsAndGroups() )
			{
				vdipChannel.addSrcTransformable( t );
				vdipChannel.addSrcPartition( t.getPartition() );
			}
		}
		return vdipChannel;
	}

	private void allocateIPChannelsHandledByIPSenderId(
			final RVariableDataInstance rdi,
			final Partition destPartition,
			final SenderIdIPChannel senderIdChannel,
			final Set< Transformable > transformables )
	{
		// Example: three transformables get sender ids 1, 2 and 3 in iteration order, while local
		// senders use 0.
		int senderId = LOCAL_SENDER_ID.getNumericalValue().intValue() + 1;
		for ( Transformable t : transformables )
		{
			InvSRXfrmChainFunc deserializer = t.getInvSRXfrmChainFunc( rdi );
			Partition srcPartition = t.getPartition();
			// Each channel gets the transformable's name as a suffix and its own deserializer.
			VariableDataIPChannel chn = VariableDataIPChannel.createVariableDataIPChannel( rdi, deserializer, "_" + t.getName() );
			chn = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( chn );
			chn.setSenderIdChannel( senderIdChannel );
			chn.addDestRVariableDataInstance( rdi );
			chn.addDestPartition( destPartition );
			chn.addSrcPartition( srcPartition );
			senderIdChannel.addSrcPartition( srcPartition );
			chn.addSrcTransformable( t );
			chn.setIPSenderId(
					new CDefine(
							String.format( "%s_%s", IP_SENDER_ID_BASE_NAME, chn.getName() ),
							senderId++ ) );
			// Records on the receiver which channel belongs to which transformable.
			rdi.addMappedIPChannel( t, chn );
		}
	}

	private void allocateIPChannelForLocalSender(
			final RVariableDataInstance rdi,
			final Set< PVariableDataInstance > connectedPVdis,
			final SenderIdIPChannel senderIdChannel,
			final Partition destPartition )
	{
		// no local sender channel for a queued receiver without connected senders
		if ( !rdi.isQueued() || ( !connectedPVdis.isEmpty() ) )
		{
			// Unqueued receivers always get this channel; queued ones only when they have
			// connected senders. The (CArray) null cast selects the overload and means no
			// transformer buffer for local senders.
			VariableDataIPChannel chn = VariableDataIPChannel.createVariableDataIPChannel( rdi, (CArray) null, LOCAL_SENDER_SUFFIX );
			chn = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( chn );
			chn.setIPSenderId( LOCAL_SENDER_ID );
			chn.setSenderIdChannel( senderIdChannel );
			chn.addDestRVariableDataInstance( rdi );
			chn.addDestPartition( destPartition );
			for ( PVariableDataInstance pdi : connectedPVdis )
			{
				final Partition srcPartition = pdi.getPortInstance().getParent().getPartition();
				chn.addSrcPVariableDataInstance( pdi );
				chn.addSrcPartition( srcPartition );
				senderIdChannel.addSrcPartition( srcPartition );
				senderIdChannel.addSrcPVariableDataInstance( pdi );
			}
			// without connected senders the destination partition is used as source
			if ( connectedPVdis.isEmpty() )
			{
				chn.addSrcPartition( destPartition );
			}
		}
	}

	/**
	 * Allocates a status IP channel for the given channel if the receiver needs a status, i.e. for invalidation policy KEEP,
	 * handleNeverReceived, status APIs with intra-ECU transformers, or inter partition receive signals with communication timeout.
	 */
	private void allocateIPChannelForStatus( final RVariableDataInstance rdi, final Partition partition, final VariableDataIPChannel channel )
	{
		// Called only when the shared channel is first created, so later receivers reuse the
		// status channel set up from the first one, including its init value from
		// getStatusInitValue.
		if ( HandleInvalidEnum.KEEP.equals( rdi.getInvalidationPolicy() ) ||
				rdi.isHandleNeverReceived() ||
				( !rdi.getIStatusAPIs().isEmpty() && rdi.hasIntraEcuTransformer() ) ||
				( ( !rdi.getInterPartitionReceiveSignals().isEmpty() || !rdi.getInterPartitionReceiveSignalGroupMappings().isEmpty() ) && rdi.isCommunicationTimeout() ) )
		{
			VariableDataIPChannel statusChannel = new VariableDataIPChannel( ImplementationDataTypes.getInstance().getStdReturnType() );
			statusChannel.setName( channel.getName() + STATUS_CHANNEL_NAME_SUFFIX );
			statusChannel = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( statusChannel );
			// Status channels are marked as not allowing a non-atomic data type.
			statusChannel.setIsNonAtomicDatatypePossible( false );
			channel.setStatusChannel( statusChannel );
			for ( final Partition srcPartition : channel.getSrcPartitions() )
			{
				statusChannel.addSrcPartition( srcPartition );
			}
			statusChannel.addDestPartition( partition );
			statusChannel.setInitValue( rdi.getStatusInitValue() );
		}
	}

	/**
	 * Adds a receive buffer for the unconnected receiver to the partition
	 */
	private void allocateReceiveBufferIPChannelForUnqueuedUnconnectedRVariableDataInstance( final RVariableDataInstance rdi, final Partition partition )
	{
		// Not shared: every unconnected receiver gets its own buffer and name.
		final ShortenedName name = getNextReceiveBufferName( rdi );
		final ReceiveBufferInstance receiveBuffer = new ReceiveBufferInstance( rdi, name );
		partition.addReceiveBuffer( receiveBuffer );
		partition.addBuffer( receiveBuffer );
	}

	private void allocateReceiveBufferQueuesIPChannelsBswSenderReceiver( final Partition partition )
	{
		for ( BswRVariableDataInstance bswRVariableDataInstance : partition.getBswRVariableDataInstances() )
		{
			// Only connected BSW receivers with a read/receive API and not Rips-managed are
			// handled.
			if ( bswRVariableDataInstance.isConnected()
					&& bswRVariableDataInstance.getReadReceiveAPI() != null
					&& !bswRVariableDataInstance.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() )
			{
				allocateReceiveQueueIPChannelForQueuedRVariableDataInstance( bswRVariableDataInstance, partition );
			}
		}
	}

	private void allocateReceiveBuffersQueuesIPChannelsSenderReceiver( final Partition partition )
	{
		final boolean isMeasurementSupportEnabled = m_ecucAccessor.rte.isMeasurementSupportEnabled();

		final Set< VariableDataIPChannel > ipPChannelsSendSignal = new LinkedHashSet<>();
		final Set< VariableDataIPChannel > ipChannelsSendSignalGroup = new LinkedHashSet<>();

		for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
		{
			// NV software component instances are skipped
			if ( swci instanceof NvSoftwareComponentInstance )
			{
				// NV component instances get no receive buffers, queues or send channels here.
				continue;
			}

			for ( final SwcRPortInstance requirePort : swci.getRequirePortInstances() )
			{
				for ( final RVariableDataInstance rdi : requirePort.getVariableDataInstances() )
				{
					// Skipped when no explicit access needs storage, there is no implicit read,
					// and the receiver is not force-measured under measurement support.
					if ( !isReceiveBufferOrIPChannelGenerallyRequired( rdi ) &&
							!( rdi.getIReadAPIs().size() > 0 ) && !( isMeasurementSupportEnabled && rdi.isForceMeasured() ) )
					{
						continue;
					}
					// Unconnected receiver
					if ( ( rdi.getReadReceiveAPI() != null && rdi.getReadReceiveAPI().isForceUnconnected() ) ||
							!rdi.isConnected() )
					{
						// A buffer keeps the init value for implicit reads or unqueued complex types with an init value
						if ( !( rdi.getIReadAPIs().size() > 0 ) && ( rdi.isQueued() ||
								!rdi.getImplementationDataType().isComplexType() ||
								rdi.getActualInitValue( false ) == null ) )
						{
							// Example: an unconnected queued receiver without implicit reads is
							// skipped; an unconnected unqueued complex type with an init value
							// gets a buffer.
							continue;
						}

						allocateReceiveBufferIPChannelForUnqueuedUnconnectedRVariableDataInstance( rdi, partition );
					}
					else if ( rdi.getNvRamBlockElement() == null )
					{
						// Receivers mapped to an NvRAM block element get neither queue nor buffer
						// here.
						if ( rdi.isQueued() )
						{
							allocateReceiveQueueIPChannelForQueuedRVariableDataInstance( rdi, partition );
						}
						// No buffer if directly read from Com, connected to a parameter or handled by the Rips plugin
						else if ( !rdi.isDirectlyReadFromCom() &&
								!rdi.hasParameterConnection() &&
								!rdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() &&
								!( rdi.getIReadAPIs().size() > 0 && rdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() ) )
						{
							// Reached only for connected unqueued receivers that are not read
							// directly from Com, not connected to a parameter and not Rips-managed
							// for their access kind.
							allocateReceiveBufferIPChannelForUnqueuedConnectedRVariableDataInstance( rdi, partition );
						}
					}
				}
			}

			for ( final SwcPPortInstance providePort : swci.getProvidePortInstances() )
			{
				for ( final PVariableDataInstance pdi : providePort.getVariableDataInstances() )
				{
					// A previous-value buffer exists only for data elements with intra-partition
					// send signals and a data filter; the cast assumes a primitive type.
					if ( pdi.getIntraPartitionSendSignals().size() > 0 && pdi.isDataFilterRequired() )
					{
						// Named from the MD5 form of the data element identifier and
						// zero-initialized.
						final CPrimitiveVariable signalBuffer =
								( (PrimitiveImplementationDataType) pdi.getImplementationDataType() )
										.createCVariable( String.format( "Rte_%s_PreviousSignalValue", GeneralHelpers.toMd5Name( pdi.getUniqueIdentifier() ) ), null,
												CScope.GLOBAL );

						partition.addBuffer(
								new SimpleBuffer(
										signalBuffer,
										pdi.getImplementationDataType().getZeroInitializationValue(),
										partition,
										AbstractBuffer.BufferType.RTE,
										false ) );
						pdi.setPreviousSignalBuffer( signalBuffer );
					}

					// skip data elements without an active write access
					if ( !( pdi.getIWriteAPIs().size() > 0 || pdi.getSendWriteAPI() != null ) ||
							( pdi.getSendWriteAPI() != null && pdi.getSendWriteAPI().isForceUnconnected() ) )
					{
						continue;
					}

					// disconnected P-side
					if ( !pdi.isConnected() )
					{
						continue;
					}

					// Collected over all instances of the partition so that the Com channels below
					// are built once per partition.
					ipPChannelsSendSignal.addAll( allocateIPChannelsForSendSignals( pdi, partition ) );

					ipChannelsSendSignalGroup.addAll( allocateIPChannelsForSendSignalGroups( pdi, partition ) );
				}
			}
		}


		// One Com channel per pair of destination partition and Com main function; a channel
		// sending to several pairs appears in several groups.
		if ( ipPChannelsSendSignal.size() > 0 )
		{
			for ( final Map.Entry< Pair< Partition, String >, Set< VariableDataIPChannel > > entry : groupVDIPChnsByDestPartitionsAndMainFunc( ipPChannelsSendSignal ).entrySet() )
			{
				ComIPChannel.createForSig( partition, entry.getValue(), entry.getKey().getFirst(), entry.getKey().getLast() );
			}
		}
		if ( ipChannelsSendSignalGroup.size() > 0 )
		{
			for ( final Map.Entry< Pair< Partition, String >, Set< VariableDataIPChannel > > entry : groupVDIPChnsByDestPartitionsAndMainFunc( ipChannelsSendSignalGroup ).entrySet() )
			{
				ComIPChannel.createForSigGrp( partition, entry.getValue(), entry.getKey().getFirst(), entry.getKey().getLast() );
			}
		}
	}

	private LinkedHashMap< Pair< Partition, String >, Set< VariableDataIPChannel > > groupVDIPChnsByDestPartitionsAndMainFunc( final Collection< VariableDataIPChannel > chns )
	{
		final LinkedHashMap< Pair< Partition, String >, Set< VariableDataIPChannel > > ret = new LinkedHashMap<>();

		for ( final VariableDataIPChannel vdIpChn : chns )
		{
			for ( final Transformable destSigorSigGrp : vdIpChn.getDestSendTransformables() )
			{
				// Keyed by the signal's partition and qualified main function name, in insertion
				// order.
				ret.computeIfAbsent( new Pair<>( destSigorSigGrp.getPartition(), destSigorSigGrp.getComMainFunction().getQualifiedMainFunctionName() ), newSet -> new LinkedHashSet<>() )
						.add( vdIpChn );
			}
		}

		return ret;
	}

	private void allocateIPChannelForDetErrors( Partition srcPartition )
	{
		/*
		 * Det errors of this partition are sent to the BSW partition
		 */
		if ( DetHelpers.isBswTaskNeededForInterPartitionDetCall() )
		{
			// Check if Channel already created, otherwise create a new one.
			AbstractSingleIpChannel channel = IntermediateModel.getInstance().getIpChannels().get( "Rte_Det_ReportError" );
			// When the channel is absent under this key, the first partition creates it with the
			// BSW partition as destination; every partition then adds itself as a source.
			if ( channel == null )
			{
				channel = new DetErrorIpChannel();
				channel.addDestPartition( IntermediateModel.getInstance().getBswPartition() );
				IntermediateModel.getInstance().addOrGetIpChannel( channel );
			}
			channel.addSrcPartition( srcPartition );
		}
	}

	private Set< VariableDataIPChannel > allocateIPChannelsForSendSignals(
			final PVariableDataInstance pdi,
			final Partition srcPartition )
	{
		final Set< VariableDataIPChannel > channels = new LinkedHashSet<>();
		// Maps each given or following transformer that has send signals to those signals; on
		// duplicate keys the first value is kept.
		final Map< AbstractStdTransformer, Collection< SendSignal > > transformers2SendSigs = SRSerializer.getAllNextTransformersAndGiven( pdi.mergedSRChainsOfIPSigs )
				.stream()
				.filter( transformer -> transformer.getSendSignals().size() > 0 )
				.collect( Collectors.toMap(
						Function.identity(),
						AbstractStdTransformer::getSendSignals,
						( v1, v2 ) -> v1,
						LinkedHashMap::new ) );

		// The null key collects inter-partition send signals that are not serialized and are sent
		// without a transformer.
		transformers2SendSigs.put( null, pdi.getInterPartitionSendSignals().stream()
				.filter( sendSig -> !sendSig.isSerialized() )
				.collect( Collectors.toList() ) );

		// Entries with no signals, which may include the null entry, are dropped.
		for ( final AbstractStdTransformer transformer : transformers2SendSigs.entrySet().stream()
				.filter( entry -> !entry.getValue().isEmpty() )
				.map( entry -> entry.getKey() )
				.collect( Collectors.toList() ) )
		{
			// The queue strategy splits the signals into groups, one channel each; with more than
			// one group the names get partition and main function suffixes.
			final Map< ? extends Object, Collection< SendSignal > > sendSigsPerPartitionAndMainFunc = m_ecucAccessor.rte.getSendSignalQueueStrategy()
					.groupSendSigs( transformers2SendSigs.get( transformer ), pdi );

			for ( final Collection< SendSignal > sendSigsOfPartition : sendSigsPerPartitionAndMainFunc.values() )
			{
				final VariableDataIPChannel channel = allocateIPChannelForTransformables( pdi, transformer, sendSigsOfPartition, srcPartition, sendSigsPerPartitionAndMainFunc.size() > 1 );

				channels.add( channel );
				for ( final SendSignal sendSig : sendSigsOfPartition )
				{
					channel.addDestSendSignal( sendSig );
				}
			}
		}

		return channels;
	}

	private VariableDataIPChannel allocateIPChannelForTransformables(
			final PVariableDataInstance pdi,
			final AbstractStdTransformer transformer,
			final Collection< ? extends Transformable > sendTransformables,
			final Partition srcPartition,
			final boolean partitionSuffixRequired )
	{
		// Example: without a transformer the suffix is empty; with one it is an underscore and the
		// first transformable's name, extended by partition and main function suffixes when
		// required.
		String chnNameSuffix = transformer == null ? "" : ( "_" + sendTransformables.iterator().next().getName() );
		if ( partitionSuffixRequired )
		{
			final Transformable firstSignal = sendTransformables.iterator().next();
			chnNameSuffix += firstSignal.getPartition().getPartitionSuffix() +
					m_ecucAccessor.rte.getSendSignalQueueStrategy().getComMainFuncSuffix( firstSignal.getComMainFunction().getQualifiedMainFunctionName() );
		}

		final VariableDataIPChannel tempChn =
				VariableDataIPChannel.createVariableDataIPChannel(
						pdi,
						transformer == null ? null : transformer.getBuffer().getBufferVar(),
						chnNameSuffix );
		// The returned channel is the one configured further and handed back.
		final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( tempChn );
		channel.addSrcPVariableDataInstance( pdi );
		channel.addSrcPartition( srcPartition );

		if ( pdi.isQueued() )
		{
			// For queued data, the queue length comes from the first transformable.
			channel.setQueueLength( sendTransformables.iterator().next().getSendQueueLength() );
		}

		return channel;
	}

	private Set< VariableDataIPChannel > allocateIPChannelsForSendSignalGroups(
			final PVariableDataInstance pdi,
			final Partition srcPartition )
	{
		final Set< VariableDataIPChannel > channels = new LinkedHashSet<>();

		final Map< AbstractStdTransformer, Collection< SendSignalGroupMapping > > transformers2SendSigs = SRSerializer.getAllNextTransformersAndGiven( pdi.mergedSRChainsOfIPSigGroups )
				.stream()
				.filter( transformer -> transformer.getSendSignalGroupMappings().size() > 0 )
				.collect( Collectors.toMap(
						Function.identity(),
						AbstractStdTransformer::getSendSignalGroupMappings,
						( v1, v2 ) -> v1,
						LinkedHashMap::new ) );

		transformers2SendSigs.put( null, pdi.getInterPartitionSendSignalGroupMappings().stream()
				.filter( sendSigGrp -> !sendSigGrp.getSignalGroup().isSerialized() ) // Do not consider serialized SignalGroup for direct sending here!
				.collect( Collectors.toList() ) );


		for ( final AbstractStdTransformer transformer : transformers2SendSigs.entrySet().stream()
				.filter( entry -> !entry.getValue().isEmpty() )
				.map( entry -> entry.getKey() )
				.collect( Collectors.toList() ) )
		{
			final Map< ? extends Object, Collection< SendSignalGroupMapping > > sendSigGrpMpsPerPartitionAndMainFunc = m_ecucAccessor.rte.getSendSignalQueueStrategy()
					.groupSendSigGrpMappings( transformers2SendSigs.get( transformer ), pdi );

			for ( final Collection< SendSignalGroupMapping > sendSigsOfPartition : sendSigGrpMpsPerPartitionAndMainFunc.values() )
			{
				// The channel is built from the signal groups of the mappings, while the
				// destinations are the mappings themselves.
				final List< SendSignalGroup > sendSigGroupsOfPartition = sendSigsOfPartition.stream().map( s -> s.getSignalGroup() ).collect( Collectors.toList() );

				final VariableDataIPChannel channel = allocateIPChannelForTransformables( pdi, transformer, sendSigGroupsOfPartition, srcPartition,
						sendSigGrpMpsPerPartitionAndMainFunc.size() > 1 );
				channels.add( channel );

				for ( final SendSignalGroupMapping sendSig : sendSigsOfPartition )
				{
					channel.addDestSendSignalGroupMapping( sendSig );
				}
			}
		}

		return channels;
	}

	private void allocateServerInvocationQueues( final Partition partition )
	{
		allocateServerInvocationQueues(
				partition,
				// Step 1, keep only the runnable triggering events that are no BswOperationInvokedEventInstances
				IntermediateModel.getInstance().getEvents().stream().filter( IS_RUNNABLE_TRIGGERING_EVENT_INSTANCE() ).map( e -> (AbstractRunnableWithArgsTriggeringEventInstance) e )
		);
	}

	private void allocateBswServerInvocationQueues( final Partition partition )
	{
		allocateServerInvocationQueues(
				partition,
				// Step 1, keep only the BswOperationInvokedEventInstances
				IntermediateModel.getInstance().getEvents().stream().filter( e -> e instanceof BswOperationInvokedEventInstance ).map( e -> (AbstractRunnableWithArgsTriggeringEventInstance) e )
		);
	}

	private void allocateServerInvocationQueues( final Partition partition, final Stream< AbstractRunnableWithArgsTriggeringEventInstance > eventInstances )
	{
		// Keeps events whose destination is this partition and that are triggered only
		// intra-partition or are unconnected; each gets a queue named after the event.
		eventInstances
				// Step 2, keep events of this partition that are triggered intra-partition only or are not connected
				.filter( ei -> ei.getDestPartition().equals( partition ) && ( ei.isTriggeredIntraPartitionOnly() || !ei.isConnected() ) )
				// Step 3, allocate a queue instance for each of them
				.forEachOrdered( ei -> ei.allocateQueueInstance( partition, getNextServerInvocationQueueName( ei ) ) );
	}

	private void allocateClientRequestDataInstance(
			final Set< AbstractClient > clients,
			ClientRequestDataType crdt,
			final Partition partition )
	{
		for ( AbstractClient client : clients )
		{
			final ShortenedName instanceName = getNextClientRequestBufferName( client );

			// A buffer with the same name already in the partition is not created again.
			if ( partition.getClientRequestDataInstance( instanceName.getShortenedName() ) == null )
			{
				ClientRequestDataInstance crdi = new ClientRequestDataInstance( crdt, instanceName, client );
				client.getClientDataStructure().addClientRequestBuffer( crdi );
				partition.addClientRequestDataInstance( crdi );
			}
		}
	}

	private void allocateBswClientRequestBuffers( final Partition partition )
	{
		partition.getBswROperationInstances().filter( op -> op.getCallAPIFunction() != null )
				.forEachOrdered( op -> allocateClientRequestBufferIntraEcu( op, partition ) );
	}

	private void allocateClientRequestBuffers( final Partition partition )
	{
		partition.getSwcROperationInstances()
				.filter( op -> op.getCallAPIFunction() != null && !op.getCallAPIFunction().isForceUnconnected() )
				.forEachOrdered( op -> allocateClientRequestBuffer( op, partition ) );
	}

	private void allocateClientRequestBuffer( final ROperationInstance op, final Partition partition )
	{
		// Inter-ECU calls get a CDS pointer, an optional sequence counter and request buffers of a
		// per-operation type.
		if ( op.isInterEcuCall() )
		{
			allocateOperationRequestCDSPointer( op, partition );
			allocateOperationRequestSequenceCounter( op, partition );

			// The type name uses the prefix without a trailing underscore.
			final ShortenedName crdtName = getNextClientRequestDataTypeName( op );
			allocateClientRequestDataInstance( op.getClients(), partition.addOrGetClientRequestDataType( crdtName.getShortenedName(), op ), partition );
		}
		else
		{
			allocateClientRequestBufferIntraEcu( op, partition );
		}
	}

	private void allocateClientRequestBufferIntraEcu( final AbstractROperationInstance< ?, ?, ? > op, final Partition partition )
	{
		// Only connected operations whose server has an operation-invoked event need request
		// buffers.
		if ( op.isConnected() && op.getConnectedOperationInstance().getOperationInvokedEventInstance() != null )
		{
			if ( !op.isInterPartitionCallRequired() )
			{
				// Create client buffer only if the server is not called directly
				if ( DirectCallType.NONE.equals( op.getDirectCall() ) )
				{
					// The client request buffers use the element type of the server invocation queue
					final ServerInvocationQueueInstance siqi =
							op.getConnectedOperationInstance().getOperationInvokedEventInstance().getServerInvocationQueue();

					// Request buffers reuse the element type of the server's queue; the cast
					// assumes it is a ClientRequestDataType.
					final ClientRequestDataType crdt = (ClientRequestDataType) siqi.getQueue().getDataType().getBaseType();
					allocateClientRequestDataInstance( op.getClients(), crdt, partition );
				}
			}
			else
			{
				// Inter-partition calls use a partition type under the fixed name
				// Rte_ClientRequestBufferType.
				allocateClientRequestDataInstance( op.getClients(), partition.addOrGetClientRequestDataType( "Rte_ClientRequestBufferType", op ), partition );
			}
		}
	}

	/**
	 * Allocates the pointer to the currently active CDS (Client Data Structure) of the operation.
	 */
	private void allocateOperationRequestCDSPointer( final ROperationInstance op, Partition partition )
	{
		final ShortenedName name = getActiveCDSPtrName( op );
		// Static pointer starting at the null define, typed as pointer to the operation's client
		// data structure type.
		CPointer cdsPtr = new CPointer( new PointerImplementationDataType( op.getClientDataStructureType(), false ),
				name.getShortenedName(), CNullPtrDefine.INSTANCE,
				EnumSet.of( CVariable.Options.STATIC ),
				CScope.GLOBAL );
		cdsPtr.setComment( name.getOriginalName() );
		op.setClientDataStructurePointer( cdsPtr );
		partition.addActiveCDSPointer( cdsPtr );
	}

	/**
	 * Allocates the sequence counter variable of the operation, if the transaction handle type has a sequence counter element.
	 */
	private void allocateOperationRequestSequenceCounter( final ROperationInstance op, Partition partition )
	{
		// Only transaction handle types with a sequenceCounter element get a counter, which starts
		// at 0.
		AbstractImplementationDataType transactionCounterDT = ImplementationDataTypes.getInstance().getTransactionHandleType().getElementType( "sequenceCounter" );
		if ( transactionCounterDT != null )
		{
			final ShortenedName name = getNextSequenceCounterName( op );
			CVariable seqCounter = transactionCounterDT
					.createCVariable( name.getShortenedName(), EnumSet.of( CVariable.Options.STATIC ), CScope.GLOBAL );
			seqCounter.setComment( name.getOriginalName() );
			seqCounter.setInitValue( CPrimitiveValue.unsignedValue( 0L ) );
			op.setSequenceCounter( (CPrimitiveVariable) seqCounter );
			partition.addOperationRequestSequenceCounter( seqCounter );
		}
	}


	private void allocateBswIPChannelsClientServer( final Partition partition )
	{
		allocateIPChannelsFromClientToServer( partition,
				IntermediateModel.getInstance().getEvents().stream().filter( e -> e instanceof BswOperationInvokedEventInstance ) );

		allocateIPChannelsFromServerToClient( partition.getBswROperationInstances() );
	}

	private void allocateIPChannelsClientServer( final Partition partition )
	{
		allocateIPChannelsFromClientToServer( partition,
				IntermediateModel.getInstance().getEvents().stream().filter( IS_RUNNABLE_TRIGGERING_EVENT_INSTANCE() ) );

		allocateIPChannelsFromServerToClient( partition.getSwcROperationInstances() );

		// Inter-ECU channels are allocated after the client/server channels within the partition.
		allocateIPChannelsInterEcu( partition );
	}

	private void allocateIPChannelsInterEcu( final Partition partition )
	{
		final Set< VariableDataIPChannel > ipChannelsCsSignals = new LinkedHashSet<>();

		// one result IP channel group per operation, shared by all of its clients
		for ( final ReceiveSignal receiveSignal : partition.getReceiveSignals() )
		{
			for ( final ROperationInstance roi : receiveSignal.getInterPartitionROperationInstances() )
			{
				// One result group per operation; every client of it receives the same group.
				final ResultIPChannelGroup resultChannel = new ResultIPChannelGroup( roi );
				IntermediateModel.getInstance().addIpChannelGroup( resultChannel );

				for ( final AbstractClient client : roi.getClients() )
				{
					client.setResultIPChannelGroup( resultChannel );
				}
			}
		}

		for ( final SendSignal sendSignal : partition.getSendSignals() )
		{
			// The suffix depends on the queue strategy and the signal's Com main function.
			final String comMainFuncSuffix = m_ecucAccessor.rte.getSendSignalQueueStrategy().getComMainFuncSuffix( sendSignal.getComMainFunction().getQualifiedMainFunctionName() );

			for ( final ROperationInstance roi : sendSignal.getInterPartitionROperationInstances() )
			{
				// The channel carries the buffer variable of the call's last transformer.
				final AbstractStdTransformer lastTransformer = roi.getLastCallSigTransformer();

				final VariableDataIPChannel tempChn = VariableDataIPChannel.createVariableDataIPChannel(
						roi,
						lastTransformer.getBuffer().getBufferVar(),
						"_" + sendSignal.getName() + comMainFuncSuffix );
				final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( tempChn );
				channel.addSrcPartition( roi.getPortInstance().getParent().getPartition() );
				channel.addSrcROI( roi );
				channel.addDestSendSignal( sendSignal );

				// additional channel for the client id
				VariableDataIPChannel clientIdChannel =
						new VariableDataIPChannel( ImplementationDataTypes.getInstance().getUint16() );
				// The client id channel is uint16, named after the data channel, and marked as not
				// allowing a non-atomic data type.
				clientIdChannel.setName( channel.getName() + "_clientId" );
				clientIdChannel = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( clientIdChannel );
				clientIdChannel.addSrcPartition( roi.getPortInstance().getParent().getPartition() );
				clientIdChannel.addSrcROI( roi );
				clientIdChannel.addDestPartition( sendSignal.getPartition() );
				clientIdChannel.setIsNonAtomicDatatypePossible( false );
				channel.setClientIdChannel( clientIdChannel );

				ipChannelsCsSignals.add( channel );
			}

			// IP channel from the server result to the send signal in another partition
			final POperationInstance poi = sendSignal.getPOperationInstance();
			// Needed only when the server runs in another partition than the send signal.
			if ( poi != null && poi.getPartition() != sendSignal.getPartition() )
			{
				final AbstractStdTransformer lastTransformer = poi.getResultSignalSerializer( sendSignal ).getComInterfacingTransformer();
				final VariableDataIPChannel tempChn = VariableDataIPChannel.createVariableDataIPChannel(
						poi,
						lastTransformer.getBuffer().getBufferVar(),
						"_" + sendSignal.getName() + comMainFuncSuffix );
				final VariableDataIPChannel channel = (VariableDataIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( tempChn );
				channel.addSrcPartition( poi.getPortInstance().getParent().getPartition() );
				channel.addSrcPOI( poi );
				channel.addDestSendSignal( sendSignal );
				channel.addDestPartition( sendSignal.getPartition() );

				if ( sendSignal.getComContainer().isMetaDataRequired() )
				{
					channel.setQueued( true );
					// Example: queue length 5 with 2 connected operations gives 3; queue length 1
					// with 3 connected gives 1, the lower bound.
					channel.setQueueLength( Math.max( poi.getQueueLength() - poi.getConnectedOperationInstances().size(), 1L ) );

					IntermediateModel.getInstance().addOrGetIpChannel( new MetaDataIPChannel( channel ) );
				}

				ipChannelsCsSignals.add( channel );
			}
		}

		// Grouped by the first source partition of each channel, then by destination partition and
		// main function, one Com channel per group.
		for ( final Map.Entry< Partition, List< VariableDataIPChannel > > srcPartToVdIPChns : ipChannelsCsSignals.stream()
				.collect( Collectors.groupingBy( c -> c.getSrcPartitions().iterator().next(), LinkedHashMap::new, Collectors.mapping( Function.identity(), Collectors.toList() ) ) )
				.entrySet() )
		{

			for ( final Map.Entry< Pair< Partition, String >, Set< VariableDataIPChannel > > entry : groupVDIPChnsByDestPartitionsAndMainFunc( srcPartToVdIPChns.getValue() ).entrySet() )
			{
				ComIPChannel.createForSig( srcPartToVdIPChns.getKey(), entry.getValue(), entry.getKey().getFirst(), entry.getKey().getLast() );
			}
		}
	}

	private void allocateIPChannelsFromServerToClient( final Stream< ? extends AbstractROperationInstance< ?, ?, ? > > ops )
	{
		// Only call-connected operations that need an inter-partition call and a result get result
		// groups, one per client.
		ops
				.filter( roi -> roi.isCallConnected() && roi.isInterPartitionCallRequired() && roi.isResultRequired() )
				.flatMap( roi -> roi.getClients().stream() )
				.forEachOrdered( c -> IntermediateModel.getInstance().addIpChannelGroup( new ResultIPChannelGroup( c ) ) );
	}

	private void allocateIPChannelsFromClientToServer(
			final Partition partition,
			final Stream< AbstractEventInstance > events )
	{
		// The cast assumes every event passed in is an
		// AbstractRunnableWithArgsTriggeringEventInstance.
		events
				.filter( e -> e.getDestPartition().equals( partition ) ) // keep events whose destination is this partition
				.forEachOrdered( e -> ( (AbstractRunnableWithArgsTriggeringEventInstance) e )
						.allocateIPChannelFromClientToServer() ); // allocate the IP channel from client to server
	}

	private void allocateIPChannelsPartitionStates( final Partition partition )
	{
		// State channels exist only with more than one partition; every partition, the source
		// included, is a destination.
		if ( IntermediateModel.getInstance().getPartitions().size() > 1 )
		{
			final String name = "Rte_State" + partition.getName();
			final StateIPChannel channel = (StateIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( new StateIPChannel( name ) );
			channel.addSrcPartition( partition );
			for ( final Partition destPartition : IntermediateModel.getInstance().getPartitions() )
			{
				channel.addDestPartition( destPartition );
			}
			partition.setRtePartitionStateIPChannel( channel );
		}
	}

	private void allocateIPChannelsSchMPartitionStates( final Partition partition )
	{
		// SchM state channels additionally require BSW module instances in the partition.
		if ( IntermediateModel.getInstance().getPartitions().size() > 1 && !partition.getBswModuleInstances().isEmpty() )
		{
			final String name = "SchM_State" + partition.getName();
			final StateIPChannel channel = (StateIPChannel) IntermediateModel.getInstance().addOrGetIpChannel( new StateIPChannel( name ) );
			channel.addSrcPartition( partition );
			for ( final Partition destPartition : IntermediateModel.getInstance().getPartitions() )
			{
				channel.addDestPartition( destPartition );
			}
			partition.setSchMStateIPChannel( channel );
		}
	}

	/**
	 * Generates a unique buffer name, either human-readable or with an MD5 shortened identifier.
	 * Repeated names get a counter suffix.
	 *
	 * @param prefix The prefix of the buffer name, e.g. "Rte_ReceiveBuffer_"
	 * @param identifier Identifier of the buffer
	 * @return The unique (shortened) name together with the original name
	 */
	private ShortenedName getUniqueBuffer( final String prefix, final String identifier )
	{
		// Original name, i.e. prefix and unshortened identifier
		final String originalName = prefix + identifier;

		// Example: the first request for Rte_ReceiveBuffer_X returns it unchanged and stores 0;
		// the second returns Rte_ReceiveBuffer_X_1 and the third Rte_ReceiveBuffer_X_2.
		String uniqueIdentifier = prefix + ( m_ecucAccessor.rte.isHumanReadableBufferNames() ? identifier : GeneralHelpers.toMd5Name( identifier ) );
		if ( m_BufferCounter.containsKey( uniqueIdentifier ) )
		{
			final int counter = m_BufferCounter.get( uniqueIdentifier ) + 1;
			m_BufferCounter.put( uniqueIdentifier, counter );
			uniqueIdentifier += "_" + counter;
		}
		else
		{
			m_BufferCounter.put( uniqueIdentifier, 0 );
		}

		return new ShortenedName( uniqueIdentifier, originalName );
	}

/***********************************************************************************************
 * Naming methods for buffers, queues, mode infrastructure and counters
*************************************************************************************************/
	private ShortenedName getNextReceiveBufferName( final AbstractVariableDataInstance< ? extends AbstractPortInstance > vdi )
	{
		return getUniqueBuffer( "Rte_ReceiveBuffer_", vdi.getUniqueIdentifier() );
	}

	private ShortenedName getNextReceiveQueueName( final AbstractVariableDataInstance< ? extends AbstractPortInstance > vdi )
	{
		return getUniqueBuffer( "Rte_ReceiveQueue_", vdi.getUniqueIdentifier() );
	}

	private ShortenedName getNextModeReceiveQueueName( AbstractModeDeclarationGroupInstance mdgi, Partition modeUserPartition )
	{
		return getUniqueBuffer( "Rte_ModeReceiveQueue_", mdgi.getUniqueIdentifier( modeUserPartition ) );
	}

	private ShortenedName getNextFeedbackStatusBufferName( final AbstractVariableDataInstance< ? extends AbstractPortInstance > vdi )
	{
		return getUniqueBuffer( "Rte_FeedbackBuffer_", vdi.getUniqueIdentifier() );
	}

	private ShortenedName getNextModeVariableName( AbstractModeDeclarationGroupInstance mdgi, Partition modeUserPartition )
	{
		return getUniqueBuffer( "Rte_ModeVariable_", mdgi.getUniqueIdentifier( modeUserPartition ) );
	}

	private ShortenedName getNextModeSwitchSynchFlagVariableName( AbstractModeDeclarationGroupInstance mdgi, Partition modeUserPartition )
	{
		return getUniqueBuffer( "Rte_ModeSwitchSynchFlag_", mdgi.getUniqueIdentifier( modeUserPartition ) );
	}

	private ShortenedName getNextDataHandleName( final AbstractVariableDataInstance< ? extends AbstractPortInstance > vdi )
	{
		return getUniqueBuffer( "Rte_DataHandleBuffer_", vdi.getUniqueIdentifier() );
	}

	private ShortenedName getNextIrvHandleName( final AbstractInterRunnableVariable irv )
	{
		return getUniqueBuffer( "Rte_IrvHandleBuffer_", irv.getUniqueIdentifier() );
	}

	private ShortenedName getNextServerInvocationQueueName( final AbstractRunnableWithArgsTriggeringEventInstance ei )
	{
		return getUniqueBuffer( "Rte_ServerQueue_", ei.getUniqueIdentifier() );
	}

	private ShortenedName getNextClientRequestBufferName( final AbstractClient client )
	{
		return getUniqueBuffer( "Rte_ClientRequestBuffer_", client.getUniqueIdentifier() );
	}

	private ShortenedName getNextClientRequestDataTypeName( final ROperationInstance roi )
	{
		return getUniqueBuffer( "Rte_ClientRequestBufferType", roi.getUniqueIdentifier() );
	}


	private ShortenedName getNextTriggerCounterName( final AbstractPTrigger trigger )
	{
		return getUniqueBuffer( "Rte_TriggerCounter_", trigger.getQualifiedName() );
	}

	/**
	 * Unique name of the sequence counter variable of an operation.
	 */
	private ShortenedName getNextSequenceCounterName( final AbstractOperationInstance< RArgumentInstance, ? > op )
	{
		// Joins component, port and operation names with underscores before getUniqueBuffer
		// shortens or counts them.
		return getUniqueBuffer( "Rte_SequenceCounter_",
				op.getPortInstance().getParent().getName() + "_" + op.getPortInstance().getName() + "_" + op.getName() );
	}

	/**
	 * Unique name of the pointer to the currently active CDS of an operation.
	 */
	private ShortenedName getActiveCDSPtrName( final AbstractOperationInstance< RArgumentInstance, ? > op )
	{
		return getUniqueBuffer( "Rte_CurrentCDSPtr_",
				op.getPortInstance().getParent().getName() + "_" + op.getPortInstance().getName() + "_" + op.getName() );
	}

/*****************************************************************************************************
 * Triggers
 ****************************************************************************************************/

	/**
	 * Allocates the activation counters and IP channels of the SWC triggers of a partition
	 */
	private void allocateTriggerQueuesIPChannels( final Partition partition )
	{
		// for every SWC instance
		for ( final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances() )
		{
			// for every p-port
			for ( final SwcPPortInstance providePort : swci.getProvidePortInstances() )
			{
				// for every p-trigger instance
				for ( final SwcExternalPTrigger trigger : providePort.getTriggerInstances() )
				{
					// True marks the counter as an RTE buffer; BSW triggers pass false for SchM
					// buffers.
					addTriggerBufferVariablesIPChannels( partition, trigger, true );
				}
			}

			// for every internal trigger instance
			for ( final SwcInternalPTrigger trigger : swci.getInternalTriggerPoints() )
			{
				addTriggerBufferVariablesIPChannels( partition, trigger, true );
			}
		}
	}

	/**
	 * Allocates the activation counters and IP channels of the BSW triggers of a partition
	 */
	private void allocateBSWTriggerQueuesIPChannels( final Partition partition )
	{
		// for every BSW module instance
		for ( final BswModuleInstance bswi : partition.getBswModuleInstances() )
		{
			// for every p-port
			for ( final BswPPortInstance providePort : bswi.getProvidePortInstances() )
			{
				// for every p-trigger instance
				for ( final BswExternalPTrigger trigger : providePort.getTriggerInstances() )
				{
					addTriggerBufferVariablesIPChannels( partition, trigger, false );
				}
			}

			// for every internal trigger instance
			for ( final BswInternalPTrigger trigger : bswi.getInternalTriggerPoints() )
			{
				addTriggerBufferVariablesIPChannels( partition, trigger, false );
			}
		}
	}

	private void addTriggerBufferVariablesIPChannels( final Partition partition, final AbstractPTrigger trigger, final boolean isRteBufferVar )
	{
		// Queued, connected triggers with a connected trigger API
		if ( ( trigger.getTriggerAPI() != null ) && ( !trigger.getTriggerAPI().isForceUnconnected() ) && trigger.isConnected() && trigger.isQueued() )
		{
			// IP channels for inter partition triggers
			if ( trigger instanceof AbstractExternalPTrigger )
			{
				// Each task event mapping of each inter-partition triggered event gets its own
				// queued trigger IP channel.
				final AbstractExternalPTrigger externalTrigger = (AbstractExternalPTrigger) trigger;
				for ( final ExternalTriggerOccurredEventInstance event : externalTrigger.getOrderedInterPartitionTriggerOccurredEventInstances() )
				{
					// one IPChannel per task event mapping of the event
					for ( final TaskEventMapping eventMapping : event.getMappings() )
					{
						externalTrigger.createQueuedTriggerIPChannel( eventMapping );
					}
				}
			}

			// one activation counter per trigger with intra partition events
			if ( !trigger.getOrderedIntraPartitionTriggerOccurredEventInstances().isEmpty() )
			{
				// The counter type is chosen to hold the trigger's queue length.
				final PrimitiveImplementationDataType uintType = ModelHelpers.getSuitableUnsignedIntegerType( trigger.getQueueLength(), true );
				final CPrimitiveVariable counter = uintType.createCVariable( getNextTriggerCounterName( trigger ).getShortenedName(), null, CScope.GLOBAL );
				partition.addBuffer( new SimpleBuffer( counter, partition, isRteBufferVar ? AbstractBuffer.BufferType.RTE : AbstractBuffer.BufferType.SCHM ) );
				trigger.setActivationCounter( counter );
			}
		}

		// Create list for queued triggers
		if ( trigger.isQueued() )
		{
			// Every queued trigger gets its chain list, even when it is unconnected or lacks a
			// trigger API.
			trigger.createTriggeredQueuedEventChainList();
		}
	}

	/**
	 * Returns false for parameter-connected receivers. Otherwise it returns true when an explicit
	 * read/receive API without direct data handle access exists and is not Rips-managed, or when
	 * an unqueued receiver has a data filter other than always.
	 */
	private boolean isReceiveBufferOrIPChannelGenerallyRequired( RVariableDataInstance rvdi )
	{
		if ( rvdi.hasParameterConnection() )
		{
			return false;
		}

		final AbstractReadReceiveAPIFunction readReceiveAPI = rvdi.getReadReceiveAPI();
		if ( readReceiveAPI != null &&
				// explicit API without direct DataHandleBuffer access
				( !( readReceiveAPI instanceof AbstractReadAPIFunction ) || ( (AbstractReadAPIFunction) readReceiveAPI ).getDirectDataHandleBufferAccess() == null ) &&
				!rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() )
		{
			return true;
		}

		// Example: an unqueued receiver with a non-always filter needs storage even without any
		// explicit API.
		if ( !rvdi.isQueued() && !rvdi.getDataFilter().isAlways() )
			return true;

		return false;
	}
}
