/*
 * Emits C code, through the code-object builders, for the run-time DET checks of a partition:
 * exclusive-area nesting, waits inside exclusive areas and illegal runnable invocation. The enter
 * and exit checks share one global two-dimensional array per partition. Its first index is the
 * task index and, for each task, element 0 holds the current nesting depth while elements 1 and up
 * hold the identifiers of the entered areas. Both checks get the task index from
 * addEAGetCurrentTaskCode. The illegal-invocation helpers share a static table per partition that
 * holds, for each task, the runnable identifier shifted left by four and ORed with an event id.
 * The push and direct-call helpers write that table and return statements that restore it,
 * generateIllegalInvocationCheck emits the function that reads it, and generateDetFunctions adds
 * the partition-level functions when DET usage is enabled.
 */
package lorlara.tresos.rte2.helpers.methods;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.files.CUnitStatements;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.helpers.det.DetGetTaskIdFunction;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.model.DeclarationContext;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMExitAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.InternalTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.SwcOperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DetHelpers {

    /**
     * Name of the external define that bounds the nesting depth; the enter check pushes an area
     * only while the task's depth is below it.
     */
    public static final String EXCLUSIVE_AREA_ID_MAXSIZE = "RTE_DET_EA_MAXSIZE";

    // if an unknown task executes an exclusive area the DET task index "unknown" is used
    public static final CExternalDefine TASK_IDX_ID_UNKNOWN = new CExternalDefine("RTE_DET_TASK_IDX_UNKNOWN");

    /**
     * Helper class which collects all the necessary values for adding DET
     * checks for the EA Get Current Task functionality
     */
    private static class EAGetCurrentTaskData {
        /**
         * Either the single mapped OsTask or the generated local variable that holds the current
         * task at run time.
         */
        protected final ICPrimitive m_task;
        /**
         * Either the constant task-index define of the single mapped task or the local index
         * variable filled by the generated if/else-if chain.
         */
        protected final ICPrimitive m_taskIdx;
        /**
         * Statements handed back to the caller of the enter or exit check; they are taken from the
         * function after the task-resolution code has been appended.
         */
        protected final CStatements m_statements;
        /**
         * Block that receives the check code; it is always the function passed to
         * addEAGetCurrentTaskCode.
         */
        protected final CBlock m_block;

        public EAGetCurrentTaskData(final CStatements statements, final ICPrimitive task, final ICPrimitive taskIdx,
                final CBlock block) {
            m_task = task;
            m_taskIdx = taskIdx;
            m_block = block;
            m_statements = statements;
        }
    }

    /**
     * Appends code that pushes this exclusive area's identifier onto the current task's nesting
     * stack. If the accessing executables map to no task, nothing is generated and the function
     * itself is returned. Example: with element 0 equal to 2 and the limit above 2, the generated
     * code raises the depth to 3, stores the area identifier in element 3 and writes 3 back to
     * element 0.
     */
    public static CStatements addEnterExclusiveAreaChecks(final ExclusiveArea ea,
            final Collection<? extends AbstractExecutableInstance> accessingExecutables, final CFunctionBlock function) {

        final AbstractSwcBswInstance swcBswInstance = ea.getSwcBswInstance();

        final ImplementationDataTypes idtPool = ImplementationDataTypes.getInstance();
        final PrimitiveImplementationDataType taskDataType = idtPool.getStdOsType(ImplementationDataTypes.StdOsType.TaskType);

        final EAGetCurrentTaskData eaChecking = addEAGetCurrentTaskCode(accessingExecutables, function,
                swcBswInstance.getPartition(), taskDataType);

        if (eaChecking != null) {
            final CBlock parent = eaChecking.m_block;
            final PrimitiveImplementationDataType uint8 = idtPool.getUint8();

            // Starts at 0 and is then overwritten with the task's stored depth.
            final CPrimitiveVariable enteredEAsVar = (CPrimitiveVariable) parent.addLocalVariable(uint8,
                    "Rte_EnteredEAs", CPrimitiveValue.unsignedValue(0L));

            // Selects the row of the per-partition array that belongs to the resolved task index.
            final CArray taskIndexArray = (CArray) getTaskEasArrayVar(swcBswInstance.getPartition())
                    .getElement(eaChecking.m_taskIdx);

            parent.appendsn(enteredEAsVar.assignValue(taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0L))));

            // Once the depth has reached the limit, nothing is pushed, so the row is never written
            // past the limit.
            final IfBlock ifBlock = parent.ifBlock(enteredEAsVar.isLessThan(new CExternalDefine(EXCLUSIVE_AREA_ID_MAXSIZE)));

            // For an interrupt-locking area, the outermost entry (depth 0) records the current
            // task plus one. The plus one keeps the stored value distinct from the 0 that the exit
            // check writes once the last area is left.
            if (ea.isInterruptLockingExclusiveArea()) {
                final IfBlock setIntLockTaskId = ifBlock
                        .ifBlock(enteredEAsVar.isEqualTo(CPrimitiveValue.unsignedValue(0L)));
                setIntLockTaskId.appendsn(getIntLockTaskVar(swcBswInstance.getPartition())
                        .assignValue(eaChecking.m_task.add(CPrimitiveValue.unsignedValue(1L))));
            }

            final CPrimitiveVariable primitiveEAsVar = enteredEAsVar;
            // The increment comes before the store, so area identifiers start at element 1 and
            // element 0 stays free for the depth.
            ifBlock.appendsn(primitiveEAsVar.increment());
            ifBlock.appendsn(taskIndexArray.getElement(primitiveEAsVar).assignValue(getExclusiveAreaIdentifier(ea)));
            // Writes the new depth back so that later enter and exit checks of the same task see
            // it.
            ifBlock.appendsn(taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0L)).assignValue(enteredEAsVar));

            return eaChecking.m_statements;
        }

        // No mapped task means no task index can be formed, so the function is returned untouched.
        return function;
    }

    /**
     * Appends code that pops this exclusive area from the current task's nesting stack. An error
     * is reported when the depth is below 1 or the top element is not this area's identifier; in
     * that case the depth is reset to 0, which discards the whole stack. Otherwise the depth is
     * decremented, for example from 3 to 2. For interrupt-locking areas, the report is deferred
     * until after the stack and the interrupt-lock task have been written back.
     */
    public static CStatements addExitExclusiveAreaChecks(final ICallingContext context, final ExclusiveArea ea,
            final Collection<? extends AbstractExecutableInstance> accessingExecutables, final CFunctionBlock function,
            final int serviceId) {

        final AbstractSwcBswInstance swcBswInstance = ea.getSwcBswInstance();

        final ImplementationDataTypes idtPool = ImplementationDataTypes.getInstance();
        final PrimitiveImplementationDataType taskDataType = idtPool.getStdOsType(ImplementationDataTypes.StdOsType.TaskType);

        final EAGetCurrentTaskData eaChecking = addEAGetCurrentTaskCode(accessingExecutables, function,
                swcBswInstance.getPartition(), taskDataType);

        if (eaChecking != null) {
            final CBlock parent = eaChecking.m_block;
            final PrimitiveImplementationDataType uint8 = idtPool.getUint8();

            // Left without an initializer because the next generated statement assigns it from
            // element 0.
            final CPrimitiveVariable enteredEAsVar = (CPrimitiveVariable) parent.addLocalVariable(uint8,
                    "Rte_EnteredEAs", null);

            final CArray taskIndexArray = (CArray) getTaskEasArrayVar(swcBswInstance.getPartition())
                    .getElement(eaChecking.m_taskIdx);

            final CVariable taskIndexVariable = taskIndexArray.getElement(CPrimitiveValue.unsignedValue(0L));
            parent.appendsn(enteredEAsVar.assignValue(taskIndexVariable));

            // Reads the element at the current depth, which is the top of the stack. At depth 0
            // this is element 0 itself, but the depth test in the same condition already catches
            // that case.
            final CPrimitiveVariable taskIndexOfEnteredEAs = (CPrimitiveVariable) taskIndexArray.getElement(enteredEAsVar);

            final ICBoolean notEqualsOp = taskIndexOfEnteredEAs.isNotEqualTo(getExclusiveAreaIdentifier(ea));
            final ICBoolean lessOp = enteredEAsVar.isLessThan(CPrimitiveValue.unsignedValue(1L));

            CPrimitiveVariable illegalNestedErrorVar = null;

            final IfBlock ifBlock = parent.ifBlock(lessOp.logicalOr(notEqualsOp));

            // Non-interrupt-locking areas report inside the error branch at once.
            // Interrupt-locking areas only set a boolean flag there, and the report is emitted
            // after the bookkeeping below.
            if (!ea.isInterruptLockingExclusiveArea()) {
                ifBlock.appendsn(RteAPI.RteDetReportError(swcBswInstance.getPartition()).call(
                        CPrimitiveValue.unsignedHexValue(serviceId), IRteDefines.RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA));
            } else {
                illegalNestedErrorVar = (CPrimitiveVariable) parent.addLocalVariable(idtPool.getBoolean(),
                        "Rte_DetIllegalNestedError", CDefine.FALSE);
                ifBlock.appendsn(illegalNestedErrorVar.assignValue(CDefine.TRUE));
            }

            // The inter-partition report channel is looked up by name and sanity-checked against
            // the calling context only when it exists.
            final DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance()
                    .getIpChannels().get("Rte_Det_ReportError");

            if (detIpChannel != null) {
                detIpChannel.sanityCheck(context, false);
            }

            ifBlock.appendsn(enteredEAsVar.assignValue(CPrimitiveValue.unsignedValue(0L)));
            // The else branch is the legal exit, where a single level is popped.
            ifBlock.elseBlock().appendsn(enteredEAsVar.decrement());

            // When the last area has been left, the interrupt-lock task is cleared back to 0.
            if (ea.isInterruptLockingExclusiveArea()) {
                final IfBlock resetIntLockTask = parent.ifBlock(enteredEAsVar.isEqualTo(CPrimitiveValue.unsignedValue(0L)));

                final CPrimitiveVariable detIntLock = getIntLockTaskVar(swcBswInstance.getPartition());
                resetIntLockTask.appendsn(detIntLock.assignValue(CPrimitiveValue.unsignedValue(0L)));
            }

            // The depth is stored back on both the error path and the legal path.
            parent.appendsn(taskIndexVariable.assignValue(enteredEAsVar));

            // These statements are taken before the deferred report is appended, and they are what
            // the method returns.
            final CStatements statementsBeforeImpl = parent.statements();

            if (null != illegalNestedErrorVar) {

                // The deferred report for interrupt-locking areas fires when the flag was set in
                // the error branch above.
                final IfBlock ifLegalNested = parent.ifBlock(illegalNestedErrorVar);

                ifLegalNested.appendsn(RteAPI.RteDetReportError(swcBswInstance.getPartition()).call(
                        CPrimitiveValue.unsignedHexValue(serviceId), IRteDefines.RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA));

            }

            return statementsBeforeImpl;
        }

        return function;
    }

    /**
     * Appends code that reports a wait-in-exclusive-area error when the current task's nesting
     * depth is above 0. Code is generated only when DET usage is enabled and some caller of the
     * blocking API, or an executable in one of its calling chains, can enter an exclusive area.
     * With more than one accessing task, the index is resolved at run time, reusing currentTaskVar
     * when the caller supplies one. With exactly one task, its constant define is used. An empty
     * accessingTasks throws NoSuchElementException from next().
     */
    public static void addWaitInExclusiveAreaCheck(final AbstractRteAPIFunction blockingAPI, final CBlock output,
            CVariable currentTaskVar, final Collection<OsTask> accessingTasks) {

        final Partition partition = blockingAPI.getAtomicSoftwareComponentInstance().getPartition();

        if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled() && isRequiredWIEAChecking(blockingAPI)) {

            final ICPrimitive taskIdx;

            if (accessingTasks.size() > 1) {
                final CPrimitiveVariable currentTaskIdx = (CPrimitiveVariable) output.addLocalVariable(ImplementationDataTypes
                        .getInstance().getUint8(), "Rte_CurrentTaskIdx", null);

                taskIdx = currentTaskIdx;

                // The current task is fetched only when the caller has not already declared and
                // filled such a variable.
                if (currentTaskVar == null) {
                    currentTaskVar = output.addLocalVariable(
                            ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType),
                            "Rte_CurrentTask", null);

                    output.appendsn(DetGetTaskIdFunction.generateCall(partition, currentTaskVar));
                }

                IfBlock ifBlock = null;

                for (final OsTask task : accessingTasks) {
                    if (ifBlock == null) {
                        ifBlock = output.ifBlock(currentTaskVar.isEqualTo(task));
                    } else {
                        ifBlock = ifBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
                    }

                    ifBlock.appendsn(currentTaskIdx.assignValue(getTaskIndexIdentifier(task)));
                }

                // Tasks not in the list get the unknown index; ifBlock is non-null here because
                // the loop ran at least twice.
                final ElseBlock lastElse = ifBlock.elseBlock();
                lastElse.appendsn(currentTaskIdx.assignValue(TASK_IDX_ID_UNKNOWN));
            } else {
                final OsTask task = accessingTasks.iterator().next();
                taskIdx = getTaskIndexIdentifier(task);
            }

            final CArray taskIndexArray = (CArray) getTaskEasArrayVar(partition).getElement(taskIdx);

            final CPrimitiveVariable taskIndexFirst = (CPrimitiveVariable) taskIndexArray.getElement(CPrimitiveValue
                    .unsignedValue(0L));

            // Element 0 is the task's depth, so any value above 0 means the task is inside at
            // least one exclusive area.
            final IfBlock inEaBlock = output.ifBlock(taskIndexFirst.isGreaterThan(CPrimitiveValue.unsignedValue(0L)));

            inEaBlock.appendsn(RteAPI
                    .RteDetReportError(partition)
                    .call(CPrimitiveValue.unsignedHexValue(blockingAPI.getDetServiceId()),
                            IRteDefines.RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA));

            final DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance()
                    .getIpChannels().get("Rte_Det_ReportError");

            if (detIpChannel != null) {
                detIpChannel.sanityCheck(blockingAPI, false);
            }

        }
    }

    /**
     * Resolves which task runs the exclusive-area code. It returns null when the executables map
     * to no task. With exactly one task, it returns that task and its index define without
     * generating any code. With more tasks, it declares locals for the current task and its index,
     * calls the DET get-task-id function, and emits an if/else-if chain that maps each task to its
     * index define, with the unknown index in the final else.
     */
    private static EAGetCurrentTaskData addEAGetCurrentTaskCode(
            final Collection<? extends AbstractExecutableInstance> accessingExecutables, final CFunctionBlock function,
            final Partition partition, final PrimitiveImplementationDataType taskDataType) {

        final Set<OsTask> mappedTasks = TaskPreemptionInfo.collectMappedTasks(accessingExecutables, false);

        if (mappedTasks.size() == 1) {
            final OsTask task = mappedTasks.iterator().next();
            return new EAGetCurrentTaskData(function.statements(), task, getTaskIndexIdentifier(task), function);
        } else if (mappedTasks.size() > 1) {
            final CPrimitiveVariable currentTaskVar = (CPrimitiveVariable) function.addLocalVariable(taskDataType,
                    "Rte_CurrentTask", null);

            final CPrimitiveVariable detTaskIdxVar = (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes
                    .getInstance().getUint8(), "Rte_DetTaskIdx", null);

            function.appendsn(DetGetTaskIdFunction.generateCall(partition, currentTaskVar));

            IfBlock currentIfBlock = null;

            for (final OsTask task : mappedTasks) {
                if (currentIfBlock == null) {
                    currentIfBlock = function.ifBlock(currentTaskVar.isEqualTo(task));
                } else {
                    currentIfBlock = currentIfBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
                }

                currentIfBlock.appendsn(detTaskIdxVar.assignValue(getTaskIndexIdentifier(task)));
            }

            final ElseBlock lastElse = currentIfBlock.elseBlock();
            lastElse.appendsn(detTaskIdxVar.assignValue(TASK_IDX_ID_UNKNOWN));

            final CStatements statements = function.statements();

            return new EAGetCurrentTaskData(statements, currentTaskVar, detTaskIdxVar, function);
        }

        return null;
    }

    /**
     * True when any exclusive area of any SWC instance or BSW module instance in the partition is
     * interrupt-locking; generateDetFunctions uses this to decide whether to add the get-task-id
     * function.
     */
    public static boolean hasInterruptLockingExclusiveAreas(final Partition p) {
        final Stream<ExclusiveArea> eas = Stream.concat(p
                .getAtomicComponentInstances().stream()
                .map(asci -> asci.getExclusiveAreas())
                .flatMap(Collection::stream), p.getBswModuleInstances()
                .stream().map(module -> module.getExclusiveAreas())
                .flatMap(Collection::stream));

        return eas.anyMatch(ea -> ea.isInterruptLockingExclusiveArea());
    }

    /**
     * Returns true as soon as one caller, or any executable in one of the caller's calling chains,
     * can enter an exclusive area; it returns false when the API has no callers.
     */
    private static boolean isRequiredWIEAChecking(final AbstractRteAPIFunction blockingAPI) {
        final Set<RunnableInstance> callers = blockingAPI.getExecutables();

        for (final RunnableInstance caller : callers) {

            if (caller.isCanEnterExclusiveArea()) {
                return true;
            }

            for (final CallingChain dcServerChain : CallingChain.calculateCallingChains(caller)) {
                for (final AbstractExecutableInstance clientRunnable : dcServerChain) {
                    if (clientRunnable.isCanEnterExclusiveArea()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Determines all relevant EAs for the Illegal Nested check for the given
     * partition
     * 
     * @param p
     *            The partition to look for EAs
     * @return A set of EAs which are relevant for the illegal nested check
     */
    public static Set<ExclusiveArea> getIllegalNestedRelevantEAs(final Partition p) {
        // The set removes duplicates, so an area exited from several runnables counts once in the
        // array size that getTaskEasArrayVar derives from it.
        final Set<ExclusiveArea> result = new LinkedHashSet<>();

        for (final AtomicSoftwareComponentInstance asci : p.getAtomicComponentInstances()) {
            // SWC instances that declare no exclusive area are skipped, even if their runnables
            // reach areas through calling chains.
            if (asci.getExclusiveAreas().size() > 0) {

                for (final RunnableInstance runnable : asci.getRunnables()) {
                    result.addAll(getIllegalNestedRelevantEAs(runnable));
                }
            }
        }

        for (final BswModuleInstance module : p.getBswModuleInstances()) {
            if (module.getExclusiveAreas().size() > 0) {

                // only EAs exited by one of the module entities are relevant
                for (final BswSchedulerNamePrefix bsnp : module.getBsnps()) {
                    for (final AbstractBswModuleEntity moduleEntity : bsnp.getBswModuleEntitys()) {
                        for (final AbstractSchMAPIFunction func : moduleEntity.getAPIFunctions()) {
                            if (func instanceof SchMExitAPIFunction) {
                                result.add(((SchMExitAPIFunction) func).getExclusiveArea());
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Collects the areas exited by this runnable's exit APIs and, by recursion, the areas of every
     * runnable found in its calling chains; executables that are not runnables are ignored.
     */
    private static Set<ExclusiveArea> getIllegalNestedRelevantEAs(final RunnableInstance runnable) {
        final Set<ExclusiveArea> result = new LinkedHashSet<>();

        for (final ExitAPIFunction exitApi : runnable.getAPIFunctions(ExitAPIFunction.class)) {
            result.add(exitApi.getExclusiveArea());
        }

        for (final CallingChain dcServerChain : CallingChain.calculateCallingChains(runnable)) {
            for (final AbstractExecutableInstance dcServerRunnable : dcServerChain) {
                if (dcServerRunnable instanceof RunnableInstance) {
                    result.addAll(getIllegalNestedRelevantEAs((RunnableInstance) dcServerRunnable));
                }
            }
        }

        return result;
    }

    /**
     * True when at least one SWC instance of the partition has both runnables and RTE API
     * functions.
     */
    public static boolean isIllegalInvocationCheckRequired(final Partition p) {
        return p.getAtomicComponentInstances().stream()
                .anyMatch(asci -> asci.getRunnables().size() > 0 && asci.getRteAPIFunctions().size() > 0);
    }

    /**
     * Builds the description of the static global illegal-invocation table, with one
     * zero-initialized element per OS task of the partition. Each call creates a new CArray with
     * the same name, and callers index it as a reference to that one C variable.
     */
    public static CArray getIllegalInvocationTable(final Partition p) {
        final int tasks = p.getOsTasks().size();

        final ArrayImplementationDataType arrayType = new ArrayImplementationDataType(getIllegalInvocationTableBaseType(p),
                tasks);

        final CArray result = arrayType.createCVariable(getIllegalInvocationTableName(p),
                EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);

        result.setInitValue(arrayType.getZeroInitializationValue());

        return result;
    }

    private static String getIllegalInvocationTableName(final Partition p) {
        return "Rte_Det_IllInv" + p.getName();
    }

    /**
     * Chooses an unsigned type wide enough for the largest runnable count shifted above the four
     * event bits. Example: two SWC instances with 3 and 4 runnables give 1 + 3 + 4 = 8, and 8 << 4
     * = 128 is passed on for the type choice.
     */
    private static PrimitiveImplementationDataType getIllegalInvocationTableBaseType(final Partition p) {
        int runnables = 1;

        for (final AtomicSoftwareComponentInstance asci : p.getAtomicComponentInstances()) {
            runnables += asci.getRunnables().size();
        }

        // the lower four bits hold the event id
        runnables = (runnables << 4);

        final PrimitiveImplementationDataType detIllegalInvocationTableBaseType = ModelHelpers
                .getSuitableUnsignedIntegerType(runnables, false);

        return detIllegalInvocationTableBaseType;
    }

    /**
     * Handles a task-event mapping whose executable is a runnable while DET usage is enabled. It
     * appends, to the given statements, code that records the runnable identifier and the event id
     * in the task's table element. It returns separate statements that reset that element to 0,
     * the value the check function treats as no recorded runnable. In every other case, both the
     * given statements and the returned ones stay empty.
     */
    public static CStatements generateIllegalInvocationPushRunnable(final CStatements statements,
            final TaskEventMapping mapping) {

        CStatements retVal = new CStatements();

        if (mapping.getExecutableInstance() instanceof RunnableInstance) {

            final RunnableInstance ri = (RunnableInstance) mapping.getExecutableInstance();

            if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
                final ICPrimitive eventDetId = getEventDetId(mapping.getEventInstance().getClass());

                final Partition partition = ri.getAtomicSoftwareComponentInstance().getPartition();

                final CVariable illegalInvocationTableElement = getIllegalInvocationTable(partition).getElement(
                        getTaskIndexIdentifier(mapping.getTaskName()));

                // The shift is cast to the element type before the OR, so the combined value is
                // built in the table's type.
                final ICPrimitive bitShiftLeft = getRunnableIdentifier(ri)
                        .bitShiftLeft(CPrimitiveValue.signedValue(4L))
                        .castTo((PrimitiveImplementationDataType) illegalInvocationTableElement.getDataType());

                statements.appendsn(illegalInvocationTableElement.assignValue(bitShiftLeft.bitOr(eventDetId)));

                retVal.appendsn(illegalInvocationTableElement.assignValue(CPrimitiveValue.unsignedValue(0L)));
            }
        }

        return retVal;
    }

    private static PrimitiveImplementationDataType getTaskType() {
        return ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType);
    }

    /**
     * Records a directly called runnable in the illegal-invocation table. The generated code saves
     * the task's current entry in a temporary, overwrites the entry with the callee's identifier
     * and event id, and returns statements that write the saved entry back. With DET disabled or
     * no tasks, nothing is generated and the returned statements are empty.
     */
    public static CStatements generateIllegalInvocationDirectCall(final CBlock output, final Set<OsTask> osTasks,
            final RunnableInstance directCallRunnable,
            final Class<? extends AbstractEventInstance> eventClass, final Partition partition) {

        final CStatements resetStmt = new CStatements();
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled() && osTasks.size() > 0) {

            final ICPrimitive eventDetId = getEventDetId(eventClass);

            final PrimitiveImplementationDataType type = getIllegalInvocationTableBaseType(partition);
            final CArray illegalInvocationTable = getIllegalInvocationTable(partition);

            final CVariable tmpRunnable = output.addLocalVariable(type, "Rte_TmpRunnable", null);

            final CExternalDefine runnableIdentifier = getRunnableIdentifier(directCallRunnable);

            // With a single task, the index is a constant, and both the overwrite and the restore
            // are unconditional.
            if (osTasks.size() == 1) {
                final CVariable detIllInv = illegalInvocationTable.getElement(getTaskIndexIdentifier(osTasks.iterator()
                        .next()));

                output.appendsn(tmpRunnable.assignValue(detIllInv));

                output.appendsn(detIllInv.assignValue(runnableIdentifier
                        .bitShiftLeft(CPrimitiveValue.signedValue(4L)).castTo(type).bitOr(eventDetId)));

                resetStmt.appendsn(detIllInv.assignValue(tmpRunnable));

            } else {
                /*
                 * The direct call runnable may be called by several tasks. We need to identify
                 * the task at run-time.
                 */

                final PrimitiveImplementationDataType idxVarType = ModelHelpers.getSuitableUnsignedIntegerType(partition
                        .getOsTasks().size(), false);

                final CPrimitiveVariable tmpTaskIdx = (CPrimitiveVariable) output.addLocalVariable(idxVarType,
                        "Rte_TmpTaskIdx", null);

                final PrimitiveImplementationDataType taskDataType = getTaskType();

                final CVariable currentTaskVar = output.addLocalVariable(taskDataType, "Rte_CurrentDetTask",
                        null);

                // The current task comes straight from the OS API here, not from the DET
                // get-task-id function.
                output.appendsn(OsAPI.GetTaskID(currentTaskVar));

                IfBlock ifBlock = null;

                for (final OsTask task : osTasks) {
                    if (ifBlock == null) {
                        ifBlock = output.ifBlock(currentTaskVar.isEqualTo(task));
                    } else {
                        ifBlock = ifBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
                    }

                    final CExternalDefine taskIdx = getTaskIndexIdentifier(task);

                    ifBlock.appendsn(tmpRunnable.assignValue(illegalInvocationTable.getElement(taskIdx)));
                    ifBlock.appendsn(tmpTaskIdx.assignValue(taskIdx));

                }

                final ElseBlock lastElse = ifBlock.elseBlock();
                // An unlisted task leaves the temporary at 0, so the guarded write and restore
                // below are both skipped.
                lastElse.appendsn(tmpRunnable.assignValue(CPrimitiveValue.unsignedValue(0L)));
                lastElse.appendsn(tmpTaskIdx.assignValue(CPrimitiveValue.unsignedValue(0L)));

                // only overwrite the table entry if a runnable was recorded for the task
                // in Rte_TmpRunnable
                final IfBlock ifClientRunnable = output.ifBlock(tmpRunnable.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));

                // The same element, indexed by the run-time index variable, is used for both the
                // overwrite and the restore.
                final CVariable invTableTaskElement = illegalInvocationTable.getElement(tmpTaskIdx);

                ifClientRunnable.appendsn(invTableTaskElement.assignValue(runnableIdentifier
                        .bitShiftLeft(CPrimitiveValue.signedValue(4L)).castTo(type).bitOr(eventDetId)));

                // The restore uses the same guard, so the entry is written back only when it was
                // overwritten.
                final IfBlock ifRunnable = resetStmt.ifBlock(tmpRunnable.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));

                ifRunnable.appendsn(invTableTaskElement.assignValue(tmpRunnable));
            }
        }

        return resetStmt;
    }

    /**
     * Forms the runnable's define from the upper-cased instance name and entry point; for example,
     * instance "Swc1" with entry "Run" gives RTE_DET_RID_SWC1_RUN.
     */
    public static CExternalDefine getRunnableIdentifier(final RunnableInstance ri) {
        final StringBuilder builder = new StringBuilder("RTE_DET_RID_");
        builder.append(ri.getAtomicSoftwareComponentInstance().getName().toUpperCase());
        builder.append("_");
        builder.append(ri.getEntryPoint().toUpperCase());

        return new CExternalDefine(builder.toString());
    }

    /**
     * Forms the area's define from the upper-cased owner name and area name; the enter check
     * stores this value on the stack, and the exit check compares the top element with it.
     */
    public static CExternalDefine getExclusiveAreaIdentifier(final ExclusiveArea ea) {
        final StringBuilder builder = new StringBuilder("RTE_DET_EA_");
        builder.append(ea.getSwcBswInstance().getName().toUpperCase());
        builder.append("_");
        builder.append(ea.getName().toUpperCase());

        return new CExternalDefine(builder.toString());
    }

    public static CExternalDefine getTaskIndexIdentifier(final OsTask task) {
        return getTaskIndexIdentifier(task.getName());
    }

    /**
     * Forms the index define from the upper-cased task name; for example, "TaskA" gives
     * RTE_DET_TASK_IDX_TASKA. It is used as an index into both per-partition arrays.
     */
    private static CExternalDefine getTaskIndexIdentifier(final String taskName) {
        return new CExternalDefine("RTE_DET_TASK_IDX_" + taskName.toUpperCase());
    }

    /**
     * Forms the define from the upper-cased internal prototype name and SWC instance name plus
     * _DET_UID; these defines are the case labels of the generated switch on apiUID.
     */
    public static CExternalDefine getApiFunctionIdentifier(final AbstractRteAPIFunction apiFunc) {
        final StringBuilder result = new StringBuilder(apiFunc.getInternalFunctionPrototype().getName().toUpperCase());
        result.append("_");
        result.append(apiFunc.getSwciName().toUpperCase());
        result.append("_DET_UID");

        return new CExternalDefine(result.toString());
    }

    /**
     * Sizes the API identifier type from 1 plus the number of RTE API functions of all SWC
     * instances; the check function casts the extracted runnable identifier to this type.
     */
    public static PrimitiveImplementationDataType getApiFunctionIdentifierType(final Partition p) {
        int apiCount = 1;

        for (final AtomicSoftwareComponentInstance asci : p.getAtomicComponentInstances()) {
            apiCount += asci.getRteAPIFunctions().size();
        }

        return ModelHelpers.getSuitableUnsignedIntegerType(apiCount, false);
    }

    /**
     * Compatibility-mode instances never get checks. Otherwise, DET usage must be enabled, and
     * either the uninit check must be enabled or the instance must have at least one implicit API
     * function.
     */
    public static boolean areDetChecksRequired(final AtomicSoftwareComponentInstance asci) {
        if (asci.isCompatibilityMode()) {
            return false;
        }

        final RteEcuCAccessor rteAccessor = IntermediateModel.getInstance().getEcucAccessor().rte;

        return rteAccessor.isDetUsageEnabled()
                && (rteAccessor.isDetUninitCheckEnabled() || 
                		asci.getRteAPIFunctions().values().stream().anyMatch(api -> api instanceof AbstractImplicitAPIFunction));
    }

    /**
     * Matches the event class by exact class equality, so subclasses fall to the default constant.
     * It then subtracts the service-id offset to get the value that occupies the low four bits of
     * a table entry. The check function adds the same offset back before reporting.
     */
    private static ICPrimitive getEventDetId(final Class<? extends AbstractEventInstance> eventClass) {
        final Long id;

        if (TimingEventInstance.class.equals(eventClass)) {
            id = 80L;
        } else if (BackgroundEventInstance.class.equals(eventClass)) {
            id = 81L;
        } else if (ModeSwitchEventInstance.class.equals(eventClass)) {
            id = 82L;
        } else if (AsynchronousServerCallReturnsEventInstance.class.equals(eventClass)) {
            id = 83L;
        } else if (DataReceiveErrorEventInstance.class.equals(eventClass)) {
            id = 84L;
        } else if (SwcOperationInvokedEventInstance.class.equals(eventClass)) {
            id = 85L;
        } else if (DataReceivedEventInstance.class.equals(eventClass)) {
            id = 86L;
        } else if (DataSendCompletedEventInstance.class.equals(eventClass)) {
            id = 87L;
        } else if (ExternalTriggerOccurredEventInstance.class.equals(eventClass)) {
            id = 88L;
        } else if (InternalTriggerOccurredEventInstance.class.equals(eventClass)) {
            id = 89L;
        } else if (DataWriteCompletedEventInstance.class.equals(eventClass)) {
            id = 90L;
        } else {
            id = 95L;
        }

        return CPrimitiveValue.unsignedHexValue(id).subtract(IRteDefines.RTE_DET_EVENT_SERVICEID_OFFSET);
    }

    /**
     * Describes the per-partition nesting array, sized by OS task count plus 1 in the outer
     * dimension and relevant-area count plus 1 in the inner one. Example: 3 tasks and 2 relevant
     * areas give a [4][3] array of uint8, all zero at start. Each call recomputes the relevant
     * areas and creates a new description with the same name.
     */
    public static CArray getTaskEasArrayVar(final Partition partition) {
        final Set<ExclusiveArea> detIllNestedEAs = getIllegalNestedRelevantEAs(partition);

        final ImplementationDataTypes idtPool = ImplementationDataTypes.getInstance();
        final PrimitiveImplementationDataType uint8Type = idtPool.getUint8();

        final ArrayImplementationDataType taskEAVarType = new ArrayImplementationDataType(
                new ArrayImplementationDataType(uint8Type, detIllNestedEAs.size() + 1), partition.getOsTasks().size() + 1);
        final CArray taskEAVar = taskEAVarType.createCVariable("Rte_Det_TaskEAs" + partition.getName(), null,
                CScope.GLOBAL);
        taskEAVar.setInitValue(taskEAVarType.getZeroInitializationValue());

        return taskEAVar;
    }

    /**
     * Describes the static global variable that the enter check sets to the holding task plus one;
     * it is zero-initialized and cleared to 0 on the last exit.
     */
    public static CPrimitiveVariable getIntLockTaskVar(final Partition partition) {
        final PrimitiveImplementationDataType taskDataType = getTaskType();
        final CPrimitiveVariable variable = taskDataType.createCVariable(
                "Rte_Det_IntLockTask" + partition.getName(), EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
        variable.setInitValue(taskDataType.getZeroInitializationValue());
        return variable;
    }

    /**
     * Runs only when DET usage is enabled. It adds the get-task-id function when the partition has
     * interrupt-locking areas, the illegal-invocation check function when it is required, and the
     * inter-partition report function when the report channel exists.
     */
    public static void generateDetFunctions(final Partition partition, final CUnitStatements intFuncDefSection) {
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
            if (hasInterruptLockingExclusiveAreas(partition)) {
                intFuncDefSection.addFunctionDefinition(new DetGetTaskIdFunction(partition));
            }

            if (isIllegalInvocationCheckRequired(partition)) {
                generateIllegalInvocationCheck(partition, intFuncDefSection, DetHelpers.getApiFunctionIdentifierType(partition));
            }

            final DetErrorIpChannel detIpChannel = (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels()
                    .get("Rte_Det_ReportError");

            if (detIpChannel != null) {
                generateInterPartitionDetCall(partition, intFuncDefSection, detIpChannel);
            }
        }
    }

    /**
     * Defines the body of the partition's report-error function. It packs the partition id,
     * service id and error id into a local structure and writes it to the inter-partition channel.
     * It sets the BSW task's event only when a BSW OS application is configured and that task is
     * not triggered periodically, and it always returns RTE_E_OK.
     */
    private static void generateInterPartitionDetCall(final Partition partition, final CUnitStatements statements,
            final DetErrorIpChannel detIpChannel) {
        final CFunctionPrototype<ICPrimitive> rteDetReportErrorFuncPrototype = RteAPI.RteDetReportError(partition);
        final CVariable errorId = rteDetReportErrorFuncPrototype.getArguments().get("errorId").getCVariable();
        final CVariable serviceId = rteDetReportErrorFuncPrototype.getArguments().get("serviceId").getCVariable();

        // A BSW task period greater than 0 means the task is triggered periodically, so no event
        // is set.
        final boolean isBswTaskTriggeredPeriodically =
                IntermediateModel.getInstance().getEcucAccessor().rte.getBswOsTaskPeriod() > 0.0d;

        final CFunctionBlock cReportErros = new CFunctionBlock(rteDetReportErrorFuncPrototype);

        final CStructure reportErrorVar = (CStructure) cReportErros.addLocalVariable(
                detIpChannel.getImplementationDataType(),
                "Rte_DetErrorData", null);

        cReportErros.appendsn(reportErrorVar.getElement("partitionId").assignValue(
                CPrimitiveValue.unsignedValue((long) partition.getId())));
        cReportErros.appendsn(reportErrorVar.getElement("serviceId").assignValue(serviceId));
        cReportErros.appendsn(reportErrorVar.getElement("errorId").assignValue(errorId));

        detIpChannel.generateIPSendWrite(new DeclarationContext(partition), cReportErros, null, reportErrorVar);

        if (isBswTaskNeededForInterPartitionDetCall() && !
        		isBswTaskTriggeredPeriodically) {
            cReportErros.appendsn(OsAPI.SetEvent(IntermediateModel.getInstance().getBswOsTask(false),
                    IRteEvents.IP_DET_ERROR_EVENT_NAME, false));
        }

        cReportErros.setReturn(IRteErrorCodes.RTE_E_OK);

        statements.addFunctionDefinition(cReportErros);
    }

    /**
     * True when DET usage is enabled and a BSW OS application is configured.
     */
    public static boolean isBswTaskNeededForInterPartitionDetCall() {
        final RteEcuCAccessor rte = IntermediateModel.getInstance().getEcucAccessor().rte;

        return rte.isDetUsageEnabled() && rte.getBswOsApplication() != null;
    }

    /**
     * Defines the illegal-invocation check function. It finds the current task and reads its table
     * entry, and an entry of 0 yields RTE_E_NO_DATA. Otherwise the low four bits become the
     * service id and the remaining bits become the runnable identifier; for example, an entry of
     * 0x35 gives service id 5 and runnable identifier 3. A switch on the apiUID argument then
     * decides legality, and the function returns RTE_E_INVALID after reporting, or RTE_E_OK.
     */
    private static void generateIllegalInvocationCheck(final Partition partition, final CUnitStatements statements,
            final PrimitiveImplementationDataType detApiFunctionIdentifierType) {
        final CArray detIllegalInvocationTable = DetHelpers.getIllegalInvocationTable(partition);
        final PrimitiveImplementationDataType taskDataType = ImplementationDataTypes.getInstance().getStdOsType(
                ImplementationDataTypes.StdOsType.TaskType);

        final AbstractImplementationDataType detIllegalInvocationTableBaseType = detIllegalInvocationTable.getDataType()
                .getBaseType();

        final CFunctionPrototype<ICPrimitive> detCheckIllegalInvFuncPrototype = RteAPI
                .RteDetCheckIllegalInvocation(partition);

        final CFunctionBlock cFunctionBlock = new CFunctionBlock(detCheckIllegalInvFuncPrototype);

        final CVariable currentTaskVar = cFunctionBlock.addLocalVariable(taskDataType, "Rte_CurrentTask", null);

        final CPrimitiveVariable runnableIdVar = (CPrimitiveVariable) cFunctionBlock.addLocalVariable(
                detIllegalInvocationTableBaseType, "Rte_CurrentRunnable",
                null);

        final CVariable statusVar = cFunctionBlock.addLocalVariable(ImplementationDataTypes.getInstance()
                .getStdReturnType(), "Rte_Status", null);


        cFunctionBlock.appendsn(DetGetTaskIdFunction.generateCall(partition, currentTaskVar));

        IfBlock currentIfBlock = null;

        for (final OsTask task : partition.getOsTasks()) {
            if (currentIfBlock == null) {
                currentIfBlock = cFunctionBlock.ifBlock(currentTaskVar.isEqualTo(task));
            } else {
                currentIfBlock = currentIfBlock.elseIfBlock(currentTaskVar.isEqualTo(task));
            }

            final ICValue assignValue = runnableIdVar.assignValue(detIllegalInvocationTable
                    .getElement(DetHelpers.getTaskIndexIdentifier(task)));

            currentIfBlock.appendsn(assignValue);
        }

        final ElseBlock lastElse = currentIfBlock.elseBlock();
        // A task that is not in the partition's list reads as 0, which leads to the RTE_E_NO_DATA
        // branch.
        lastElse.appendsn(runnableIdVar.assignValue(CPrimitiveValue.unsignedValue(0L)));

        final IfBlock ifBlock = cFunctionBlock.ifBlock(runnableIdVar.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));

        final CVariable isIllegalInvVar = ifBlock.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(),
                "Rte_IsIllegalInv",
                null);

        final CPrimitiveVariable serviceIdVar = (CPrimitiveVariable) ifBlock.addLocalVariable(ImplementationDataTypes
                .getInstance().getUint8(), "Rte_ServiceId", null);
        ifBlock.appendsn(serviceIdVar
                .assignValue(runnableIdVar.bitAnd(CPrimitiveValue.unsignedHexValue(15L))));
        // The runnable identifier is shifted down and then cast to the API identifier type before
        // it is compared with runnable defines.
        ifBlock.appendsn(runnableIdVar.assignValue(runnableIdVar.bitShiftRight(CPrimitiveValue.signedValue(4L)).castTo(
                detApiFunctionIdentifierType)));

        final CVariable apiUID = detCheckIllegalInvFuncPrototype.getArguments().get("apiUID").getCVariable();

        final SwitchCaseBlock apiSwitchCaseBlock = ifBlock.switchCaseBlock(apiUID);

        for (final AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
            // API functions without callers get no case label, so their apiUID falls into the
            // default and is never flagged.
            final List<AbstractRteAPIFunction> apiFuncList = asci.getRteAPIFunctions().values()
                    .stream()
                    .filter(func -> !func.getExecutables().isEmpty())
                    .collect(Collectors.toList());

            for (final AbstractRteAPIFunction apiFunc : apiFuncList) {

                // The condition becomes the AND of inequalities with every allowed caller; for
                // callers R1 and R2, it reads id != R1 && id != R2, so the invocation is illegal
                // only when it matches none of them.
                ICBoolean notEquals = null;

                for (final RunnableInstance ri : apiFunc.getExecutables()) {
                    final ICBoolean notEqualOp = runnableIdVar.isNotEqualTo(DetHelpers.getRunnableIdentifier(ri));

                    notEquals = notEquals != null ? notEquals.logicalAnd(notEqualOp) : notEqualOp;
                }

                final CaseStatement caseBlock = apiSwitchCaseBlock.addCase(DetHelpers.getApiFunctionIdentifier(apiFunc));

                caseBlock.appendsn(isIllegalInvVar.assignValue(notEquals));
            }
        }

        final SwitchDefault apiDefault = apiSwitchCaseBlock.addDefault();
        // An apiUID with no case is treated as legal.
        apiDefault.appendsn(isIllegalInvVar.assignValue(CDefine.FALSE));
        
        final IfBlock ifRTEIlligal = ifBlock.ifBlock(isIllegalInvVar);
        
        // Adding the offset back undoes the subtraction made in getEventDetId, so the report
        // carries the full service id.
        ifRTEIlligal.appendsn(serviceIdVar.assignValue(serviceIdVar.add(IRteDefines.RTE_DET_EVENT_SERVICEID_OFFSET)));
        
        ifRTEIlligal
        .appendsn(RteAPI.RteDetReportError(partition).call(serviceIdVar, IRteDefines.RTE_E_DET_ILLEGAL_INVOCATION));
        
        ifRTEIlligal.appendsn(statusVar.assignValue(IRteErrorCodes.RTE_E_INVALID));

        final ElseBlock ifRTEIlligalElse = ifRTEIlligal.elseBlock();
        ifRTEIlligalElse.appendsn(statusVar.assignValue(IRteErrorCodes.RTE_E_OK));
        
        final ElseBlock ifBlockElse = ifBlock.elseBlock();
        ifBlockElse.appendsn(statusVar.assignValue(IRteErrorCodes.RTE_E_NO_DATA));

        cFunctionBlock.setReturn(statusVar);

        statements.addFunctionDefinition(cFunctionBlock);
    }
}
