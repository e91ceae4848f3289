/*
 * Connects SWC runnable instances to the BSW module entities named by each SwcBswMapping in the
 * AUTOSAR model, and carries trigger connections across the mapping's synchronized triggers.
 * allocate first builds two lookup maps from the intermediate model's partitions, keyed by
 * executable entity reference. It then has each instance whose implementation holds a mapping
 * verify its runnable-to-schedulable mapping. Next it walks every ISwcBswMapping entity, checks
 * each runnable mapping against the two maps and stores the mapped BSW entity on the runnable
 * instance. Finally it finds the BSW module instance and SWC instance whose internal behaviors
 * match the mapping and copies connected require triggers between their provide triggers,
 * recording each problem in the status.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswRunnableMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswSynchronizedTrigger;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Allocator who allocates the {@link ISwcBswMapping} into the output model
 */

public class SwcToBswMappingAllocator extends AbstractAllocator {

	/**
	 * Create a new allocator
	 * 
	 * @param autosarRoot the AUTOSAR root of the model
	 * @param ecuId the id of the ECU
	 */
	public SwcToBswMappingAllocator(final IAUTOSAR autosarRoot, final String ecuId) {
		super(autosarRoot, ecuId);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Verifies the SwcBswMappings, maps the runnable instances to their BSW module entities and copies the connected
	 * require triggers between synchronized triggers.
	 */
	public void allocate(final APIOperationStatus status) {
		// Both maps are built once, before any mapping is read, so the lookups below see every
		// instance of every partition; a lookup succeeds only when a mapping's AUTOSAR path equals
		// an instance's executable entity reference.
		final Map<String, RunnableInstance> runnableRefToRunnableInstancesMap = createRunnableRefToRunnableInstancesMap();
		final Map<String, AbstractBswModuleEntity> bswEntityRefToBswInstancesMap = createBswEntityRefToBswInstancesMap();

		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances()) {
				final IImplementation implementation = swcBswInstance.getImplementation();
				if (implementation != null) {
					final ISwcBswMapping swcBswMapping = implementation.getSwcBswMapping();
					if (swcBswMapping != null) {
						// This verification runs for every instance before any runnable-to-entity
						// mapping is stored below.
						swcBswInstance.verifyRunnableToSchedulableMapping(swcBswMapping, status);
					}
				}
			}
		}

		for (final IEntity mappingEntity : DataModelAccess.getEntitiesByType(m_autosarRoot, ISwcBswMapping.class)) {
			final ISwcBswMapping swcBswMapping = (ISwcBswMapping) mappingEntity;
			for (final ISwcBswRunnableMapping runnableMapping : swcBswMapping.getRunnableMappings()) {
				final String mappedRunnableRef = DataModelAccess.getASPath(runnableMapping.getSwcRunnable());
				final String mappedBswEntityRef = DataModelAccess.getASPath(runnableMapping.getBswEntity());
				final RunnableInstance runnableInstance = runnableRefToRunnableInstancesMap
						.get(mappedRunnableRef);
				final AbstractBswModuleEntity bswModuleEntity = bswEntityRefToBswInstancesMap
						.get(mappedBswEntityRef);
				// When only one side is instantiated on this ECU, an error is reported and this
				// runnable mapping is skipped; when neither side is found, none of the three
				// branches applies and the mapping is ignored without any message.
				if (runnableInstance == null && bswModuleEntity != null) {
					status.addStatus(RteOperationStatus.SWCBSWMAPPING_RUNNABLE_NOT_INSTANTIATED(
							mappedRunnableRef, mappedBswEntityRef, DataModelAccess.getASPath(swcBswMapping)));
					continue;
				}
				if (runnableInstance != null && bswModuleEntity == null) {
					status.addStatus(RteOperationStatus.SWCBSWMAPPING_BSW_ENTITY_NOT_INSTANTIATED(
							mappedRunnableRef, mappedBswEntityRef, DataModelAccess.getASPath(swcBswMapping)));
					continue;
				}
				if (runnableInstance != null && bswModuleEntity != null) {
					// A runnable with an operation invoked event must be mapped to a
					// BswCalledInstance; a mismatch is reported, but the mapping is still stored.
					if (runnableInstance.hasOperationInvokedEvent()
							&& !(bswModuleEntity instanceof BswCalledInstance)) {
						status.addStatus(RteOperationStatus
								.MAPPING_RUNNABLEENTITY_IF_BSWMODULEENTITY_IS_BSWCALLEDENTITY(
										runnableInstance.getName(), DataModelAccess.getASPath(swcBswMapping),
										bswModuleEntity.getName()));
					}
					final IImplementation swcImpl = runnableInstance.getParent().getImplementation();
					// Reported only when neither the SWC implementation nor the BSW implementation
					// refers to this mapping; a SWC instance without an implementation counts as
					// not referring to it.
					if (((swcImpl == null) || (swcImpl.getSwcBswMapping() != swcBswMapping))
							&& bswModuleEntity.getParent().getImplementation()
									.getSwcBswMapping() != swcBswMapping) {
						status.addStatus(RteOperationStatus.SWCBSWMAPPING_NOT_REFERENCED_BY_IMPLEMENTATION(
								mappedBswEntityRef, mappedRunnableRef, ((IClassEntity) runnableMapping).getOrigin()));
					}
					// Mapping the same pair twice is reported and skipped, so the stored mapping
					// is left as it is.
					if (runnableInstance.getMappedModuleEntityInstance() == bswModuleEntity) {
						status.addStatus(RteOperationStatus.SWCBSWMAPPING_DUPLICATED_MAPPING(
								mappedBswEntityRef, mappedRunnableRef, ((IClassEntity) runnableMapping).getOrigin()));
						continue;
					} else if (runnableInstance.getMappedModuleEntityInstance() != null) {
						status.addStatus(RteOperationStatus.SWCBSWMAPPING_RUNNABLE_ALREADY_MAPPED(
								mappedRunnableRef, ((IClassEntity) runnableMapping).getOrigin()));
					}
					// An entity that already has a runnable is reported but not skipped, so the
					// mapping is still stored.
					if (bswModuleEntity.getMappedRunnableInstance() != null) {
						status.addStatus(RteOperationStatus.SWCBSWMAPPING_BSW_ENTITY_ALREADY_MAPPED(
								mappedBswEntityRef, ((IClassEntity) runnableMapping).getOrigin()));
					}

					// function names has to be equals
					if (!runnableInstance.getEntryPoint().equals(bswModuleEntity.getEntryPoint())) {
						status.addStatus(RteOperationStatus.SWCBSWRUNNABLEMAPPING_NAMES_NOT_EQUAL(
								DataModelAccess.getASPath(swcBswMapping), runnableInstance.getName(),
								bswModuleEntity.getName(), runnableInstance.getEntryPoint(),
								bswModuleEntity.getEntryPoint(), ((IClassEntity) runnableMapping).getOrigin(),
								"constr_4071"));
					}
					// Reached by every mapping whose two sides both exist and that is not a
					// duplicate, even after the warnings above.
					runnableInstance.setMappedModuleEntityInstance(bswModuleEntity);
				}
			}

			// handle synchronized Triggers
			BswModuleInstance mappedBswInstance = null;
			// Both holders are declared inside the mapping loop, so the search for each mapping
			// starts with neither side found.
			AtomicSoftwareComponentInstance mappedSwcInstance = null;

			for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {

				// Matching is by identity of the internal behavior object, taking the first match
				// in each partition; a later partition's match can replace a side that was found
				// earlier, until both sides are set and the search stops.
				final Optional<BswModuleInstance> optionalMappedBSWi = partition.getBswModuleInstances().stream()
						.filter(bswmi -> (bswmi.getInternalBehavior() == swcBswMapping.getBswBehavior()))
						.findFirst();

				if (optionalMappedBSWi.isPresent()) {
					mappedBswInstance = optionalMappedBSWi.get();
				}

				final Optional<AtomicSoftwareComponentInstance> optionalMappedSWCi = partition
						.getAtomicComponentInstances().stream()
						.filter(swci -> (swci.getInternalBehavior() == swcBswMapping.getSwcBehavior()))
						.findFirst();
				if (optionalMappedSWCi.isPresent()) {
					mappedSwcInstance = optionalMappedSWCi.get();
				}
				// The search stops once both sides are found. If either is never found, the
				// synchronized triggers of this mapping are skipped.
				if (mappedBswInstance != null && mappedSwcInstance != null) {
					break;
				}
			}
			if (mappedBswInstance == null || mappedSwcInstance == null) {
				continue;
			}

			for (final ISwcBswSynchronizedTrigger swcBswSynchTrigger : swcBswMapping
					.getSynchronizedTriggers()) {
				final ITrigger bswTrigger = swcBswSynchTrigger.getBswTrigger();
				// The SWC side is a trigger reference, so it is resolved to its target trigger
				// before being compared with the BSW trigger.
				final ITrigger targetSwcTrigger = swcBswSynchTrigger.getSwcTrigger().getTargetTrigger();
				// Triggers with different implementation policies are reported, and this
				// synchronized trigger gets no connections copied.
				if (bswTrigger.getSwImplPolicy() != targetSwcTrigger.getSwImplPolicy()) {
					status.addStatus(RteOperationStatus.SYNCHRONIZED_TRIGGER_DIFFERENT_SW_IMPL_POLICY(
							DataModelAccess.getASPath(bswTrigger), DataModelAccess.getASPath(targetSwcTrigger),
							DataModelAccess.getASPath(swcBswMapping), ((IClassEntity) swcBswMapping).getOrigin(),
							"constr_4064"));
					continue;
				}

				final BswExternalPTrigger bswPTrigger = mappedBswInstance.getReleasedTrigger(bswTrigger);

				// Uses the first provide port instance of the SWC instance whose trigger instance
				// for the target trigger is not null.
				Optional<SwcExternalPTrigger> swcPTriggerOptional = mappedSwcInstance
						.getProvidePortInstances().stream()
						.map(port -> port.getTriggerInstance(targetSwcTrigger)).filter(ti -> ti != null)
						.findFirst();

				// If the BSW instance does not release the trigger, or no SWC provide port carries
				// it, the two triggers are reported as being in different contexts and nothing is
				// copied.
				if (bswPTrigger == null || !swcPTriggerOptional.isPresent()) {
					status.addStatus(RteOperationStatus.SYNCHRONIZED_TRIGGERS_DIFFERENT_CONTEXT(
							DataModelAccess.getASPath(bswTrigger), DataModelAccess.getASPath(targetSwcTrigger),
							DataModelAccess.getASPath(swcBswMapping), ((IClassEntity) swcBswMapping).getOrigin(),
							"constr_4042"));
				} else {
					final SwcExternalPTrigger swcPTrigger = swcPTriggerOptional.get();
					/*
					 * The synchronized trigger may be accessed by only one of: an external triggering point of the
					 * SWC, an issued trigger of the BSW or a trigger direct implementation of the BSW.
					 */
					final Boolean swcOwnsExternalTriggerPointExist = new Boolean(mappedSwcInstance
							.getInternalBehavior().getRunnables().values().stream()
							.anyMatch(runnable -> runnable.getExternalTriggeringPoints().stream()
									.anyMatch(etp -> etp.getTrigger().getTargetTrigger()
											.equals(targetSwcTrigger))));
					// Each flag tests one access method: an external triggering point of any SWC
					// runnable targeting the trigger, a BSW entity issuing it, or a BSW trigger
					// direct implementation mastering it.
					final Boolean bswOwnsIssuedTriggersExist = new Boolean(
							mappedBswInstance.getInternalBehavior().getEntitys().values().stream().anyMatch(
									entity -> entity.getIssuedTriggers().stream().anyMatch(issuedTrigger -> {
										return issuedTrigger.equals(bswTrigger);
									})));
					final Boolean bswTriggerDirectImplExist = new Boolean(mappedBswInstance
							.getInternalBehavior().getTriggerDirectImplementations().stream()
							.anyMatch(tdi -> {
								return tdi.getMasteredTrigger().equals(bswTrigger);
							}));

					// Counts the true flags; two or more are reported, yet copying still goes on
					// below.
					if (Stream.of(swcOwnsExternalTriggerPointExist, bswOwnsIssuedTriggersExist,
							bswTriggerDirectImplExist).filter(b -> b).count() > 1) {
						status.addStatus(RteOperationStatus.SYNCHRONIZED_TRIGGER_MULTIPLE_ACCESS_METHOD(
								DataModelAccess.getASPath(bswTrigger),
								DataModelAccess.getASPath(targetSwcTrigger),
								DataModelAccess.getASPath(swcBswMapping), ((IClassEntity) swcBswMapping).getOrigin(),
								"SWS_Rte_07549, SWS_Rte_CONSTR_09009"));
					}
					// When a SWC runnable has an external triggering point for the trigger, the
					// require triggers connected to the BSW provide trigger are added to the SWC
					// provide trigger.
					copyTriggers(swcOwnsExternalTriggerPointExist, bswPTrigger, swcPTrigger);
					// When a BSW entity issues the trigger, the SWC provide trigger's connections
					// are added to the BSW one; if only a trigger direct implementation exists,
					// neither copy happens.
					copyTriggers(bswOwnsIssuedTriggersExist, swcPTrigger, bswPTrigger);
				}
			}

		}
	}

	/*
	 * If sourceOwnsRelatedTrigger then copy connectedRequireTriggers from source to target
	 */
	private void copyTriggers(final boolean sourceOwnsRelatedTrigger, final AbstractExternalPTrigger source,
			final AbstractExternalPTrigger target) {
		// With a false flag nothing is copied; otherwise the inter-partition and intra-partition
		// connections are appended separately, each in its source order.
		if (sourceOwnsRelatedTrigger) {
			source.getConnectedInterPartitionRequireTriggers().stream()
					.forEachOrdered(t -> target.addConnectedInterPartitionRequireTrigger(t));
			source.getConnectedIntraPartitionRequireTriggers().stream()
					.forEachOrdered(t -> target.addConnectedIntraPartitionRequireTrigger(t));
		}

	}

	/**
	 * Keys are the executable entity references of all runnables of atomic component instances; if
	 * two runnables share a reference, the later one replaces the earlier.
	 */
	private Map<String, RunnableInstance> createRunnableRefToRunnableInstancesMap() {
		final Map<String, RunnableInstance> runnableRefToRunnableMap = new LinkedHashMap<>();
		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final AtomicSoftwareComponentInstance componentInstance : partition
					.getAtomicComponentInstances()) {
				for (final RunnableInstance runnableInstance : componentInstance.getRunnables()) {
					runnableRefToRunnableMap.put(runnableInstance.getExecutableEntityRef(), runnableInstance);
				}
			}
		}
		return runnableRefToRunnableMap;
	}

	/**
	 * BSW entities are reached only through the scheduler name prefixes of each module instance;
	 * an entity not listed under any prefix is absent, so a mapping to it reports the BSW entity
	 * as not instantiated.
	 */
	private Map<String, AbstractBswModuleEntity> createBswEntityRefToBswInstancesMap() {
		final Map<String, AbstractBswModuleEntity> bswRefToBswInstanceMap = new LinkedHashMap<>();
		for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (final BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
				for (final BswSchedulerNamePrefix bsnp : bswModuleInstance.getBsnps()) {
					for (final AbstractBswModuleEntity bswModuleEntity : bsnp.getBswModuleEntitys()) {
						bswRefToBswInstanceMap.put(bswModuleEntity.getExecutableEntityRef(), bswModuleEntity);
					}
				}
			}
		}
		return bswRefToBswInstanceMap;
	}

}
