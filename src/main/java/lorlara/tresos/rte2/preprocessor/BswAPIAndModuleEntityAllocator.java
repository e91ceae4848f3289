/*
 * Builds the intermediate model for the BSW scheduler: for each partition and each BSW module
 * instance it reads the ASR 3.1 exclusive area settings, turns every schedulable, called or
 * interrupt entity of the module's internal behavior into an executable grouped under a scheduler
 * name prefix, and has APIFunctionFactory create the SchM API functions that entity needs. An
 * OperationStatusException from one module is recorded in the status and processing moves on to
 * the next module. Once all modules are done, and unless the generation phase is RTE_ONLY, it adds
 * lifecycle APIs to each partition and then the model-wide ones. All results go into the
 * IntermediateModel singleton and the partitions and module instances it holds.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.SchMResultAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.lifecycle.SchMDeinit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMGetVersionInfo;
import lorlara.tresos.rte2.model.api.lifecycle.SchMInit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMPartitionDebugInit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMPartitionDeinit;
import lorlara.tresos.rte2.model.api.lifecycle.SchMPartitionInit;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.SchMModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAckAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswInterruptInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallResultPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInterruptEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Keeps no state of its own; it works on the IntermediateModel and APIFunctionFactory singletons
 * and reads ECU configuration through the inherited m_ecucAccessor.
 */
public class BswAPIAndModuleEntityAllocator extends AbstractAllocator {
	
	/**
	 * Passes the AUTOSAR root and ECU id unchanged to AbstractAllocator.
	 */
	public BswAPIAndModuleEntityAllocator(IAUTOSAR autosarRoot, String ecuId) {
		super(autosarRoot, ecuId);
	}
	/**
	 * Problems are reported through the given status instead of being thrown. An exception stops
	 * only the entity loop of the current module: executables created before it stay in the model,
	 * and the next module is still processed.
	 */
	@Override
	public void allocate(APIOperationStatus status) {
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {	
				String bswmImplementationRef = bswmi.getImplementationRef();
				// Both flags are stored on the module instance before its entities are allocated,
				// because createASR31WrapperAPI reads the support flag from the instance during
				// that allocation.
				bswmi.setASR31SchMExclusiveAreaAPISupport(m_ecucAccessor.schM.isASR31SchMExclusiveAreaAPISupport(bswmImplementationRef));
				bswmi.setASR31SchMExclusiveAreaAPIUseInstanceParameter(m_ecucAccessor.schM.isASR31SchMExclusiveAreaAPIUseInstanceParameter(bswmImplementationRef));
				if (bswmi.isASR31SchMExclusiveAreaAPISupport()){
					// One status is added per module instance, so two instances with the same
					// implementation reference each add their own status.
					status.addStatus(RteOperationStatus.ASR31_SCHM_EXCLUSIVE_AREA_SUPPORT_ACTIVE(bswmImplementationRef));
				}
				try { 
					allocateBswModuleEntities(bswmi);
				} catch(OperationStatusException ose ) {
					status.addStatus(ose.getStatus());
				}
			}
		}
		
		// This runs as a second pass after all module entities are allocated. hasSchMLifecycleAPIs
		// is evaluated after all partitions have been processed, and any state it reads from this
		// allocation is complete by then. The RTE_ONLY phase generates no BSW scheduler lifecycle.
		if (GenerationPhase.RTE_ONLY.equals(IntermediateModel.getInstance().getGenerationPhase())) {
			// Returning here skips both the partition and the global lifecycle APIs, while the
			// entity allocation above has already been done.
			return;
		}
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {			
			// Partition lifecycle APIs are added before the global ones.
			allocatePartitionLifecycleAPIs(partition);
		}
		allocateGlobalLifecycleAPIs();		
	}

	/**
	 * There is only one SchMInit, SchMDeinit, and SchMGetVersionInfo for the whole model.
	 */
	private void allocateGlobalLifecycleAPIs() {
		// SchMInit and SchMDeinit are added whether or not any partition received lifecycle APIs;
		// only SchMGetVersionInfo depends on the configuration.
		IntermediateModel.getInstance().addLifecycleAPI(new SchMInit());
		IntermediateModel.getInstance().addLifecycleAPI(new SchMDeinit());
		if (m_ecucAccessor.schM.isSchMVersionAPIUsed()) {
			IntermediateModel.getInstance().addLifecycleAPI(new SchMGetVersionInfo());
		}
	}

	/**
	 * A partition with SchM lifecycle APIs gets partition init and partition deinit, and partition debug init in RTE debug mode.
	 * @param partition	the partition to allocate the lifecycle APIs for.
	 */
	private void allocatePartitionLifecycleAPIs(Partition partition) {
		if (partition.hasSchMLifecycleAPIs()) {
			// The partition decides for itself whether it needs lifecycle APIs; when it does, init
			// is added before deinit.
			partition.addLifecycleAPI(new SchMPartitionInit(partition));
			partition.addLifecycleAPI(new SchMPartitionDeinit(partition));	
			if (IntermediateModel.isRteDebug()) {
				// In debug mode the partition ends up with three lifecycle APIs, added in the
				// order init, deinit, debug init.
				partition.addLifecycleAPI(new SchMPartitionDebugInit(partition));	
			}
		}		
	}
	
	private void allocateBswModuleEntities(BswModuleInstance bswmi) throws OperationStatusException {
		IBswInternalBehavior intBeh = bswmi.getInternalBehavior();		
		// Entities of any kind other than schedulable, called or interrupt get no executable and
		// no APIs.
		for (IBswModuleEntity entity : intBeh.getEntitys().values()) {
			// if there is a reason to create a BswModuleEntity: Create BswModuleEntity and its required API's.
			AbstractBswModuleEntity bswModuleEntity = createBswModuleEntity(entity, bswmi);
			if (bswModuleEntity != null) {			
				// The API steps run once per created executable, each one working on the same
				// executable and module instance.
				createExclusiveAreaAPI(bswmi, entity, bswModuleEntity);
				createRunsInExclusiveArea(bswmi, entity, bswModuleEntity);
				createTriggerAPI(bswmi, entity, bswModuleEntity);
				createActMainFunctionAPI(bswmi, entity, bswModuleEntity);
				createModeSwitchAPI(bswmi, entity, bswModuleEntity);	
				createSendAPI(bswmi, entity, bswModuleEntity);
				createReceiveAPI(bswmi, entity, bswModuleEntity);
				createCallAPI(bswmi, entity, bswModuleEntity);				
				createResultAPI(bswmi, entity, bswModuleEntity);
				// This call depends only on the module and its behavior, not on the entity, so it
				// runs again with the same arguments for every created executable, and a behavior
				// without a creatable entity gets no ASR 3.1 wrapper APIs.
				createASR31WrapperAPI(bswmi, intBeh);
			}
		}
	}

	/**
	 * Collect call relations. The entity's CallPoints define the Operations used by the Client.
	 *  
	 * @param bswmi			BswModuleInstance which can call Operations. 
	 * @param entity    	contains CallPoints which call server Operations.
	 * @param bswModuleEntity	used as client.
	 */
	private void createCallAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		for (IBswModuleCallPoint cp : entity.getCallPointMap().values()) {
			// Gives null for call points that are neither synchronous nor asynchronous server
			// calls, such as result points, which createResultAPI handles.
			IBswModuleClientServerEntry calledEntry = getCalledEntry(cp); 
			BswROperationInstance roi = bswmi.getROperationInstance(calledEntry);
			// Call points whose entry has no required operation instance on this module are
			// skipped.
			if ( roi != null ){
				if (cp instanceof IBswAsynchronousServerCallPoint ) {
					// The asynchronous check comes first, and a call point matching neither kind
					// creates no function and no client.
					APIFunctionFactory.getInstance().createSchMCallAsynchronousAPIFunction(bswmi, bswModuleEntity, roi);
					// A new client object is built for every call point. The executable is added
					// to that object and nothing else refers to it here.
					// The clients of the operation are merged per task once the entities are mapped.
					AsynchronousClient client = new AsynchronousClient(roi);
					client.addExecutableInstance(bswModuleEntity);						
				} else if (cp instanceof IBswSynchronousServerCallPoint ) {							
					APIFunctionFactory.getInstance().createSchMCallSynchronousAPIFunction(bswmi, bswModuleEntity, roi);
					SynchronousClient client = new SynchronousClient(roi);
					client.addExecutableInstance(bswModuleEntity);				
				}
			}
		}
	}

	/**
	 * Collect Information about AsynchronousServerCallResultPoints.  
	 * They refer to an AsynchronousServerCallPoint, which defines the Operation. 
	 * 
	 * @param bswmi				the BswModuleInstance, in which the resultPoint resides.
	 * @param entity			contains the result points of the client.
	 * @param bswModuleEntity	The executable of the client.
	 */
	private void createResultAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Scans the same call point map as createCallAPI, but keeps only the result points.
		List<IBswAsynchronousServerCallResultPoint> resultPoints = entity.getCallPointMap().values().stream()
		.filter(cp -> cp instanceof IBswAsynchronousServerCallResultPoint)
		.map(cp -> (IBswAsynchronousServerCallResultPoint) cp)
		.collect(Collectors.toList());
		
		for (IBswAsynchronousServerCallResultPoint resultPoint : resultPoints) {
			
			IBswAsynchronousServerCallPoint ascp = resultPoint.getAsynchronousServerCallPoint();
			// A result point is skipped if it has no call point, if that call point has no called
			// entry, or if the module has no required operation instance for the entry.
			if (ascp != null && ascp.getCalledEntry()!= null) {
				BswROperationInstance roi = bswmi.getROperationInstance(ascp.getCalledEntry());
				if (roi != null) {
					// Several result points can lead here with the same module, executable and
					// operation; each one adds its own pair to the function that is returned.
					SchMResultAPIFunction result = APIFunctionFactory.getInstance().getOrCreateSchMResultAPIFunction(bswmi, bswModuleEntity, roi);
					// The calling entity is the one that owns the asynchronous call point, which
					// may be a different entity from the one owning this result point.
					result.addCallExecutableEntitysAndResultExecutableInstances(ascp.getBswModuleEntity(), bswModuleEntity);
				}
			}
		}
	}

	/**
	 * 
	 * @param cp	Client cp calling the corresponding Server Operation.
	 * @return		The called Entry.
	 */
	private IBswModuleClientServerEntry getCalledEntry(IBswModuleCallPoint cp) {
		// Only the two server call point kinds carry a called entry.
		if (cp instanceof IBswAsynchronousServerCallPoint) {
			return ((IBswAsynchronousServerCallPoint)cp).getCalledEntry();
		} else if (cp instanceof IBswSynchronousServerCallPoint) {
			return ((IBswSynchronousServerCallPoint)cp).getCalledEntry();
		} else {
			return null;
		}
	}

	private void createReceiveAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Each receive point is matched to a required variable data instance by its accessed
		// variable; points with no match get no receive API.
		for (IBswVariableAccess iBswVariableAccess : entity.getDataReceivePointMap().values()) {
			BswRVariableDataInstance rvdi = bswmi.getRequiredVariableDataInstance(iBswVariableAccess.getAccessedVariable());
			if (rvdi != null) {						
				APIFunctionFactory.getInstance().createSchMReceiveAPIFunction(bswmi, rvdi, bswModuleEntity);
			}
		}
	}

	private void createSendAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Each send point is matched to a provided variable data instance by its accessed
		// variable; points with no match get no send API.
		for (IBswVariableAccess iBswVariableAccess : entity.getDataSendPointMap().values()) {
			BswPVariableDataInstance pvdi = bswmi.getProvidedVariableDataInstance(iBswVariableAccess.getAccessedVariable());
			if (pvdi != null) {						
				APIFunctionFactory.getInstance().createSchMSendAPIFunction(bswmi, pvdi, bswModuleEntity);
			}
		}
	}

	private void createTriggerAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Only issued triggers that map to a released trigger of this module get a trigger API.
		for (ITrigger trigger : entity.getIssuedTriggers()) {
			BswExternalPTrigger releasedTrigger = bswmi.getReleasedTrigger(trigger);
			if (releasedTrigger != null) {
				APIFunctionFactory.getInstance().createTriggerAPIFunction(bswmi, releasedTrigger, bswModuleEntity);
			}
		}
	}

	private void createActMainFunctionAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Unlike the other steps there is no skip here: the internal trigger point is created when
		// it is missing, so every activation point gets an API function.
		for (IBswInternalTriggeringPoint activationPoint : entity.getActivationPoints()) {
			BswInternalPTrigger internalTriggerPoint = bswmi.addOrGetInternalTriggerPoint(activationPoint);
			APIFunctionFactory.getInstance().createActMainFunctionAPIFunction(bswmi, internalTriggerPoint, bswModuleEntity);
		}
	}

	private void createModeSwitchAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		for (IModeDeclarationGroupPrototype mdgp : entity.getManagedModeGroups()) {
			// Managed mode groups are looked up only among the module's provided mode group
			// instances.
			BswPModeDeclarationGroupInstance mdgi = bswmi.getProvidedModeGroupInstance(mdgp);
			SchMSwitchAPIFunction apiFunction = APIFunctionFactory.getInstance().getOrCreateSchMSwitchAPIFunction(bswmi, mdgi, bswModuleEntity);
			apiFunction.addExecutable(bswModuleEntity);
			// The acknowledgement API is added on top of the switch API only when the mode group
			// instance uses mode switched ack.
			if (mdgi.isModeSwitchedAck()) {
				SchMSwitchAckAPIFunction switchAckApiFunction = APIFunctionFactory.getInstance().getOrCreateSchMSwitchAckAPIFunction(bswmi, mdgi, bswModuleEntity);
				switchAckApiFunction.addExecutable(bswModuleEntity);
			}
		}

		for (IModeDeclarationGroupPrototype mdgp : entity.getAccessedModeGroups()) {
			// An accessed group can match a provided instance, a required instance, both or
			// neither; the null filter drops missing ones, so zero, one or two mode APIs result.
			for (AbstractModeDeclarationGroupInstance mdgi : GeneralHelpers.nullFilteredList(new AbstractModeDeclarationGroupInstance[] {bswmi.getProvidedModeGroupInstance(mdgp), bswmi.getRequiredModeGroupInstance(mdgp)})) {
				// The enhanced mode API replaces the plain one for instances flagged as enhanced,
				// never both for the same instance.
				SchMModeAPIFunction apiFunc  = 
						( mdgi.isEnhancedModeApi() )
						? APIFunctionFactory.getInstance().getOrCreateSchMEnhancedModeAPIFunction(bswmi, mdgi, bswModuleEntity) 
								: APIFunctionFactory.getInstance().getOrCreateSchMModeAPIFunction(bswmi, mdgi, bswModuleEntity);
								apiFunc.addExecutable(bswModuleEntity);
			}				
		}
	}

	private void createASR31WrapperAPI(BswModuleInstance bswmi, IBswInternalBehavior intBeh) {
		// Covers every exclusive area of the behavior, not only those the current entity can
		// enter, and only when the flag set in allocate is true.
		if (bswmi.isASR31SchMExclusiveAreaAPISupport()) {
			for (IExclusiveArea ea : intBeh.getExclusiveAreas().values()) {
				ExclusiveArea eaInstance = bswmi.addOrGetExclusiveArea(ea);
				APIFunctionFactory.getInstance().getOrCreateEnterAPIFunctionForAutosar31(bswmi, eaInstance);
				APIFunctionFactory.getInstance().getOrCreateExitAPIFunctionForAutosar31(bswmi, eaInstance);
			}
		}
	}

	private AbstractBswModuleEntity createBswModuleEntity(IBswModuleEntity entity, BswModuleInstance bswmi) throws OperationStatusException {
		// The prefix is resolved first because each created executable is registered on it before
		// being returned.
		BswSchedulerNamePrefix bsnp = getBswSchedulerNamePrefix(entity, bswmi);
		AbstractBswModuleEntity bswModuleEntity;
		// The kinds are tested in order, so an entity that matches more than one kind becomes the
		// first match: schedulable, then called, then interrupt.
		if (entity instanceof IBswSchedulableEntity) {
			bswModuleEntity	= new BswSchedulableInstance(bsnp, (IBswSchedulableEntity) entity);
		} else if (entity instanceof IBswCalledEntity) {
			bswModuleEntity = new BswCalledInstance(bsnp, (IBswCalledEntity) entity);
		} else if (entity instanceof IBswInterruptEntity) {
			bswModuleEntity = new BswInterruptInstance(bsnp, (IBswInterruptEntity) entity);	
		} else {
			return null;
		}		
		bsnp.addBswModuleEntity(bswModuleEntity);
		return bswModuleEntity;
	}

	private BswSchedulerNamePrefix getBswSchedulerNamePrefix(IBswModuleEntity entity, BswModuleInstance bswmi) {
		String bsnp;
		// The entity's own scheduler name prefix symbol is used when one is set; otherwise the
		// module description name is used, so all entities without a prefix share one group named
		// after the module.
		if (entity.getSchedulerNamePrefix() != null) {
			bsnp =  entity.getSchedulerNamePrefix().getSymbol();
		} else {
			bsnp =  bswmi.getModuleDescriptionName();
		}
		
		// Prefixes are kept per name on the module instance: the first lookup of a name creates
		// and registers the prefix, and later lookups reuse it.
		BswSchedulerNamePrefix bswSchedulerNamePrefix = bswmi.getBsnp(bsnp);
		if (bswSchedulerNamePrefix == null) {
			bswSchedulerNamePrefix = new BswSchedulerNamePrefix(bswmi, bsnp);
			bswmi.addBsnp(bswSchedulerNamePrefix);
		}
		return bswSchedulerNamePrefix;
	}

	private void createExclusiveAreaAPI(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Each exclusive area the entity can enter is added to the module if it is not already
		// there, and this executable gets both an Enter and an Exit function for it.
		for (IExclusiveArea ea : entity.getCanEnterExclusiveAreas()) {
			ExclusiveArea imEa = bswmi.addOrGetExclusiveArea(ea);
			APIFunctionFactory.getInstance().createSchMExclusiveAreaAPIFunction(bswmi, imEa, bswModuleEntity, "Enter");
			APIFunctionFactory.getInstance().createSchMExclusiveAreaAPIFunction(bswmi, imEa, bswModuleEntity, "Exit" );
		}
	}
	
	private void createRunsInExclusiveArea(BswModuleInstance bswmi, IBswModuleEntity entity, AbstractBswModuleEntity bswModuleEntity) {
		// Areas the entity runs inside are only recorded on the executable; unlike the can-enter
		// areas, no API functions are created for them.
		for (IExclusiveArea ea : entity.getRunsInsideExclusiveAreas()) {
			ExclusiveArea imEa = bswmi.addOrGetExclusiveArea(ea);
			bswModuleEntity.addRunsInExclusiveArea(imEa);
		}
	}

}
