/*
 * Runs BSW-specific configuration checks and records each finding on the inherited status instead
 * of stopping at the first one. verify walks the BSW module instances of each partition. For each
 * instance it checks direct trigger implementations, reentrancy, task partitioning and positions,
 * client/server task mapping, and RIPS for exclusive areas. It then runs the asynchronous-client
 * and mode checks for the partition, and finally makes one pass over all SchM exclusive-area API
 * functions. The set of task-and-position pairs is created anew for each partition and shared by
 * that partition's instances, so duplicate positions are found across instances of one partition
 * but not across partitions.
 */
package lorlara.tresos.rte2.verifier;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.StringUtils;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTriggerDirectImplementation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class BswConfigurationVerifier extends AbstractConfigurationVerifier {
	
	public BswConfigurationVerifier(APIOperationStatus status) {
		super(status);
	}

    @Override
    public void verify() {
        for ( Partition p : IntermediateModel.getInstance().getPartitions() ) {

        	// Shared by all module instances of this partition, so a position clash between two
        	// instances is caught.
        	Set<Pair<String, Long>> setOfTaskAndPositionInTaskPairs = new LinkedHashSet<>();
        	
        	for (BswModuleInstance bswmi : p.getBswModuleInstances()) {
                verifyTriggerDirectImplementations( bswmi );
                verifySchedulableReentrancy( bswmi );
                verifyTaskMappingPartitioning(bswmi, setOfTaskAndPositionInTaskPairs);
                verifyTaskMappingClientServer(bswmi);
                verifyRipsConfigurationForExclusiveAreas(bswmi);
            }
            // These run once per partition, after all of its module instances have been checked.
            GeneralConfigurationVerifier.verifySameTaskMappedAsynchronousClients(p, m_status);
			ModeTaskVerifier modeTaskVerifier = new ModeTaskVerifier(m_status, p, true);
			modeTaskVerifier.verify();
        }
        // Runs once after the partition loop because it iterates the model-wide list of SchM
        // exclusive-area API functions.
        verifyEADataConsistencyMechanismInSchMEaApiFuncs();
    }
    
	/**
	 * For each entity mapped exclusively to a task, it checks client/server priorities, then walks
	 * the calling chains to servers that are not reached by direct call. The first chain whose
	 * last executable has no mapped task and is not an asynchronous result-free client is
	 * reported, listing all of the chains.
	 */
	private void verifyTaskMappingClientServer(BswModuleInstance bswmi) {
		for(BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
			for(AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
				if(bswModuleEntity.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
					GeneralConfigurationVerifier.verifyClientServerTaskPriorities( bswModuleEntity, m_status );
					List<CallingChain> nonDirectCallCallingChains = GeneralConfigurationVerifier.getCallingChainsOfServerExecutableInstancesNonDC( bswModuleEntity );
					for ( CallingChain callingChain : nonDirectCallCallingChains) {
						if ( callingChain.getMappedTasksOfLastExecutableInstance().size() == 0 ) {
							if ( !GeneralConfigurationVerifier.isAsynchronousResultFreeClient(callingChain.getLast() ) ){
								m_status.addStatus( RteOperationStatus.CLIENT_EXECUTABLE_ENTITY_FIRST_IN_CALLING_CHAIN_NOT_MAPPED_TO_TASK( bswModuleEntity.getName(), callingChain.getLast().toString(), GeneralConfigurationVerifier.generateCallingChainsOutput( nonDirectCallCallingChains ) ) );
								// Leaves only the chain loop, so each entity is reported at most
								// once and the next entity is still checked.
								break;
							}
						}
					}
				}
			}
		}
	}
    
    	private void verifySchedulableReentrancy( BswModuleInstance bswmi ) {
		for ( BswSchedulerNamePrefix bsnp : bswmi.getBsnps() ) {
			for ( BswSchedulableInstance schedulable : bsnp.getSchedulableInstances() ) {
				// Reentrant schedulables are skipped; only non-reentrant ones are checked against
				// their tasks.
				if ( schedulable.isReentrant() ) {
					// not a problem : it is allowed to map a reentrant event on a task that is preemptable
					continue;
				}
				TaskPreemptionInfo info = TaskPreemptionInfo.ofExecutables(Collections.singleton( schedulable ));
				// Reported only when at least one task runs the schedulable and not all of them
				// are non-interruptible. For example, tasks A and B where only B can be preempted
				// give the list "A, B".
				if ( info.getTasks().size() > 0 && !info.areAllNotInterruptible() ) { // at least one task (except interrupt) to Schedulable executes it and is this task preemptable ?
					StringBuilder taskList = new StringBuilder();
					for ( OsTask task : info.getTasks() ) {
						if ( taskList.length() > 0 ) {
							taskList.append(", ");
						}
						taskList.append( task.getName() );
					}
					m_status.addStatus( RteOperationStatus.NONREENTRANT_SCHEDULABLE_IS_MAPPED_TO_PREEMPTABLE_TASKS( schedulable.getName(), taskList.toString() ) );
				}
			}
		}

	}

    	/**
    	 * Implementations without a mastered trigger, or whose trigger does not resolve to a
    	 * released trigger of this instance, are skipped. For the rest, it checks that the named
    	 * task exists in the OS configuration and collects the tasks of trigger events mapped
    	 * anywhere else.
    	 */
    	private void verifyTriggerDirectImplementations( BswModuleInstance bswmi ) {
		for ( IBswTriggerDirectImplementation directImplementation : bswmi.getTriggerDirectImplementations() ) {
			if ( directImplementation.getMasteredTrigger() == null ) {
				continue;
			}
			BswExternalPTrigger masteredTrigger = bswmi.getReleasedTrigger( directImplementation.getMasteredTrigger() );
			if ( masteredTrigger == null ) {
				continue;
			}
			String implementationTask = directImplementation.getTask();
			// The task is looked up by the path "OsTask/<name>". A missing task is reported, but
			// the events are still checked afterwards.
			if ( !m_ecucAccessor.getOsConfigurationNode().isExisting( "OsTask/" + implementationTask ) ) {
				m_status.addStatus( RteOperationStatus.TRIGGERDIRECTIMPLEMENTATION_HAS_NO_TASK( DataModelAccess.getASPath( directImplementation.getMasteredTrigger() ), implementationTask ) );
			}
			StringBuilder invalidEventList = new StringBuilder();
			for ( AbstractTriggerOccurredEventInstance event : masteredTrigger.getAllOrderedTriggerOccurredEventInstances() ) {
				// Events without an OS task are not counted as wrongly mapped.
				if ( event.getOneOsTask() == null ) {
					continue;
				}
				if ( event.getOneOsTask().getName().equals( implementationTask ) ) {
					continue;
				}
				if ( invalidEventList.length() > 0 ) {
					invalidEventList.append( ", " );
				}
				// Adds one entry per event, so a task that runs several mismatched events appears
				// several times.
				invalidEventList.append( event.getOneOsTask() );
			}

			if ( !invalidEventList.toString().isEmpty() ) {
				m_status.addStatus( RteOperationStatus.TRIGGERDIRECTIMPLEMENTATION_EVENTS_MAPPED_TO_WRONG_TASK( masteredTrigger.getName(), implementationTask, invalidEventList.toString() ) );
			}
		}
	}
    
	/**
	* Checks that the entities of this module instance are not mapped to BSW or COM tasks, are mapped to tasks
	* of the module's OS application and do not share a position in a task with another mapping.
	*/
	private void verifyTaskMappingPartitioning(BswModuleInstance bswmi,
			Set<Pair<String, Long>> setOfTaskAndPositionInTaskPairs) {
		
		// The first pass checks each exclusively mapped task against the BSW/COM task set and the
		// module's OS application. The second pass checks that task positions are unique.
		Set<OsTask> bswAndComTasks = IntermediateModel.getInstance().getBswAndComTasks();
		DCtxt bswOsApplication = m_ecucAccessor.schM.getMappedOsApplication(bswmi.getImplementationRef());
		for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {		
			for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
				for ( OsTask osTask : bswModuleEntity.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.Exclusive) ) {
					String osTaskName = osTask.getName();
					// A match is reported once for each equal task in the set.
					for ( OsTask bswOrComTask : bswAndComTasks ) {
						if(osTask.equals(bswOrComTask)) {
							m_status.addStatus( RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK( bswModuleEntity.getName(), bswmi.getName(), osTaskName ) );
						}
					}
					
					DCtxt osApplication = m_ecucAccessor.os.getOsApplicationAssignmentOfTask(osTaskName);
					// When the module has no mapped OS application, this check is skipped. A task
					// with a different or null application is reported.
					if(bswOsApplication != null && !bswOsApplication.equals(osApplication)) {
						m_status.addStatus( RteOperationStatus.BSW_MODULE_ENTITY_NOT_MAPPED_TO_TASK_OF_BSW_APPLICATION( bswModuleEntity.getName(), bswmi.getName(), bswOsApplication.getPathWithoutType("ASPath") ) );
					}
				}
			}
		}
		
		for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
			for (AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
				for(TaskEventMapping mapping : bswModuleEntity.getTaskMappings(AbstractExecutableInstance.EventMappingFilter.Exclusive))
				{
					if(mapping.isMappedToTask()){
						// add returns false when an equal pair is already present, e.g. a second
						// mapping to ("Task_A", 3) from this or an earlier instance in the same
						// partition.
						if ( !setOfTaskAndPositionInTaskPairs.add( new Pair <String, Long>(mapping.getTaskName(), mapping.getPosition() ) ) ) {
							// if the pair was already existing -> not unique !
							m_status.addStatus( RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK( bswModuleEntity.getName(), bswmi.getName(), mapping.getTaskName(), Long.toString( mapping.getPosition() ) ) );
						}
					}
				}
		    }
		}
	}
	
	/**
	 * Collects the distinct data consistency mechanisms and distinct enter/exit callout pairs over
	 * the exclusive areas of each function. More than one distinct value of either is reported.
	 * LinkedHashSet keeps the order in which they first appear for the message.
	 */
	private void verifyEADataConsistencyMechanismInSchMEaApiFuncs() {
		for ( AbstractSchMExclusiveAreaAPIFunction schMEaApiFunc : IntermediateModel.getInstance().getSchMEaApiFunctions() ) {
			Set<EADataConsistencyMechanismType> eaDataConsMechs = schMEaApiFunc.getExclusiveAreas().stream()
					.map( ea -> ea.getDataConsistencyMechanism() )
					.collect( Collectors.toCollection( LinkedHashSet::new ) );
			if ( eaDataConsMechs.size() > 1 ) {
				m_status.addStatus( RteOperationStatus.SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_DATA_CONSISTENCY_MECHANISM( 
						DataModelAccess.getASPath( schMEaApiFunc.getBswSchedulerNamePrefix().getBswModuleInstance().getBswModuleDescription() ),
						schMEaApiFunc.getExclusiveArea().getName(),
						StringUtils.join( eaDataConsMechs, ", " ) ) );
			}
			
			// For example, pairs (EnterA, ExitA) and (EnterB, ExitB) give the callout lists
			// "EnterA, EnterB" and "ExitA, ExitB".
			Set<Pair<String, String>> eaUserCallout = schMEaApiFunc.getExclusiveAreas().stream().map( ea -> ea.getUserCalloutEnterAndExitPair() ).collect( Collectors.toCollection( LinkedHashSet::new ) );
			if ( eaUserCallout.size() > 1 ) {
				m_status.addStatus( RteOperationStatus.SHARED_EXCLUSIVE_AREA_REFERENCED_MULTIPLE_USER_CALLOUTS(
						DataModelAccess.getASPath( schMEaApiFunc.getBswSchedulerNamePrefix().getBswModuleInstance().getBswModuleDescription() ), 
						schMEaApiFunc.getExclusiveArea().getName(),
						eaUserCallout.stream().map( p -> p.getFirst() ).collect( Collectors.joining( ", " ) ),
						eaUserCallout.stream().map( p -> p.getLast() ).collect( Collectors.joining( ", " ) ) ) );
			}
		}
		
	}
	
	/**
	 * Reports exclusive areas implemented by an RTE plug-in that have no RIPS plug-in configured.
	 */
	private void verifyRipsConfigurationForExclusiveAreas( final BswModuleInstance bswmi ) {
		for( ExclusiveArea ea : bswmi.getExclusiveAreas() ) {
			// An area without an implementation yields null, and RTE_PLUGIN.equals(null) is false,
			// so such areas are not reported.
			EcuCDataModelAccessor.EaImplMechanism configuredEaImpl = ea.getEaImplementation() == null ? null : ea.getEaImplementation().eaImplMechanism;
			if( EcuCDataModelAccessor.EaImplMechanism.RTE_PLUGIN.equals( configuredEaImpl ) && ea.getRipsContainer() == null ) {
				// The two literals name the parameter to configure and the constraint that the
				// message cites.
				m_status.addStatus( RteOperationStatus.RTE_MISSING_RIPS_FOR_EXCLUSIVE_AREA( 
						ea.getName(),
						ea.getSwcBswInstance().getSwcBswInstanceName(),
						"RteBswExclusiveAreaResponsibleRipsPluginRef",
						"SWS_Rte_CONSTR_80001" ) );
			}
		}
	}
	
}
