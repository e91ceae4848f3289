/*
 * Generates the body of a task that runs its executables once per activation and keeps an
 * execution counter across activations. It uses the same prologue as the A1B1 body: an optional
 * chain start, the event-buffer read and the executable calls. It then advances the counter modulo
 * its cycle, when a check is needed only while the partition is active. Finally it chains to the
 * next task or terminates.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

/**
 * Helper class for generating the body of A2 task-mapped SWCs. 
 */
class A2TaskBody extends AbstractTaskBody {
    public A2TaskBody(OsTask osTask) {
        super(osTask);
    }
    
    @Override
    public void generate(CFunctionBlock function) {

        final OsTask task = getTask();
        
        function.appendln();
        // The same counter variable is passed to the event-buffer call and is advanced below. The
        // buffer call therefore sees the value from before this activation's increment.
        final CPrimitiveVariable executionCounter = task.getExecutionCounterVariable();
        
        if (task.isPartOfTaskChain() && task.isTaskChainStart()) {
            function.appendsn(RteAPI.Rte_StartTaskChain(task));
        }
        
        generateRteInternalEventBufferGetClearEvents(function, function.get(), null);
        callExecutables(function, function);
        
        // The counter wraps at the configured cycle. With a cycle of 4, a value of 3 becomes
        // (3+1)%4 = 0. The assignment is built once and appended in whichever branch applies.
        final ICValue executionCounterIncrement = executionCounter.assignValue(
                executionCounter.add(CPrimitiveValue.unsignedValue(1L)).modulo(
                        CPrimitiveValue.unsignedValue(task.getExecutionCounterCycle())));
        if (task.isPartitionActiveCheckNeeded()) {
            // Tasks with a BSW timing event test the SchM partition state, and all others test the
            // RTE state. The counter advances only while that partition is ACTIVE.
            final IfBlock ifBlock = function.ifBlock(task.hasBswTimingEvent()
                    ? task.getPartition().getSchMStateVariable().isEqualTo(IRteDefines.SCHM_PARTITION_ACTIVE)
                    : task.getPartition().getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));
            ifBlock.appendsn(executionCounterIncrement);
        } else {
            function.appendsn(executionCounterIncrement);
        }
        
        // Unlike the A1B1 body, there is no background-task case here. A task outside a chain
        // always terminates.
        if (task.isPartOfTaskChain()) {
            function.appendsn(task.getTaskChain().generateNextTaskCall(task));
        } else {
            
            function.appendsn(OsAPI.TerminateTask(task));
        }
    }

}
