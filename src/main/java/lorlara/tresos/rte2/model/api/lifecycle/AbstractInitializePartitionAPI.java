/*
 * Emits the C statements that start or restart a partition's RTE, for subclasses of the partition
 * lifecycle API. generateRteReStart first collects the start-up work into a separate block: the
 * common init call, autostart tasks, EcuC Rx/Tx init calls, CDS pointers, sequence counters, task
 * chain counters, RIPS start, initial mode switches, and the schedule tables and alarms. Each
 * generate helper returns whether it emitted code that can write the RTE status variable. If any
 * did, the partition state is set to STARTING first. ACTIVE, the inter-partition state write and
 * the initial events are then emitted only inside a check that the status equals RTE_E_OK.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractInitializePartitionAPI extends AbstractPartitionLifecycleAPI {

	public AbstractInitializePartitionAPI(Partition partition, CFunctionPrototype<?> functionPrototype) {
		super(partition, functionPrototype);
	}

	/**
	 * restart is forwarded to the common init call and to the initial mode switch, where it
	 * suppresses the receiver-side inter-partition mode variable initialization.
	 */
	protected void generateRteReStart(CBlock output, boolean restart) {
		boolean statusRequired = false;
		// This block collects everything that runs while the partition is starting. It is merged
		// into output only at the end, so that the STARTING assignment can come before it.
		CBlock postStartingStateBlock = new CBlock(null);
		RteCommonInitAPI api = m_partition.getRteCommonInitAPI();
	
		if(!api.isEmpty()) {
			postStartingStateBlock.appendsn(api.generateCall(restart));
		}
		
		// statusRequired is accumulated with |=, so a single step that can fail is enough to
		// require the status check.
		statusRequired |= generateStartRteAutostartTasks(postStartingStateBlock);
		
		
		StructureImplementationDataType rxControlTypeInfo = ImplementationDataTypes.getInstance().getExternalStructType("EcuC_RxControlInfoType");
		CFunctionPrototype<ICVoid> ecuCInitRx = CFunctionPrototype.Builder.create("EcuC_InitRx")
			.addArgument(new Argument(rxControlTypeInfo, "RxControlInfoPtr", ArgumentDirectionType.IN))
			.build();
		
		// One EcuC_InitRx call is emitted per LdCom TP Rx callback control-info variable, passed
		// as the RxControlInfoPtr argument; the Tx loop below does the same with EcuC_InitTx.
		m_partition.getLdComTpRxCbkControlInfoVariables().forEach(cvar->
			postStartingStateBlock.appendsn(ecuCInitRx.call(cvar)));
		
		
		StructureImplementationDataType txControlTypeInfo = ImplementationDataTypes.getInstance().getExternalStructType("EcuC_TxControlInfoType");
		CFunctionPrototype<ICVoid> ecuCInitTx = CFunctionPrototype.Builder.create("EcuC_InitTx")
			.addArgument(new Argument(txControlTypeInfo, "TxControlInfoPtr", ArgumentDirectionType.IN))
			.build();
		
		m_partition.getLdComTpTxCbkControlInfoVariables().forEach(cvar->
		postStartingStateBlock.appendsn(ecuCInitTx.call(cvar)));
		
		//initialize CDS init values
		for(CVariable cdsPtr : m_partition.getActiveCDSPointers()) {
			// Active CDS pointers are set back to their own init values on every start and
			// restart.
			postStartingStateBlock.appendsn(cdsPtr.assignValue(cdsPtr.getInitValue()));
		}

		//initialize request sequence counters
		for(CVariable counter : m_partition.getOperationRequestSequenceCounters()) {
			postStartingStateBlock.appendsn(counter.assignValue(CPrimitiveValue.unsignedValue(0L)));
		}
		
		//initialize task chain activation book keeping
		for(TaskChain taskChain : m_partition.getTaskChains()) {
			// Only a chain's home partition initializes its counter, to the iteration count minus
			// one; e.g. 3 iterations start the counter at 2. Inter-partition chains also send that
			// value over their IP channel, without a status variable.
			if(taskChain.isHomePartition(m_partition)){

				CPrimitiveValue initValue = CPrimitiveValue.unsignedValue(taskChain.getNumChainIterations() - 1L);
				postStartingStateBlock.appendsn(taskChain.getTaskChainCounterVariable().assignValue(initValue));
				if(taskChain.isInterPartition()) {
					taskChain.getTaskChainCounterIpChannel().generateIPSendWrite(this, postStartingStateBlock, (CPrimitiveVariable)null, new ICValue[] { initValue });
				}	
			}
		}
		
		generateRteRipsStart(postStartingStateBlock);

		
		// Mode Switch initialization
		statusRequired |= generateInitialModeSwitch(postStartingStateBlock, restart);
		
		// Schedule tables and alarms are started here only when the partition has no
		// initialization runnable batches.
		if(m_partition.getRteInitializationRunnableBatchs().isEmpty()) { //start schedule tables and alarms
			statusRequired |= generateStartScheduleTables(postStartingStateBlock);
			statusRequired |= generateStartAlarms(postStartingStateBlock);
		}
		
		CBlock statusOkStatements = output;

		// When a status check is needed, the ACTIVE assignment, state broadcast and initial events
		// go into an if block at the end of the start-up block, guarded by RTE_E_OK; otherwise
		// they go straight into output.
		if(statusRequired) {
			statusOkStatements = postStartingStateBlock.ifBlock(getRteStatusVariable().isEqualTo(IRteErrorCodes.RTE_E_OK));
		}
		
		CPrimitiveVariable rteState = m_partition.getRteStateVariable();
		
		if(!postStartingStateBlock.isEmpty()) { //if there is anything to start, we need RTE_PARTITION_STARTING
			// STARTING is written only when some step can fail; otherwise the partition goes
			// directly to ACTIVE.
			if(statusRequired) { //do not set STARTING, if there is no possibility to fail anyway...
				output.appendsn(rteState.assignValue(IRteDefines.RTE_PARTITION_STARTING));
			}
			output.addContents(postStartingStateBlock);
		}
		
		statusOkStatements.appendsn(rteState.assignValue(IRteDefines.RTE_PARTITION_ACTIVE));
		
		// The ACTIVE state is also sent to other partitions when the partition has a state IP
		// channel; no status variable is passed.
		if(m_partition.getRtePartitionStateIPChannel() != null) {
			m_partition.getRtePartitionStateIPChannel().generateIPSendWrite(this, statusOkStatements, (CPrimitiveVariable) null, new ICValue[] { IRteDefines.RTE_PARTITION_ACTIVE });
		}
		
		generateInitialEvents(statusOkStatements);
	}

	private void generateInitialEvents(CBlock statusOkBlock) {
		// Initial events
		for(AbstractEventInstance aei : m_partition.getSrcEventInstances()) {
			if(aei instanceof InitEventInstance) {
				statusOkBlock.appendsn(((InitEventInstance)aei).triggerEvent(m_partition));
			}
		}
		generateTriggerInitialInterPartitionModeSwitchEvent(statusOkBlock, m_partition.getAtomicComponentInstances());
	}

	protected boolean generateStartRteAutostartTasks(CBlock output) {

		boolean statusRequired = false;

		// Start autostart tasks
		for (OsTask ot : m_partition.getOsTasks()) {
			// Only autostart tasks that are not SchM tasks are activated. Background tasks are
			// skipped when initialization runnable batches exist. A failed ActivateTask sets the
			// status to RTE_E_LIMIT.
			if (ot.isAutostart() && !ot.isSchMTask() && (m_partition.getRteInitializationRunnableBatchs().isEmpty() || !ot.isBackgroundTask())) { 
				output.appendsn(RteAPI.RteTaskActivate(ot));
				IfBlock taskNotActivated =
					output.ifBlock(OsAPI.ActivateTask(ot,false).isNotEqualTo(IStdErrorCodes.E_OK));
				taskNotActivated.appendsn(getRteStatusVariable().assignValue( IRteErrorCodes.RTE_E_LIMIT));
				
				statusRequired = true;
			}			
		}

		return statusRequired;
	}
	
	protected boolean generateStartScheduleTables(CBlock output) {
		boolean statusRequired = false;
		for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
			// SchM schedule tables are excluded. Each remaining start is checked, and a failure
			// sets RTE_E_LIMIT.
			if (!ost.isSchMScheduleTable()) {
				IfBlock notOkBlock = output.ifBlock(RteAPI.RteStartScheduleTable(ost).isNotEqualTo(IStdErrorCodes.E_OK));
				notOkBlock.appendsn(getRteStatusVariable().assignValue( IRteErrorCodes.RTE_E_LIMIT));
				statusRequired = true;
			}
		}
		return statusRequired;
	}

	protected boolean generateStartAlarms(CBlock output) {
		boolean statusRequired = false;
		//Start autostarted alarms
		for ( OsAlarm oa : m_partition.getOsAlarms().values()) {
			if (oa.isAutostart() && !oa.isSchMAlarm()) {
				// A zero offset falls back to the period: with offset 0 and period 10, the first
				// expiry is after 10 and then every 10; with offset 5, the first expiry is after
				// 5.
				final long alarmOffset = (oa.getOffset() != 0) ? oa.getOffset() : oa.getPeriod();
				IfBlock notOkBlock = output.ifBlock(
						OsAPI.SetRelAlarm( m_partition, oa, alarmOffset, oa.getPeriod()).isNotEqualTo(IStdErrorCodes.E_OK));
				notOkBlock.appendsn(getRteStatusVariable().assignValue( IRteErrorCodes.RTE_E_LIMIT));
				statusRequired = true;
			}
		}
		return statusRequired;
	}

	private void generateRteRipsStart(CBlock output) {
		m_partition.getParticipatingSwcRipsPlugins().forEach(	ripsContainer -> 
		output.appendsn(RIPSApi.callRteRipsRteStart(ripsContainer)));
	}

	// Ensure atomic component instances are initialized if required by mode change dependencies
	private void generateRteModeDisablingDependencyInitialization(CBlock output) {
		// For each switch API whose provided mode group is connected but not initializable by an
		// init runnable batch, MDD initialization is emitted.
		for (AtomicSoftwareComponentInstance swci : getPartition().getAtomicComponentInstances()) {
			for(AbstractRteAPIFunction api : swci.getRteAPIFunctions().values()) {
				if(api instanceof RteSwitchAPIFunction) {
					AbstractPModeDeclarationGroupInstance pmdgi = ((RteSwitchAPIFunction) api).getModeDeclarationGroupInstance();
					if (pmdgi.isConnected() && !pmdgi.isInitRunnableBatchInitializable()) {
						generateMDDInit(output, pmdgi);
					}
				}
			}
		}
	}
	
	protected boolean generateInitialModeSwitch(CBlock output, boolean restart)
	{
		// Mode-disabling-dependency initialization is emitted ahead of every initial mode switch
		// statement.
		generateRteModeDisablingDependencyInitialization(output);

		boolean statusRequired = false;
		for (AtomicSoftwareComponentInstance swci : getPartition().getAtomicComponentInstances()) {
			for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
				AbstractPModeDeclarationGroupInstance pmdgi = ppi.getModeDeclarationGroupInstance();
				// Provided mode groups that an initialization runnable batch can initialize are
				// skipped here.
				if(pmdgi != null && !pmdgi.isInitRunnableBatchInitializable()) {
					statusRequired |= generateInitialModeSwitch(output, pmdgi);
				}
			}
		}
		
		// The receiver-side initialization of inter-partition mode variables happens only on a
		// first start, not on a restart.
		if (!restart) {
			statusRequired |= generateInterPartitionModeVariableInitialization(output, (getPartition().getAtomicComponentInstances()));
		}

		return statusRequired;
	}
	
	protected void generateTriggerInitialInterPartitionModeSwitchEvent(
			CBlock output, Collection<? extends AbstractSwcBswInstance> swcBswInstances) {
		// The LinkedHashSet triggers each event group once, even when several ports share it, and
		// keeps the order in which groups were first found.
		Set<ModeSwitchEventGroupInstance> msegiSet = new LinkedHashSet<ModeSwitchEventGroupInstance>();
		for(AbstractSwcBswInstance swcBswmi : swcBswInstances) {
			for (IRPortInstance rpi : swcBswmi.getRequirePortInstances()) {
				AbstractRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance();
				if (rmdgi != null) {
					AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
					if(pmdgi != null && !pmdgi.isInitRunnableBatchInitializable()) {
						GeneralHelpers.nullSafeAdd(msegiSet, pmdgi.getModeSwitchEventGroup(m_partition));
					}
				}
			}
		}
		
		for(ModeSwitchEventGroupInstance msegi : msegiSet) {
			output.appendsn(msegi.triggerEvent(m_partition));
		}
		
	}
	
	/**
	 * Returns true when a generated statement writes the RTE status variable, meaning the caller
	 * must check the status.
	 */
	protected boolean generateInitialModeSwitch(CBlock output, AbstractPModeDeclarationGroupInstance pmdgi) {
		CPrimitiveVariable statusVar = null;
		if(pmdgi.isConnected()) {
			ModeDeclarationDefineSet modeDefineSet = pmdgi.getInternalModeDeclarationDefineSet();
			
			if(pmdgi.isConnectedInterPartition()) {
				// Inter-partition mode users without a mode switch event only get their mode
				// variable written with the init mode, with no transition.
				for(Partition modeUserPartition : pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.INTER_ONLY)) {
					boolean needsInitialTransition = pmdgi.isModeSwitchEventDefined(modeUserPartition);
					
					if(!needsInitialTransition) {
						statusVar = generateInterPartitionModeVariableInitialization(output, pmdgi, modeUserPartition, false, statusVar);
					}
				}
			}
			
			// For an intra-partition user without an event in the provider partition, the mode
			// variable is assigned the init mode directly.
			if(pmdgi.isConnectedIntraPartition() && !pmdgi.isModeSwitchEventDefined(pmdgi.getPartition())) {
					output.appendsn(
							pmdgi.getModeVariable(pmdgi.getPartition()).assignValue(
									modeDefineSet.getInitModeDefine()));
			}
			
			// With an asynchronous direct call, the internal switch function is called with the
			// init mode instead of enqueuing a switch.
			if(pmdgi.isAsyncDirectCall(pmdgi.getPartition())) {
				output.appendsn(pmdgi.getSwitchAPIFunction().getInternalFunctionPrototype().call(modeDefineSet.getInitModeDefine()));
				output.appendln();

			} else {
				boolean schM = (pmdgi instanceof BswPModeDeclarationGroupInstance);
				for(Partition modeUserPartition : pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL)) {
					if(pmdgi.isModeSwitchEventDefined(modeUserPartition)) {
						//enqueue initial mode switch events for intra/inter
						statusVar = (!schM) ? getRteStatusVariable() : null;
						pmdgi.generateEnqueueModeSwitch(
								this, 
								output, 
								modeDefineSet.getInitModeDefine(),
								statusVar,
								false,
								modeUserPartition);
					}
				}
			}
		}
			
		return statusVar != null; //status is written -> status checking required
	}

	protected boolean generateInterPartitionModeVariableInitialization(CBlock output,
			Collection<? extends AbstractSwcBswInstance> swcBswInstances) {
		CPrimitiveVariable statusVar = null;
		Set<AbstractPModeDeclarationGroupInstance> visitedPmdgis = new LinkedHashSet<>();
		
		for(AbstractSwcBswInstance swcBswmi : swcBswInstances) {
			for (IRPortInstance rpi : swcBswmi.getRequirePortInstances()) {
				AbstractRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance();
				if (rmdgi != null) {
					AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
					// The visited set makes each connected provider group handled once. Only
					// groups with a mode switch event in this partition are initialized, with
					// needsInitialTransition true.
					if(GeneralHelpers.nullSafeAdd(visitedPmdgis, pmdgi) && pmdgi.isModeSwitchEventDefined(getPartition())) {
						statusVar = generateInterPartitionModeVariableInitialization(output, pmdgi, getPartition(), true, statusVar);
					}
				}
			}
		}
		return statusVar != null;
	}

	private CPrimitiveVariable generateInterPartitionModeVariableInitialization(CBlock output,
			AbstractPModeDeclarationGroupInstance pmdgi, Partition modeUserPartition, boolean needsInitialTransition, CPrimitiveVariable statusVar) {

		ModeDeclarationDefineSet modeDefineSet = pmdgi.getInternalModeDeclarationDefineSet();
		
		ICValue initModeDefine;
		// Non-enhanced APIs send one define: the transition define when an initial transition is
		// needed, else the init mode. Enhanced APIs send a local ipModeBuffer, created in a nested
		// block and filled with the enhanced init values.
		if(!pmdgi.isEnhancedModeApi() && !pmdgi.isEnhancedModeAPIRequested()) {
			initModeDefine = (needsInitialTransition) ? 
				modeDefineSet.getModeTransitionDefine() : modeDefineSet.getInitModeDefine();
		} else {
			output = output.block();
			initModeDefine = output.addLocalVariable( pmdgi.getEnhancedModeVariableType(),"ipModeBuffer",
												modeDefineSet.getEnhancedInitValues(needsInitialTransition));
		}
		
		// The caller threads statusVar through repeated calls, so it is chosen once: the RTE
		// status is used only for non-BSW groups without an initial transition.
		if(statusVar == null) {
			boolean schM = pmdgi instanceof BswPModeDeclarationGroupInstance;
			statusVar = (!schM && !needsInitialTransition)  ? getRteStatusVariable() : null;
		}
		
		// The init value is written to the mode variable IP channel of the given mode user
		// partition.
		pmdgi.getModeVariableIPChannel(modeUserPartition).generateIPSendWrite(this, 
						output, 
						statusVar, 
						new ICValue[] {initModeDefine});
		return statusVar;
	}

}
