package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Info of an event that starts no runnable but wakes up wait points: the runnables waiting for it
 * and the tasks these runnables run in.
 */
public class ResolveWaitPointEventInstanceInfo
{
    /**
     * A LinkedHashSet keeps the order in which runnables were first added, and adding the same
     * runnable again leaves one entry at its first position.
     */
    private final Set<RunnableInstance> m_waitPointRunnables = new LinkedHashSet<>();
    /**
     * Several waiting runnables in one task add that task name only once.
     */
    private final Set<String> m_taskNames = new LinkedHashSet<>();

    public void addWaitPointRunnables(RunnableInstance runnable)
    {
        m_waitPointRunnables.add(runnable);
    }

    public void addTaskName(String taskName)
    {
        m_taskNames.add(taskName);
    }

    /**
     * The runnables with a wait point on the event, in the order they were found.
     */
    public Set<RunnableInstance> getWaitPointRunnables()
    {
        return Collections.unmodifiableSet(m_waitPointRunnables);
    }

    /**
     * The tasks of the waiting runnables, each once.
     */
    public Set<String> getTaskNames()
    {
        return Collections.unmodifiableSet(m_taskNames);
    }
}
