/*
 * Converts the RTE events of each atomic component instance in every partition into event
 * instances of the intermediate model. Each instance is attached to an OS task, an interrupt or an
 * initialization runnable batch, according to the event mappings read through m_ecucAccessor.
 * allocate builds one info object per event in getEventInstanceInfo and then dispatches on the
 * event's type to one allocate method per kind. Many kinds use a getOrCreate helper that looks up
 * a key in an insertion-ordered field map and, on a miss, creates, wires and registers the
 * instance, so events with equal keys share one instance. Configuration problems are added to the
 * passed status.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.events.AbstractRunnableWithArgsTriggeringEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.events.EventActionType;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.RteInitRunnableBatchEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.verifier.GeneralConfigurationVerifier;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IAsynchronousServerCallReturnsEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IBackgroundEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceiveErrorEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataSendCompletedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataWriteCompletedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IExternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IInitEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IInternalTriggerOccurredEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IModeSwitchedAckEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ISwcModeSwitchEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITimingEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.ITransformerHardErrorEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallPoint;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The cache maps below live as long as the allocator. A second allocate call on the same object
 * therefore finds the instances of the first call and adds to them instead of creating new ones.
 * The key classes, info classes, m_ecucAccessor and the timing and mode group helpers used here
 * come from AbstractEventInstanceAllocator.
 */
@SuppressWarnings("null")
public class RteEventInstanceAllocator extends AbstractEventInstanceAllocator
{

    /**
     * Mapping containers that have already configured an info object.
     * checkTaskInitRunnableBatchMapping returns early for a mapping found here without calling
     * setBulk, so that info then gets no task data from it. checkIsrMapping also adds ISR
     * mappings, and the mode switch path may remove a mapping and add it again. Insertion order is
     * kept for callers of getUsedEventMappings.
     */
    private final Set<DCtxt> m_usedEventMappings = new LinkedHashSet<DCtxt>();
    /**
     * Used only by isTaskMappingRequiredForOperationInvokedEvent, to classify why an operation
     * invoked event would need a task instead of a direct call.
     */
    private final EventRunnableTaskUtils eventRunnableTaskUtils = new EventRunnableTaskUtils();

    /**
     * Key for m_existingDataReceivedEventInstances. It appends the data source and data filter
     * identifiers to the inherited identifier, so receivers of the same source with the same
     * filter, task, mode dependencies, OS event and timing share one DataReceivedEventInstance.
     * For queued elements the executable is appended as well, which keeps each receiving runnable
     * apart.
     */
    private static class DataReceivedEventInstanceKey extends AbstractTimeableEventInstanceKey
    {
        /**
         * @param dataSource
         *            The data source of the {@link RVariableDataInstance} which this
         *            {@link DataReceivedEventInstance} belongs to.
         * @param isQueued must be "false" if {@link RVariableDataInstance} passed to the
         *                 constructor is non-queued.
         */
        public DataReceivedEventInstanceKey(String taskName,
                                            DataSource dataSource,
                                            Set<AbstractModeDisablingDependency> modeDependencies,
                                            DataFilter dataFilter,
                                            AbstractExecutableInstance executable,
                                            Partition partition,
                                            String usedOsEventName,
                                            long period,
                                            long activationOffset,
                                            boolean isQueued)
        {
            // The assertions on dataSource and dataFilter can only run after this call, because
            // Java requires the super constructor call to come first.
            super(taskName,
                  EventType.RTE,
                  modeDependencies,
                  executable,
                  partition,
                  usedOsEventName,
                  period,
                  activationOffset);

            // Both values are dereferenced in the next statement, so they are checked by parameter
            // name first.
            Assert.assertNotNull("dataSource", dataSource);
            Assert.assertNotNull("dataFilter", dataFilter);
            // Example: a source identifier S and a filter identifier F append "_S_F" to the
            // identifier built so far.
            appendToUniqueIdentifier("_" + dataSource.getUniqueIdentifier() + "_" + dataFilter.getUniqueIdentifier());

            // DataReceivedErrorEventInstanceKey always passes false here, so receive error keys
            // never take this branch.
            if (isQueued) {
                // In case of queued data elements having connected WaitPointInstanceEventInstanceKey
                // ensures that the different DataReceivedEventInstances are separate from each
                // other.
                // In case of non-queued data elements the data source and filter are sufficient to
                // uniquely identify the event instance. The runnables of the instances of a
                // multiply instantiated component share their name, so there the instance counts.
                appendToUniqueIdentifier("_" + (executable.getParent().isSupportsMultipleInstantiation()
                        ? executable.getUniqueIdentifier() : executable.getName()));
            }
        }
    }

    /**
     * Key for m_existingDataReceiveErrorEventInstances, which is declared with the base key type.
     * No executable is ever appended here; instead the element's transformable-to-timeout-factor
     * values are appended, so two receive error events that differ only in those factors get
     * separate instances.
     */
    private static class DataReceivedErrorEventInstanceKey extends DataReceivedEventInstanceKey
    {
        public DataReceivedErrorEventInstanceKey(String taskName,
                                                 RVariableDataInstance variableDataInstance,
                                                 Set<AbstractModeDisablingDependency> modeDependencies,
                                                 AbstractExecutableInstance executable,
                                                 Partition partition,
                                                 String usedOsEventName,
                                                 long period,
                                                 long activationOffset)
        {
            // isQueued is passed as false whatever the element is, so the identifier of an error
            // key never includes the executable.
            super(taskName,
                  variableDataInstance.getDataSource(),
                  modeDependencies,
                  variableDataInstance.getDataFilter(),
                  executable,
                  partition,
                  usedOsEventName,
                  period,
                  activationOffset,
                  false);
            Assert.assertNotNull("variableDataInstance", variableDataInstance);
            // The appended text is the string form of the value returned by
            // getReceiveTransformables2ComTimeoutFactors, so its toString output decides which
            // error events are kept apart.
            appendToUniqueIdentifier("ComTimeoutFactorValues_"
                    + variableDataInstance.getReceiveTransformables2ComTimeoutFactors());
        }
    }

    /**
     * Key for m_existingInternalTriggerEvents. Unlike most keys here, it appends nothing in its
     * constructor. It overrides getUniqueIdentifier to put the trigger's qualified name and its
     * runnable's short name in front of the base identifier, so sinks of different internal
     * trigger points get different identifiers.
     */
    private static class InternalTriggerOccurredEventInstanceKey extends AbstractTimeableEventInstanceKey
    {
        /**
         * The provided internal trigger. It is read on every getUniqueIdentifier call, so it has
         * to be set by the time the identifier is requested.
         */
        private final SwcInternalPTrigger m_irTrigger;

        public InternalTriggerOccurredEventInstanceKey(String taskName,
                                                       SwcInternalPTrigger providedTrigger,
                                                       Set<AbstractModeDisablingDependency> modeDependencies,
                                                       AbstractExecutableInstance executable,
                                                       Partition partition,
                                                       String usedOsEventName,
                                                       long period,
                                                       long activationOffset)
        {
            super(taskName,
                  EventType.RTE,
                  modeDependencies,
                  executable,
                  partition,
                  usedOsEventName,
                  period,
                  activationOffset);

            m_irTrigger = providedTrigger;
        }

        @Override
        public String getUniqueIdentifier()
        {
            // Computed on each call instead of being stored. Example: trigger qualified name T,
            // runnable short name R and base identifier B give "T_R_B".
            return m_irTrigger.getQualifiedName() + "_" + m_irTrigger.getRunnableEntity().getShortName() + "_"
                    + super.getUniqueIdentifier();
        }
    }

    /**
     * Key for m_existingExternalTriggerEvents. It extends the untimed base key, so period and
     * activation offset play no part in telling instances apart. getUniqueIdentifier prefixes the
     * trigger source's identifier.
     */
    private static class ExternalTriggerOccurredEventInstanceKey extends AbstractEventInstanceKey
    {
        /**
         * Read by getUniqueIdentifier; set once in the constructor from the TriggerSource built
         * around the required trigger.
         */
        private final TriggerSource m_triggerSource;

        public ExternalTriggerOccurredEventInstanceKey(String taskName,
                                                       Set<AbstractModeDisablingDependency> modeDependencies,
                                                       TriggerSource triggerSource,
                                                       AbstractExecutableInstance executable,
                                                       Partition partition,
                                                       String usedOsEventName,
                                                       boolean isQueued)
        {
            super(taskName,
                  EventType.RTE,
                  modeDependencies,
                  executable,
                  partition,
                  usedOsEventName);
            m_triggerSource = triggerSource;

            // isQueued is derived from the connected released trigger in
            // getOrCreateExternalTriggerOccurredEvent. For an unconnected or unqueued trigger
            // nothing is appended, and every sink runnable with the same task, mode dependencies
            // and OS event shares one instance.
            if (isQueued) {
                // In case of queued triggers having connected WaitPointInstanceEventInstanceKey
                // ensures that the different ExternalTriggerOccurredEventInstances are separate from each
                // other.
                appendToUniqueIdentifier("_" + executable.getName());
            }
        }

        @Override
        public String getUniqueIdentifier()
        {
            // The source part comes first and no separator is added. Example: source identifier S
            // and base identifier B give "SB".
            return m_triggerSource.getUniqueIdentifier() + super.getUniqueIdentifier();
        }
    }

    /**
     * Key shared by operation invoked and transformer hard error instances. It always uses an
     * empty mode dependency set and the server runnable's own partition. It appends the runnable's
     * identifier and the simple name of the requested instance class, so the two event kinds for
     * the same runnable get different identifiers, even though they are also kept in separate
     * maps.
     */
    private static class ServerRunnableTriggeringInstanceKey extends AbstractTimeableEventInstanceKey
    {
        /**
         * @param taskName
         *            The task to which the {@link SwcOperationInvokedEvent} is mapped. Note
         *            that the {@link RunnableInstance} in
         *            <code>serverRunnableInstance</code> is not necessarily mapped to
         *            the same task.
         */
        public ServerRunnableTriggeringInstanceKey(String taskName,
                                                   AbstractExecutableInstance serverRunnableInstance,
                                                   Class<? extends AbstractRunnableWithArgsTriggeringEventInstance> clazz,
                                                   String usedOsEventName,
                                                   long period,
                                                   long activationOffset)
        {
            // The mode dependencies are fixed to an empty set, so invocations of one server
            // runnable on one task with the same OS event, period and offset share an instance,
            // even when their events disable different modes.
            super(taskName,
                  EventType.RTE,
                  Collections.<AbstractModeDisablingDependency>emptySet(),
                  serverRunnableInstance,
                  serverRunnableInstance.getParent().getPartition(),
                  usedOsEventName,
                  period,
                  activationOffset);

            Assert.assertNotNull("serverRunnableInstance", serverRunnableInstance);
            // Example: executable identifier X and class OperationInvokedEventInstance append
            // "_X_OperationInvokedEventInstance".
            appendToUniqueIdentifier("_" + serverRunnableInstance.getUniqueIdentifier() + "_" + clazz.getSimpleName());
        }
    }

    /**
     * Key for m_existingDataSendCompletedEventInstances. It appends the provided element's
     * identifier, so completions of different elements never share an instance. Several runnables
     * triggered by the same element with the same task, dependencies, OS event and timing do share
     * one.
     */
    private static class DataSendCompletedEventInstanceKey extends AbstractTimeableEventInstanceKey
    {
        public DataSendCompletedEventInstanceKey(String taskName,
                                                 PVariableDataInstance pvdi,
                                                 Set<AbstractModeDisablingDependency> disablingDependencys,
                                                 AbstractExecutableInstance executable,
                                                 Partition partition,
                                                 String usedOsEventName,
                                                 long period,
                                                 long activationOffset)
        {
            super(taskName,
                  EventType.RTE,
                  disablingDependencys,
                  executable,
                  partition,
                  usedOsEventName,
                  period,
                  activationOffset);
            Assert.assertNotNull("pvdi", pvdi);
            // Example: an element identifier P appends "_P" to the inherited identifier.
            appendToUniqueIdentifier("_" + pvdi.getUniqueIdentifier());
        }
    }

    // TODO does this one have to be an InsertionOrdered Set/Map?
    private final Map<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance> m_existingTimingEventInstances = new LinkedHashMap<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance>();

    /**
     * Hands the timing cache to the superclass. This class never reads or writes the map directly;
     * timing instances are obtained through the inherited getOrCreateTimingEventInstance.
     */
    @Override
    protected Map<TimingEventInstance.TimingEventInstanceKey, TimingEventInstance> getExistingTimingEventInstancesMap()
    {
        return m_existingTimingEventInstances;
    }

    /**
     * Filled only by getOrCreateBackgroundEventInstance, keyed by task, event type, mode
     * dependencies, executable, partition and OS event name.
     */
    private final Map<BackgroundEventInstance.BackgroundEventInstanceKey, BackgroundEventInstance> m_existingBackgroundEventInstances = new LinkedHashMap<BackgroundEventInstance.BackgroundEventInstanceKey, BackgroundEventInstance>();

    /**
     * Filled only by getOrCreateDataReceivedEventInstance. Wait point resolving instances for
     * queued elements are not cached here; they are found through the element instead.
     */
    private final Map<DataReceivedEventInstanceKey, DataReceivedEventInstance> m_existingDataReceivedEventInstances = new LinkedHashMap<DataReceivedEventInstanceKey, DataReceivedEventInstance>();

    /**
     * Declared with the base key type, but getOrCreateDataReceiveErrorEventInstance fills it only
     * with DataReceivedErrorEventInstanceKey keys.
     */
    private final Map<DataReceivedEventInstanceKey, DataReceiveErrorEventInstance> m_existingDataReceiveErrorEventInstances = new LinkedHashMap<DataReceivedEventInstanceKey, DataReceiveErrorEventInstance>();

    /**
     * Passed as the cache argument to allocateServerRunnableTriggeringEventInstance for operation
     * invoked events. With that class argument the helper stores SwcOperationInvokedEventInstance
     * objects.
     */
    private final Map<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance> m_existingOperationInvokedInstances = new LinkedHashMap<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance>();

    /**
     * The same helper's cache for transformer hard error events. It is kept apart from the
     * operation invoked map, and the key also carries the class name.
     */
    private final Map<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance> m_existingTransformerHardErrorEventInstances = new LinkedHashMap<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance>();

    /**
     * Handed to the inherited getMergedModeDisablingDepedencies on each
     * getModeDisablingDependencies call with disabled modes; this class never reads it itself.
     */
    private final Map<ModeDisablingDependencyKey, AbstractModeDisablingDependency> m_existingModeDisablingDependencies = new LinkedHashMap<ModeDisablingDependencyKey, AbstractModeDisablingDependency>();

    /**
     * Filled only by getOrCreateInternalTriggerOccurredEvent. Unmapped internal triggers that
     * become direct calls are not recorded here.
     */
    private final Map<InternalTriggerOccurredEventInstanceKey, InternalTriggerOccurredEventInstance> m_existingInternalTriggerEvents = new LinkedHashMap<InternalTriggerOccurredEventInstanceKey, InternalTriggerOccurredEventInstance>();

    /**
     * Filled only by getOrCreateExternalTriggerOccurredEvent, for runnables mapped to a task or an
     * ISR.
     */
    private final Map<ExternalTriggerOccurredEventInstanceKey, ExternalTriggerOccurredEventInstance> m_existingExternalTriggerEvents = new LinkedHashMap<ExternalTriggerOccurredEventInstanceKey, ExternalTriggerOccurredEventInstance>();

    /**
     * One cache for three kinds of entry. Init events mapped to a batch are keyed by the batch
     * name. Mode switch events on a batch are keyed by the batch name, "/" and the group name.
     * Init events mapped to a task are keyed by the task name and OS event name. All keys also
     * include the partition.
     */
    private final Map<RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey, RteInitRunnableBatchEventInstance> m_existingInitRunnableBatchEventInstances = new LinkedHashMap<RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey, RteInitRunnableBatchEventInstance>();

    /**
     * Filled only by getOrCreateDataSendCompletedEventInstance. Wait point resolving
     * send-completed instances are created fresh and not cached.
     */
    private final Map<DataSendCompletedEventInstanceKey, DataSendCompletedEventInstance> m_existingDataSendCompletedEventInstances = new LinkedHashMap<DataSendCompletedEventInstanceKey, DataSendCompletedEventInstance>();

    /**
     * Only forwards the root and ECU id to the superclass; every cache of this class starts empty.
     */
    public RteEventInstanceAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    /**
     * Walks partitions, then their atomic component instances, then behavior events, in the order
     * the model returns them, so the insertion-ordered caches are filled in that order. Component
     * instances without internal behavior are skipped without a status. All findings go into
     * status; the method returns nothing.
     */
    public void allocate(APIOperationStatus status)
    {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                ISwcInternalBehavior intBeh = swci.getInternalBehavior();
                if (intBeh != null) {
                    for (IRTEEvent rteEvent : intBeh.getEvents().values()) {
                        // A null result means the event neither starts a runnable nor triggers any
                        // wait point among its behavior's runnables. That is reported, and the
                        // event gets no allocation at all.
                        Object eventInstanceInfo = getEventInstanceInfo(swci, rteEvent, status);
                        if (eventInstanceInfo == null) {
                            status.addStatus(RteOperationStatus.EVENT_DOES_NOT_TRIGGER_RUNNABLE_AND_NOT_RESOLVES_WP(DataModelAccess.getASPath(rteEvent),
                                                                                                                    swci.toString()));
                            // TODO check if we should really skip all other allocation methods
                            continue;
                        }
                        // TODO: ICheckScheduleTableEvent, ICheckPartitionEvent
                        if (rteEvent instanceof ITimingEvent) {
                            // Exactly one allocate method runs per event: the first instanceof
                            // test that matches wins, and later branches are not tried.
                            ITimingEvent timingEvent = (ITimingEvent) rteEvent;
                            allocateTimingEventInstance(swci, timingEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IDataReceivedEvent) {
                            IDataReceivedEvent dataReceivedEvent = (IDataReceivedEvent) rteEvent;
                            allocateDataReceivedEventInstance(swci, dataReceivedEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IDataSendCompletedEvent) {
                            IDataSendCompletedEvent dataSendCompletedEvent = (IDataSendCompletedEvent) rteEvent;
                            allocateDataSendCompletedEventInstance(swci, dataSendCompletedEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IDataWriteCompletedEvent) {
                            IDataWriteCompletedEvent dataWriteCompletedEvent = (IDataWriteCompletedEvent) rteEvent;
                            allocateDataWriteCompletedEventInstance(swci, dataWriteCompletedEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IOperationInvokedEvent) {
                            IOperationInvokedEvent operationInvokedEvent = (IOperationInvokedEvent) rteEvent;
                            allocateOperationInvokedEventInstance(swci, operationInvokedEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IDataReceiveErrorEvent) {
                            IDataReceiveErrorEvent dataReceiveErrorEvent = (IDataReceiveErrorEvent) rteEvent;
                            allocateDataReceiveErrorEventInstance(swci, dataReceiveErrorEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IAsynchronousServerCallReturnsEvent) {
                            IAsynchronousServerCallReturnsEvent asynchronousServerCallReturnsEvent = (IAsynchronousServerCallReturnsEvent) rteEvent;
                            allocateAsynchronousServerCallReturnsEventInstance(swci, asynchronousServerCallReturnsEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof ISwcModeSwitchEvent) {
                            ISwcModeSwitchEvent modeSwitchEventEvent = (ISwcModeSwitchEvent) rteEvent;
                            allocateModeSwitchEventInstance(swci, modeSwitchEventEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IModeSwitchedAckEvent) {
                            IModeSwitchedAckEvent modeSwitchedAckEvent = (IModeSwitchedAckEvent) rteEvent;
                            allocateModeSwitchedAckEventInstance(swci, modeSwitchedAckEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IBackgroundEvent) {
                            IBackgroundEvent backgroundEvent = (IBackgroundEvent) rteEvent;
                            allocateBackgroundEventInstance(swci, backgroundEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IExternalTriggerOccurredEvent) {
                            IExternalTriggerOccurredEvent extTriggerEvent = (IExternalTriggerOccurredEvent) rteEvent;
                            allocateExternalTriggerEvent(swci, extTriggerEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IInternalTriggerOccurredEvent) {
                            IInternalTriggerOccurredEvent intTriggerEvent = (IInternalTriggerOccurredEvent) rteEvent;
                            allocateInternalTriggerEvent(swci, intTriggerEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof ITransformerHardErrorEvent) {
                            allocateTransformerHardErrorEventInstance(swci, (ITransformerHardErrorEvent) rteEvent, eventInstanceInfo, status);
                        } else if (rteEvent instanceof IInitEvent) {
                            // Init events pass the event's path instead of the event itself;
                            // allocateInitEventInstance needs it only for its status message.
                            allocateInitEventInstance(swci, eventInstanceInfo, DataModelAccess.getASPath(rteEvent), status);
                        } else {
                            // Any other event kind produces no instance. It is reported with its
                            // path and the simple name of its runtime class.
                            status.addStatus(RteOperationStatus.GENERIC_RTE_EVENT_NOT_SUPPORTED(DataModelAccess.getASPath(rteEvent),
                                                                                                ((Object) rteEvent).getClass().getSimpleName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Delegates to the inherited overload with EventType.RTE, the type every instance in this
     * class is created with.
     */
    @Override
    public void allocateModeTasks()
    {
        allocateModeTasks(EventType.RTE);
    }

    /**
     * Background events only trigger runnables, so a wait point info is ignored. An instance is
     * made only when isMappedToTask(status) holds; this overload receives the status, unlike the
     * parameterless one used for mode switch, operation invoked and trigger events.
     */
    private void allocateBackgroundEventInstance(AtomicSoftwareComponentInstance swci,
                                                 IBackgroundEvent backgroundEvent,
                                                 Object eventInstanceInfo,
                                                 APIOperationStatus status)
    {
        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                BackgroundEventInstance bei = getOrCreateBackgroundEventInstance(triggerRunnableEventInstanceInfo.getTaskName(),
                                                                                 swci,
                                                                                 backgroundEvent,
                                                                                 triggerRunnableEventInstanceInfo.getExecutableInstance(),
                                                                                 triggerRunnableEventInstanceInfo.getUsedOsEventName());
                // addMapping registers this runnable's info on a possibly shared instance, so one
                // background instance can carry several runnables with equal keys.
                bei.addMapping(triggerRunnableEventInstanceInfo);
                // Adds the event's disabled-mode dependencies to the instance, which may already
                // hold those of other runnables sharing it.
                bei.addModeDisablingDependencies(getModeDisablingDependencies(swci, backgroundEvent));
            }
        }
    }

    /**
     * Resolves the provided mode group instance of the event's mode switch point and returns early
     * when the switch point, its group or the group's switched-ack setting is missing. A
     * runnable-triggering info yields an instance on the info's single task. A wait point info
     * yields one on all wait point tasks. Mode disabling dependencies are added only when one of
     * these two cases produced an instance.
     */
    private void allocateModeSwitchedAckEventInstance(AtomicSoftwareComponentInstance swci,
                                                      IModeSwitchedAckEvent modeSwitchedAckEvent,
                                                      Object eventInstanceInfo,
                                                      APIOperationStatus status)
    {
        // TODO Consider Multiple-Partition-Concept
        IModeSwitchPoint eventSource = modeSwitchedAckEvent.getEventSource();
        // No status is reported for a missing source or group; the event simply produces nothing.
        if (eventSource == null || eventSource.getModeGroup() == null) {
            return;
        }
        IModeDeclarationGroupPrototype targetModeGroup = eventSource.getModeGroup().getTargetModeGroup();
        SwcPPortInstance portInstance = swci.getProvidePortInstance(eventSource.getModeGroup().getContextPPort());
        RtePModeDeclarationGroupInstance mdgi = portInstance.getModeDeclarationGroupInstance(targetModeGroup);
        // Only groups with switched acknowledgement enabled get instances; for the others the
        // event is dropped without a status.
        if (!mdgi.isModeSwitchedAck()) {
            return;
        }

        ModeSwitchedAckEventInstance msaei = null;

        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            // For a triggering info, an unconnected group is reported and no instance is created,
            // because creation sits in the else branch.
            if (!mdgi.isConnected()) {
                status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(modeSwitchedAckEvent),
                                                                                        swci.toString(),
                                                                                        triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
            } else {
                // A group connected across partitions needs a task for the acknowledgement.
                // Without one the error is reported and the method returns before anything,
                // including mode dependencies, is added.
                if (mdgi.isConnectedInterPartition() && !triggerRunnableEventInstanceInfo.isMappedToTask()) {
                    status.addStatus(RteOperationStatus.MSACKEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(DataModelAccess.getASPath(modeSwitchedAckEvent),
                                                                                                           swci.toString(),
                                                                                                           triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
                    return;
                }
                // Collections.singleton wraps the one task of a triggering info, while the wait
                // point branch below passes its whole set of task names.
                msaei = getOrCreateModeSwitchedAckEventInstance(Collections.singleton(triggerRunnableEventInstanceInfo.getTaskName()),
                                                                mdgi,
                                                                swci,
                                                                EventActionType.TRIGGER_EXECUTABLE,
                                                                triggerRunnableEventInstanceInfo,
                                                                EventType.RTE);
                msaei.addMapping(triggerRunnableEventInstanceInfo);
            }
        } else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
            ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo) eventInstanceInfo;
            // Unlike the triggering branch, an unconnected group is reported here but the
            // resolving instance is still created.
            if (!mdgi.isConnected()) {
                status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(DataModelAccess.getASPath(modeSwitchedAckEvent),
                                                                                           swci.toString()));
            }
            // The wait point instance is requested with a null info and gets no addMapping call,
            // because no runnable is started by it.
            msaei = getOrCreateModeSwitchedAckEventInstance(resolveWaitPointEventInstanceInfo.getTaskNames(),
                                                                      mdgi,
                                                                      swci,
                                                                      EventActionType.RESOLVE_WAITPOINT,
                                                                      null,
                                                                      EventType.RTE);
        }

        // msei stays null when the info is of neither type or when the triggering branch reported
        // an unconnected group.
        if (msaei != null) {
            msaei.addModeDisablingDependencies(getModeDisablingDependencies(swci, modeSwitchedAckEvent));
        }

    }

    /**
     * Handles only runnable-triggering infos. The first mode reference chooses the require port
     * and mode group. If that group is connected, the task mapping is checked and a group instance
     * is obtained for the connected provide group. A new ModeSwitchEventInstance is then
     * registered for the activation kind: on entry and on exit with the first mode, and on
     * transition from the first to the second mode.
     */
    private void allocateModeSwitchEventInstance(AtomicSoftwareComponentInstance swci,
                                                 ISwcModeSwitchEvent modeSwitchEvent,
                                                 Object eventInstanceInfo,
                                                 APIOperationStatus status)
    {
        if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
            // Wait-Point-Resolving is not applicable to ModeSwitchEvents
            return;
        }
        final TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;

        Set<? extends IRModeInAtomicSwcInstanceRef> modeSet = modeSwitchEvent.getModes();
        // An on-transition event needs a leaving mode and a target mode, so fewer than two
        // references end here, and an empty set gives no group at all. Example: ONTRANSITION with
        // one mode returns; ONENTRY with one mode goes on.
        if (modeSet.isEmpty() || (ModeActivationKind.ONTRANSITION.equals(modeSwitchEvent.getActivation()) && modeSet.size() < 2)) {
            // ??? should be impossible
            return;
        }
        // The set is copied into an array so its first and second entries can be addressed. Their
        // order is the set's iteration order, which onTransitionActivation reads as leaving mode,
        // then target mode.
        IRModeInAtomicSwcInstanceRef[] modes = modeSet.toArray(new IRModeInAtomicSwcInstanceRef[modeSet.size()]);
        IModeDeclarationGroupPrototype modeDeclarationGroupPrototype = modes[0].getContextModeDeclarationGroupPrototype();
        SwcRPortInstance portInstance = swci.getRequirePortInstance(modes[0].getContextPort());
        AbstractRModeDeclarationGroupInstance rmdgi = portInstance.getModeDeclarationGroupInstance(modeDeclarationGroupPrototype);
        if (rmdgi.isConnected()) {
            // Getting past this block without a task or batch mapping needs two things: a group
            // that does not require a task, and an event-to-task mapping container for this event
            // and component instance, even one that names no task. Either failure adds a status
            // and ends the allocation.
            if (!triggerRunnableEventInstanceInfo.isMappedToTask() && !triggerRunnableEventInstanceInfo.isMappedToInitRunnableBatch()) {
                if (rmdgi.isTaskRequired()) {
                    status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(DataModelAccess.getASPath(modeSwitchEvent),
                                                                                            swci.toString(),
                                                                                            triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
                    return;
                }
                if (m_ecucAccessor.rte.getEventToTaskMapping(DataModelAccess.getASPath(modeSwitchEvent), swci.getSoftwareComponentInstanceRef()) == null) {
                    status.addStatus(RteOperationStatus.RTE_EVENT_NOT_MAPPED_TO_TASK_FOR_ASYNCHRONOUS_MODE_SWITCH(portInstance.getName(),
                                                                                                                        DataModelAccess.getASPath(modeSwitchEvent),
                                                                                                                        swci.toString(),
                                                                                                                        triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
                    return;
                }
            }
            IModeDeclaration targetMode = modes[0].getTargetModeDeclaration();
            // A batch mapping is accepted only for an on-entry event whose target is the initial
            // mode of the group, compared by identity. Otherwise a status is added, but allocation
            // continues.
            if (triggerRunnableEventInstanceInfo.isMappedToInitRunnableBatch()
                    && (!ModeActivationKind.ONENTRY.equals(modeSwitchEvent.getActivation())
                            || targetMode != targetMode.getModeDeclarationGroupOfModeDeclaration().getInitialMode())) {
                status.addStatus(RteOperationStatus.ECUC_INVALID_MODE_SWITCH_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(triggerRunnableEventInstanceInfo.getBatchName(),
                                                                                                                                   DataModelAccess.getASPath(modeSwitchEvent.getStartOnEvent()),
                                                                                                                                   DataModelAccess.getASPath(modeSwitchEvent)));
            }

            // Get existing or create new ModeSwitchEventGroupInstance
            AbstractPModeDeclarationGroupInstance pmdgi = rmdgi.getConnectedModeDeclarationGroupInstance();
            // Obtained from the inherited helper for this component, info and connected provide
            // group; the new event instance is built on this group instance.
            ModeSwitchEventGroupInstance mseiGroup = getOrCreateModeSwitchEventGroupInstance(swci, triggerRunnableEventInstanceInfo, pmdgi, status);

            ModeSwitchEventInstance msei;
            // A new instance is created for every event, with no key lookup here.
            // onEntryActivation may swap it for a cached batch instance.
            msei = createModeSwitchEventInstance(mseiGroup, modeSwitchEvent);

            // Handle the different activations
            if (ModeActivationKind.ONENTRY.equals(modeSwitchEvent.getActivation())) {
                // The target mode is translated into the provide group's mode declaration
                // instance, because the group instance registers event instances per provided
                // mode.
                msei = onEntryActivation(msei,
                                         status,
                                         triggerRunnableEventInstanceInfo,
                                         pmdgi.getModeDeclarationInstance(targetMode),
                                         swci.getPartition(),
                                         mseiGroup);
            } else if (ModeActivationKind.ONTRANSITION.equals(modeSwitchEvent.getActivation())) {
                // targetMode is passed along, but onTransitionActivation overwrites it with the
                // mode of the second reference.
                msei = onTransitionActivation(modes,
                                              targetMode,
                                              mseiGroup,
                                              msei,
                                              pmdgi);
            } else {
                // Every activation other than on entry and on transition arrives here;
                // onExitActivation asserts that it is ONEXIT.
                msei = onExitActivation(modeSwitchEvent,
                                        mseiGroup,
                                        msei,
                                        pmdgi.getModeDeclarationInstance(targetMode));
            }
            // The mapping and dependencies go on the returned instance. For a batch-mapped
            // on-entry event, this may be an instance already used by an earlier event of the same
            // batch and group.
            msei.addMapping(triggerRunnableEventInstanceInfo);

            msei.addModeDisablingDependencies(getModeDisablingDependencies(swci, modeSwitchEvent));
        } else {
            // An unconnected required group is only reported; no group instance or event instance
            // is made for it.
            status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(modeSwitchEvent),
                                                                                    swci.toString(),
                                                                                    triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
        }
    }

    /**
     * Finds the required operation instance of the event's asynchronous server call point and the
     * client for the runnable owning that call point; without a call point or a client nothing is
     * done. A triggering info creates an instance through the static factory and hands it to the
     * time-triggered allocation. A wait point info creates one directly and sets its source
     * partition.
     */
    private void allocateAsynchronousServerCallReturnsEventInstance(AtomicSoftwareComponentInstance swci,
                                                                    IAsynchronousServerCallReturnsEvent asynchronousServerCallReturnsEvent,
                                                                    Object eventInstanceInfo,
                                                                    APIOperationStatus status)
    {
        // TODO Consider Multiple-Partition-Concept
        IAsynchronousServerCallPoint ascp = asynchronousServerCallReturnsEvent.getEventSource().getAsynchronousServerCallPoint();
        if (ascp == null) {
            // TODO review
            return;
        }
        IClientServerOperation operationPrototype = ascp.getOperation().getTargetRequiredOperation();
        SwcRPortInstance portInstance = swci.getRequirePortInstance(ascp.getOperation().getContextRPort());
        ROperationInstance roi = portInstance.getOperationInstance(operationPrototype);

        RunnableInstance runnableWithServerCallPoint = swci.getRunnableInstance(ascp.getRunnableEntity());
        // Optional.ofNullable allows a call point whose runnable has no instance in this
        // component; the operation instance then decides which client, if any, applies.
        Optional<AsynchronousClient> client = roi.getAsynchronousClientForExecutable(Optional.ofNullable(runnableWithServerCallPoint));
        if (!client.isPresent()) {
            // TODO rule?
            return;
        }
        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            if (!roi.isCallConnected()) {
                status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(asynchronousServerCallReturnsEvent),
                                                                                        swci.toString(),
                                                                                        triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
            }
            // A new instance is built each time instead of being looked up, so each event mapped
            // to a task gets its own instance.
            if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                AsynchronousServerCallReturnsEventInstance ascrei =
                                                                  AsynchronousServerCallReturnsEventInstance.newInstanceForTriggerExecutable(swci.getPartition(),
                                                                                                                                             EventType.RTE,
                                                                                                                                             client.get(),
                                                                                                                                             roi,
                                                                                                                                             triggerRunnableEventInstanceInfo,
                                                                                                                                             getModeDisablingDependencies(swci,
                                                                                                                                                                          asynchronousServerCallReturnsEvent));
                // Registration and task attachment for this instance are left to the inherited
                // allocateMappedTimeTriggeredEvent; this branch does neither itself.
                allocateMappedTimeTriggeredEvent(swci,
                                                 (TriggerExecutableEventInstanceInfo) eventInstanceInfo,
                                                 ascrei);
            }
        } else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
            ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo) eventInstanceInfo;
            if (!roi.isCallConnected()) {
                status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(DataModelAccess.getASPath(asynchronousServerCallReturnsEvent),
                                                                                           swci.toString()));
            }
            // The resolving instance carries the client but no triggering info, because it wakes a
            // waiting runnable instead of starting one.
            AsynchronousServerCallReturnsEventInstance ascrei = new AsynchronousServerCallReturnsEventInstance(swci.getPartition(),
                                                                                                               EventType.RTE,
                                                                                                               EventActionType.RESOLVE_WAITPOINT,
                                                                                                               client.get());
            // Only the first of the wait point task names is used. An empty set leaves the
            // instance without an OS task.
            if (!resolveWaitPointEventInstanceInfo.getTaskNames().isEmpty()) {
                OsTask osTask = swci.getPartition().addOrGetOsTask(resolveWaitPointEventInstanceInfo.getTaskNames().iterator().next());
                ascrei.addOsTask(osTask);
            }

            IntermediateModel.getInstance().addEvent(ascrei);
            // The source partition is where the response comes from. For an inter-ECU call it is
            // the call signal's partition, for a local call the server component's partition, and
            // for an unconnected call this component's own partition.
            if (roi.isCallConnected()) {
                if (roi.isInterEcuCall()) {
                    ascrei.addSrcPartition(roi.getCallSignal().getPartition());
                } else {
                    ascrei.addSrcPartition(roi.getConnectedOperationInstance().getPortInstance().getParent().getPartition());
                }
            } else {
                ascrei.addSrcPartition(swci.getPartition());
            }

            ascrei.addModeDisablingDependencies(getModeDisablingDependencies(swci, asynchronousServerCallReturnsEvent));
        }
    }

    /**
     * Receive error events only trigger runnables. The required data instance is resolved from the
     * event's data reference. A forced-unconnected read API or an unconnected element is reported
     * as never triggering, but an instance is still created when the runnable has a task.
     */
    private void allocateDataReceiveErrorEventInstance(AtomicSoftwareComponentInstance swci,
                                                       IDataReceiveErrorEvent dataReceiveErrorEvent,
                                                       Object eventInstanceInfo,
                                                       APIOperationStatus status)
    {
        if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
            // Others are not allowed to have wait-points
            // Other conditions will lead to errors
            return;
        }
        final TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;

        IVariableDataPrototype variableDataPrototype = dataReceiveErrorEvent.getData().getTargetDataElement();
        SwcRPortInstance portInstance = swci.getRequirePortInstance(dataReceiveErrorEvent.getData().getContextRPort());
        RVariableDataInstance rvdi = portInstance.getVariableDataInstance(variableDataPrototype);

        // Either condition means the error can never be raised for this runnable. The check
        // reports the problem but does not stop the allocation below.
        if ((rvdi.getReadReceiveAPI() != null && rvdi.getReadReceiveAPI().isForceUnconnected())
                || !rvdi.isConnected()) {
            status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(dataReceiveErrorEvent),
                                                                                    swci.toString(),
                                                                                    triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
        }

        // The mode dependencies are computed once for the key inside the helper and again for the
        // instance afterwards; both calls use the same event and component.
        if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
            DataReceiveErrorEventInstance dreei = getOrCreateDataReceiveErrorEventInstance(triggerRunnableEventInstanceInfo,
                                                                                           swci,
                                                                                           dataReceiveErrorEvent,
                                                                                           rvdi);
            dreei.addMapping(triggerRunnableEventInstanceInfo);

            dreei.addModeDisablingDependencies(getModeDisablingDependencies(swci, dataReceiveErrorEvent));
        }
    }

    /**
     * Transformer hard errors are handled only for client-server operations on a provide port. An
     * event without an operation, that is one for trigger communication, is reported as
     * unsupported. With a task, the shared server-runnable helper creates or reuses a
     * TransformerHardErrorEventInstance in m_existingTransformerHardErrorEventInstances.
     */
    private void allocateTransformerHardErrorEventInstance(AtomicSoftwareComponentInstance swci,
                                                           ITransformerHardErrorEvent thee,
                                                           Object eventInstanceInfo,
                                                           APIOperationStatus status)
    {
        // TODO Consider Multiple-Partition-Concept
        if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
            // Others are not allowed to have wait-points
            // Other conditions will lead to errors
            return;
        }
        final TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;

        if (thee.getOperation() != null) {
            IClientServerOperation operationPrototype = thee.getOperation().getTargetProvidedOperation();
            SwcPPortInstance portInstance = swci.getProvidePortInstance(thee.getOperation().getContextPPort());
            POperationInstance poi = portInstance.getOperationInstance(operationPrototype);

            // Unlike operation invoked events there is no direct call alternative here; without a
            // task nothing is created.
            if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                allocateServerRunnableTriggeringEventInstance(triggerRunnableEventInstanceInfo,
                                                              swci,
                                                              poi,
                                                              m_existingTransformerHardErrorEventInstances,
                                                              TransformerHardErrorEventInstance.class);
            }
        } else {
            status.addStatus(RteOperationStatus.THEE_NOT_SUPPORTED_FOR_TRIGGER_COMMUNICATION(DataModelAccess.getASPath(thee),
                                                                                                   swci.toString(),
                                                                                                   triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
        }
    }

    /**
     * Records the activation reason on the provided operation instance. Without a task it arranges
     * a direct call, when none is required and the operation is connected. With a task it creates
     * or reuses a server-runnable event instance and applies the queue length and request limit
     * from the mapping.
     */
    private void allocateOperationInvokedEventInstance(AtomicSoftwareComponentInstance swci,
                                                       IOperationInvokedEvent operationInvokedEvent,
                                                       Object eventInstanceInfo,
                                                       APIOperationStatus status)
    {
        // TODO Consider Multiple-Partition-Concept

        if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
            // Others are not allowed to have wait-points
            // Other conditions will lead to errors
            return;
        }
        final TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;

        IClientServerOperation operationPrototype = operationInvokedEvent.getOperation().getTargetProvidedOperation();

        SwcPPortInstance portInstance = swci.getProvidePortInstance(operationInvokedEvent.getOperation().getContextPPort());
        POperationInstance operationInstance = portInstance.getOperationInstance(operationPrototype);
        // Set before any connection or mapping check, so even an unconnected or rejected operation
        // carries the reason.
        operationInstance.setExecutableActivationReason(triggerRunnableEventInstanceInfo.getExecutableEntityActivationReason());

        if (!operationInstance.isConnected()) {
            status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(operationInvokedEvent),
                                                                                    swci.toString(),
                                                                                    triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
        }
        // Without a task, the helper decides whether one was required and reports why. Only a
        // connected operation then gets a direct call mapping, so an unconnected one ends up with
        // neither an instance nor a direct call.
        if (!triggerRunnableEventInstanceInfo.isMappedToTask()) {
            boolean taskMappingRequired = isTaskMappingRequiredForOperationInvokedEvent(operationInvokedEvent,
                                                                                        triggerRunnableEventInstanceInfo.getExecutableInstance(),
                                                                                        operationInstance,
                                                                                        swci,
                                                                                        triggerRunnableEventInstanceInfo,
                                                                                        status);

            if (taskMappingRequired) {
                return;
            } else if (operationInstance.isConnected()) {
                operationInstance.setDirectCallEventMapping(new DirectCallEventMapping(triggerRunnableEventInstanceInfo,
                                                                                       OperationInvokedEventInstance.class));
            }
        } else {
            // The Executable entity is to be invoked by the RTE (due to an OperationInvokedEvent)

            AbstractRunnableWithArgsTriggeringEventInstance abstractRunnableWithArgsTriggeringEventInstance = allocateServerRunnableTriggeringEventInstance(triggerRunnableEventInstanceInfo,
                                                                                                                                                             swci,
                                                                                                                                                             operationInstance,
                                                                                                                                                             m_existingOperationInvokedInstances,
                                                                                                                                                             OperationInvokedEventInstance.class);

            // A queue length of zero or less from the mapping leaves the operation's queue length
            // unchanged.
            if (triggerRunnableEventInstanceInfo.getServerQueueLength() > 0) {
                operationInstance.setQueueLength(triggerRunnableEventInstanceInfo.getServerQueueLength());
            }

            // The cast relies on the helper creating SwcOperationInvokedEventInstance objects when
            // given the OperationInvokedEventInstance class, which is the only kind stored in this
            // map.
            OperationInvokedEventInstance oie = (OperationInvokedEventInstance) abstractRunnableWithArgsTriggeringEventInstance;
            // init maximum number of requests to process
            if (triggerRunnableEventInstanceInfo.getMaxNrOfProcessedRequests() > 0
                    && oie.getMappedTiming() == null) {
                // A positive request limit needs a period on the instance. Without mapped timing,
                // the limit is reported against RtePeriod and not applied. Example: limit 3 with
                // no period is reported; limit 0 is stored as 0 whether or not a period exists.
                status.addStatus(RteOperationStatus.MAX_NR_OF_PROCESSED_REQUESTS_CONFIGURED_BUT_NO_PERIOD(oie.getName(),
                                                                                                                portInstance.getName(),
                                                                                                                swci.toString(),
                                                                                                                "RtePeriod"));
            } else {
                oie.setMaxNrOfProcessedRequests(triggerRunnableEventInstanceInfo.getMaxNrOfProcessedRequests());
            }
        }
    }

    /**
     * Silently ignores events without an accessed variable or whose variable is not a variable
     * data prototype. Triggering infos get a cached instance per
     * DataSendCompletedEventInstanceKey. Wait point infos get a fresh instance attached to every
     * wait point task. In both cases the runnables are added to the element's feedback API when
     * one exists.
     */
    private void allocateDataSendCompletedEventInstance(AtomicSoftwareComponentInstance swci,
                                                        IDataSendCompletedEvent dataSendCompletedEvent,
                                                        Object eventInstanceInfo,
                                                        APIOperationStatus status)
    {
        if (dataSendCompletedEvent.getEventSource() == null || dataSendCompletedEvent.getEventSource().getAccessedVariable() == null) {
            // TODO add status?
            return;
        }
        IVariableInAtomicSWCTypeInstanceRef autosarVariable = dataSendCompletedEvent.getEventSource().getAccessedVariable().getAutosarVariable();
        if (autosarVariable == null || !(autosarVariable.getAutosarDataPrototype() instanceof IVariableDataPrototype)) {
            // TODO add status?
            return;
        }
        IVariableDataPrototype variableDataPrototype = (IVariableDataPrototype) autosarVariable.getAutosarDataPrototype();
        SwcPPortInstance portInstance = swci.getProvidePortInstance(autosarVariable.getPortPrototype());
        PVariableDataInstance pvdi = portInstance.getVariableDataInstance(variableDataPrototype);

        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            // Either a forced-unconnected send API or a missing connection means no completion
            // will ever arrive; this is reported, and allocation still goes on.
            if ((pvdi.getSendWriteAPI() != null && pvdi.getSendWriteAPI().isForceUnconnected()) || !pvdi.isConnected()) {
                status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(dataSendCompletedEvent),
                                                                                        swci.toString(),
                                                                                        triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
            }
            if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                DataSendCompletedEventInstance dscei = getOrCreateDataSendCompletedEventInstance(triggerRunnableEventInstanceInfo,
                                                                                                 swci,
                                                                                                 dataSendCompletedEvent,
                                                                                                 pvdi);
                dscei.addMapping(triggerRunnableEventInstanceInfo);

                dscei.addModeDisablingDependencies(getModeDisablingDependencies(swci, dataSendCompletedEvent));
                if (pvdi.getFeedbackAPI() != null) {
                    // The cast treats the triggered executable as a RunnableInstance, which is
                    // what getEventInstanceInfo stores for events that start a runnable.
                    pvdi.getFeedbackAPI().addExecutable((RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance());
                }
            }

        } else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
            ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo) eventInstanceInfo;
            if ((pvdi.getSendWriteAPI() != null && pvdi.getSendWriteAPI().isForceUnconnected()) || !pvdi.isConnected()) {
                status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(DataModelAccess.getASPath(dataSendCompletedEvent),
                                                                                           swci.toString()));
            }

            // Yet no check if already existing such a waitpoint event???->e.g. VfbMapping
            DataSendCompletedEventInstance dscei = new DataSendCompletedEventInstance(swci.getPartition(),
                                                                                      EventType.RTE,
                                                                                      EventActionType.RESOLVE_WAITPOINT,
                                                                                      pvdi,
                                                                                      pvdi.getUniqueIdentifier());
            // Every wait point task name is attached here, unlike the asynchronous server call
            // case, which takes only the first.
            for (String taskName : resolveWaitPointEventInstanceInfo.getTaskNames()) {
                OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
                dscei.addOsTask(osTask);
            }
            IntermediateModel.getInstance().addEvent(dscei);

            dscei.addModeDisablingDependencies(getModeDisablingDependencies(swci, dataSendCompletedEvent));

            // Each runnable waiting on this completion is added to the feedback API, so the API is
            // available to all runnables that can block on it.
            if (pvdi.getFeedbackAPI() != null) {
                for (RunnableInstance ri : resolveWaitPointEventInstanceInfo.getWaitPointRunnables()) {
                    pvdi.getFeedbackAPI().addExecutable(ri);
                }
            }
        }
    }

    /**
     * Looks up or builds the instance for this element, task, executable, partition, OS event,
     * period and offset. Only on creation is the task attached, the instance registered with the
     * model and handed to allocateMappedTimeTriggeredEvent; the caller adds its mapping either
     * way.
     */
    private DataSendCompletedEventInstance getOrCreateDataSendCompletedEventInstance(TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                                     AtomicSoftwareComponentInstance swci,
                                                                                     IDataSendCompletedEvent dataSendCompletedEvent,
                                                                                     PVariableDataInstance pvdi)
    {
        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(swci, dataSendCompletedEvent);

        String taskName = eventInstanceInfo.getTaskName();

        DataSendCompletedEventInstanceKey key = new DataSendCompletedEventInstanceKey(taskName,
                                                                                     pvdi,
                                                                                     modeDisablingDependencys,
                                                                                     eventInstanceInfo.getExecutableInstance(),
                                                                                     swci.getPartition(),
                                                                                     eventInstanceInfo.getUsedOsEventName(),
                                                                                     eventInstanceInfo.getPeriod(),
                                                                                     eventInstanceInfo.getActivationOffset());
        DataSendCompletedEventInstance dscei = m_existingDataSendCompletedEventInstances.get(key);
        if (dscei == null) {
            // The key's full identifier becomes the instance identifier, while wait point
            // instances use only the element's identifier.
            dscei = new DataSendCompletedEventInstance(swci.getPartition(),
                                                       EventType.RTE,
                                                       EventActionType.TRIGGER_EXECUTABLE,
                                                       pvdi,
                                                       key.getUniqueIdentifier());
            OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
            dscei.addOsTask(osTask);
            m_existingDataSendCompletedEventInstances.put(key, dscei);
            IntermediateModel.getInstance().addEvent(dscei);

            allocateMappedTimeTriggeredEvent(swci,
                                             eventInstanceInfo,
                                             dscei);
        }
        return dscei;
    }

    /**
     * Handles only runnable-triggering infos; wait point infos are ignored. There is no cache:
     * each event mapped to a task gets its own instance, which also records the runnable entity
     * that performs the write access.
     */
    private void allocateDataWriteCompletedEventInstance(AtomicSoftwareComponentInstance swci,
                                                         IDataWriteCompletedEvent dataWriteCompletedEvent,
                                                         Object eventInstanceInfo,
                                                         APIOperationStatus status)
    {
        if (dataWriteCompletedEvent.getEventSource() == null || dataWriteCompletedEvent.getEventSource().getAccessedVariable() == null) {
            // TODO add status?
            return;
        }
        IVariableInAtomicSWCTypeInstanceRef autosarVariable = dataWriteCompletedEvent.getEventSource().getAccessedVariable().getAutosarVariable();
        if (autosarVariable == null || !(autosarVariable.getAutosarDataPrototype() instanceof IVariableDataPrototype)) {
            // TODO add status?
            return;
        }
        IVariableDataPrototype variableDataPrototype = (IVariableDataPrototype) autosarVariable.getAutosarDataPrototype();

        SwcPPortInstance portInstance = swci.getProvidePortInstance(autosarVariable.getPortPrototype());
        PVariableDataInstance pvdi = portInstance.getVariableDataInstance(variableDataPrototype);

        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            Set<IWriteAPIFunction> IWriteAPIsSet = pvdi.getIWriteAPIs();
            // The never-triggered status is added once for each implicit write API that is forced
            // unconnected, or once per API when the element is unconnected. Example: two APIs on
            // an unconnected element give two statuses; with no implicit write APIs nothing is
            // reported.
            for (IWriteAPIFunction iWriteAPI : IWriteAPIsSet) {
                if ((iWriteAPI != null && iWriteAPI.isForceUnconnected()) || !pvdi.isConnected()) {
                    status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(dataWriteCompletedEvent),
                                                                                            swci.toString(),
                                                                                            triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));
                }
            }
            if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                DataWriteCompletedEventInstance dwcei = new DataWriteCompletedEventInstance(swci.getPartition(),
                                                                                            EventType.RTE,
                                                                                            EventActionType.TRIGGER_EXECUTABLE,
                                                                                            pvdi,
                                                                                            dataWriteCompletedEvent.getEventSource().getRunnableEntityOfDataWriteAccess());
                OsTask osTask = swci.getPartition().addOrGetOsTask(triggerRunnableEventInstanceInfo.getTaskName());
                dwcei.addOsTask(osTask);
                IntermediateModel.getInstance().addEvent(dwcei);
                dwcei.addMapping(triggerRunnableEventInstanceInfo);

                dwcei.addModeDisablingDependencies(getModeDisablingDependencies(swci, dataWriteCompletedEvent));
                // Every implicit feedback API of the element receives the triggered runnable, not
                // just one matching the write access.
                for (IFeedbackAPIFunction iFeedbackAPI : pvdi.getIFeedbackAPIs()) {
                    iFeedbackAPI.addExecutable((RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance());
                }
            }
        }
    }

    /**
     * Converts the event's period and offset to nanoseconds and passes them to the inherited
     * getOrCreateTimingEventInstance, together with whether the runnable is mapped to an ISR.
     * Runnables mapped to an ISR are accepted as well as those mapped to a task.
     */
    private void allocateTimingEventInstance(final AtomicSoftwareComponentInstance swci,
                                             ITimingEvent timingEvent,
                                             Object eventInstanceInfo,
                                             APIOperationStatus status)
    {
        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;

            long period = GeneralHelpers.toNanos(timingEvent.getPeriod());
            long offset = GeneralHelpers.toNanos(timingEvent.getOffset());

            // A period of zero nanoseconds produces no instance and no status.
            if (period == 0) {
                // irregular timing events are currently not supported
                return;
            }
            // isMappedToIsr is tested first, so ISR-mapped runnables never reach
            // isMappedToTask(status).
            if (triggerRunnableEventInstanceInfo.isMappedToIsr() || triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                // A positive event offset wins over the mapping's activation offset. Example: an
                // event offset of 0 uses the mapping's offset, and an event offset of 2,000,000 ns
                // is used whatever the mapping says.
                TimingEventInstance tei = getOrCreateTimingEventInstance(triggerRunnableEventInstanceInfo.getTaskName(),
                                                                         swci,
                                                                         timingEvent,
                                                                         period,
                                                                         offset > 0 ? offset : triggerRunnableEventInstanceInfo.getActivationOffset(),
                                                                         triggerRunnableEventInstanceInfo.getExecutableInstance(),
                                                                         triggerRunnableEventInstanceInfo.getUsedOsEventName(),
                                                                         triggerRunnableEventInstanceInfo.isMappedToIsr(),
                                                                         EventType.RTE);
                tei.addMapping(triggerRunnableEventInstanceInfo);
            }
        }
    }

    /**
     * A triggering info reuses or creates an instance keyed by data source, filter, task and
     * timing. For a wait point info, only queued elements are handled: one resolving instance per
     * element is reused across events, and every wait point task is added to it. Non-queued
     * elements with a wait point info produce nothing here.
     */
    private void allocateDataReceivedEventInstance(AtomicSoftwareComponentInstance swci,
                                                   IDataReceivedEvent dataReceivedEvent,
                                                   Object eventInstanceInfo,
                                                   APIOperationStatus status)
    {
        SwcRPortInstance portInstance = swci.getRequirePortInstance(dataReceivedEvent.getData().getContextRPort());

        RVariableDataInstance rvdi = portInstance.getVariableDataInstance(dataReceivedEvent.getData().getTargetDataElement());

        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            // A forced-unconnected read API or an unconnected element is reported as never
            // triggering the runnable; an instance is still created below if a task is mapped.
            if ((rvdi.getReadReceiveAPI() != null && rvdi.getReadReceiveAPI().isForceUnconnected()) || !rvdi.isConnected()) {
                status.addStatus(RteOperationStatus.ENTITY_NEVER_TRIGGERED_BY_EVENT(DataModelAccess.getASPath(dataReceivedEvent),
                                                                                        swci.toString(),
                                                                                        triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));

            }
            if (triggerRunnableEventInstanceInfo.isMappedToTask(status)) {
                DataReceivedEventInstance drei = getOrCreateDataReceivedEventInstance(triggerRunnableEventInstanceInfo,
                                                                                      swci,
                                                                                      dataReceivedEvent,
                                                                                      rvdi);
                drei.addMapping(triggerRunnableEventInstanceInfo);

                drei.addModeDisablingDependencies(getModeDisablingDependencies(swci, dataReceivedEvent));
            }
        } else if (eventInstanceInfo instanceof ResolveWaitPointEventInstanceInfo) {
            ResolveWaitPointEventInstanceInfo resolveWaitPointEventInstanceInfo = (ResolveWaitPointEventInstanceInfo) eventInstanceInfo;

            if (rvdi.isQueued()) {
                if ((rvdi.getReadReceiveAPI() != null && rvdi.getReadReceiveAPI().isForceUnconnected()) || !rvdi.isConnected()) {
                    status.addStatus(RteOperationStatus.WAITPOINT_NEVER_RESOLVED_BY_EVENT(DataModelAccess.getASPath(dataReceivedEvent),
                                                                                               swci.toString()));
                }

                DataReceivedEventInstance drei = null;
                // The first resolving instance the element already lists is reused, so several
                // waiting events on one queued element end up on a single instance.
                for (DataReceivedEventInstance existingDrei : rvdi.getDataReceivedEvents()) {
                    if (existingDrei.getAction() == EventActionType.RESOLVE_WAITPOINT) {
                        drei = existingDrei;
                        break;
                    }
                }
                if (drei == null) {
                    // A new resolving instance takes the element's own identifier and gets its
                    // source partitions only here, from the connected senders.
                    drei = new DataReceivedEventInstance(swci.getPartition(),
                                                         EventType.RTE,
                                                         EventActionType.RESOLVE_WAITPOINT,
                                                         rvdi.getUniqueIdentifier());
                    drei.addVariableDataInstance(rvdi);

                    IntermediateModel.getInstance().addEvent(drei);

                    for (PVariableDataInstance pdi : rvdi.getConnectedVariableDataInstances()) {
                        drei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
                    }
                }

                // Tasks are added on every call, so each event that reuses the instance can add
                // further tasks to it.
                for (String taskname : resolveWaitPointEventInstanceInfo.getTaskNames()) {
                    OsTask osTask = swci.getPartition().addOrGetOsTask(taskname);
                    drei.addOsTask(osTask);
                }

                // More than one task on the shared resolving instance means runnables blocking on
                // this element run in different tasks. This is reported with the element's path,
                // the port name and the port's origin.
                if (drei.getOsTasks().size() > 1) {
                    status.addStatus(RteOperationStatus.BLOCKING_DATA_ELEMENT_REFERENCED_BY_MULTIPLE_RUNNABLE_INSTANCES_DIFF_TASKS(DataModelAccess.getASPath(rvdi.getVariableDataPrototype()),
                                                                                                                                         rvdi.getPortInstance().getName(),
                                                                                                                                         "[rte_sws_7402]",
                                                                                                                                         ((IClassEntity) rvdi.getPortInstance().getPort()).getOrigin()));
                }

                // Dependencies accumulate on the shared instance across all events that resolve
                // it.
                drei.addModeDisablingDependencies(getModeDisablingDependencies(swci, dataReceivedEvent));
            }
        }
    }

    /**
     * Registers the source runnable's internal trigger point. It then either creates or reuses a
     * task-bound instance for the sink runnable or, when the sink is unmapped, installs a direct
     * call on the connected required trigger if none of the blocking conditions apply.
     */
    private void allocateInternalTriggerEvent(final AtomicSoftwareComponentInstance swci,
                                              final IInternalTriggerOccurredEvent intTriggerEvent,
                                              Object eventInstanceInfo,
                                              APIOperationStatus status)
    {
        if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
            // Info is displayed on the Runnable side
            return;
        }
        TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;

        // Allocate the provided pseudo-Trigger
        RunnableInstance sourceRunnable = swci.getRunnableInstance(intTriggerEvent.getEventSource().getRunnableEntity());
        // The trigger point is registered on the component of the source runnable. When null comes
        // back, nothing is allocated and no status is added.
        SwcInternalPTrigger sourceTrigger = sourceRunnable.getAtomicSoftwareComponentInstance().addOrGetInternalTriggerPoint(intTriggerEvent.getEventSource());
        if (sourceTrigger != null) {
            // Check whether the InternalTriggerEvent should be be mapped to a task
            // or whether it should be called directly
            RunnableInstance sinkRunnable = (RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance();
            if (triggerRunnableEventInstanceInfo.isMappedToTask()) {
                InternalTriggerOccurredEventInstance eventInstance = getOrCreateInternalTriggerOccurredEvent(triggerRunnableEventInstanceInfo,
                                                                                                             swci,
                                                                                                             intTriggerEvent,
                                                                                                             sourceTrigger,
                                                                                                             sinkRunnable,
                                                                                                             status);
                eventInstance.addMapping(triggerRunnableEventInstanceInfo);

                eventInstance.addModeDisablingDependencies(getModeDisablingDependencies(swci, intTriggerEvent));
            } else {
                // Sink-Runnable cannot be mapped directly as it is either restricted by a wait-point,
                // event start-interval or cannot be called from the currently mapped task

                // Minimum Start Interval
                double startInterval = sinkRunnable.getExecutableEntity().getMinimumStartInterval();

                // Conditions are checked in order, and only the first one that holds is reported:
                // exclusive area, then wait points, then a positive minimum start interval or a
                // queued trigger.
                if (sinkRunnable.isRunInsideExclusiveArea()) {
                    status.addStatus(RteOperationStatus.INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(DataModelAccess.getASPath(intTriggerEvent),
                                                                                                                            swci.toString(),
                                                                                                                            sinkRunnable.getName()));
                } else if (sinkRunnable.getExecutableEntity().getWaitPoints().size() > 0) {
                    status.addStatus(RteOperationStatus.INTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(DataModelAccess.getASPath(intTriggerEvent),
                                                                                                                         swci.toString(),
                                                                                                                         sinkRunnable.getName()));
                } else if (startInterval > 0 || sourceTrigger.isQueued()) {
                    status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(DataModelAccess.getASPath(intTriggerEvent),
                                                                                                                             swci.toString(),
                                                                                                                             sinkRunnable.getName()));
                } else {
                    // The direct call mapping carries the event's mode dependencies itself,
                    // because there is no event instance to hold them.
                    sourceTrigger.addOrGetConnectedRequireTrigger()
                                 .addDirectCalledEventMapping(new DirectCallEventMapping(triggerRunnableEventInstanceInfo,
                                                                                         getModeDisablingDependencies(swci, intTriggerEvent),
                                                                                         InternalTriggerOccurredEventInstance.class));
                }
            }
        }
    }

    /**
     * Resolves the required trigger of the event's port. A runnable mapped to neither a task nor
     * an ISR gets a direct call mapping, if the trigger is connected and no blocking condition
     * applies. Otherwise an event instance is created or reused for the task or ISR.
     */
    private void allocateExternalTriggerEvent(final AtomicSoftwareComponentInstance swci,
                                              final IExternalTriggerOccurredEvent extTriggerEvent,
                                              Object eventInstanceInfo,
                                              APIOperationStatus status)
    {
        if (!(eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo)) {
            // Info is displayed on the Runnable side
            return;
        }

        // Get the required trigger
        IAbstractRequiredPortPrototype contextPort = extTriggerEvent.getTrigger().getContextRPort();
        SwcRPortInstance requirePort = swci.getRequirePortInstance(contextPort);
        SwcExternalRTrigger requiredTrigger = requirePort.getTriggerInstance(extTriggerEvent.getTrigger().getTargetTrigger());

        TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
        if (!triggerRunnableEventInstanceInfo.isMappedToTask() && !triggerRunnableEventInstanceInfo.isMappedToIsr()) {
            // An unconnected trigger whose runnable has no task or ISR produces neither a status
            // nor a mapping.
            if (requiredTrigger.isConnected()) {
                RunnableInstance runnableInstance = (RunnableInstance) triggerRunnableEventInstanceInfo.getExecutableInstance();
                final Partition sinkPartition = requiredTrigger.getPortInstance().getParent().getPartition();
                final Partition sourcePartition = requiredTrigger.getConnectedReleasedTrigger().getSwcBswInstance().getPartition();
                // Checked in order, reporting only the first that holds: exclusive area, wait
                // points, then different source and sink partitions, a positive minimum start
                // interval or a queued released trigger.
                if (runnableInstance.isRunInsideExclusiveArea()) {
                    status.addStatus(RteOperationStatus.EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_IMPLICIT_EA(DataModelAccess.getASPath(extTriggerEvent),
                                                                                                                            swci.toString(),
                                                                                                                            runnableInstance.getName()));
                } else if (runnableInstance.getExecutableEntity().getWaitPoints().size() > 0) {
                    status.addStatus(RteOperationStatus.EXTERNALTRIGGEROCCURREDEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(DataModelAccess.getASPath(extTriggerEvent),
                                                                                                                         swci.toString(),
                                                                                                                         runnableInstance.getName()));
                } else if (!sinkPartition.equals(sourcePartition)
                        || runnableInstance.getExecutableEntity().getMinimumStartInterval() > 0
                        || requiredTrigger.getConnectedReleasedTrigger().isQueued()) {
                    // Should have a task mapping for this... just not implemented yet
                    status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_TASK_GENERIC(DataModelAccess.getASPath(extTriggerEvent),
                                                                                                                      swci.toString(),
                                                                                                                      runnableInstance.getName()));
                } else {
                    // Only a same-partition, unqueued trigger without start interval, exclusive
                    // area or wait points gets this direct call.
                    requiredTrigger.addDirectCalledEventMapping(new DirectCallEventMapping(triggerRunnableEventInstanceInfo,
                                                                                           getModeDisablingDependencies(swci, extTriggerEvent),
                                                                                           ExternalTriggerOccurredEventInstance.class));
                }
            }
        } else {
            // The trigger source is built from the required trigger, and its identifier leads the
            // key identifier.
            TriggerSource triggerSource = new TriggerSource(requiredTrigger);
            ExternalTriggerOccurredEventInstance eventInstance = getOrCreateExternalTriggerOccurredEvent(triggerRunnableEventInstanceInfo,
                                                                                                         swci,
                                                                                                         extTriggerEvent,
                                                                                                         requiredTrigger,
                                                                                                         triggerSource);
            eventInstance.addMapping(triggerRunnableEventInstanceInfo);

            eventInstance.addModeDisablingDependencies(getModeDisablingDependencies(swci, extTriggerEvent));
        }
    }

    /**
     * Init events only trigger runnables here. The info's mapping type chooses between a batch
     * instance and a task instance; any other type, an ISR mapping or no mapping, is reported with
     * the event path, component and runnable.
     */
    private void allocateInitEventInstance(AtomicSoftwareComponentInstance swci, Object eventInstanceInfo, String eventName, APIOperationStatus status)
    {
        // TODO: think about wait point for IInitEvent. -> see method getEventInstanceInfo() of this class
        if (eventInstanceInfo instanceof TriggerExecutableEventInstanceInfo) {
            final TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo = (TriggerExecutableEventInstanceInfo) eventInstanceInfo;
            if (triggerRunnableEventInstanceInfo.getMappingType().equals(TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH)) {
                getOrCreateInitEventInstanceInitRunnableBatch(triggerRunnableEventInstanceInfo, swci.getPartition(), status);
            } else if (triggerRunnableEventInstanceInfo.getMappingType().equals(TriggerExecutableEventInstanceInfo.MappingType.TASK)) {
                getOrCreateInitEventInstanceTask(triggerRunnableEventInstanceInfo, swci);
            } else {
                status.addStatus(RteOperationStatus.EVENT_NOT_MAPPED_TO_OS_TASK_OR_TO_INITIALIZATION_RUNNABLE_BATCH(eventName,
                                                                                                                          triggerRunnableEventInstanceInfo.getExecutableInstance().getParent().toString(),
                                                                                                                          triggerRunnableEventInstanceInfo.getExecutableInstance().getName()));

            }
        }

    }

    /**
     * Returns a TriggerExecutableEventInstanceInfo whenever the event names a runnable to start,
     * filled from the ISR mapping when no task mapping exists and from the task mapping otherwise.
     * For an event without a runnable, it scans every runnable of the event's behavior for wait
     * points triggered by it and returns a ResolveWaitPointEventInstanceInfo, or null when none
     * match.
     */
    private Object getEventInstanceInfo(AtomicSoftwareComponentInstance swci, IRTEEvent rteEvent, APIOperationStatus status)
    {

        IRunnableEntity triggeredRunnableEntity = rteEvent.getStartOnEvent();
        String eventRef = DataModelAccess.getASPath(rteEvent);
        // Looked up once for both branches. It configures a triggering info, while for an event
        // that only wakes wait points its mere presence is reported as an error.
        DCtxt mapping = m_ecucAccessor.rte.getEventToTaskMapping(eventRef, swci.getSoftwareComponentInstanceRef());

        // RteEvents which triggers a runnable
        if (triggeredRunnableEntity != null) {

            TriggerExecutableEventInstanceInfo triggerEventInstanceInfo = new TriggerExecutableEventInstanceInfo(rteEvent);
            RunnableInstance runnableInstance = swci.getRunnableInstance(triggeredRunnableEntity);
            triggerEventInstanceInfo.setExecutableInstance(runnableInstance);

            // With no task mapping the ISR mapping is tried. If that is missing too, the info
            // stays unmapped, and each allocate method then reports or skips it.
            if (mapping == null) {
                checkIsrMapping(swci, rteEvent, status, triggerEventInstanceInfo, triggeredRunnableEntity, eventRef);
            } else {
                checkTaskInitRunnableBatchMapping(rteEvent, status, triggerEventInstanceInfo, mapping, eventRef, swci.getSoftwareComponentInstanceRef());
            }
            return triggerEventInstanceInfo;

        } else {
            // RTE-Events without a runnable, which trigger wait-points, return ResolveWaitPointEventInstanceInfo
            ResolveWaitPointEventInstanceInfo resolveWaitpointEventInstanceInfo = null;
            for (IRunnableEntity runnable : rteEvent.getSwcInternalBehavior().getRunnables().values())

            {
                // Reset for each runnable, so the multiple-task check below is per runnable, while
                // the info accumulates task names across all runnables.
                Set<String> runnableTasks = new LinkedHashSet<String>();
                List<String> runnableEvents = new ArrayList<>();
                // Holds the path of the last matching wait point of the runnable; it is used only
                // in the status text.
                String waitPointName = null;
                for (IWaitPoint wp : runnable.getWaitPoints().values()) {
                    // A wait point belongs to this event when its trigger equals the event.
                    if (rteEvent.equals(wp.getTrigger())) {
                        if (mapping != null) {
                            status.addStatus(RteOperationStatus.EVENT_TO_TASK_MAPPING_FOR_WAKE_UP_FROM_WAIT_POINT_EVENTS_NOT_ALLOWED(DataModelAccess.getASPath(rteEvent),
                                                                                                                                               swci.getName(),
                                                                                                                                               mapping.getName()));
                        }
                        waitPointName = DataModelAccess.getASPath(wp);
                        if (resolveWaitpointEventInstanceInfo == null) {
                            resolveWaitpointEventInstanceInfo = new ResolveWaitPointEventInstanceInfo();
                        }
                        resolveWaitpointEventInstanceInfo.addWaitPointRunnables(swci.getRunnableInstance(runnable));

                        // Task names come from the events that start the waiting runnable, not
                        // from this event, which has no runnable of its own.
                        for (IRTEEvent event : runnable.getTriggeredByEvents()) {
                            runnableEvents.add(DataModelAccess.getASPath(event));
                            String triggerEventRef = DataModelAccess.getASPath(event);
                            List<DCtxt> eventToTaskMappings = m_ecucAccessor.rte.getEventToTaskMappings(triggerEventRef, swci.getSoftwareComponentInstanceRef());
                            if (eventToTaskMappings != null) {
                                // Only the first mapping of each triggering event is used.
                                // Example: an event mapped to tasks A and B contributes only A.
                                DCtxt mappingOfTriggerEvent = eventToTaskMappings.get(0);
                                String taskName = m_ecucAccessor.rte.getTaskNameOfMapping(mappingOfTriggerEvent);
                                if (taskName != null) {
                                    resolveWaitpointEventInstanceInfo.addTaskName(taskName);
                                    runnableTasks.add(taskName);
                                }
                            }
                        }
                    }
                }
                // Example: a waiting runnable started by two events mapped to tasks A and B
                // collects {A, B} and is reported with both tasks and both event paths.
                if (runnableTasks.size() > 1) {
                    status.addStatus(RteOperationStatus.RE_WITH_WAIT_POINT_MAPPED_TO_MUL_TASKS(DataModelAccess.getASPath(runnable),
                                                                                                     waitPointName,
                                                                                                     runnableTasks.toString(),
                                                                                                     runnableEvents.toString(),
                                                                                                     swci.getName()));
                }
            }
            return resolveWaitpointEventInstanceInfo;
        }
    }

    /**
     * Reads the parameters of the event-to-task mapping, marks it used, and passes them to the
     * info through setBulk with mapping type TASK or INITRUNNABLEBATCH. Mode switch events may
     * have one mapping to a task and one to a batch, which are merged. An init event mapped to a
     * batch without a task takes the batch's task. Other events mapped to a batch are reported.
     */
    private void checkTaskInitRunnableBatchMapping(IRTEEvent rteEvent, APIOperationStatus status, TriggerExecutableEventInstanceInfo triggerEventInstanceInfo,
                                                   DCtxt mapping, String eventRef, String swciRef)
    {

        // Returning here skips setBulk, so the info gets no task data from this call.
        if (m_usedEventMappings.contains(mapping)) {
            return;
        }

        String taskRef = m_ecucAccessor.rte.getTaskRefOfMapping(mapping);
        String taskName = m_ecucAccessor.rte.getTaskNameOfMapping(mapping);
        long position = m_ecucAccessor.rte.getPositionInTaskOfMapping(mapping);
        double offset = m_ecucAccessor.rte.getActivationOffsetOfMapping(mapping);
        Double period = EcuCDataModelAccessor.getDouble(mapping, "RtePeriod");
        long serverQueueLength = m_ecucAccessor.rte.getServerQueueLengthOfMapping(mapping);
        long maxNrOfProcessedRequests = m_ecucAccessor.rte.getMaxNrOfProcessedRequestsOfMapping(mapping);
        boolean allowInterPartitionDirectCall = EcuCDataModelAccessor.getBoolean(mapping, "RteAllowInterPartitionDirectCall");
        String usedOsEvent = m_ecucAccessor.rte.getRteUsedOsEventRefOfMapping(mapping);
        // The OS event reference of the primary mapping is checked against its name before the
        // mapping is marked used.
        checkUsedOsEventRef(status, m_ecucAccessor.rte.getRteUsedOsEventName(mapping), triggerEventInstanceInfo, usedOsEvent);
        // Marked used before the mode switch handling, which may remove it again.
        m_usedEventMappings.add(mapping);
        RipsPluginFillFlushRoutine ripsFillRoutine = m_ecucAccessor.rte.getRteRipsFillFlushRoutine(mapping, true);
        RipsPluginFillFlushRoutine ripsFlushRoutine = m_ecucAccessor.rte.getRteRipsFillFlushRoutine(mapping, false);
        // TASK is the default; only the batch cases below switch the type to INITRUNNABLEBATCH.
        TriggerExecutableEventInstanceInfo.MappingType mappingType = TriggerExecutableEventInstanceInfo.MappingType.TASK;
        final String batchRef = m_ecucAccessor.rte.getInitializationRunnableBatchRefOfMapping(mapping);

        if (rteEvent instanceof ISwcModeSwitchEvent) {
            // All mappings of this event for this component instance are gathered, not just the
            // one returned by getEventToTaskMapping.
            List<DCtxt> mappings = m_ecucAccessor.rte.getEventToTaskMappings(eventRef, swciRef);
            List<String> osTaskList = new ArrayList<String>();
            List<String> batchList = new ArrayList<String>();
            DCtxt secondMapping = null;
            String batchTaskRef;
            String batchName;
            long batchPosition;
            // Each mapping adds its task ref to osTaskList and its batch ref to batchList when
            // present. Any mapping other than the primary one that has either ref becomes
            // secondMapping, and the last such mapping wins. Example: primary M1 on a batch and M2
            // on a task give one task, one batch and secondMapping M2.
            for (DCtxt eventMapping : mappings) {
                secondMapping = checkOtherMapping(mapping, osTaskList, secondMapping, eventMapping, m_ecucAccessor.rte.getTaskRefOfMapping(eventMapping));
                secondMapping = checkOtherMapping(mapping, batchList, secondMapping, eventMapping, m_ecucAccessor.rte.getInitializationRunnableBatchRefOfMapping(eventMapping));
            }
            // More than one task or more than one batch across the mappings skips all batch
            // handling, so setBulk then uses the primary mapping's values with type TASK.
            boolean check = checkTasksBatchesSize(rteEvent, status, osTaskList, batchList);
            if (check) {
                // A single mapping naming both a task and a batch is used as is, and only the
                // batch's missing task is reported.
                if (taskRef != null && batchRef != null) {
                    batchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(mapping);
                    batchTaskRef = m_ecucAccessor.rte.getInitializationRunnableBatchTaskRef(batchName);
                    if (batchTaskRef == null) {
                        status.addStatus(RteOperationStatus.INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK(batchName,
                                                                                                                      "eb_custom_rte.verifier.initialization_runnable_batch_not_mapped_to_task"));
                    }
                    triggerEventInstanceInfo.setInitBatchName(batchRef, batchName, position, status);
                    mappingType = TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH;
                } else {
                    /*
                     * in case of valid EcuC configuration:
                     * taskRef == null && batchRef == null &&
                     * secondMapping == null
                     */
                    m_usedEventMappings.remove(mapping);
                    // Whichever of the two mappings names a batch supplies the batch name and
                    // position. If that is the primary mapping, the task parameters are replaced
                    // with those of secondMapping. Example: primary M1 on batch B and M2 on task T
                    // give batch B with task T.
                    String firstMappingBatchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(mapping);
                    String secondMappingBatchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(secondMapping);
                    batchName = null;
                    if (firstMappingBatchName != null) {
                        batchName = firstMappingBatchName;
                        batchPosition = m_ecucAccessor.rte.getPositionInTaskOfMapping(mapping);
                        if (secondMapping != null) {
                            /*
                             * here we consider mixed mapping
                             * batches and task with the same
                             * event
                             */
                            taskRef = m_ecucAccessor.rte.getTaskRefOfMapping(secondMapping);
                            taskName = m_ecucAccessor.rte.getTaskNameOfMapping(secondMapping);
                            position = m_ecucAccessor.rte.getPositionInTaskOfMapping(secondMapping);
                            offset = m_ecucAccessor.rte.getActivationOffsetOfMapping(secondMapping);
                            period = EcuCDataModelAccessor.getDouble(secondMapping, "RtePeriod");
                            serverQueueLength = m_ecucAccessor.rte.getServerQueueLengthOfMapping(secondMapping);
                            checkUsedOsEventRef(status,
                                                m_ecucAccessor.rte.getRteUsedOsEventName(secondMapping),
                                                triggerEventInstanceInfo,
                                                m_ecucAccessor.rte.getRteUsedOsEventRefOfMapping(secondMapping));
                            ripsFillRoutine = m_ecucAccessor.rte.getRteRipsFillFlushRoutine(secondMapping, true);
                            ripsFlushRoutine = m_ecucAccessor.rte.getRteRipsFillFlushRoutine(secondMapping, false);
                        }
                    } else {
                        // Here the primary mapping names no batch, so it is the task mapping, and
                        // the parameters read from it above stay; only the batch comes from
                        // secondMapping.
                        batchName = secondMappingBatchName;
                        batchPosition = m_ecucAccessor.rte.getPositionInTaskOfMapping(secondMapping);
                    }
                    String batchTaskRef1 = m_ecucAccessor.rte.getInitializationRunnableBatchTaskRef(batchName);
                    batchTaskRef = batchTaskRef1;
                    // Without any batch, the primary mapping is marked used again and the info
                    // stays a plain task mapping.
                    if (batchName == null) {
                        // task is already removed from used Mappings
                        m_usedEventMappings.add(mapping);
                    } else if (batchTaskRef1 == null) {
                        // A batch without a task leaves the primary mapping unmarked and the type
                        // TASK.
                        status.addStatus(RteOperationStatus.INITIALIZATION_RUNNABLE_BATCH_IS_NOT_MAPPED_TO_TASK(batchName,
                                                                                                                      "eb_custom_rte.verifier.initialization_runnable_batch_not_mapped_to_task"));
                    } else {
                        triggerEventInstanceInfo.setInitBatchName(batchRef, batchName, batchPosition, status);
                        // Both mappings are marked used, so the early return above keeps either of
                        // them from configuring another info.
                        m_usedEventMappings.add(mapping);
                        m_usedEventMappings.add(secondMapping);
                        mappingType = TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH;
                    }
                }
            }
        } else {
            // Outside mode switch events, a batch mapping is accepted only for init events; any
            // other event is reported and keeps type TASK.
            if (batchRef != null) {
                String batchName = m_ecucAccessor.rte.getInitializationRunnableBatchNameOfMapping(mapping);
                if (rteEvent instanceof IInitEvent) {
                    String batchTaskRef = m_ecucAccessor.rte.getInitializationRunnableBatchTaskRef(batchName);
                    triggerEventInstanceInfo.setInitBatchName(batchRef, batchName, position, status);
                    mappingType = TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH;
                    // An init event mapped to a batch but not to a task takes the batch's task.
                    // When the batch has none either, the missing mapping is reported and the task
                    // stays null.
                    if (taskRef == null) {
                        if (batchTaskRef == null) {
                            status.addStatus(RteOperationStatus.ECUC_EVENT_TO_TASK_MAPPING_NOT_FOUND(DataModelAccess.getASPath(rteEvent),
                                                                                                           batchName,
                                                                                                           "[SWS_Rte_02204]"));
                        } else {
                            taskRef = batchTaskRef;
                            taskName = m_ecucAccessor.rte.getInitializationRunnableBatchTaskName(batchName);
                        }
                    }
                } else {
                    status.addStatus(RteOperationStatus.ECUC_INVALID_EVENT_TO_INITIALIZATION_RUNNABLE_BATCH_MAPPING(DataModelAccess.getASPath(rteEvent),
                                                                                                                           batchName));

                }
            }
        }
        // Reached on every path except the early return, even after a status was added, so the
        // info always receives the values chosen above.
        triggerEventInstanceInfo.setBulk(taskRef,
                                         taskName,
                                         position,
                                         offset,
                                         serverQueueLength,
                                         maxNrOfProcessedRequests,
                                         period,
                                         status,
                                         mapping,
                                         ripsFillRoutine,
                                         ripsFlushRoutine,
                                         mappingType,
                                         allowInterPartitionDirectCall);
    }

    /**
     * Appends a non-null ref to the list and returns eventMapping as the new second mapping when
     * it differs from the primary mapping. Otherwise secondMapping is returned unchanged. A null
     * ref leaves both the list and the second mapping as they were.
     */
    private DCtxt checkOtherMapping(DCtxt mapping, List<String> list, DCtxt secondMapping, DCtxt eventMapping, String refNewMapping)
    {
        if (refNewMapping != null) {
            list.add(refNewMapping);
            if (!mapping.equals(eventMapping)) {
                secondMapping = eventMapping;
            }
        }
        return secondMapping;
    }

    /**
     * Returns false when the mappings name more than one task or more than one batch, but only the
     * batch case adds a status. Example: two task refs and one batch ref give false with no
     * status.
     */
    private boolean checkTasksBatchesSize(IRTEEvent rteEvent, APIOperationStatus status, List<String> osTaskList, List<String> batchList)
    {
        boolean check = true;
        if (osTaskList.size() > 1) {
            check = false;
            // "verifier.event_can_not_be_mapped_to_multiple_os_tasks")
            // should be added later
        }
        if (batchList.size() > 1) {
            // mapped to multiple initialization runnable batches
            status.addStatus(RteOperationStatus.EVENT_MAPPED_TO_MULITPLE_INIT_RUNNABLE_BATCHES(DataModelAccess.getASPath(rteEvent),
                                                                                                     batchList.toString(),
                                                                                                     "[eb_custom_rte.verifier.event_can_not_be_mapped_to_multiple_init_runnable_batches]"));
            check = false;
        }
        return check;
    }

    /**
     * Fills the info from the event-to-ISR mapping, if there is one, with type ISR, zero offset,
     * queue length and request limit, a null period, no fill or flush routines and no
     * inter-partition direct call. Without an ISR mapping it returns and the info stays unmapped.
     */
    private void checkIsrMapping(final AtomicSoftwareComponentInstance swci,
                                 IRTEEvent rteEvent,
                                 APIOperationStatus status,
                                 TriggerExecutableEventInstanceInfo triggerEventInstanceInfo,
                                 IRunnableEntity triggeredRunnableEntity,
                                 String eventRef)
    {
        DCtxt mapping = m_ecucAccessor.rte.getEventToIsrMapping(eventRef, swci.getSoftwareComponentInstanceRef());
        if (mapping == null) {
            // TODO add status?
            return;
        }
        String isrRef = m_ecucAccessor.rte.getIsrRefOfMapping(mapping);
        String isrName = m_ecucAccessor.rte.getIsrNameOfMapping(mapping);
        long position = m_ecucAccessor.rte.getPositionInIsrOfMapping(mapping);
        // Only external trigger and timing events may start an ISR-mapped runnable. Other events
        // are reported, but the info is still filled below.
        if (!(rteEvent instanceof IExternalTriggerOccurredEvent) && !(rteEvent instanceof ITimingEvent)) {
            status.addStatus(RteOperationStatus.EXECUTABLE_MAPPED_TO_OS_ISR_MUST_BE_TRIGGERED_BY_EXTERNALTRIGGEROCCURREDEVENT_OR_TIMINGEVENT(DataModelAccess.getASPath(triggeredRunnableEntity),
                                                                                                                                                         swci.getName(),
                                                                                                                                                         isrName,
                                                                                                                                                         DataModelAccess.getASPath(rteEvent)));
        }

        triggerEventInstanceInfo.setBulk(isrRef, isrName, position, 0, 0, 0, null, status, mapping, null, null, TriggerExecutableEventInstanceInfo.MappingType.ISR, false);
        // There is no check against m_usedEventMappings before use here; the ISR mapping is only
        // recorded afterwards.
        m_usedEventMappings.add(mapping);
    }

    /**
     * Returns the live set, not a copy, so callers see later additions and their own changes reach
     * this allocator.
     */
    public Set<DCtxt> getUsedEventMappings()
    {
        return m_usedEventMappings;
    }

    // =========================================================================
    // Get methods for different kind of {@link EventInstance}s
    // =========================================================================

    private BackgroundEventInstance getOrCreateBackgroundEventInstance(String taskName,
                                                                       AtomicSoftwareComponentInstance swci,
                                                                       IBackgroundEvent backgroundEvent,
                                                                       AbstractExecutableInstance executable,
                                                                       String usedOsEventName)
    {

        // The dependencies are part of the key, so background events that differ in disabled modes
        // get separate instances even on the same task.
        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(swci, backgroundEvent);
        BackgroundEventInstance.BackgroundEventInstanceKey key = new BackgroundEventInstance.BackgroundEventInstanceKey(taskName,
                                                                        EventType.RTE,
                                                                        modeDisablingDependencys,
                                                                        executable,
                                                                        swci.getPartition(),
                                                                        usedOsEventName);
        BackgroundEventInstance bei = m_existingBackgroundEventInstances.get(key);
        if (bei == null) {
            // The key itself becomes the instance's construction argument, so the instance carries
            // the same task, executable and dependencies it was looked up by.
            bei = new BackgroundEventInstance(key);

            OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
            bei.addOsTask(osTask);
            // The whole OS task is marked as a background task, and only when the instance is
            // first created.
            osTask.setBackgroundTask(true);

            m_existingBackgroundEventInstances.put(key, bei);
            IntermediateModel.getInstance().addEvent(bei);
        }
        return bei;
    }

    /**
     * Creates or reuses the instance for the key built from the element's source and filter. On
     * creation it attaches the task, registers the instance, adds the partitions of connected
     * senders and transformables as source partitions, and hands it to
     * allocateMappedTimeTriggeredEvent. The element is added on every call, so a shared instance
     * lists all its receiving elements.
     */
    private DataReceivedEventInstance getOrCreateDataReceivedEventInstance(final TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                            final AtomicSoftwareComponentInstance swci,
                                                                            IDataReceivedEvent dataReceivedEvent,
                                                                            final RVariableDataInstance variableDataInstance)
    {
        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(swci, dataReceivedEvent);

        String taskName = eventInstanceInfo.getTaskName();

        DataReceivedEventInstanceKey key = new DataReceivedEventInstanceKey(taskName,
                                                                            variableDataInstance.getDataSource(),
                                                                            modeDisablingDependencys,
                                                                            variableDataInstance.getDataFilter(),
                                                                            eventInstanceInfo.getExecutableInstance(),
                                                                            swci.getPartition(),
                                                                            eventInstanceInfo.getUsedOsEventName(),
                                                                            eventInstanceInfo.getPeriod(),
                                                                            eventInstanceInfo.getActivationOffset(),
                                                                            variableDataInstance.isQueued());
        DataReceivedEventInstance drei = m_existingDataReceivedEventInstances.get(key);
        if (drei == null) {
            drei = new DataReceivedEventInstance(swci.getPartition(),
                                                 EventType.RTE,
                                                 EventActionType.TRIGGER_EXECUTABLE,
                                                 key.getUniqueIdentifier());
            OsTask osTask = swci.getPartition().addOrGetOsTask(taskName);
            drei.addOsTask(osTask);
            m_existingDataReceivedEventInstances.put(key, drei);
            IntermediateModel.getInstance().addEvent(drei);

            // Source partitions are collected only on creation, from the element that created the
            // instance; later elements sharing it add no partitions.
            for (PVariableDataInstance pdi : variableDataInstance.getConnectedVariableDataInstances()) {
                drei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
            }
            for (Partition partitionOfTransformable : variableDataInstance.getTransformablePartitions()) {
                drei.addSrcPartition(partitionOfTransformable);
            }

            allocateMappedTimeTriggeredEvent(swci,
                                             eventInstanceInfo,
                                             drei);
        }
        // Runs for hits and misses alike, so a reused instance also learns about this element.
        drei.addVariableDataInstance(variableDataInstance);
        return drei;
    }

    /**
     * Works like the data received helper but with the error key. The instance is constructed from
     * the key itself rather than from a partition and identifier. Source partitions are gathered
     * from connected senders and transformables only when the instance is new.
     */
    private DataReceiveErrorEventInstance getOrCreateDataReceiveErrorEventInstance(TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                                   AtomicSoftwareComponentInstance swci,
                                                                                   IDataReceiveErrorEvent dataReceiveErrorEvent,
                                                                                   RVariableDataInstance variableDataInstance)
    {
        Set<AbstractModeDisablingDependency> modeDisablingDependencys = getModeDisablingDependencies(swci, dataReceiveErrorEvent);

        DataReceivedErrorEventInstanceKey key = new DataReceivedErrorEventInstanceKey(eventInstanceInfo.getTaskName(),
                                                                                      variableDataInstance,
                                                                                      modeDisablingDependencys,
                                                                                      eventInstanceInfo.getExecutableInstance(),
                                                                                      swci.getPartition(),
                                                                                      eventInstanceInfo.getUsedOsEventName(),
                                                                                      eventInstanceInfo.getPeriod(),
                                                                                      eventInstanceInfo.getActivationOffset());
        DataReceiveErrorEventInstance dreei = m_existingDataReceiveErrorEventInstances.get(key);
        if (dreei == null) {
            // The key supplies the partition and identifier, so the instance identifier includes
            // the timeout factor values appended by the error key.
            dreei = new DataReceiveErrorEventInstance(EventType.RTE,
                                                      EventActionType.TRIGGER_EXECUTABLE,
                                                      key);

            OsTask osTask = swci.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName());
            dreei.addOsTask(osTask);
            m_existingDataReceiveErrorEventInstances.put(key, dreei);
            IntermediateModel.getInstance().addEvent(dreei);

            for (PVariableDataInstance pdi : variableDataInstance.getConnectedVariableDataInstances()) {
                dreei.addSrcPartition(pdi.getPortInstance().getParent().getPartition());
            }
            for (Partition partitionOfTransformable : variableDataInstance.getTransformablePartitions()) {
                dreei.addSrcPartition(partitionOfTransformable);
            }

            allocateMappedTimeTriggeredEvent(swci,
                                             eventInstanceInfo,
                                             dreei);
        }
        dreei.addVariableDataInstance(variableDataInstance);
        return dreei;
    }

    /**
     * Shared by operation invoked and transformer hard error events; the caller's map and class
     * decide which cache and instance type are used. On a miss it builds the instance on the
     * server runnable's partition, attaches the task, registers it and adds the mapping. On every
     * call it adds the operation instance and the partitions of connected clients and call signals
     * as sources.
     */
    private AbstractRunnableWithArgsTriggeringEventInstance allocateServerRunnableTriggeringEventInstance(final TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo,
                                                                                                          final AtomicSoftwareComponentInstance swci,
                                                                                                          final POperationInstance poi,
                                                                                                          final Map<ServerRunnableTriggeringInstanceKey, AbstractRunnableWithArgsTriggeringEventInstance> existingEventInstances,
                                                                                                          Class<? extends AbstractRunnableWithArgsTriggeringEventInstance> clazz)
    {
        String taskName = triggerRunnableEventInstanceInfo.getTaskName();
        AbstractExecutableInstance serverRunnable = triggerRunnableEventInstanceInfo.getExecutableInstance();
        ServerRunnableTriggeringInstanceKey key = new ServerRunnableTriggeringInstanceKey(taskName,
                                                                                          serverRunnable,
                                                                                          clazz,
                                                                                          triggerRunnableEventInstanceInfo.getUsedOsEventName(),
                                                                                          triggerRunnableEventInstanceInfo.getPeriod(),
                                                                                          triggerRunnableEventInstanceInfo.getActivationOffset());

        AbstractRunnableWithArgsTriggeringEventInstance ei = existingEventInstances.get(key);
        if (ei == null) {
            Partition partition = serverRunnable.getParent().getPartition();
            // TODO Consider Multiple-Partition-Concept

            if (clazz == TransformerHardErrorEventInstance.class) {
                // Only operation invoked instances are handed to allocateMappedTimeTriggeredEvent;
                // transformer hard error instances are not.
                ei = new TransformerHardErrorEventInstance(key);
            } else {
                ei = new SwcOperationInvokedEventInstance(key);
                allocateMappedTimeTriggeredEvent(swci,
                                                 triggerRunnableEventInstanceInfo,
                                                 ei);
            }

            // The task is taken from the server runnable's partition, not from the partition of
            // the component passed as swci.
            OsTask osTask = partition.addOrGetOsTask(taskName);
            ei.addOsTask(osTask);
            existingEventInstances.put(key, ei);
            IntermediateModel.getInstance().addEvent(ei);
            // The mapping is added only on creation. Because the key includes the server runnable,
            // a reuse comes from the same runnable and only adds its operation instance.
            ei.addMapping(triggerRunnableEventInstanceInfo);
        }
        // One server-runnable instance can serve several operations of the same runnable; each
        // call adds its operation instance and that operation's source partitions.
        ei.addOperationInstance(poi);

        for (ROperationInstance clientOperationInstance : poi.getConnectedOperationInstances()) {
            ei.addSrcPartition(clientOperationInstance.getPortInstance().getParent().getPartition());
        }
        for (Transformable t : poi.getCallSignals()) {
            ei.addSrcPartition(t.getPartition());
        }
        return ei;
    }

    /**
     * Creates or reuses the instance for this trigger point, sink runnable and task. The source
     * partition is the component's own partition, because the trigger point was taken from a
     * runnable of the same component. The inherited time-triggered check runs on every call, not
     * only on creation.
     */
    private InternalTriggerOccurredEventInstance getOrCreateInternalTriggerOccurredEvent(TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                                         final AtomicSoftwareComponentInstance swci,
                                                                                         IInternalTriggerOccurredEvent intTriggerEvent,
                                                                                         SwcInternalPTrigger triggerSource,
                                                                                         AbstractExecutableInstance executable,
                                                                                         APIOperationStatus status)
    {

        Set<AbstractModeDisablingDependency> modeDisablingDependencies = getModeDisablingDependencies(swci, intTriggerEvent);

        InternalTriggerOccurredEventInstanceKey key = new InternalTriggerOccurredEventInstanceKey(eventInstanceInfo.getTaskName(),
                                                                                                  triggerSource,
                                                                                                  modeDisablingDependencies,
                                                                                                  executable,
                                                                                                  swci.getPartition(),
                                                                                                  eventInstanceInfo.getUsedOsEventName(),
                                                                                                  eventInstanceInfo.getPeriod(),
                                                                                                  eventInstanceInfo.getActivationOffset());
        InternalTriggerOccurredEventInstance eventInstance = m_existingInternalTriggerEvents.get(key);

        if (eventInstance == null) {
            eventInstance = new InternalTriggerOccurredEventInstance(swci.getPartition(),
                                                                     EventType.RTE,
                                                                     EventActionType.TRIGGER_EXECUTABLE,
                                                                     key,
                                                                     triggerSource);
            OsTask osTask = swci.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName());
            eventInstance.addOsTask(osTask);
            // Set only on creation; the source and sink of an internal trigger are in the same
            // component, so one partition covers both.
            eventInstance.addSrcPartition(swci.getPartition());
            IntermediateModel.getInstance().addEvent(eventInstance);
            m_existingInternalTriggerEvents.put(key, eventInstance);

            allocateMappedTimeTriggeredEvent(swci,
                                             eventInstanceInfo,
                                             eventInstance);
        }

        // Runs even when the instance came from the cache, so every sink runnable sharing it
        // passes through the inherited check.
        checkTimeTriggeredMappingAndAddTriggerOccurredEventInst(swci,
                                                                eventInstanceInfo,
                                                                triggerSource,
                                                                eventInstance,
                                                                status);
        return eventInstance;

    }

    /**
     * Creates or reuses the instance keyed by trigger source, task, executable, partition, OS
     * event and whether the released trigger is queued. On creation it attaches an interrupt or an
     * OS task and adds the partitions of the released trigger and of transformed receive signals
     * as sources. The instance is added to the required trigger on every call.
     */
    private ExternalTriggerOccurredEventInstance getOrCreateExternalTriggerOccurredEvent(TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo,
                                                                                         AtomicSoftwareComponentInstance swci,
                                                                                         IExternalTriggerOccurredEvent extTriggerEvent,
                                                                                         SwcExternalRTrigger requiredTrigger,
                                                                                         TriggerSource triggerSource)
    {
        String taskName = triggerRunnableEventInstanceInfo.getTaskName();
        Set<AbstractModeDisablingDependency> modeDisablingDependencies = getModeDisablingDependencies(swci, extTriggerEvent);

        AbstractExternalPTrigger providedTrigger = requiredTrigger.getConnectedReleasedTrigger();

        ExternalTriggerOccurredEventInstanceKey key = new ExternalTriggerOccurredEventInstanceKey(taskName,
                                                                                                  modeDisablingDependencies,
                                                                                                  triggerSource,
                                                                                                  triggerRunnableEventInstanceInfo.getExecutableInstance(),
                                                                                                  swci.getPartition(),
                                                                                                  triggerRunnableEventInstanceInfo.getUsedOsEventName(),
                                                                                                  (providedTrigger != null && providedTrigger.isQueued()));

        ExternalTriggerOccurredEventInstance eventInstance = m_existingExternalTriggerEvents.get(key);

        if (eventInstance == null) {
            eventInstance = new ExternalTriggerOccurredEventInstance(swci.getPartition(),
                                                                     EventType.RTE,
                                                                     EventActionType.TRIGGER_EXECUTABLE,
                                                                     key,
                                                                     providedTrigger,
                                                                     triggerRunnableEventInstanceInfo.isMappedToIsr());
            // For an ISR-mapped runnable the name from the info is used to get or create an
            // interrupt instead of an OS task.
            eventInstance.addOsTask(triggerRunnableEventInstanceInfo.isMappedToIsr()
                ? swci.getPartition().addOrGetInterrupt(taskName)
                : swci.getPartition().addOrGetOsTask(taskName));
            // An unconnected required trigger has no released trigger, so no partition is added
            // from it; receive signals may still contribute below.
            if (providedTrigger != null) {
                eventInstance.addSrcPartition(providedTrigger.getPortInstance().getParent().getPartition());
            }
            for (ReceiveSignal rxSig : requiredTrigger.getTransformedReceiveSignals()) {
                eventInstance.addSrcPartition(rxSig.getPartition());
            }
            IntermediateModel.getInstance().addEvent(eventInstance);

            m_existingExternalTriggerEvents.put(key, eventInstance);
        }
        // Registered on the required trigger on every call, including reuses, so the trigger lists
        // each occurrence instance requested through it.
        requiredTrigger.addTriggerOccurredEventInstance(eventInstance);
        return eventInstance;
    }

    /**
     * Groups the event's disabled modes by the provide mode group each required group is connected
     * to, skipping unconnected required groups, and lets the inherited merge build or reuse
     * dependencies from m_existingModeDisablingDependencies. Example: disabled modes A and B of
     * one connected group give one entry mapping that provide group to {A, B}.
     */
    @Override
    protected Set<AbstractModeDisablingDependency> getModeDisablingDependencies(final AbstractSwcBswInstance swci,
                                                                                final IAbstractEvent event)
    {
        // The cast treats every event passed here as an RTE event, and the cast of swci treats it
        // as an atomic component; all callers in this class pass such objects.
        Set<? extends IRModeInAtomicSwcInstanceRef> disabledModes = ((IRTEEvent) event).getDisabledModes();
        if (disabledModes.isEmpty()) {
            // An event without disabled modes gets the shared immutable empty set and never
            // reaches the cache.
            return Collections.emptySet();
        }

        // 1. Get the current list of dependent ModeDeclarations for the
        // currently
        // connected PModeDG instance
        Map<AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>> currentDependenciesOfModeDeclGroupInstance = new LinkedHashMap<AbstractPModeDeclarationGroupInstance, Set<ModeDeclarationInstance>>();
        for (IRModeInAtomicSwcInstanceRef disabledMode : disabledModes) {
            SwcRPortInstance portInstance = ((AtomicSoftwareComponentInstance) swci).getRequirePortInstance(disabledMode.getContextPort());
            AbstractRModeDeclarationGroupInstance modeDeclarationGroupInstance = portInstance.getModeDeclarationGroupInstance(disabledMode.getContextModeDeclarationGroupPrototype());

            // A disabled mode on an unconnected require group contributes nothing. An event whose
            // modes are all unconnected therefore reaches the merge with an empty map.
            if (modeDeclarationGroupInstance.isConnected()) {
                AbstractPModeDeclarationGroupInstance provideMdgi = modeDeclarationGroupInstance.getConnectedModeDeclarationGroupInstance();
                Set<ModeDeclarationInstance> currentDependentModeDeclarations = currentDependenciesOfModeDeclGroupInstance.get(provideMdgi);
                if (currentDependentModeDeclarations == null) {
                    currentDependentModeDeclarations = new LinkedHashSet<ModeDeclarationInstance>();
                    currentDependenciesOfModeDeclGroupInstance.put(provideMdgi, currentDependentModeDeclarations);
                }
                currentDependentModeDeclarations.add(provideMdgi.getModeDeclarationInstance(disabledMode.getTargetModeDeclaration()));
            }
        }

        // 2. Merge the construct the ModeDisablingDependencies for all
        // actually
        // dependent ModeGroup-Instances
        return getMergedModeDisablingDepedencies(swci,
                                                 m_existingModeDisablingDependencies,
                                                 currentDependenciesOfModeDeclGroupInstance);
    }

    /**
     * The batch's own task takes precedence over the info's task, and a differing non-empty pair
     * is reported. Example: batch task A and info task B report and use A; an empty batch task
     * with info task B uses B; both null create nothing. The mapping and model registration go to
     * whichever instance the cache returns.
     */
    private void getOrCreateInitEventInstanceInitRunnableBatch(TriggerExecutableEventInstanceInfo eventInstanceInfo, final Partition partition, APIOperationStatus status)
    {
        String batchName = eventInstanceInfo.getBatchName();
        String eventInstanceTaskName = eventInstanceInfo.getTaskName();
        String definedTaskForRirb = IntermediateModel.getInstance().getEcucAccessor().rte.getInitializationRunnableBatchTaskName(batchName);
        // add a rule??? the initialization runnable is mapped to more than one task
        if (definedTaskForRirb != null && !definedTaskForRirb.isEmpty()
                && eventInstanceTaskName != null && !eventInstanceTaskName.isEmpty() && !definedTaskForRirb.equals(eventInstanceTaskName)) {
            status.addStatus(RteOperationStatus.ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH(batchName,
                                                                                                                   definedTaskForRirb,
                                                                                                                   eventInstanceTaskName));
        }
        String taskName = definedTaskForRirb != null && !definedTaskForRirb.isEmpty() ? definedTaskForRirb : eventInstanceTaskName;
        if (taskName != null) {
            RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key = new RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey(batchName,
                                                                                                partition,
                                                                                                null);
            InitEventInstance iei = new InitEventInstance(partition,
                                                          key,
                                                          TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH);
            // A fresh InitEventInstance is built on every call, but it is kept only when the key
            // is new; otherwise the cached one is returned and used below.
            iei = (InitEventInstance) getOrUseEventInstanceInitRunnableBatch(partition, key, iei, taskName, batchName, status);
            iei.addMapping(eventInstanceInfo);
            // Runs on hits as well, so an instance reused by several init events is passed to
            // addEvent once per event.
            IntermediateModel.getInstance().addEvent(iei);
        }
    }

    /**
     * Keys batch mode switch instances by the batch name, "/" and the group name, so each mode
     * switch event group gets one instance per batch and partition. The group's mode declaration
     * group instance is marked as initializable by a batch and gets the batch task.
     */
    private ModeSwitchEventInstance getOrCreateModeSwitchEventInstanceInitRunnableBatch(TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                                        final Partition partition,
                                                                                        ModeSwitchEventInstance msei,
                                                                                        ModeSwitchEventGroupInstance mseiGroup,
                                                                                        APIOperationStatus status)
    {
        String batchName = eventInstanceInfo.getBatchName();
        String batchTaskName = IntermediateModel.getInstance().getEcucAccessor().rte.getInitializationRunnableBatchTaskName(batchName);
        msei = (ModeSwitchEventInstance) getOrUseEventInstanceInitRunnableBatch(
                                                                                partition,
                                                                                new RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey(batchName + "/" + mseiGroup.getName(), partition, null),
                                                                                msei,
                                                                                batchTaskName,
                                                                                batchName,
                                                                                status);
        // Runs on every call, even when an existing instance was returned, and always uses the
        // batch's own task name.
        msei.getModeSwitchEventGroupInstance().getModeDeclarationGroupInstance().setInitRunnableBatchInitializable();
        msei.getModeSwitchEventGroupInstance().getModeDeclarationGroupInstance().addBatchTask(partition.addOrGetOsTask(batchTaskName));
        return msei;
    }

    /**
     * On a miss, the passed instance gets the task, joins the partition's batch of that name and
     * is cached. On a hit the cached instance is returned and the passed one is discarded, with a
     * status when the cached batch task differs from taskName.
     */
    private RteInitRunnableBatchEventInstance getOrUseEventInstanceInitRunnableBatch(Partition partition,
                                                                                     RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key,
                                                                                     RteInitRunnableBatchEventInstance eventInstance,
                                                                                     String taskName,
                                                                                     String batchName,
                                                                                     APIOperationStatus status)
    {
        RteInitRunnableBatchEventInstance rirbeiMapValue = m_existingInitRunnableBatchEventInstances.get(key);
        if (rirbeiMapValue == null) {
            OsTask task = partition.addOrGetOsTask(taskName);
            eventInstance.addBatchTask(task);

            eventInstance.addEventInstanceToInitRunnableBatch(partition.addOrGetRteInitializationRunnableBatch(batchName, task));
            eventInstance.addSrcPartition(partition);

            m_existingInitRunnableBatchEventInstances.put(key, eventInstance);
            return eventInstance;
        } else {
            // Example: a cached batch on task A and a request for A return it quietly; a request
            // for B reports A against B but still returns the instance on A.
            if (rirbeiMapValue.getOsBatchTask().getName().equals(taskName)) {
                return rirbeiMapValue;
            } else {
                // multiple task mapping for initialization runnables batch
                status.addStatus(RteOperationStatus.ECUC_MULTIPLE_TASK_MAPPING_FOR_INITIALIZATION_RUNNABLE_BATCH(batchName,
                                                                                                                       rirbeiMapValue.getOsBatchTask().getName(),
                                                                                                                       taskName));
                return rirbeiMapValue;
            }

        }
    }

    /**
     * Keyed by task name, partition and OS event name, so all init runnables of one task with the
     * same OS event in one partition share an instance. The task and source partition are set only
     * on creation, while the mapping is added on every call.
     */
    private void getOrCreateInitEventInstanceTask(TriggerExecutableEventInstanceInfo eventInstanceInfo, AtomicSoftwareComponentInstance swci)
    {
        RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey key = new RteInitRunnableBatchEventInstance.RteInitRunnableBatchEventInstanceKey(eventInstanceInfo.getTaskName(),
                                                                                            swci.getPartition(),
                                                                                            eventInstanceInfo.getUsedOsEventName());
        // The cast relies on no batch entry sitting under the same name and partition; batch keys
        // use a null OS event name.
        InitEventInstance iei = (InitEventInstance) m_existingInitRunnableBatchEventInstances.get(key);
        if (iei == null) {
            iei = new InitEventInstance(swci.getPartition(),
                                        key,
                                        TriggerExecutableEventInstanceInfo.MappingType.TASK);
            iei.addOsTask(swci.getPartition().addOrGetOsTask(eventInstanceInfo.getTaskName()));

            iei.addSrcPartition(swci.getPartition());

            m_existingInitRunnableBatchEventInstances.put(key, iei);
            IntermediateModel.getInstance().addEvent(iei);
        }
        iei.addMapping(eventInstanceInfo);
    }

    // =========================================================================
    // Internal helper methods
    // =========================================================================

    private boolean isTaskMappingRequiredForOperationInvokedEvent(IOperationInvokedEvent operationInvokedEvent,
                                                                  AbstractExecutableInstance runnableInstance,
                                                                  POperationInstance operationInstance,
                                                                  AtomicSoftwareComponentInstance swci,
                                                                  TriggerExecutableEventInstanceInfo eventInstanceInfo,
                                                                  APIOperationStatus status)
    {
        // Starts from false. Each required case from the utility adds its own status and sets it
        // to true.
        boolean taskMappingRequired = false;
        ISwComponentPrototype serverComponent = swci.getSoftwareComponentInstance();
        // Every case except NOT_REQUIRED and the default adds a status naming the event, component
        // and runnable.
        switch (eventRunnableTaskUtils.getTaskMappingRequiredForOperationInvokedEvent(operationInvokedEvent, serverComponent)) {
            case NOT_REQUIRED:
                taskMappingRequired = false; // nothing required
                break;
            case REQUIRED_ASYNC_CALL_POINT:
            {
                status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_ASYNC_CALL_POINT(DataModelAccess.getASPath(operationInvokedEvent),
                                                                                                      swci.toString(),
                                                                                                      runnableInstance.getName()));
                taskMappingRequired = true;
                break;
            }
            case REQUIRED_WAITPOINT:
            {
                status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_WAITPOINT(DataModelAccess.getASPath(operationInvokedEvent),
                                                                                               swci.toString(),
                                                                                               runnableInstance.getName()));
                taskMappingRequired = true;
                break;
            }
            case REQUIRED_CALLED_ASYNCHRONOUSLY: // TODO what does this mean??
            {
                status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_IS_CALLED_ASYNCHRONOUS(DataModelAccess.getASPath(operationInvokedEvent),
                                                                                                            swci.toString(),
                                                                                                            runnableInstance.getName()));
                taskMappingRequired = true;
                break;
            }
            case INTER_ECU: // TODO do this check for each clientRoi
            {
                status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_INTER_ECU(DataModelAccess.getASPath(operationInvokedEvent),
                                                                                               swci.toString(),
                                                                                               runnableInstance.getName()));
                taskMappingRequired = true;
                break;
            }
            default:
                break;
        }

        // The inter-partition check runs whatever the switch decided and also receives status, so
        // its verdict can only turn a false into true.
        if (GeneralConfigurationVerifier.verifyTaskMappingRequiredInterPartition(operationInstance,
                                                                                 operationInvokedEvent,
                                                                                 swci,
                                                                                 runnableInstance,
                                                                                 eventInstanceInfo.getAllowInterPartitionDirectCall(),
                                                                                 status)) {
            taskMappingRequired = true;
        }

        return taskMappingRequired;
    }

    /**
     * For a batch-mapped info, and only while status.isOk() is true, this registers the runnable
     * as a batch executable of the group and swaps msei for the batch-cached instance. Otherwise a
     * runnable whose target is the group's initial mode is registered as a non-batch executable.
     * In both cases the returned instance is entered as an on-entry instance for targetMdi.
     */
    private ModeSwitchEventInstance onEntryActivation(ModeSwitchEventInstance msei,
                                                      APIOperationStatus status,
                                                      TriggerExecutableEventInstanceInfo triggerRunnableEventInstanceInfo,
                                                      ModeDeclarationInstance targetMdi,
                                                      Partition partition,
                                                      ModeSwitchEventGroupInstance mseiGroup)
    {
        if (triggerRunnableEventInstanceInfo.getMappingType().equals(TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH) && status.isOk()) {
            IntermediateModel.getInstance().addExecutable(true,
                                                          mseiGroup.getModeDeclarationGroupInstance(),
                                                          triggerRunnableEventInstanceInfo.getExecutableInstance());
            msei = getOrCreateModeSwitchEventInstanceInitRunnableBatch(triggerRunnableEventInstanceInfo, partition, msei, mseiGroup, status);
        } else if (mseiGroup.getModeDeclarationGroupInstance().getInitMode() == targetMdi) {
            // An event on any mode other than the initial one adds no executable here and is only
            // registered for entry below.
            IntermediateModel.getInstance().addExecutable(false, mseiGroup.getModeDeclarationGroupInstance(), triggerRunnableEventInstanceInfo.getExecutableInstance());
        }
        mseiGroup.addOnEntryEventInstance(targetMdi, msei);
        return msei;
    }

    /**
     * Takes the leaving mode from the first reference and the target mode from the second,
     * ignoring the passed targetMode. Example: modes [A, B] register a transition from A into B,
     * passed to the group as target B, then leaving A.
     */
    private ModeSwitchEventInstance onTransitionActivation(IRModeInAtomicSwcInstanceRef[] modes,
                                                           IModeDeclaration targetMode,
                                                           ModeSwitchEventGroupInstance mseiGroup,
                                                           ModeSwitchEventInstance msei,
                                                           AbstractPModeDeclarationGroupInstance provideMdg)
    {
        IModeDeclaration leavingMode;
        leavingMode = modes[0].getTargetModeDeclaration();
        targetMode = modes[1].getTargetModeDeclaration();
        mseiGroup.addOnTransitionEventInstance(provideMdg.getModeDeclarationInstance(targetMode),
                                               provideMdg.getModeDeclarationInstance(leavingMode),
                                               msei);
        return msei;
    }

    private ModeSwitchEventInstance onExitActivation(ISwcModeSwitchEvent modeSwitchEvent,
                                                     ModeSwitchEventGroupInstance mseiGroup,
                                                     ModeSwitchEventInstance msei,
                                                     ModeDeclarationInstance targetMdi)
    {
        // Every activation that is neither on entry nor on transition arrives here; the assertion
        // lets only ONEXIT through before the instance is registered for leaving targetMdi.
        Assert.assertEquals("ModeActivationKind kind must be ONEXIT, ONTRANSITION or ONENTRY",
                            ModeActivationKind.ONEXIT,
                            modeSwitchEvent.getActivation());
        mseiGroup.addOnExitEventInstance(targetMdi, msei);
        return msei;
    }

}
