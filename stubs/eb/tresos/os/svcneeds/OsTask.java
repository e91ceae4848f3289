// Stand-in for the Os module's service-needs API: eb.tresos.os.svcneeds.OsTask.
package eb.tresos.os.svcneeds;

import java.util.ArrayList;
import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;

/**
 * The Os tasks a module needs.
 */
public class OsTask {
    private final List<TaskEntry> m_tasks = new ArrayList<>();

    /** @return the needed tasks (modifiable) */
    public List<TaskEntry> getTasks() {
        return m_tasks;
    }

    /**
     * One needed task: its name and the Os applications that must be able to access it.
     */
    public static class TaskEntry {
        private String m_name;
        private final List<SingleValue> m_accessingApplications = new ArrayList<>();

        /** @param name the task name */
        public void setName(final String name) {
            m_name = name;
        }

        /** @return the task name */
        public String getName() {
            return m_name;
        }

        /** @return the names of the accessing Os applications (modifiable) */
        public List<SingleValue> getAccessingApplications() {
            return m_accessingApplications;
        }
    }
}
