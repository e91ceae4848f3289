/*
 * Shared base for the task-body generators. It exposes the task, emits the internal event-buffer
 * read and builds the ordered executable calls. appendOrderedRunnableEntityCalls walks the task's
 * ordered event mappings. For each mapping it nests an execution-condition block, a mode-disabling
 * block, the activation-reason updates, a debounce guard and the executable call, with RIPS fill
 * and flush routines placed around them. Consecutive mappings whose conditions have identical text
 * share one if block, so the mapping order shapes the generated nesting. All statements are
 * collected in a separate statement list and appended to the caller's block at the end.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for generating the body of task-mapped SWCs. 
 */
public abstract class AbstractTaskBody extends AbstractExecutableCallsBody {
    protected AbstractTaskBody(OsTask task) {
        super(task);
    }

    /**
     * Returns the {@link lorlara.tresos.rte2.model.os.OsTask}.
     * @return the {@link lorlara.tresos.rte2.model.os.OsTask}
     */
    protected OsTask getTask() {
        // The cast holds because the only constructor accepts an OsTask.
        return (OsTask) super.getExecutableContainer();
    }
    
    /**
     * Generates a call to the task's get-and-clear-events function of the internal event buffer,
     * if the task requires an event buffer. 
     * @param function the {@link CFunctionBlock} in which the local events variable is declared
     * @param statement the {@link CStatements} to which the call is appended
     * @param currentEvent the current event variable, or <code>null</code> if there is none
     */
    protected void generateRteInternalEventBufferGetClearEvents(
            CFunctionBlock function, CStatements statement, CPrimitiveVariable currentEvent) {
        final OsTask task = getTask();
        if (task.isEventBufferRequired()) {
            final List<ICValue> arguments = new ArrayList<>();
            // The events variable is declared as a local of the whole function, even when the call
            // goes into a nested block such as the B2 loop. Arguments keep a fixed order: events
            // variable, then execution counter, then current event. currentEvent is null in the
            // A1B1 and A2 bodies.
            arguments.add(function.addLocalVariable(task.getCurrentRteEventsVariable()));
            GeneralHelpers.nullSafeAdd(arguments, task.getExecutionCounterVariable());
            GeneralHelpers.nullSafeAdd(arguments, currentEvent);
            statement.appendsn(task.getGetAndClearEvents().call(arguments.toArray(new ICValue[arguments.size()])));
        }
    }

    @Override
    protected void appendOrderedRunnableEntityCalls(CBlock contextBlock) {
        // consecutive mappings with the same execution condition share one if block
        CStatements topLevelContext = new CStatements();
        // These remember the most recently opened condition blocks so the next mapping can reuse
        // them. Each is reset to null as soon as a run of equal conditions breaks.
        IfBlock executionBlock = null;
        IfBlock mddBlock = null;
        for (TaskEventMapping em : getTask().getOrderedEventMappings()) {
            AbstractEventInstance event = em.getEventInstance();
            
            // add context hook before any conditions etc.
            CStatements context = event.addPreExecutionConditionHook(contextBlock, topLevelContext);
            
            // execution condition
            ICBoolean executionCondition = event.getExecutionCondition();
            // Without an execution condition, both remembered blocks are dropped. A later
            // conditional mapping then opens a fresh block instead of reusing one above this call.
            if (executionCondition == null) {
                executionBlock = null;
                mddBlock = null;
            } else if (executionBlock != null && executionBlock.getCondition().equals(executionCondition.toString())) {
                // Conditions are compared by their generated text. A match reuses the previous
                // block and keeps mddBlock, so the mode-disabling block inside it can be reused as
                // well.
                context = executionBlock;
            } else {
                // The new block is opened inside the context returned by the hook. mddBlock is
                // cleared because the old one lives in a different execution block.
                executionBlock = context.ifBlock(executionCondition);
                context = executionBlock;
                mddBlock = null;
            }
            
            // append RIPS fill blocks
            CStatements contextWithoutModeDisabling = context;
            if (em.getRipsFillRoutine() != null && !em.getRipsFillRoutine().isConsiderModeDisabling()) {
                generateRipsFillFlushRoutines(em.getRipsFillRoutine(), contextWithoutModeDisabling,
                        "RIPS fill routine");
            }
            
            // mode disabling depend condition
            ICBoolean currentModeDisablDepCondition = event.generateModeDisablingDependConditionInTaskBody(getTask());
            if (currentModeDisablDepCondition == null) {
                mddBlock = null;
                if (em.getRipsFillRoutine() != null && em.getRipsFillRoutine().isConsiderModeDisabling()) {
                    generateRipsFillFlushRoutines(em.getRipsFillRoutine(), context, "RIPS fill routine");
                }
            } else {
                // An open mode-disabling block is reused only when its condition text matches.
                // Otherwise a new block is nested in the current context.
                if (mddBlock == null
                        || !mddBlock.getCondition().equals(currentModeDisablDepCondition.toString())) {
                    mddBlock = context.ifBlock(currentModeDisablDepCondition);
                }
                context = mddBlock;
                
                if (em.getRipsFillRoutine() != null && em.getRipsFillRoutine().isConsiderModeDisabling()) {
                    generateRipsFillFlushRoutines(em.getRipsFillRoutine(), context, "RIPS fill routine");
                }
            }
            
            // handle activation reason states
            addActivationReasonHandling(context, em);
            
            // handle timer activations
            context = addDebouncedActivationHandling(context, em);
            
            // execute the executable
            em.generateExecutableCall(getTask(), context, false, true);
            // The reason vector is cleared in the same context as the call, which is the block
            // returned by the debounce handling. A delayed activation therefore leaves its reason
            // bits set.
            clearActivationReasonVector(context, em);
            
            // append RIPS flush blocks
            if (em.getRipsFlushRoutine() != null) {
                // The flush goes inside the mode-disabling block only when one is open and the
                // routine considers mode disabling. In every other case it goes at the
                // execution-condition level.
                if (mddBlock != null && em.getRipsFlushRoutine().isConsiderModeDisabling()) {
                    generateRipsFillFlushRoutines(em.getRipsFlushRoutine(), context, "RIPS flush routine");
                } else {
                    generateRipsFillFlushRoutines(em.getRipsFlushRoutine(), contextWithoutModeDisabling,
                            "RIPS flush routine");
                }
            }
        }
        
        // The collected statements are appended only after the loop. Anything a hook writes
        // directly to contextBlock therefore lands before them.
        contextBlock.appendsn(topLevelContext);
    }

    private void addActivationReasonHandling(CStatements statements, TaskEventMapping mapping) {
        CPrimitiveVariable activationReasonVariable = mapping.getExecutableInstance().getActivationReasonVariable();
        if (activationReasonVariable != null) {
            // The bit-OR keeps reason bits left by an earlier mapping whose call was delayed by
            // debouncing. For example, reasons 0x1 and 0x4 combine to 0x5.
            statements.appendsn(activationReasonVariable.assignByBitOr(mapping.getActivationReason()));
            statements.appendln();
        }
    }
    
    private void clearActivationReasonVector(CStatements statements, TaskEventMapping mapping) {
        CPrimitiveVariable activationReasonVariable = mapping.getExecutableInstance().getActivationReasonVariable();
        if (activationReasonVariable != null) {
            statements.appendsn(
                    activationReasonVariable.assignValue(activationReasonVariable.getDataType().getZeroInitializationValue()));
            statements.appendln();
        }
    }
    
    private CStatements addDebouncedActivationHandling(CStatements output, TaskEventMapping mapping) {
        AbstractExecutableInstance executable = mapping.getExecutableInstance();
        // Both the executable and the event must support debouncing. Otherwise output is returned
        // unchanged and the executable is called without a guard.
        if (executable.isDebouncedActivation() && mapping.getEventInstance().isDebouncedActivationSupported()) {

            final CBlock debouncedActivationBlock = output.blockify();
            final List<CPrimitiveVariable> debouncedActVariables = executable.getDebouncedActVariables();
            // The list is read by position: index 0 holds the last start ticks and index 1 holds
            // the alarm state.
            final CPrimitiveVariable lastStartTicks = debouncedActVariables.get(0);
            final CPrimitiveVariable alarmState = debouncedActVariables.get(1);
            final AbstractEventInstance eventInstance = mapping.getEventInstance();
            final OsAlarm alarm = eventInstance.getDebouncedActivationAlarm(getTask());
            final PrimitiveImplementationDataType tickType = ImplementationDataTypes.getInstance()
                    .getStdOsType(ImplementationDataTypes.StdOsType.TickType);
            CPrimitiveVariable elapsedTicks = (CPrimitiveVariable) debouncedActivationBlock.addLocalVariable(
                    tickType, "Rte_ElapsedTicks", null);
            final CPrimitiveVariable lstLocal = (CPrimitiveVariable) debouncedActivationBlock.addLocalVariable(
                    tickType, "Rte_LastStartTicks", lastStartTicks);
            // The stored start ticks are copied into a local first. The elapsed-value call works
            // on that copy, and the copy is written back only when the executable actually runs.
            final ICPrimitive elapsedValue = OsAPI.GetElapsedValue(getTask().getPartition(), lstLocal, elapsedTicks);
            output.appendsn(elapsedValue);
            // The minimum-start-interval macro is referenced only by name and has no initializer.
            // It serves as the debounce threshold in the comparisons below.
            final CPrimitiveVariable stoTicksValue = new CPrimitiveVariable(
                    tickType, executable.getMinStartIntervalMacroName(), null, null, CScope.LOCAL);
            
            // An activation is delayed only when the alarm state has left INIT and fewer ticks
            // than the minimum interval have elapsed. The first activation, in INIT, always runs.
            // For example, with an interval of 10 and 4 elapsed ticks, the alarm is set 6 ticks
            // ahead.
            final IfBlock timerNotExceededBlock = output.ifBlock(alarmState.isNotEqualTo(IRteDefines.RTE_DEBOUNCE_ALARM_INIT)
                    .logicalAnd(elapsedTicks.isLessThan(stoTicksValue)));
            final IfBlock alarmNotActiveBlock = timerNotExceededBlock.ifBlock(
                    alarmState.isNotEqualTo(IRteDefines.RTE_DEBOUNCE_ALARM_ACTIVE));
            alarmNotActiveBlock.appendsn(alarmState.assignValue(IRteDefines.RTE_DEBOUNCE_ALARM_ACTIVE));
            // A cycle of 0 makes the alarm fire once, for the remaining part of the interval.
            alarmNotActiveBlock.appendsn(OsAPI.SetRelAlarm(getTask().getPartition(), alarm,
                    stoTicksValue.subtract(elapsedTicks), 0L));
            ElseBlock activationDelayedBlock = alarmNotActiveBlock.elseBlock();
            activationDelayedBlock.comment("the incoming event is ignored since another activation is already delayed.");
            ElseBlock timerExceededBlock = timerNotExceededBlock.elseBlock();
            
            // Records this start and marks the alarm READY, so the next event measures its
            // interval from this run.
            timerExceededBlock.appendsn(lastStartTicks.assignValue(lstLocal));
            timerExceededBlock.appendsn(alarmState.assignValue(IRteDefines.RTE_DEBOUNCE_ALARM_READY));
            timerExceededBlock.appendln();
            // The caller places the executable call in this else block, so the executable runs
            // only when it is not delayed.
            return timerExceededBlock;
        } else {
            return output;
        }
    }
    
    private void generateRipsFillFlushRoutines(
            RipsPluginFillFlushRoutine ripsFillFlushRoutine, CStatements context, String comment) {
        context.comment(String.format(
                "%s %s", comment, ripsFillFlushRoutine.getFillFlushRoutineSymbol()));
        context.appendsn(RIPSApi.callRteRipsFillFlushRoutine(ripsFillFlushRoutine));
        // Only the "UNCONDITIONAL" schedule point adds a Schedule call after the routine. Any
        // other value adds none.
        if (ripsFillFlushRoutine.getOsSchedulePoint().equals("UNCONDITIONAL")) {
            context.appendsn(OsAPI.Schedule());
        }
    }
}
