/*
 * Checks an RTE configuration model for inconsistencies and records each problem as an
 * RteOperationStatus on an APIOperationStatus rather than stopping at the first finding. The
 * instance entry point verify first checks float parameters read through the inherited ECU
 * configuration accessor. It then walks every partition of the IntermediateModel singleton,
 * checking its OS counter, its mode declaration groups and the mapping of executables to OS
 * interrupts, all reporting into the inherited m_status. The public static methods are not called
 * from verify; each takes the status to report into, or returns a value, so callers can run the
 * client-server task priority, asynchronous client, result task mapping and inter-partition
 * direct-call checks per executable or per partition. Private static helpers build the multi-line
 * task and priority texts embedded in those messages.
 */
package lorlara.tresos.rte2.verifier;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationInstance;
import lorlara.tresos.rte2.model.api.trigger.AbstractPTrigger;
import lorlara.tresos.rte2.model.api.trigger.AbstractRTrigger;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no state of its own: findings go to the inherited m_status and ECU parameters come through
 * the inherited m_ecucAccessor.
 */
public class GeneralConfigurationVerifier extends AbstractConfigurationVerifier {

    public GeneralConfigurationVerifier(APIOperationStatus status) {
        super(status);
    }

    @Override
    public void verify() {
        // Float parameters apply to the whole ECU and are checked once; the other checks repeat
        // per partition, so three partitions get three rounds of counter, mode switch and ISR
        // checks, and a finding in one partition never stops the next from being checked.
        verifyEcuCFloatParameters();
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            verifyCounter(partition);
            verifyModeSwitch(partition);
            verifyOsIsrMapping(partition);
        }
    }

    /**
     * Checks mode declaration groups on both provided and required ports of every SWC/BSW instance
     * in the partition: each mode value must fit the upper limit of the group's data type, and a
     * provided group that cannot be synchronized gets one report describing its mode users and its
     * partitions with and without mode switch events.
     */
    private void verifyModeSwitch(Partition partition) {
        for (AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances()) {
            for (IPPortInstance ppi: swcBswInstance.getProvidePortInstances()) {
                AbstractPModeDeclarationGroupInstance pmdgi = ppi.getModeDeclarationGroupInstance();

                // verify mode switch upper limit
                if (pmdgi != null) {
                    // only need to check upper limit, because 0 is the lowest possible value
                    BigInteger upperLimit = pmdgi.getDatatype().getUpperLimit();
                    if (upperLimit != null) {
                        for (ModeDeclarationInstance mdi : pmdgi.getModeDeclarationInstances().values()) {
                            // Mode values are compared as long against the limit; with an upper
                            // limit of 3 a mode with value 4 is reported while 3 passes. A data
                            // type without an upper limit skips the range check.
                            if (mdi.getValue() > upperLimit.longValue()) {
                                m_status.addStatus(RteOperationStatus.MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE(mdi.getName(),
                                        pmdgi.getName(), swcBswInstance.getName(), pmdgi.getDatatype().getName()));
                            }
                        }
                    }

                    if (pmdgi.canNotBeSynchronized()) {
                        // Builds one entry per connected required group, naming the group and the
                        // instance owning its port, joined by comma and newline so the message
                        // lists them one per line.
                        String modeUsers = pmdgi.getConnectedModeDeclarationGroupInstances().stream()
                                .map(rmdgi -> "MODE-DECLARATION-GROUP " + rmdgi.getName()
                                        + " of " + rmdgi.getPortInstance().getParent().getName())
                                .collect(Collectors.joining(",\n"));
                        // The mode user partitions are split in two by whether a mode switch event
                        // is defined for that partition; each name drops its first character
                        // before joining, and either list may come out empty.
                        Set<Partition> modeUserPartitions = pmdgi.getModeUserPartitions(AbstractPModeDeclarationGroupInstance.PartitionFilter.ALL);
                        String modeUserPartitionsWithoutEvents = modeUserPartitions.stream()
                                .filter(p -> !pmdgi.isModeSwitchEventDefined(p))
                                .map(p -> p.getName().substring(1))
                                .collect(Collectors.joining(",\n"));
                        String modeUserPartitionsWithEvents = modeUserPartitions.stream()
                                .filter(p -> pmdgi.isModeSwitchEventDefined(p))
                                .map(p -> p.getName().substring(1))
                                .collect(Collectors.joining(",\n"));

                        // Reported once per provided group that cannot be synchronized,
                        // independently of whether the range check above already reported its mode
                        // values.
                        m_status.addStatus(RteOperationStatus.MODE_SWITCH_SYNC_PARTITIONS_WITH_AND_WITHOUT_EVENTS(
                                modeUsers, pmdgi.getName(), swcBswInstance.getName(),
                                modeUserPartitionsWithoutEvents, modeUserPartitionsWithEvents));
                    }
                }
            }

            // Required groups only get the range check; synchronization is judged on the provider
            // side above, where the connected required groups are listed.
            for (IRPortInstance rpi: swcBswInstance.getRequirePortInstances()) {
                AbstractRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance();
                if (rmdgi != null) {
                    // only need to check upper limit, because 0 is the lowest possible value
                    BigInteger upperLimit = rmdgi.getDatatype().getUpperLimit();
                    if (upperLimit != null) {
                        for (ModeDeclarationInstance mdi : rmdgi.getModeDeclarationInstances().values()) {
                            if (mdi.getValue() > upperLimit.longValue()) {
                                m_status.addStatus(RteOperationStatus.MODE_VALUE_EXCEEDS_DATA_TYPE_RANGE(mdi.getName(),
                                        rmdgi.getName(), swcBswInstance.getName(), rmdgi.getDatatype().getName()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the RTE and the SchM configuration carry an OS schedule table offset; a NaN or infinite
     * value in either is reported with the same status, so two invalid values give two identical
     * entries. Any finite value passes here.
     */
    private void verifyEcuCFloatParameters() {
        double osScheduleTableOffset = m_ecucAccessor.rte.getOsScheduleTableOffset();
        if (Double.isNaN(osScheduleTableOffset) || Double.isInfinite(osScheduleTableOffset)) {
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET());
        }

        osScheduleTableOffset = m_ecucAccessor.schM.getOsScheduleTableOffset();
        if (Double.isNaN(osScheduleTableOffset) || Double.isInfinite(osScheduleTableOffset)) {
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_SCHEDULE_TABLE_OFFSET());
        }
    }

    /**
     * The counter is looked up for the partition's OsApplication, and a null OsApplication marks a
     * configuration without partitioning. A missing counter produces exactly one error chosen by
     * that flag; only an existing counter goes on to the partition and tick duration checks, which
     * need it.
     */
    private void verifyCounter(Partition partition) {
        DCtxt counter = m_ecucAccessor.rte.getOsCounter(partition.getOsApplication());
        boolean isPartitioning = partition.getOsApplication() != null;
        boolean isCounterInvalid = counter == null;

        if (isCounterInvalid) {
            getCounterInvalidityError(partition, isPartitioning);
        } else {
            verifyPartitionCounterValidity(partition, isPartitioning);
            verifyCounterSecondsPerTick(counter);
        }
    }

    private void verifyPartitionCounterValidity(Partition partition, boolean isPartitioning) {
        // Reported only when partitioning is in use and the accessor says no counter is configured
        // for this OsApplication even though a counter was returned above; the partition name
        // loses its first character in the message.
        if (m_ecucAccessor.rte.isNoPartitionCounterConfigured(partition.getOsApplication())
                && isPartitioning) {
            String partitionName = partition.getName().substring(1);
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_REF_FOR_PARTITION(partitionName));
        }
    }

    /**
     * Reports rather than returns anything: a partitioned configuration gets the message naming
     * the partition, otherwise the generic invalid counter reference message.
     */
    private void getCounterInvalidityError(Partition partition, boolean isPartitioning) {
        if (isPartitioning) {
            String partitionName = partition.getName().substring(1);
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_REF_FOR_BOTH_DEFAULT_AND_PARTITION(partitionName));
        } else {
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_REF());
        }
    }

    private void verifyCounterSecondsPerTick(DCtxt counter) {
        double secondsPerTick = m_ecucAccessor.os.getOsCounterSecondsPerTick(counter);
        // The tick duration must be positive and finite; zero, negatives, NaN and infinities are
        // reported with the counter's path and the precision check is skipped, which also keeps
        // floor from ever seeing NaN.
        if (secondsPerTick <= 0.0 || Double.isNaN(secondsPerTick) || Double.isInfinite(secondsPerTick)) {
            m_status.addStatus(RteOperationStatus.ECUC_INVALID_OS_COUNTER_SECONDS_PER_TICK(counter.getPathWithoutType("ASPath")));
        } else {
            // check precision, the tick duration must be a whole number of nanoseconds
            double nanos = secondsPerTick * 1e9;
            // Any fractional part of the tick length in nanoseconds is reported; 2.5e-9 seconds
            // per tick gives about 2.5 nanoseconds, a fraction near 0.5, so it is flagged, while a
            // product of 1000000.0 has no fraction and passes.
            if (nanos - Math.floor(nanos) > 0) {
                m_status.addStatus(RteOperationStatus.OS_SECONDS_PER_TICKS_PRECISION_TOO_HIGH(counter.getPathWithoutType("ASPath")));
            }
        }
    }

    /**
     * Reports an error if a connected inter-partition client calls the operation directly
     * while inter-partition direct calls are not allowed.
     *
     * @param poi - client server operation
     * @param oie - referenced event
     * @param swcBswInst - SWC/BSW instance of the server
     * @param exe - client executable entity, that includes the CS-Entry
     * @param allowInterPartitionDirectCall - whether inter-partition direct calls are allowed
     * @param status - status of operation
     * @return true if an error was reported
     */
    public static boolean verifyTaskMappingRequiredInterPartition(AbstractPOperationInstance<?, ?> poi,
            IIdentifiable oie, AbstractSwcBswInstance swcBswInst,
            AbstractExecutableInstance exe, boolean allowInterPartitionDirectCall, APIOperationStatus status) {
        // Only connected inter-partition clients that have a call API function count; the first
        // such client found while direct calls are disallowed adds a single status and ends the
        // loop, so at most one error comes from one call. The message carries the path of the
        // event, the server instance and the client executable name.
        for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedInterPartitionOperationInstances()) {
            if (roi.getCallAPIFunction() != null) {
                if (!allowInterPartitionDirectCall) {
                    status.addStatus(RteOperationStatus.OIEVENT_NOT_MAPPED_TO_TASK_INTER_PARTITION(DataModelAccess.getASPath(oie),swcBswInst.toString(),exe.getName()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works in two passes: the first looks at external trigger events on required ports whose OS
     * tasks include an interrupt, the second at each interrupt of the partition and what is mapped
     * to it.
     */
    private void verifyOsIsrMapping(Partition partition) {
        for (AbstractSwcBswInstance swcBswInstance : partition.getSwcBswInstances()) {
            // connected external triggers must not activate executables mapped to an ISR
            for (IRPortInstance rpi : swcBswInstance.getRequirePortInstances()) {
                for (AbstractRTrigger triggerInstance : rpi.getTriggerInstances()) {
                    for (AbstractTriggerOccurredEventInstance triggerEvent : triggerInstance.getTriggerOccurredEventInstances()) {
                        // Only external trigger occurred events are considered; when the event has
                        // a trigger source, a report is added once per mapping and again for each
                        // interrupt in the event's task list, so an event listing two interrupts
                        // with one mapping yields two identical entries.
                        if (triggerEvent instanceof ExternalTriggerOccurredEventInstance) {
                            for (OsTask task : triggerEvent.getOsTasks()) {
                                if (task instanceof OsInterrupt) {
                                    for (TaskEventMapping mapping : triggerEvent.getMappings()) {
                                        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                                        AbstractPTrigger triggerSource = triggerEvent.getTriggerSource();
                                        if (triggerSource != null) {
                                            m_status.addStatus(RteOperationStatus.CONNECTED_REQUIRE_PORT_REQUIRED_TRIGGER_NOT_ALLOWED(
                                                    executableInstance.getName(), executableInstance.getParent().toString(),
                                                    triggerInstance.getName()));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        for (OsInterrupt interrupt : partition.getInterrupts()) {
            // Category 1 interrupts may not carry any executable: every mapping of every event on
            // them is reported, and none of the period, offset, category or mixing checks in the
            // else branch run for them.
            if (OsInterrupt.IsrCategory.CATEGORY_1.equals(interrupt.getIsrCategory())) {
                for (AbstractEventInstance event : interrupt.getEventInstances()) {
                    for (TaskEventMapping mapping : event.getMappings()) {
                        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                        m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_CATEGORY1_OS_ISR(
                                executableInstance.getName(), executableInstance.getParent().toString(),
                                interrupt.getName()));
                    }
                }
            } else {
                // A missing ISR period becomes 0, which the timing event check below treats as no
                // period configured.
                Double configuredIsrPeriod = m_ecucAccessor.os.getIsrPeriod(interrupt.getName());
                long isrPeriod = (configuredIsrPeriod != null) ? GeneralHelpers.toNanos(configuredIsrPeriod) : 0;

                if (interrupt.getEventInstances().stream().anyMatch(event -> event instanceof TimingEventInstance)) {
                    // With timing events mapped but no period, one report names the interrupt and
                    // the divisibility check is skipped, which also keeps the modulo below from
                    // dividing by zero.
                    if (isrPeriod == 0) {
                        m_status.addStatus(RteOperationStatus.TIMING_EVENTS_MAPPED_TO_ISR_NO_PERIOD(interrupt.getName()));
                    } else {
                        for (AbstractEventInstance event : interrupt.getEventInstances()) {
                            if (event instanceof TimingEventInstance) {
                                long timingEventPeriod = ((TimingEventInstance) event).getPeriod();
                                // A timing event period must be a whole multiple of the ISR period
                                // and not smaller; with an ISR period of 10000000, a timing period
                                // of 20000000 passes, 15000000 fails on the remainder and 5000000
                                // fails for being smaller. Each mapping of a failing event gets
                                // its own report carrying both periods.
                                if (timingEventPeriod < isrPeriod || timingEventPeriod % isrPeriod != 0) {
                                    // NOT valid
                                    for (TaskEventMapping mapping : event.getMappings()) {
                                        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                                        m_status.addStatus(RteOperationStatus.TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_PERIOD_IS_NOT_MULTIPLE(
                                                executableInstance.getName(), executableInstance.getParent().toString(),
                                                interrupt.getName(), String.valueOf(timingEventPeriod), String.valueOf(isrPeriod)));
                                    }
                                }
                            }
                        }
                    }
                    // Runs whenever timing events are present, even with no period set: each
                    // timing event with a positive offset is reported once per mapping, and
                    // forEachOrdered keeps the reports in event order.
                    interrupt.getEventInstances().stream()
                        .filter(e -> e instanceof TimingEventInstance)
                        .forEachOrdered(event -> {
                            if (((TimingEventInstance) event).getOffset() > 0) {
                                for (TaskEventMapping mapping : event.getMappings()) {
                                    AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                                    m_status.addStatus(RteOperationStatus.TIMING_EVENTS_MAPPED_TO_ISR_TIMING_EVENT_OFFSET_GT_ZERO(
                                            executableInstance.getName(), executableInstance.getParent().toString(),
                                            interrupt.getName()));
                                }
                            }
                        });
                }

                // check for timing and non-timing events mixed on one ISR
                boolean hasTimingEvents = false;
                boolean hasNonTimingEvents = false;
                // The two flags accumulate over all events, so the mixing report below is made at
                // most once per interrupt, after every mapping has gone through the per-executable
                // checks.
                for (AbstractEventInstance event : interrupt.getEventInstances()) {
                    hasTimingEvents |= event instanceof TimingEventInstance;
                    hasNonTimingEvents |= !(event instanceof TimingEventInstance);

                    for (TaskEventMapping mapping : event.getMappings()) {
                        AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();

                        // CAT2 executables and executables with debounced activation are reported
                        // separately, so one executable can produce both messages, and does so
                        // again for each event that maps it to this interrupt.
                        if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(executableInstance.getCategory())) {
                            m_status.addStatus(RteOperationStatus.CAT2_EXECUTABLE_MAPPED_TO_OS_ISR(executableInstance.getName(),
                                    executableInstance.getParent().toString(), interrupt.getName()));
                        }

                        if (executableInstance.isDebouncedActivation()) {
                            m_status.addStatus(RteOperationStatus.DEBOUNCED_ACTIVATION_EXECUTABLE_MAPPED_TO_OS_ISR(executableInstance.getName(),
                                    executableInstance.getParent().toString(), interrupt.getName()));
                        }
                    }
                }
                // An interrupt carrying both timing and non-timing events gets one report naming
                // it.
                if (hasTimingEvents && hasNonTimingEvents) {
                    m_status.addStatus(RteOperationStatus.ISR_B2_MAPPING_SCENARIO(interrupt.getName()));
                }
            }
        }
    }

    /**
     * Each operation-invoked event that triggers this executable exclusively is checked on its
     * own; other event kinds are skipped.
     */
    public static void verifyClientServerTaskPriorities(AbstractExecutableInstance executableInstance, APIOperationStatus status) {
        AbstractSwcBswInstance swcBswInst = executableInstance.getParent();
        Partition partition = swcBswInst.getPartition();

        for (AbstractEventInstance event : executableInstance.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
            if (!(event instanceof OperationInvokedEventInstance)) {
                continue;
            }

            OperationInvokedEventInstance oie = (OperationInvokedEventInstance) event;
            // The single OS task of the event is taken as the server task; every rule below
            // compares the client tasks against it.
            OsTask serverTask = oie.getOneOsTask();

            // LinkedHashMaps keep tasks in the order clients are first visited, so the task lists
            // in the messages follow that order.
            Map<OsTask, List<AbstractExecutableInstance>> syncClientExecutablesByTasks = new LinkedHashMap<>();
            Map<OsTask, List<AbstractExecutableInstance>> asyncClientExecublesByTasks = new LinkedHashMap<>();

            boolean calledSynchronouslyWithoutTimeout = false;
            boolean calledSynchronouslyWithTimeout = false;
            boolean calledAsynchronouslyWithTimeout = false;
            boolean calledIntraPartition = false;
            boolean calledInterPartitionSameCore = false;
            boolean calledInterPartitionDifferentCore = false;
            for (AbstractPOperationInstance<?, ?> poi : oie.getOperationInstances()) {
                for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances()) {
                    // Each connected client is classified against the server's partition: same
                    // partition, other partition on the same core, or another core; several flags
                    // can end up set when clients are spread out.
                    Partition clientPartition = roi.getPortInstance().getParent().getPartition();
                    if (clientPartition.equals(partition)) {
                        calledIntraPartition = true;
                    } else if (partition.getCoreId() == clientPartition.getCoreId()) {
                        calledInterPartitionSameCore = true;
                    } else {
                        calledInterPartitionDifferentCore = true;
                    }

                    for (AbstractClient client : roi.getClients()) {
                        OsTask clientTask = client.getClientTask(AbstractClient.CSApiFunction.CALL);
                        if (client instanceof SynchronousClient) {
                            // Clients are grouped by the task that makes the call, in insertion
                            // order. A null task key is possible here. The non-preemptive task check
                            // and the asynchronous preemption check skip it.
                            syncClientExecutablesByTasks.computeIfAbsent(clientTask, l -> new ArrayList<>()).addAll(client.getExecutableInstances());
                        } else {
                            // Every client that is not a SynchronousClient is grouped here, keyed
                            // the same way by its call task.
                            asyncClientExecublesByTasks.computeIfAbsent(clientTask, l -> new ArrayList<>()).addAll(client.getExecutableInstances());
                        }
                    }

                    // A positive timeout on a synchronous call, RTE or SchM, counts as with
                    // timeout, zero or less as without. Asynchronous calls set a flag only when
                    // their result function is blocking with a positive timeout; non-blocking
                    // results set nothing.
                    if (roi.getCallAPIFunction() instanceof CallSynchronousAPIFunction
                            || roi.getCallAPIFunction() instanceof SchMCallSynchronousAPIFunction) {
                        if (roi.getTimeout() > 0) {
                            calledSynchronouslyWithTimeout = true;
                        } else {
                            calledSynchronouslyWithoutTimeout = true;
                        }
                    }
                    if (roi.getResultAPIFunction() instanceof ResultBlockingAPIFunction
                            && ((ResultBlockingAPIFunction) roi.getResultAPIFunction()).getTimeout() > 0) {
                        calledAsynchronouslyWithTimeout = true;
                    }
                }
            }
            // The server view covers just the server task; the local client view keeps only
            // synchronous client executables whose instance lies in the server task's partition,
            // compared by identity, with duplicates removed by the LinkedHashSet.
            TaskPreemptionInfo serverTaskPreemptionInfo = new TaskPreemptionInfo(Collections.singleton(serverTask));
            TaskPreemptionInfo serverPartitionLocalSyncClientsTaskPreemptionInfo = TaskPreemptionInfo.ofExecutables(
                    syncClientExecutablesByTasks.values().stream()
                        .flatMap(l -> l.stream())
                        .filter(t -> t.getParent().getPartition() == serverTask.getPartition())
                        .collect(Collectors.toCollection(LinkedHashSet::new)));

            // non-framework (RTE) related rules
            if (calledIntraPartition && (!calledInterPartitionSameCore || !calledInterPartitionDifferentCore)) {
                // Null task keys are skipped, so clients without a known call task never trigger
                // the preemptive task report; each executable of a non-preemptive client task gets
                // its own report.
                for (OsTask clientTask : syncClientExecutablesByTasks.keySet()) {
                    if (clientTask != null && OsTask.TaskSchedule.NON.equals(clientTask.getTaskSchedule())) {
                        for (AbstractExecutableInstance clientExecutable : syncClientExecutablesByTasks.get(clientTask)) {
                            status.addStatus(RteOperationStatus.CLIENT_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(
                                    clientExecutable.getName(), clientExecutable.getParent().toString(), clientTask.getName()));
                        }
                    }
                }

                if (calledSynchronouslyWithoutTimeout) {
                    // When the local synchronous clients cannot be scheduled synchronously against
                    // the server task, the message lists every synchronous client task together
                    // with the exclusive area tasks its clients run inside.
                    if (!serverPartitionLocalSyncClientsTaskPreemptionInfo.isSynchronousSchedulingPossible(serverTaskPreemptionInfo)) {
                        Map<OsTask, Set<OsTask>> syncRunsInsideEATasksByClientTasks = new LinkedHashMap<>();
                        long highestSyncClientRunsInsideEAPriority = getHighestRunsInsideEAPriority(syncClientExecutablesByTasks,
                                syncRunsInsideEATasksByClientTasks);
                        String clientTasksAndPriorities = getListOfSyncCRTasksWithoutTimeout(syncClientExecutablesByTasks,
                                syncRunsInsideEATasksByClientTasks, highestSyncClientRunsInsideEAPriority, true);
                        // Every client task adds at least one line, so the list is empty only when
                        // there are no synchronous client tasks.
                        if (!clientTasksAndPriorities.isEmpty()) {
                            status.addStatus(RteOperationStatus.SERVER_ENTITY_IS_MAPPED_TO_LOWER_EQUAL_PRIO_TASK(executableInstance.getName(),
                                    swcBswInst.toString(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                        }

                        // A client calling from the server's own task is found by key; the report
                        // carries all client task keys and that task's executables.
                        List<AbstractExecutableInstance> clientTaskSameWithServerTask = syncClientExecutablesByTasks.get(serverTask);
                        if (clientTaskSameWithServerTask != null) {
                            status.addStatus(RteOperationStatus.CLIENT_TASK_SAME_WITH_SERVER_TASK(executableInstance.getName(),
                                swcBswInst.toString(), syncClientExecutablesByTasks.keySet().toString(), clientTaskSameWithServerTask.toString()));

                        }
                    } else {
                        // When synchronous scheduling is possible the server still needs a
                        // priority above every OsResource runtime priority the synchronous clients
                        // can enter; resources with runtime priorities 4 and 7 give 7, so a server
                        // of priority 7 is reported and 8 passes. With no such resource the value
                        // stays Long.MIN_VALUE and the comparison does not fire.
                        Map<OsTask, Set<OsTask>> syncCanEnterEATasksByClientTasks = new LinkedHashMap<>();
                        long highestSyncClientCanEnterEAPriority = getHighestCanEnterEAPriority(syncClientExecutablesByTasks,
                                syncCanEnterEATasksByClientTasks);
                        if (serverTask.getPriority() <= highestSyncClientCanEnterEAPriority) {
                            String clientTasksAndPriorities = getListOfSyncCRTasksWithoutTimeout(syncClientExecutablesByTasks,
                                    syncCanEnterEATasksByClientTasks, highestSyncClientCanEnterEAPriority, false);
                            status.addStatus(RteOperationStatus.SERVER_ENTITY_HAS_TO_BE_MAPPED_TO_HIGHER_PRIO_TASK(executableInstance.getName(),
                                    swcBswInst.toString(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                        }
                    }
                }
            }
            // This view takes all synchronous client executables regardless of partition, because
            // the framework rules below also cover clients in other partitions on the same core.
            TaskPreemptionInfo syncClientsTaskPreemptionInfo = TaskPreemptionInfo.ofExecutables(
                    syncClientExecutablesByTasks.values().stream()
                        .flatMap(l -> l.stream())
                        .collect(Collectors.toCollection(LinkedHashSet::new)));
            // With no clients, or clients only on other cores, the event needs no framework check.
            if (!calledIntraPartition && !calledInterPartitionSameCore) {
                // nothing to check
                continue;
            }
            // framework (RTE) related rules
            if (calledSynchronouslyWithTimeout) {
                // A report is made unless the client tasks are not interruptible by the server
                // task while the server task stays interruptible by the clients; the message lists
                // all synchronous client tasks.
                if (!syncClientsTaskPreemptionInfo.isNotInterruptibleBy(serverTaskPreemptionInfo)
                        || serverTaskPreemptionInfo.isNotInterruptibleBy(syncClientsTaskPreemptionInfo)) {
                    String clientTasksAndPriorities = getListOfClientRunnableTasksAndPrios(syncClientExecutablesByTasks);
                    status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK(executableInstance.getName(),
                            swcBswInst.toString(), serverTask.getName(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                }
                // A non-preemptive server task is reported separately from the priority check, so
                // one event can yield both messages.
                if (OsTask.TaskSchedule.NON.equals(serverTask.getTaskSchedule())) {
                    status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(
                            executableInstance.getName(), swcBswInst.toString(), serverTask.getName()));
                }
            }
            // Checked independently of the synchronous case, so an event with timed synchronous
            // and timed asynchronous clients can get the lower-priority report twice.
            if (calledAsynchronouslyWithTimeout) {
                // This view is built directly from the asynchronous call tasks of clients in any
                // partition, leaving out the null key.
                TaskPreemptionInfo asyncClientsTaskPreemptionInfo = new TaskPreemptionInfo(
                        asyncClientExecublesByTasks.keySet().stream().filter(task -> task != null)
                                .collect(Collectors.toCollection(LinkedHashSet::new)));
                if (!asyncClientsTaskPreemptionInfo.isNotInterruptibleBy(serverTaskPreemptionInfo)
                        || serverTaskPreemptionInfo.isNotInterruptibleBy(asyncClientsTaskPreemptionInfo)) {
                    String clientTasksAndPriorities = getListOfClientRunnableTasksAndPrios(asyncClientExecublesByTasks);
                    status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_LOWER_PRIO_TASK(executableInstance.getName(),
                            swcBswInst.toString(), serverTask.getName(), Long.toString(serverTask.getPriority()), clientTasksAndPriorities));
                }
                if (OsTask.TaskSchedule.NON.equals(serverTask.getTaskSchedule())) {
                    status.addStatus(RteOperationStatus.SERVER_ENTITY_MUST_BE_MAPPED_TO_A_PREEMPTIVE_TASK(executableInstance.getName(),
                        swcBswInst.toString(), serverTask.getName()));
                }
            }
        }
    }

    /**
     * Fills the supplied map, per client task, with the tasks accessing each OsResource-backed
     * exclusive area its synchronous clients run inside, and returns the highest runtime priority
     * among those resources. Without any such area the map is left unchanged and Long.MIN_VALUE is
     * returned.
     */
    private static long getHighestRunsInsideEAPriority(Map<OsTask, List<AbstractExecutableInstance>> syncClientExecutablesByTasks,
            Map<OsTask, Set<OsTask>> runsInsideEATasksByClientTasks) {
        long highestPriority = Long.MIN_VALUE;
        for (OsTask clientTask : syncClientExecutablesByTasks.keySet()) {
            for (AbstractExecutableInstance syncClientExecutable : syncClientExecutablesByTasks.get(clientTask)) {
                for (ExclusiveArea ea : syncClientExecutable.getRunsInExclusiveAreas()) {
                    if (ea.getOsResource() != null) {
                        runsInsideEATasksByClientTasks.computeIfAbsent(clientTask, s -> new LinkedHashSet<>()).addAll(ea.getAccessingTasks());
                        highestPriority = Math.max(highestPriority, ea.getOsResource().getRuntimePriority());
                    }
                }
            }
        }
        return highestPriority;
    }

    /**
     * Works like the runs-inside variant but follows the Enter API functions of executables
     * flagged as able to enter an exclusive area; executables without the flag add nothing even if
     * they have Enter functions.
     */
    private static long getHighestCanEnterEAPriority(Map<OsTask, List<AbstractExecutableInstance>> syncClientExecutablesByTasks,
            Map<OsTask, Set<OsTask>> canEnterEATasksByClientTasks) {
        long highestPriority = Long.MIN_VALUE;
        for (OsTask clientTask : syncClientExecutablesByTasks.keySet()) {
            for (AbstractExecutableInstance syncClientExecutable : syncClientExecutablesByTasks.get(clientTask)) {
                if (syncClientExecutable.isCanEnterExclusiveArea()) {
                    for (EnterAPIFunction enterApi : syncClientExecutable.getAPIFunctions(EnterAPIFunction.class)) {
                        ExclusiveArea ea = enterApi.getExclusiveArea();
                        if (ea.getOsResource() != null) {
                            canEnterEATasksByClientTasks.computeIfAbsent(clientTask, s -> new LinkedHashSet<>()).addAll(ea.getAccessingTasks());
                            highestPriority = Math.max(highestPriority, ea.getOsResource().getRuntimePriority());
                        }
                    }
                }
            }
        }
        return highestPriority;
    }

    /**
     * Produces one line per client task; when exclusive area tasks are recorded for it, the line
     * goes on to name them and the highest priority, worded for running inside or being able to
     * enter depending on the flag. The same highest priority is printed for every task.
     */
    private static String getListOfSyncCRTasksWithoutTimeout(Map<OsTask, List<AbstractExecutableInstance>> clientRunnablesByTask,
            Map<OsTask, Set<OsTask>> exclAreaTasksByClientTasks, long highestSyncClientPriority, boolean isRunsInsideExclusiveArea) {

        StringBuilder clientTasksAndPriorities = new StringBuilder();

        for (OsTask clientTask : clientRunnablesByTask.keySet()) {
            clientTasksAndPriorities.append(getClientRunnableTasksAndPrios(clientTask, clientRunnablesByTask.get(clientTask)));

            Set<OsTask> eaTasks = exclAreaTasksByClientTasks.get(clientTask);
            if (eaTasks != null && !eaTasks.isEmpty()) {
                if (isRunsInsideExclusiveArea) {
                    clientTasksAndPriorities.append(", but at least one of them runs inside ");
                } else {
                    clientTasksAndPriorities.append(", but at least one of them can enter ");
                }
                clientTasksAndPriorities.append("an exclusive area configured with OsResources which is shared between tasks ");
                for (OsTask eaTask : eaTasks) {
                    clientTasksAndPriorities.append(eaTask.getName());
                    clientTasksAndPriorities.append(", ");
                }
                // Removes the comma of the last separator and keeps its space, so tasks A and B
                // with priority 7 read "A, B and leading to a maximum priority of 7.".
                clientTasksAndPriorities.deleteCharAt(clientTasksAndPriorities.length() - 2);
                clientTasksAndPriorities.append("and leading to a maximum priority of ");
                clientTasksAndPriorities.append(highestSyncClientPriority);
                clientTasksAndPriorities.append(".");
            }
            clientTasksAndPriorities.append("\n");
        }
        return clientTasksAndPriorities.toString();
    }

    /**
     * Uses the same line format without the exclusive area part; each task ends with a newline, so
     * an empty map gives an empty string.
     */
    private static String getListOfClientRunnableTasksAndPrios(Map<OsTask, List<AbstractExecutableInstance>> clientRunnablesByTask) {
        StringBuilder clientTasksAndPriorities = new StringBuilder();
        for (OsTask clientTask : clientRunnablesByTask.keySet()) {
            clientTasksAndPriorities.append(getClientRunnableTasksAndPrios(clientTask, clientRunnablesByTask.get(clientTask)));
            clientTasksAndPriorities.append("\n");
        }
        return clientTasksAndPriorities.toString();
    }

    /**
     * Formats one task, for example "TaskA, configured priority 5 (runtime priority 7), mapped
     * runnable entities: R1 R2"; the runtime priority appears only when it is higher than the
     * configured one.
     */
    private static String getClientRunnableTasksAndPrios(OsTask clientTask, List<AbstractExecutableInstance> clientRunnables) {
        StringBuilder clientTasksAndPriorities = new StringBuilder();
        long priority = clientTask.getPriority();
        long runtimePriority = clientTask.getRuntimePriority();
        clientTasksAndPriorities.append(clientTask.getName());
        clientTasksAndPriorities.append(", configured priority ");
        clientTasksAndPriorities.append(priority);
        if (runtimePriority > priority) {
            clientTasksAndPriorities.append(" (runtime priority ").append(runtimePriority).append(")");
        }
        clientTasksAndPriorities.append(", mapped runnable entities:");
        for (AbstractExecutableInstance ri : clientRunnables) {
            clientTasksAndPriorities.append(" ");
            clientTasksAndPriorities.append(ri.getName());
        }
        return clientTasksAndPriorities.toString();
    }

    /**
     * Collects every required operation of the partition that has a result API function, each once
     * thanks to the LinkedHashSet, and reports every asynchronous client that serves more than one
     * executable.
     */
    public static void verifySameTaskMappedAsynchronousClients(Partition partition, APIOperationStatus status) {
        for (AbstractROperationInstance<?, ?, ?> roi : partition.getSwcBswInstances().stream()
                .flatMap(swcBswInst -> swcBswInst.getRequirePortInstances().stream())
                .flatMap(rp -> rp.getOperationInstances().stream())
                .filter(roi -> roi.getResultAPIFunction() != null)
                .collect(Collectors.toCollection(LinkedHashSet::new))) {

            Set<AbstractClient> allAsynchClientsForTheOperation = roi.getClients().stream()
                    .filter(c -> c instanceof AsynchronousClient && c.getExecutableInstances().size() > 1)
                    .collect(Collectors.toCollection(LinkedHashSet::new));

            for (AbstractClient asynClient : allAsynchClientsForTheOperation) {
                // A client whose operation instance is a BSW one gets the message naming the
                // operation and call task; other clients get the message that also names the port
                // instance.
                RteOperationStatus message =  asynClient.getOperationInstance() instanceof BswROperationInstance
                                        ? RteOperationStatus.SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_BSW_MODULE_CLIENT_SERVER_ENTRY(
                                                DataModelAccess.getASPath(roi.getClientServerOperation()),
                                                asynClient.getClientTask(AbstractClient.CSApiFunction.CALL).getName())
                                        : RteOperationStatus.SAME_TASK_MAPPED_ASYNC_CLIENTS_SAME_PORT_OPERATION(roi.getPortInstance().toString(),
                                                DataModelAccess.getASPath(roi.getClientServerOperation()),
                                                asynClient.getClientTask(AbstractClient.CSApiFunction.CALL).getName());
                status.addStatus(message);
            }
        }
    }

    /**
     * Looks only at required operations with a result API function and more than one client; the
     * overall count of result tasks and the per-executable task sets drive the two branches below.
     */
    public static void verifyMultipleEventsOfResultExecutablesMappedToTheSameTask(Partition partition, APIOperationStatus status) {
        for (AbstractROperationInstance<?, ?, ?> roi : partition.getSwcBswInstances().stream()
                .flatMap(swcBswInst -> swcBswInst.getRequirePortInstances().stream())
                .flatMap(rp -> rp.getOperationInstances().stream())
                .filter(roi -> roi.getResultAPIFunction() != null)
                .filter(roi -> roi.getClients().size() > 1)
                .collect(Collectors.toCollection(LinkedHashSet::new))) {

            Map<AbstractExecutableInstance, Set<OsTask>> resultCallTasksMappingsPerExecutable = new HashMap<>();
            Set<OsTask> mappedTasks = new HashSet<>();
            for (AbstractExecutableInstance executable : roi.getResultAPIFunction().getExecutables()) {
                Set<OsTask> tasks = executable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All);
                mappedTasks.addAll(tasks);
                resultCallTasksMappingsPerExecutable.put(executable, tasks);
            }

            Set<OsTask> callTasks = new HashSet<>();
            // The number of clients must equal the number of distinct tasks the result executables
            // are mapped to; two clients whose result runnables all sit in one task give 2 against
            // 1 and one report. Call tasks are collected in a set, so two clients calling from one
            // task count once in the message.
            if (roi.getClients().size() != mappedTasks.size()) {
                Set<String> resultTaskNames = new HashSet<>();
                for (AbstractClient client : roi.getClients()) {
                    callTasks.add(client.getClientTask(AbstractClient.CSApiFunction.CALL));
                }
                for (OsTask resultTask : mappedTasks) {
                    resultTaskNames.add(resultTask.getName());
                }
                RteOperationStatus message = RteOperationStatus.MULTIPLE_CLIENTS_RESULT_RUNNABLES_MAPPED_TO_SAME_TASK(
                        roi.toString(), Integer.toString(callTasks.size()),
                        callTasks.toString(), Integer.toString(resultTaskNames.size()),
                        resultTaskNames.toString());
                status.addStatus(message);
            } else {
                // With matching counts the call executables join the same map, where an executable
                // used for both keeps one entry, and every executable mapped to more than one task
                // is reported with its task count; the HashMap gives these reports no defined
                // order.
                for (AbstractExecutableInstance executable : roi.getCallAPIFunction().getExecutables()) {
                    resultCallTasksMappingsPerExecutable.put(executable, executable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All));
                }
                for (Map.Entry<AbstractExecutableInstance, Set<OsTask>> resultCallEntry : resultCallTasksMappingsPerExecutable.entrySet()) {
                    if (resultCallEntry.getValue().size() > 1) {
                        RteOperationStatus message = RteOperationStatus.MULTIPLE_CLIENTS_RESULT_OR_CALL_RUNNABLES_MAPPED_TO_MULTIPLE_TASKS(roi.toString(),
                                resultCallEntry.getKey().toString(),
                                Integer.toString(resultCallEntry.getValue().size()),
                                resultCallEntry.getValue().toString());
                        status.addStatus(message);
                    }
                }
            }
        }
    }

    /**
     * For each exclusive operation-invoked event, each connected client with a call API function
     * and each executable of that function, adds the chains CallingChain computes from a new chain
     * seeded with that executable. Clients without a call function contribute nothing, and the
     * result may be empty.
     */
    public static List<CallingChain> getCallingChainsOfServerExecutableInstancesNonDC(AbstractExecutableInstance serverExecutable) {
        List<CallingChain> callingChains = new ArrayList<>();
        for (AbstractEventInstance event : serverExecutable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
            if (event instanceof OperationInvokedEventInstance) {
                OperationInvokedEventInstance oie = (OperationInvokedEventInstance) event;
                for (AbstractPOperationInstance<?, ?> poi : oie.getOperationInstances()) {
                    for (AbstractROperationInstance<?, ?, ?> roi : poi.getConnectedOperationInstances()) {
                        if (roi.getCallAPIFunction() != null) {
                            for (AbstractExecutableInstance clientExecutableInstance : roi.getCallAPIFunction().getExecutables()) {
                                callingChains.addAll(CallingChain.calculateCallingChains(clientExecutableInstance, new CallingChain(clientExecutableInstance)));
                            }
                        }
                    }
                }
            }
        }
        return callingChains;
    }

    /**
     * Writes one chain per line in list order, each followed by a newline; an empty list gives an
     * empty string.
     */
    public static String generateCallingChainsOutput(List<CallingChain> callingChains) {
        StringBuilder builder = new StringBuilder();
        for (CallingChain callingChain : callingChains) {
            builder.append(callingChain.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Returns true as soon as any asynchronous call, RTE or SchM, targets an operation without a
     * result API function; a client with no asynchronous calls, or whose calls all have result
     * functions, gives false.
     */
    public static boolean isAsynchronousResultFreeClient(AbstractExecutableInstance client) {
        for (CallAsynchronousAPIFunction asycApiFunc : client.getAPIFunctions(CallAsynchronousAPIFunction.class)) {
            if (asycApiFunc.getOperationInstance().getResultAPIFunction() == null) {
                return true;
            }
        }
        for (SchMCallAsynchronousAPIFunction asycApiFunc : client.getAPIFunctions(SchMCallAsynchronousAPIFunction.class)) {
            if (asycApiFunc.getBswOperationInstance().getResultAPIFunction() == null) {
                return true;
            }
        }
        return false;
    }
}
