package lorlara.tresos.rte2.verifier;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Verifies the task mapping of the mode switch events of one partition: the mode switch events
 * that one mode machine instance triggers in a partition (OnEntry, OnExit, OnTransition) are
 * processed as one group and must therefore all be mapped to the same task.
 */
public class ModeTaskVerifier extends AbstractConfigurationVerifier
{
    private final Partition m_partition;
    private final EventType m_eventType;

    /**
     * @param isBsw true to check the mode switch events of the BSW modules, false for those of the
     *            software components
     */
    public ModeTaskVerifier(APIOperationStatus status, Partition partition, boolean isBsw)
    {
        super(status);
        Assert.assertNotNull("partition", partition);
        m_partition = partition;
        // BSW verifiers look at events of type BSW, all others at events of type RTE.
        m_eventType = isBsw ? EventType.BSW : EventType.RTE;
    }

    @Override
    public void verify()
    {
        for (AbstractEventInstance event : IntermediateModel.getInstance().getEvents())
        {
            // Every event of the model is scanned, and only mode switch groups of this verifier's
            // type with this partition as their destination are checked.
            if (event instanceof ModeSwitchEventGroupInstance && m_eventType.equals(event.getEventType())
                    && m_partition.equals(event.getDestPartition()))
            {
                verifyOneTask((ModeSwitchEventGroupInstance) event);
            }
        }
    }

    private void verifyOneTask(ModeSwitchEventGroupInstance mseGroup)
    {
        final Set<OsTask> tasks = mseGroup.getOsTasks();
        // A group mapped to one task or none passes; with more, one finding lists all its tasks,
        // e.g. "Task_A, Task_B", in the set's order.
        if (tasks.size() > 1)
        {
            m_status.addStatus(RteOperationStatus.MODE_SWITCH_EVENTS_MAPPED_TO_DIFFERENT_TASKS(
                    mseGroup.getModeDeclarationGroupInstance().getName(),
                    m_partition.getName(),
                    tasks.stream().map(OsTask::getName).collect(Collectors.joining(", "))));
        }
    }
}
