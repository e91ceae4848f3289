/*
 * Turns the BSW events of every BSW module instance in every partition into event instances of the
 * intermediate model. For each event, getEventInstanceInfo resolves the started executable and its
 * task or ISR mapping from the SchM configuration. allocate then dispatches on the event kind to a
 * method that either gets or creates an event instance or, when the event is unmapped, records a
 * direct-call mapping on the triggering element. The get-or-create methods look instances up in
 * insertion-ordered maps held for the allocator's lifetime, so events with equal keys share one
 * instance. Configuration problems are added to the status object instead of aborting the run.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractSchMCallAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.BswOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.verifier.GeneralConfigurationVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswAsynchronousServerCallReturnsEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswBackgroundEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswExternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeSwitchEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeSwitchedAckEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswTimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs.IModeInBswModuleDescriptionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Allocate event instances of BSW module entities.
 */
public class BswEventInstanceAllocator extends AbstractEventInstanceAllocator {

    /**
     * Key for external and internal trigger-occurred event instances. On top of the base key
     * fields it appends an underscore plus the trigger source's qualified name when a source is
     * given. It also appends an underscore plus the event's path unless a direct trigger
     * implementation exists. So with a direct implementation, events of the same source, task,
     * disabled modes, executable, partition and OS event get equal keys. Without one, each
     * distinct event path yields a distinct key.
     */
    private static class BswTriggerOccurredEventInstanceKey extends AbstractEventInstanceKey {
        public BswTriggerOccurredEventInstanceKey(AbstractPTrigger triggerSource, String taskName, Set<AbstractModeDisablingDependency> disabledModes,
                AbstractExecutableInstance executable, Partition partition, String triggerEventPath,
                String usedOsEventName, boolean bswTriggerDirectImplExist) {
            super(taskName, EventType.BSW, disabledModes, executable, partition, usedOsEventName);
            appendToUniqueIdentifier((triggerSource == null ? "" : "_" + triggerSource.getQualifiedName())
                    + (bswTriggerDirectImplExist ? "" : "_" + triggerEventPath));
        }
    }

    /**
     * Operation-invoked instances, keyed by task, called executable, OS event name, period and
     * activation offset. One instance can collect several provided operations (see
     * getOrCreateBswOperationInvokedEventInstance).
     */
    private final Map<BswOperationInvokedEventInstance.BswOperationInvokedEventInstanceKey, BswOperationInvokedEventInstance> m_existingOperationInvokedEventInstances = new LinkedHashMap<>();
    private final Map<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance> m_existingTimingEventInstances = new LinkedHashMap<>();

    /**
     * Hands the base class this allocator's own timing map, so timing instances created through
     * the inherited get-or-create logic are kept per allocator.
     */
    @Override
    protected Map<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance> getExistingTimingEventInstancesMap() {
        return m_existingTimingEventInstances;
    }

    /**
     * Background instances, keyed by task, BSW event type, disabled modes, executable, partition
     * and OS event name.
     */
    private final Map<BackgroundEventInstance.BackgroundEventInstanceKey, BackgroundEventInstance> m_existingBackgroundEventInstances = new LinkedHashMap<>();
    /**
     * External and internal trigger instances both use BswTriggerOccurredEventInstanceKey but live
     * in separate maps, so equal keys from the two kinds never meet.
     */
    private final Map<BswTriggerOccurredEventInstanceKey, ExternalTriggerOccurredEventInstance> m_existingExternalTriggerEventInstances = new LinkedHashMap<>();
    private final Map<BswTriggerOccurredEventInstanceKey, InternalTriggerOccurredEventInstance> m_existingInternalTriggerEventInstances = new LinkedHashMap<>();
    /**
     * Holds each SchM task or ISR mapping context that getEventInstanceInfo accepted. An ISR
     * mapping rejected for a wrong event kind is not added.
     */
    private final Set<DCtxt> m_usedEventMappings = new LinkedHashSet<>();
    /**
     * Shared by all events of this allocator and handed to getMergedModeDisablingDepedencies on
     * every dependency lookup.
     */
    private final Map<ModeDisablingDependencyKey, AbstractModeDisablingDependency> m_existingModeDisablingDependencies = new LinkedHashMap<>();

    public BswEventInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    /**
     * Must run before getUsedEventMappings is read. Work follows the partition order of the
     * intermediate model and then each module's event map order, so instances and status entries
     * are created in that order.
     */
    public void allocate(APIOperationStatus status) {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
                IBswInternalBehavior intBeh = bswmi.getInternalBehavior();
                for (IBswEvent bswEvent : intBeh.getEvents().values()) {
                    // Resolves executable and mapping first. This already records the mapping as
                    // used and may report an ISR misuse, even when the event is skipped below.
                    TriggerExecutableEventInstanceInfo eventInstanceInfo = getEventInstanceInfo(bswmi, bswEvent, status);
                    // A null executable (no start-on entity, or none resolved in this module) ends
                    // here with a report, so no allocation method below receives a null
                    // executable.
                    if (eventInstanceInfo.getExecutableInstance() == null) {
                        status.addStatus(RteOperationStatus.EVENT_DOES_NOT_TRIGGER_BSW_MODULE_ENTITY(
                              DataModelAccess.getASPath(bswEvent), bswmi.toString()));
                        continue;
                    }

                    // Dispatch is by runtime interface type. If an event implemented more than one
                    // of these interfaces, the first matching branch would win.
                    if (bswEvent instanceof IBswTimingEvent) {
                        allocateBswTimingEventInstance(bswmi, (IBswTimingEvent) bswEvent, eventInstanceInfo, status);
                    } else if (bswEvent instanceof IBswBackgroundEvent) {
                        allocateBswBackgroundEventInstance(bswmi, (IBswBackgroundEvent) bswEvent, eventInstanceInfo, status);
                    } else if (bswEvent instanceof IBswExternalTriggerOccurredEvent) {
                        allocateBswExternalTriggerEvent(bswmi, (IBswExternalTriggerOccurredEvent) bswEvent, eventInstanceInfo, status);
                    } else if (bswEvent instanceof IBswInternalTriggerOccurredEvent) {
                        allocateBswInternalTriggerEvent(bswmi, (IBswInternalTriggerOccurredEvent) bswEvent, eventInstanceInfo, status);
                     } else if (bswEvent instanceof IBswModeSwitchEvent) {
                        allocateBswSwitchEventInstance(bswmi, (IBswModeSwitchEvent) bswEvent, eventInstanceInfo, status);
                    } else if (bswEvent instanceof IBswModeSwitchedAckEvent) {
                        allocateBswModeSwitchedAckEventInstance(bswmi, (IBswModeSwitchedAckEvent) bswEvent, eventInstanceInfo, status);
                    } else if (bswEvent instanceof IBswDataReceivedEvent ) {
                        // Data-received allocation takes no status. An unmapped event, or one
                        // whose data has no required instance, is dropped without a report.
                        allocateBswDataReceivedEventInstance(bswmi, (IBswDataReceivedEvent) bswEvent, eventInstanceInfo);
                    } else if (bswEvent instanceof IBswOperationInvokedEvent) {
                        allocateOperationInvokedEventInstance(bswmi, (IBswOperationInvokedEvent) bswEvent, eventInstanceInfo, status);
                    } else if (bswEvent instanceof IBswAsynchronousServerCallReturnsEvent) {
                        allocateAsynchronousServerCallReturnsEventInstance(bswmi, (IBswAsynchronousServerCallReturnsEvent) bswEvent, eventInstanceInfo, status);
                    } else {
                        // Event kinds not listed above are reported and produce no instance.
                        status.addStatus(RteOperationStatus.GENERIC_BSW_EVENT_NOT_SUPPORTED(
                                DataModelAccess.getASPath(bswEvent), bswEvent.getClass().getSimpleName()));
                    }
                }
            }
        }
    }

    @Override
    public void allocateModeTasks() {
        // Mode task allocation is inherited; this override only fixes the event type to BSW.
        allocateModeTasks(EventType.BSW);
    }

    /**
     * Resolves the client side of an asynchronous call in steps: event source, then its call
     * point, then the module's required operation instance for the called entry. A null at any
     * step ends the method without a report.
     */
    private void allocateAsynchronousServerCallReturnsEventInstance(BswModuleInstance bswmi, IBswAsynchronousServerCallReturnsEvent bswEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        if (bswEvent.getEventSource() == null) {
            return;
        }
        IBswAsynchronousServerCallPoint ascp = bswEvent.getEventSource().getAsynchronousServerCallPoint();
        if (ascp == null) {
            return;
        }

        IBswModuleClientServerEntry calledEntry = ascp.getCalledEntry();
        BswROperationInstance roi = bswmi.getROperationInstance(calledEntry);
        if (roi == null) {
            return;
        }
        // Picks the first executable of the call API function that runs the call point's own
        // entity. The result may be empty, and the empty Optional is still passed on.
        final Optional<AbstractBswModuleEntity> exeOfAscp =
                roi.getCallAPIFunction().getExecutables()
                                        .stream()
                                        .filter(e -> e.getExecutableEntity() == ascp.getBswModuleEntity())
                                        .findFirst();
        Optional<AsynchronousClient> asyncClient = roi.getAsynchronousClientForExecutable(exeOfAscp);

        // No asynchronous client means no instance and no report. An unconnected operation is only
        // reported; the instance is still created when the event is mapped to a task.
        if (asyncClient.isPresent()) {
            if (!roi.isConnected()) {
                status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(bswEvent),
                        bswmi.toString(), eventInstanceInfo.getExecutableInstance().getName()));
            }
            if (eventInstanceInfo.isMappedToTask(status)) {
                AsynchronousServerCallReturnsEventInstance.newInstanceForTriggerExecutable(bswmi.getPartition(), EventType.BSW, asyncClient.get(),
                        roi, eventInstanceInfo, getModeDisablingDependencies(bswmi, bswEvent));
            }
        }
    }

    /**
     * An event whose entry has no provided operation instance in this module is skipped silently.
     * An unconnected one is reported, but processing goes on.
     */
    private void allocateOperationInvokedEventInstance(BswModuleInstance bswmi, IBswOperationInvokedEvent bswEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        BswPOperationInstance poi = bswmi.getPOperationInstance(bswEvent.getEntry());
        if (poi == null) {
            return;
        }
        if (!poi.isConnected()) {
            status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(bswEvent),
                    bswmi.toString(), eventInstanceInfo.getExecutableInstance().getName()));
        }
        // In the unmapped case a direct-call mapping takes the place of an event instance. When a
        // task mapping turns out to be required, nothing is recorded here and the outcome is left
        // to the status entries raised during the check.
        if (!eventInstanceInfo.isMappedToTask()) {
            if (!isTaskMappingRequiredForOperationInvokedEvent(bswEvent,
                    eventInstanceInfo.getExecutableInstance(), poi, bswmi, eventInstanceInfo, status)) {
                // An unconnected operation instance gets no direct call mapping and stays unmapped.
                if (poi.isConnected()) {
                    poi.setDirectCallEventMapping(new DirectCallEventMapping(eventInstanceInfo, BswOperationInvokedEventInstance.class));
                }
            }
        } else {
            BswOperationInvokedEventInstance oie = getOrCreateBswOperationInvokedEventInstance(eventInstanceInfo, bswmi, poi);
            // Only a positive configured queue length overrides the operation's queue length; zero
            // leaves it unchanged.
            if (eventInstanceInfo.getServerQueueLength() > 0) {
                poi.setQueueLength(eventInstanceInfo.getServerQueueLength());
            }
            // A request limit needs a periodic mapping. With a limit of 3 and no mapped timing,
            // the error is reported and the limit is not stored. A limit of 0 always reaches the
            // setter, with or without mapped timing.
            if (eventInstanceInfo.getMaxNrOfProcessedRequests() > 0 && oie.getMappedTiming() == null) {
                status.addStatus(RteOperationStatus.MAX_NR_OF_PROCESSED_REQUESTS_CONFIGURED_BUT_NO_PERIOD(
                        oie.getName(), poi.getName(), bswmi.toString(), "RteBswPeriod"));
            } else {
                oie.setMaxNrOfProcessedRequests(eventInstanceInfo.getMaxNrOfProcessedRequests());
            }
        }
    }

    /**
     * Checks in order. The first connected client whose call API function is asynchronous decides
     * true, with a report. Otherwise the inter-partition verifier decides, given whether the
     * mapping allows an inter-partition direct call. With no connected clients, only the
     * verifier's answer counts.
     */
    private boolean isTaskMappingRequiredForOperationInvokedEvent(IBswOperationInvokedEvent bswEvent,
            AbstractExecutableInstance calledInstance, BswPOperationInstance poi, BswModuleInstance bswmi,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        for (BswROperationInstance roi : poi.getConnectedOperationInstances()) {
            if (roi.getCallAPIFunction() instanceof SchMCallAsynchronousAPIFunction) {
                // Called asynchronously, so a task mapping is required.
                status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_IS_CALLED_ASYNCHRONOUS(
                          DataModelAccess.getASPath(bswEvent), bswmi.toString(), calledInstance.getName()));
                return true;
            }
        }

        if (GeneralConfigurationVerifier.verifyTaskMappingRequiredInterPartition(poi, bswEvent, bswmi,
                calledInstance, eventInstanceInfo.getAllowInterPartitionDirectCall(), status)) {
            return true;
        }
        return false;
    }

    private BswOperationInvokedEventInstance getOrCreateBswOperationInvokedEventInstance(TriggerExecutableEventInstanceInfo eventInstanceInfo,
            BswModuleInstance bswmi, BswPOperationInstance poi) {
        String taskName = eventInstanceInfo.getTaskName();
        AbstractExecutableInstance calledInstance = eventInstanceInfo.getExecutableInstance();

        // The key includes period and activation offset as well as task and OS event. So the same
        // executable mapped with different periods gets separate instances.
        BswOperationInvokedEventInstance.BswOperationInvokedEventInstanceKey key = new BswOperationInvokedEventInstance.BswOperationInvokedEventInstanceKey(taskName, calledInstance,
                eventInstanceInfo.getUsedOsEventName(), eventInstanceInfo.getPeriod(), eventInstanceInfo.getActivationOffset());
        BswOperationInvokedEventInstance oiei = m_existingOperationInvokedEventInstances.get(key);
        if (oiei == null) {
            // The OS task is added to the partition that owns the called executable.
            Partition destPartition = calledInstance.getParent().getPartition();
            oiei = new BswOperationInvokedEventInstance(key);
            OsTask osTask = destPartition.addOrGetOsTask(taskName);
            oiei.addOsTask(osTask);
            m_existingOperationInvokedEventInstances.put(key, oiei);
            IntermediateModel.getInstance().addEvent(oiei);

            // Mapping and time-triggered allocation happen only when the instance is new. A later
            // operation that reuses the instance adds neither.
            oiei.addMapping(eventInstanceInfo);
            allocateMappedTimeTriggeredEvent(bswmi, eventInstanceInfo, oiei);
        }
        // Runs on every call, so a reused instance gathers each provided operation and the
        // partitions of all its connected clients as sources.
        oiei.addOperationInstance(poi);
        for (BswROperationInstance clientOperationInstance : poi.getConnectedOperationInstances()) {
            oiei.addSrcPartition(clientOperationInstance.getPortInstance().getParent().getPartition());
        }
        return oiei;
    }

    @Override
    protected Set<AbstractModeDisablingDependency> getModeDisablingDependencies(AbstractSwcBswInstance bswmi,
            IAbstractEvent event) {
        // Preconditions: event is an IBswEvent and bswmi a BswModuleInstance, both cast without
        // checks. Disabled-mode references without a target mode are dropped. If none remain, an
        // empty set is returned and the merge cache is not touched.
        final Set<? extends IModeInBswModuleDescriptionInstanceRef> disabledModes =
                ((IBswEvent) event).getDisabledInModes().stream()
                    .filter(mode -> mode.getTargetMode() != null)
                    .collect(Collectors.toCollection(LinkedHashSet::new));

        if (disabledModes.isEmpty()) {
            return Collections.emptySet();
        }

        // Groups target modes by the provided mode group they connect to. Example: disabled modes
        // M1 and M2 of one group, reached through a port connected to provider P, give P -> {M1,
        // M2}. A port whose required group is unconnected adds nothing.
        Map<AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>> currentDependenciesOfModeDeclGroupInstance = new LinkedHashMap<>();
        for (IModeInBswModuleDescriptionInstanceRef disabledMode : disabledModes) {
            for (BswRPortInstance rpi : ((BswModuleInstance) bswmi).getRequirePortInstances()) {
                BswRModeDeclarationGroupInstance modeDeclarationGroupInstance =
                        rpi.getModeDeclarationGroupInstance(disabledMode.getContextModeDeclarationGroup());
                if (modeDeclarationGroupInstance != null && modeDeclarationGroupInstance.isConnected()) {
                    AbstractPModeDeclarationGroupInstance provideMdgi = modeDeclarationGroupInstance.getConnectedModeDeclarationGroupInstance();
                    Set<ModeDeclarationInstance> currentDependentModeDeclarations = currentDependenciesOfModeDeclGroupInstance.get(provideMdgi);
                    if (currentDependentModeDeclarations == null) {
                        currentDependentModeDeclarations = new LinkedHashSet<>();
                        currentDependenciesOfModeDeclGroupInstance.put(provideMdgi, currentDependentModeDeclarations);
                    }
                    currentDependentModeDeclarations.add(provideMdgi.getModeDeclarationInstance(disabledMode.getTargetMode()));
                }
            }
        }
        // The grouped modes are merged against m_existingModeDisablingDependencies. An empty
        // grouping, where no port was connected, is passed on as well.
        return getMergedModeDisablingDepedencies(bswmi, m_existingModeDisablingDependencies, currentDependenciesOfModeDeclGroupInstance);
    }

    /**
     * Allocates a mode switch event for each require port that has the event's mode group. Only
     * the first mode is used for on-entry and on-exit; an empty mode set, an on-transition event
     * with fewer than two modes or any mode without a target skips the event.
     */
    private void allocateBswSwitchEventInstance(BswModuleInstance bswmi, IBswModeSwitchEvent modeSwitchEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        Set<? extends IModeInBswModuleDescriptionInstanceRef> modeSet = modeSwitchEvent.getModes();
        if (modeSet.isEmpty() || modeSet.stream().anyMatch((mode) -> mode.getTargetMode() == null)
                || (ModeActivationKind.ONTRANSITION.equals(modeSwitchEvent.getActivation()) && modeSet.size() < 2)) {
            return;
        }
        // The array follows the set's iteration order, so "first" and "second" mode mean the set's
        // first and second elements.
        IModeInBswModuleDescriptionInstanceRef[] modes = modeSet.toArray(new IModeInBswModuleDescriptionInstanceRef[modeSet.size()]);
        IModeDeclarationGroupPrototype modeDeclarationGroupPrototype = modes[0].getContextModeDeclarationGroup();
        IModeDeclaration mode = modes[0].getTargetMode();

        // Each require port that carries the group is handled separately. A connected one yields
        // its own ModeSwitchEventInstance; an unconnected one yields a report.
        for (BswRPortInstance rpi : bswmi.getRequirePortInstances()) {
            BswRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance(modeDeclarationGroupPrototype);
            if (rmdgi == null) {
                continue;
            }
            if (rmdgi.isConnected()) {
                // An event that is neither task-mapped nor in an init runnable batch is tolerated
                // only when the group needs no task and a configured event-to-task mapping exists.
                // Both failures return from the whole method, so ports after this one get no
                // instance either.
                if (!eventInstanceInfo.isMappedToTask() && !eventInstanceInfo.isMappedToInitRunnableBatch()) {
                    if (rmdgi.isTaskRequired()) {
                        status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(DataModelAccess.getASPath(modeSwitchEvent),
                                bswmi.toString(), eventInstanceInfo.getExecutableInstance().getName()));
                        return;
                    }

                    // We allow unmapped Mode Events of async rmdgi as long as we have a BSW_EVENT_TO_TASK_MAPPING.
                    if (m_ecucAccessor.schM.getBswEventToTaskMapping(DataModelAccess.getASPath(modeSwitchEvent), bswmi.getImplementationRef()) == null) {
                        status.addStatus(RteOperationStatus.RTE_EVENT_NOT_MAPPED_TO_TASK_FOR_ASYNCHRONOUS_MODE_SWITCH(rpi.getName(),
                                DataModelAccess.getASPath(modeSwitchEvent), bswmi.toString(), eventInstanceInfo.getExecutableInstance().getName()));
                        return;
                    }
                }
                // The new instance is attached to the connected provider's mode group instance,
                // not to the requiring port.
                AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedModeDeclarationGroupInstance();
                ModeSwitchEventGroupInstance mseiGroup = getOrCreateModeSwitchEventGroupInstance(bswmi, eventInstanceInfo, pmdgi, status);
                ModeSwitchEventInstance msei = createModeSwitchEventInstance(mseiGroup, modeSwitchEvent);
                msei.addModeDisablingDependencies(getModeDisablingDependencies(bswmi, modeSwitchEvent));

                // On entry and on exit use the first mode. On transition, the first mode is the
                // one left and the second the one entered, with the target passed first. Example:
                // modes {A, B} on transition register the switch from A to B.
                if (ModeActivationKind.ONENTRY.equals(modeSwitchEvent.getActivation())) {
                    mseiGroup.addOnEntryEventInstance(pmdgi.getModeDeclarationInstance(mode), msei);
                } else if (ModeActivationKind.ONTRANSITION.equals(modeSwitchEvent.getActivation())) {
                    final IModeDeclaration leavingMode = modes[0].getTargetMode();
                    final IModeDeclaration targetMode = modes[1].getTargetMode();
                    mseiGroup.addOnTransitionEventInstance(pmdgi.getModeDeclarationInstance(targetMode),
                                                           pmdgi.getModeDeclarationInstance(leavingMode), msei);
                } else {
                    // Any activation kind other than the three handled here fails this assertion.
                    Assert.assertEquals("ModeActivationKind kind must be ONEXIT, ONTRANSITION or ONENTRY",
                                        ModeActivationKind.ONEXIT, modeSwitchEvent.getActivation());
                    // On exit finds the mode declaration instance by short name in the provider's
                    // map, not through getModeDeclarationInstance.
                    mseiGroup.addOnExitEventInstance(
                            pmdgi.getModeDeclarationInstances().get(mode.getShortName()), msei);
                }

                // The mapping is added only after the instance has been registered in the group.
                msei.addMapping(eventInstanceInfo);
            } else {
                status.addStatus(RteOperationStatus.SCHEDULABLE_NEVER_TRIGGERED_BY_MODE_SWITCH_EVENT(
                        DataModelAccess.getASPath(modeSwitchEvent), bswmi.getName(), eventInstanceInfo.getExecutableInstance().getName()));
            }
        }
    }

    private void allocateBswTimingEventInstance(BswModuleInstance bswModuleInstance, IBswTimingEvent bswTimingEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        // The period goes through toNanos, and a non-positive period creates nothing. The ISR
        // check comes first, so isMappedToTask(status) is not evaluated for an ISR-mapped event.
        long period = GeneralHelpers.toNanos(bswTimingEvent.getPeriod());
        if (period > 0 && (eventInstanceInfo.isMappedToIsr() || eventInstanceInfo.isMappedToTask(status))) {
            TimingEventInstance tei = getOrCreateTimingEventInstance(eventInstanceInfo.getTaskName(), bswModuleInstance,
                    bswTimingEvent, period, eventInstanceInfo.getActivationOffset(), eventInstanceInfo.getExecutableInstance(),
                    eventInstanceInfo.getUsedOsEventName(), eventInstanceInfo.isMappedToIsr(), EventType.BSW);
            // The mapping is added on every call, also to a reused instance.
            tei.addMapping(eventInstanceInfo);
        }
    }

    private void allocateBswBackgroundEventInstance(BswModuleInstance bswModuleInstance,
            IBswBackgroundEvent backgroundEvent, TriggerExecutableEventInstanceInfo eventInstanceInfo,
            APIOperationStatus status) {
        // Only task mappings are allocated; an unmapped background event yields nothing here.
        if (eventInstanceInfo.isMappedToTask(status)) {
            BackgroundEventInstance bei = getOrCreateBackgroundEventInstance(eventInstanceInfo.getTaskName(),
                    bswModuleInstance, backgroundEvent, eventInstanceInfo.getExecutableInstance(), eventInstanceInfo.getUsedOsEventName());
            bei.addMapping(eventInstanceInfo);
        }
    }

    private void allocateBswInternalTriggerEvent(BswModuleInstance bswmi, IBswInternalTriggerOccurredEvent bswEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        // A task-mapped internal trigger event gets an event instance. Otherwise the trigger point
        // for the event source is fetched or created. A direct-call mapping carrying the event's
        // disabled modes then goes to its connected require trigger, unless the entity has a
        // positive minimum start interval, which is reported instead.
        AbstractExecutableInstance bswModuleEntity = eventInstanceInfo.getExecutableInstance();
        if (eventInstanceInfo.isMappedToTask()) {
            InternalTriggerOccurredEventInstance internalTriggerEvent = getOrCreateInternalTriggerOccurredEvent(
                    eventInstanceInfo, bswmi, bswEvent, bswModuleEntity, status);
            internalTriggerEvent.addMapping(eventInstanceInfo);
        } else {
            BswInternalPTrigger internalTriggerPoint = bswmi.addOrGetInternalTriggerPoint(
                    bswEvent.getEventSource());
            if (bswModuleEntity.getMinimumStartInterval() > 0) {
                status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(
                        DataModelAccess.getASPath(bswEvent), bswmi.toString(), bswModuleEntity.getName()));
            } else {
                internalTriggerPoint.addOrGetConnectedRequireTrigger().addDirectCalledEventMapping(
                        new DirectCallEventMapping(eventInstanceInfo,
                                getModeDisablingDependencies(bswmi, bswEvent), InternalTriggerOccurredEventInstance.class));
            }
        }
    }

    private void allocateBswExternalTriggerEvent(BswModuleInstance bswmi, IBswExternalTriggerOccurredEvent bswEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        AbstractExecutableInstance bswModuleEntity = eventInstanceInfo.getExecutableInstance();
        // Only events with neither a task nor an ISR mapping take the direct-call path. ISR-mapped
        // events get an event instance just like task-mapped ones.
        if (!eventInstanceInfo.isMappedToTask() && !eventInstanceInfo.isMappedToIsr()) {
            if (bswModuleEntity.getMinimumStartInterval() > 0) {
                status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(
                        DataModelAccess.getASPath(bswEvent), bswmi.toString(), bswModuleEntity.getName()));
            } else {
                // As in getOrCreateExternalTriggerOccurredEvent, a missing required trigger
                // instance gets no mapping.
                BswExternalRTrigger requiredTrigger = bswmi.getRequiredTriggerInstance(bswEvent.getTrigger());
                if (requiredTrigger != null) {
                    requiredTrigger.addDirectCalledEventMapping(new DirectCallEventMapping(eventInstanceInfo,
                            getModeDisablingDependencies(bswmi, bswEvent), ExternalTriggerOccurredEventInstance.class));
                }
            }
        } else {
            // A null result means no required trigger, or no released trigger without an ISR
            // mapping. In that case the event gets no mapping and no report.
            ExternalTriggerOccurredEventInstance extTriggerEvent = getOrCreateExternalTriggerOccurredEvent(
                    eventInstanceInfo, bswmi, bswEvent, bswModuleEntity);
            if (extTriggerEvent != null) {
                extTriggerEvent.addMapping(eventInstanceInfo);
            }
        }
    }

    private void allocateBswModeSwitchedAckEventInstance(BswModuleInstance bswmi, IBswModeSwitchedAckEvent bswModeSwitchedAckEvent,
        TriggerExecutableEventInstanceInfo eventInstanceInfo, APIOperationStatus status) {
        IModeDeclarationGroupPrototype targetModeGroup = bswModeSwitchedAckEvent.getModeGroup();
        if (targetModeGroup == null) {
             return;
        }
        // The provided group instance is dereferenced without a check, so it must exist for the
        // event's mode group. Groups without mode-switched acknowledgement are skipped silently.
        BswPModeDeclarationGroupInstance bswMdgi = bswmi.getProvidedModeGroupInstance(targetModeGroup);
        if (!bswMdgi.isModeSwitchedAck()) {
            return;
        }
   
        ModeSwitchedAckEventInstance msaei = null;
        if (!bswMdgi.isConnected()) {
            status.addStatus(RteOperationStatus.SCHEDULABLE_NEVER_TRIGGERED_BY_MODE_SWITCH_EVENT(
                DataModelAccess.getASPath(bswModeSwitchedAckEvent), bswmi.getName(), eventInstanceInfo.getExecutableInstance().getName()));
        } else {
            // The inter-partition case is reported but not stopped: the instance is still created
            // and mapped.
            if (bswMdgi.isConnectedInterPartition() && !eventInstanceInfo.isMappedToTask(status)) {
                status.addStatus(RteOperationStatus.MSACKEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(
                        DataModelAccess.getASPath(bswModeSwitchedAckEvent), bswmi.toString(),
                        eventInstanceInfo.getExecutableInstance().getName()));
            }
   
            // The task set holds just this event's task name. Mapping and disabled modes are added
            // on every call, including to a reused instance.
            msaei = getOrCreateModeSwitchedAckEventInstance(Collections.singleton(eventInstanceInfo.getTaskName()), bswMdgi, bswmi,
                        EventActionType.TRIGGER_EXECUTABLE, eventInstanceInfo, EventType.BSW);
            msaei.addMapping(eventInstanceInfo);
            msaei.addModeDisablingDependencies(getModeDisablingDependencies(bswmi, bswModeSwitchedAckEvent));
        }
    }

    /**
     * Ends in one of three states. With no task or ISR mapping, only the executable is set. An ISR
     * mapping is kept only for external trigger and timing events. A task mapping reads every
     * scheduling value. A null start-on entity returns with no executable at all.
     */
    private TriggerExecutableEventInstanceInfo getEventInstanceInfo(BswModuleInstance bswmi,
            IBswEvent bswEvent, APIOperationStatus status) {
        TriggerExecutableEventInstanceInfo eventInstanceInfo = new TriggerExecutableEventInstanceInfo(bswEvent);

        IBswModuleEntity triggeredEntity = bswEvent.getStartsOnEvent();
        if (triggeredEntity != null) {
            // Schedulable entities resolve through the module's schedulable instances; any other
            // entity resolves through its called instances.
            if (triggeredEntity instanceof IBswSchedulableEntity) {
                eventInstanceInfo.setExecutableInstance(bswmi.getSchedulableInstance(triggeredEntity));
            } else {
                eventInstanceInfo.setExecutableInstance(bswmi.getCalledInstance(triggeredEntity));
            }
            String eventRef = DataModelAccess.getASPath(bswEvent);
            DCtxt mapping = m_ecucAccessor.schM.getBswEventToTaskMapping(eventRef, bswmi.getImplementationRef());
            // The task mapping wins. The ISR mapping is consulted only when no task mapping exists
            // for this event path and module implementation.
            if (mapping == null) {
                mapping = m_ecucAccessor.schM.getBswEventToIsrMapping(eventRef, bswmi.getImplementationRef());
                if (mapping == null) {
                    return eventInstanceInfo; // No mapping -> no period values.
                }

                String isrRef = m_ecucAccessor.schM.getIsrRefOfMapping(mapping);
                String isrName = m_ecucAccessor.schM.getIsrNameOfMapping(mapping);
                long position = m_ecucAccessor.schM.getPositionInIsrOfMapping(mapping);
                // An ISR mapping carries no activation offset, queue length, request limit or
                // period. Zeros and a null period are passed, with false for the inter-partition
                // direct-call flag.
                double offset = 0;
                long serverQueueLength = 0;
                long maxNrOfProcessedRequests = 0;

                if (bswEvent instanceof IBswExternalTriggerOccurredEvent || bswEvent instanceof IBswTimingEvent) {
                    eventInstanceInfo.setBulk(isrRef, isrName, position, offset, serverQueueLength, maxNrOfProcessedRequests, null,
                            status, mapping, null, null, TriggerExecutableEventInstanceInfo.MappingType.ISR, false);
                } else {
                    // Other event kinds mapped to an ISR are reported and returned before setBulk,
                    // and before the mapping is recorded as used.
                    status.addStatus(RteOperationStatus
                            .EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT(
                                    DataModelAccess.getASPath(triggeredEntity), bswmi.getName(), isrName,
                                    DataModelAccess.getASPath(bswEvent)));
                    return eventInstanceInfo;
                }
            } else {
                String taskRef = m_ecucAccessor.schM.getTaskRefOfMapping(mapping);
                String taskName = m_ecucAccessor.schM.getTaskNameOfMapping(mapping);
                long position = m_ecucAccessor.schM.getPosititionInTaskOfMapping(mapping);
                double offset = m_ecucAccessor.schM.getBswActivationOffsetOfMapping(mapping);
                // The period is a nullable Double read by parameter name and passed on as is; the
                // remaining values come from SchM accessor helpers.
                Double period = EcuCDataModelAccessor.getDouble(mapping, "RteBswPeriod");
                long serverQueueLength = m_ecucAccessor.schM.getServerQueueLengthOfMapping(mapping);
                long maxNrOfProcessedRequests = m_ecucAccessor.schM.getMaxNrOfProcessedRequestsOfMapping(mapping);
                boolean allowInterPartitionDirectCall = EcuCDataModelAccessor.getBoolean(mapping, "RteBswAllowInterPartitionDirectCall");

                // The OS event reference is checked against the same info object before setBulk
                // fills it.
                checkUsedOsEventRef(status, m_ecucAccessor.schM.getBswUsedOsEventName(mapping), eventInstanceInfo,
                        m_ecucAccessor.schM.getBswUsedOsEventRefOfMapping(mapping));
                eventInstanceInfo.setBulk(taskRef, taskName, position, offset, serverQueueLength, maxNrOfProcessedRequests, period, status, mapping, null, null,
                        TriggerExecutableEventInstanceInfo.MappingType.TASK, allowInterPartitionDirectCall);
            }
            // Records both task mappings and accepted ISR mappings.
            m_usedEventMappings.add(mapping);
        }
        return eventInstanceInfo;
    }

    /**
     * Returns the field itself, so the set keeps growing while allocate runs. Read it after
     * allocate to get every consumed mapping.
     */
    public Set<DCtxt> getUsedEventMappings() {
        return m_usedEventMappings;
    }

    private BackgroundEventInstance getOrCreateBackgroundEventInstance(String taskName,
            BswModuleInstance bswmi, IBswBackgroundEvent backgroundEvent, AbstractExecutableInstance executable, String usedOsEventName) {

        // Disabled modes are part of the key, so the same task and executable with different
        // disabled modes get separate background instances.
        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(bswmi, backgroundEvent);
        BackgroundEventInstance.BackgroundEventInstanceKey key = new BackgroundEventInstance.BackgroundEventInstanceKey(taskName, EventType.BSW, modeDisablingDependencys,
                executable, bswmi.getPartition(), usedOsEventName);
        BackgroundEventInstance bei = m_existingBackgroundEventInstances.get(key);
        if (bei == null) {
            bei = new BackgroundEventInstance(key);
            m_existingBackgroundEventInstances.put(key, bei);
            // A new instance marks its OS task in the module's partition as a background task.
            // Dependencies are added only at creation, and the caller adds the mapping.
            OsTask osTask = bswmi.getPartition().addOrGetOsTask(taskName);
            bei.addOsTask(osTask);
            osTask.setBackgroundTask(true);
            IntermediateModel.getInstance().addEvent(bei);
            bei.addModeDisablingDependencies(modeDisablingDependencys);
        }
        return bei;
    }

    private ExternalTriggerOccurredEventInstance getOrCreateExternalTriggerOccurredEvent(
            TriggerExecutableEventInstanceInfo triggerExecutableEventInstanceInfo, BswModuleInstance bswmi,
            IBswExternalTriggerOccurredEvent triggerEvent, AbstractExecutableInstance executable) {
        String taskName = triggerExecutableEventInstanceInfo.getTaskName();

        // Returns null, so the caller adds no mapping, when the module has no required instance
        // for the trigger. It also returns null when there is no connected released trigger and
        // the event is not ISR-mapped. An ISR-mapped event may go on with a null released trigger.
        BswExternalRTrigger requiredTriggerInstance = bswmi.getRequiredTriggerInstance(triggerEvent.getTrigger());
        if (requiredTriggerInstance == null) {
            return null;
        }
        AbstractExternalPTrigger releasedTriggerInstance = requiredTriggerInstance.getConnectedReleasedTrigger();
        if (releasedTriggerInstance == null && !triggerExecutableEventInstanceInfo.isMappedToIsr()) {
            return null;
        }

        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(bswmi, triggerEvent);
        // True only when a released trigger exists and some BSW module in the same partition has a
        // direct trigger implementation whose mastered trigger path equals the released trigger's
        // reference. The released trigger is cast to BswExternalPTrigger for that comparison.
        boolean bswTriggerDirectImplExist = releasedTriggerInstance != null
                                            && bswmi.getPartition().getBswModuleInstances().stream()
                                                .flatMap(bswmi_ -> bswmi_.getTriggerDirectImplementations().stream())
                                                .anyMatch(tdi -> DataModelAccess.getASPath(tdi.getMasteredTrigger())
                                                            .equals(((BswExternalPTrigger)releasedTriggerInstance).getTriggerRef()));
        // We only need unique instances when
        // 1. there is an ExtTriggerOccuredEvent mapped to same task, with different OS event or different modeDisablingDependencies, or
        // 2. the EXT trigger has no implementation.
        BswTriggerOccurredEventInstanceKey key = new BswTriggerOccurredEventInstanceKey(releasedTriggerInstance, taskName,
                modeDisablingDependencys, executable, bswmi.getPartition(), DataModelAccess.getASPath(triggerEvent),
                triggerExecutableEventInstanceInfo.getUsedOsEventName(), bswTriggerDirectImplExist);

        ExternalTriggerOccurredEventInstance externalTriggerEvent = m_existingExternalTriggerEventInstances.get(key);
        if (externalTriggerEvent == null) {
            externalTriggerEvent = new ExternalTriggerOccurredEventInstance(bswmi.getPartition(), EventType.BSW,
                                                          EventActionType.TRIGGER_EXECUTABLE, key, releasedTriggerInstance,
                                                          triggerExecutableEventInstanceInfo.isMappedToIsr());
            if (releasedTriggerInstance != null) {
                // A source partition is known only through a released trigger, so an ISR-mapped
                // instance without one gets none.
                externalTriggerEvent.addSrcPartition(releasedTriggerInstance.getPortInstance().getParent().getPartition());
            }
            // For an ISR mapping, the info's task name is used to fetch or add an interrupt
            // instead of an OS task.
            externalTriggerEvent.addOsTask(triggerExecutableEventInstanceInfo.isMappedToIsr()
                    ? bswmi.getPartition().addOrGetInterrupt(taskName) : bswmi.getPartition().addOrGetOsTask(taskName));

            externalTriggerEvent.addModeDisablingDependencies(modeDisablingDependencys);
            m_existingExternalTriggerEventInstances.put(key, externalTriggerEvent);
            IntermediateModel.getInstance().addEvent(externalTriggerEvent);
        }
        // Runs on every call, so a shared instance is linked from each required trigger that uses
        // it.
        requiredTriggerInstance.addTriggerOccurredEventInstance(externalTriggerEvent);
        return externalTriggerEvent;
    }

    private InternalTriggerOccurredEventInstance getOrCreateInternalTriggerOccurredEvent(
            TriggerExecutableEventInstanceInfo eventInstanceInfo, BswModuleInstance bswmi,
            IBswInternalTriggerOccurredEvent triggerEvent, AbstractExecutableInstance executable,
            APIOperationStatus status) {

        BswInternalPTrigger internalTriggerPoint = bswmi.addOrGetInternalTriggerPoint(triggerEvent.getEventSource());

        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(bswmi, triggerEvent);
        // Passes false for the direct-implementation flag, so the event path is always part of the
        // key. Each internal trigger event therefore keeps its own instance. The source partition
        // is the module's own.
        BswTriggerOccurredEventInstanceKey key = new BswTriggerOccurredEventInstanceKey(internalTriggerPoint,
                eventInstanceInfo.getTaskName(), modeDisablingDependencys, executable, bswmi.getPartition(),
                DataModelAccess.getASPath(triggerEvent), eventInstanceInfo.getUsedOsEventName(), false);
        InternalTriggerOccurredEventInstance internalTriggerEvent = m_existingInternalTriggerEventInstances
                .get(key);
        if (internalTriggerEvent == null) {
            internalTriggerEvent = new InternalTriggerOccurredEventInstance(bswmi.getPartition(),
                    EventType.BSW, EventActionType.TRIGGER_EXECUTABLE, key, internalTriggerPoint);
            internalTriggerEvent.addSrcPartition(bswmi.getPartition());
            internalTriggerEvent.addOsTask(bswmi.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName()));
            internalTriggerEvent.addModeDisablingDependencies(modeDisablingDependencys);
            m_existingInternalTriggerEventInstances.put(key, internalTriggerEvent);
            IntermediateModel.getInstance().addEvent(internalTriggerEvent);

            // Time-triggered allocation happens only for a new instance, while the check below
            // runs on every call.
            allocateMappedTimeTriggeredEvent(bswmi, eventInstanceInfo, internalTriggerEvent);
        }

        checkTimeTriggeredMappingAndAddTriggerOccurredEventInst(bswmi, eventInstanceInfo, internalTriggerPoint,
                internalTriggerEvent, status);
        return internalTriggerEvent;
    }

    private void allocateBswDataReceivedEventInstance(BswModuleInstance bswmi, IBswDataReceivedEvent bswEvent,
            TriggerExecutableEventInstanceInfo eventInstanceInfo) {
        // Only task-mapped data-received events are considered; a null instance gets no mapping.
        if (eventInstanceInfo.isMappedToTask()) {
            DataReceivedEventInstance drei = getOrCreateBswDataReceivedEvent(eventInstanceInfo, bswmi, bswEvent);
            if (drei != null) {
                drei.addMapping(eventInstanceInfo);
            }
        }
    }

    private DataReceivedEventInstance getOrCreateBswDataReceivedEvent(TriggerExecutableEventInstanceInfo eventInstanceInfo,
            BswModuleInstance bswmi, IBswDataReceivedEvent bswEvent) {

        // Nothing is deduplicated here: every call with a required data instance creates and
        // registers a new instance. It is named by that instance's unique identifier followed by
        // the event short name. Returns null when the module has no required instance for the
        // event's data.
        BswRVariableDataInstance rvdi = bswmi.getRequiredVariableDataInstance(bswEvent.getData());
        DataReceivedEventInstance drei = null;
        if (rvdi != null) {
            drei = new DataReceivedEventInstance(bswmi.getPartition(), EventType.BSW,
                        EventActionType.TRIGGER_EXECUTABLE, rvdi.getUniqueIdentifier() + bswEvent.getShortName());
            drei.addVariableDataInstance(rvdi);
            drei.addOsTask(bswmi.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName()));
            IntermediateModel.getInstance().addEvent(drei);

            // Each connected provided data instance adds its partition as a source.
            for (AbstractPVariableDataInstance<?> pdi : rvdi.getConnectedVariableDataInstances()) {
                drei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
            }
            drei.addModeDisablingDependencies(getModeDisablingDependencies(bswmi, bswEvent));
            allocateMappedTimeTriggeredEvent(bswmi, eventInstanceInfo, drei);
        }
        return drei;
    }
}
