/*
 * Generates the C body of a task that runs its executables once per activation and then ends that
 * activation. It optionally starts a task chain, reads the internal event buffer and calls the
 * executables. It then picks one of three endings. A background task emits ChainTask for itself
 * while its partition is starting or active, and TerminateTask otherwise. A chained task hands
 * over to the next task in its chain. Any other task terminates.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Helper class for generating the body of A1 and B1 task-mapped SWCs.
 */
class A1B1TaskBody extends AbstractTaskBody {
    public A1B1TaskBody(OsTask osTask) {
        super(osTask);
    }
    
    @Override
    public void generate(CFunctionBlock function) {
        
        final OsTask task = getTask();
        
        // Only the first task of a chain emits the start call. Later members are reached through
        // the generateNextTaskCall emitted at the end of the previous task's body.
        if (task.isPartOfTaskChain() && task.isTaskChainStart()) {
            function.appendsn(RteAPI.Rte_StartTaskChain(task));
        }
        
        // There is no current-event variable, because this body waits on no OS event. The buffered
        // events are fetched before the executables are called, so the calls see them.
        generateRteInternalEventBufferGetClearEvents(function, function.get(), null);
        callExecutables(function, function.block());
        
        if (task.isBackgroundTask()) {
            Partition partition = task.getPartition();
            // SchM tasks test the SchM partition state and other tasks test the RTE state. The two
            // constants chosen below must come from the same family as the variable.
            final ICPrimitive partitionStateVariable = task.isSchMTask() ? partition.getSchMStateVariable()
                    : partition.getRteStateVariable();
            final ICPrimitive partitionStateStarting = task.isSchMTask() ? IRteDefines.SCHM_PARTITION_STARTING
                    : IRteDefines.RTE_PARTITION_STARTING;
            final ICPrimitive partitionStateActive = task.isSchMTask() ? IRteDefines.SCHM_PARTITION_ACTIVE
                    : IRteDefines.RTE_PARTITION_ACTIVE;
            final ICBoolean condition = partitionStateVariable.isEqualTo(partitionStateStarting)
                    .logicalOr(partitionStateVariable.isEqualTo(partitionStateActive));
            // The background task keeps chaining itself only while the partition is STARTING or
            // ACTIVE. In any other state it terminates instead.
            IfBlock partitionStartingOrActiveBlock = function.ifBlock(condition);
            partitionStartingOrActiveBlock.appendsn(OsAPI.ChainTask(task));
            partitionStartingOrActiveBlock.elseBlock().appendsn(OsAPI.TerminateTask(task));
        } else if (task.isPartOfTaskChain()) { 
            function.appendsn(task.getTaskChain().generateNextTaskCall(task));
        } else {
            function.appendsn(OsAPI.TerminateTask(task));
        }
    }

}
