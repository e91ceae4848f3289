/*
 * Answers questions about the OS configuration by reading the OS node that the shared
 * EcuCDataModelAccessor supplies, fetching that node anew on each call. Most getters return a
 * fixed default (priority 1, FULL schedule, AUTO type, CATEGORY_1, one core, core 0, zero seconds
 * per tick) or null when the node, the named element or the parameter is missing. The two maps
 * linking tasks to internal resources are built together on the first call of either
 * internal-resource getter and are then reused without being rebuilt.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsResourceType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * With access type NONE, JAXB serializes only the annotated members, here the two boolean getters
 * marked with XmlElement.
 */
@XmlAccessorType( XmlAccessType.NONE )
public class OsEcuCAccessor
{
    /**
     * Source of the OS configuration node, which can be null, so each lookup checks it before
     * navigating.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;

    public OsEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor) {
        super();
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    public long getTaskPriority(String taskName)
    {
        // A task that is not configured gets priority 1 without any lookup.
        long taskPriority = 1;

        if (checkTaskExistence(taskName))
        {
            taskPriority = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getInt("OsTask/" + taskName + "/OsTaskPriority");
        }

        return taskPriority;
    }

    /**
     * Map of OsTasks to their internal OsResource they are using.
     */
    private Map<String, String> taskToInternalResource = null;

    /**
     * The internal OsResources to their runtime priority
     * which is the maximum priority of the tasks using this internal os resource.
     */
    private Map<String, Long> internalOsResourcesRuntimePriorities = null;

    /**
     * Creates both internalOsResourcesRuntimePriorities as well as the taskToInternalResource map.
     */
    private void createInternalResourceAndPriorityMap() {
        // Both maps are always replaced together, so a later null check on either one tells
        // whether both exist; LinkedHashMap keeps the order in which the references were found.
        internalOsResourcesRuntimePriorities = new LinkedHashMap<String, Long>();
        taskToInternalResource = new LinkedHashMap<String, String>();

        DCtxt osConfigurationNode = m_ecuCDataModelAccessor.getOsConfigurationNode();

        if (osConfigurationNode != null)
        {
            // Visits every resource reference of every task, so a resource shared by several tasks
            // is seen once per task.
            for (DCtxt osResourceRef : osConfigurationNode.xpath.getAll("OsTask/*/OsTaskResourceRef/*"))
            {
                DCtxt osRes = osResourceRef.ref.getRef();

                // References that do not resolve, and resources whose property is not INTERNAL,
                // are skipped and appear in neither map.
                if (osRes != null
                        && OsResourceType.INTERNAL.name().equals(osRes.var.getValue("OsResourceProperty")))
                {
                    // The reference's parent is the OsTaskResourceRef list and that list's parent
                    // is the task itself.
                    DCtxt task = osResourceRef.getParent().getParent();
                    long taskPrio = task.var.getInt("OsTaskPriority");
                    // Keeps the highest priority among the referencing tasks: if task A has
                    // priority 3 and task B priority 7, both using resource R, R first maps to 3
                    // and then to max(3, 7) = 7, in either order.
                    this.internalOsResourcesRuntimePriorities.compute(osRes.getName(),
                            (key, resPrio) -> resPrio == null ? taskPrio: Math.max(resPrio, taskPrio));
                    // If one task references several internal resources, the one found last
                    // overwrites the earlier ones.
                    this.taskToInternalResource.put(task.getName(), osRes.getName());
                }
            }
        }
    }


    /**
     * @param taskName the name of the task
     * @return the maximum priority with which the internal os resource of this task
     * will be accessed at runtime
     */
    public Long getTaskInternalResourceRuntimePriority(String taskName)
    {
        // Checking this one map is enough because createInternalResourceAndPriorityMap fills both
        // maps in the same call.
        if (this.internalOsResourcesRuntimePriorities == null)
        {
            createInternalResourceAndPriorityMap();
        }

        // A task with no internal resource yields a null key, and the lookup then returns null,
        // since the map never stores a null key.
        return this.internalOsResourcesRuntimePriorities.get(this.taskToInternalResource.get(taskName));
    }

    /**
     * @return the internal os resource name of the given task or null if not existing.
     */
    public String getTaskInternalResource(String taskName)
    {
        if (taskToInternalResource == null)
        {
            createInternalResourceAndPriorityMap();
        }
        return taskToInternalResource.get(taskName);
    }

    /**
     * True only when the OS node exists and holds an OsTask container with exactly this name.
     */
    private boolean checkTaskExistence(String taskName)
    {
        return ((m_ecuCDataModelAccessor.getOsConfigurationNode() != null)
            && (m_ecuCDataModelAccessor.getOsConfigurationNode().isExisting("OsTask/" + taskName)));
    }

    public OsTask.TaskSchedule getTaskSchedule(String taskName)
    {
        // Only the exact string of NON switches the result; a task that is missing, an absent
        // value or any other value gives FULL.
        OsTask.TaskSchedule taskSchedule = OsTask.TaskSchedule.FULL;

        if (checkTaskExistence(taskName))
        {
            String taskSchedulePath = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getString("OsTask/" + taskName + "/OsTaskSchedule");
            if (OsTask.TaskSchedule.NON.toString().equals(taskSchedulePath))
            {
                taskSchedule = OsTask.TaskSchedule.NON;
            }
        }

        return taskSchedule;
    }

    public OsTask.TaskType getTaskType(String taskName)
    {
        // AUTO is returned when the task is missing or its type matches neither BASIC nor
        // EXTENDED.
        OsTask.TaskType taskType = OsTask.TaskType.AUTO;

        if (checkTaskExistence(taskName))
        {

            String taskTypePath = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getString("OsTask/" + taskName + "/OsTaskType");
            if (OsTask.TaskType.BASIC.toString().equals(taskTypePath))
            {
                taskType = OsTask.TaskType.BASIC;
            }
            else if (OsTask.TaskType.EXTENDED.toString().equals(taskTypePath))
            {
                taskType = OsTask.TaskType.EXTENDED;
            }
        }


        return taskType;
    }

    public OsInterrupt.IsrCategory getIsrCategory(String isrName)
    {
        OsInterrupt.IsrCategory isrCategory = OsInterrupt.IsrCategory.CATEGORY_1;

        if ((m_ecuCDataModelAccessor.getOsConfigurationNode() != null)
            && (m_ecuCDataModelAccessor.getOsConfigurationNode().isExisting("OsIsr/" + isrName)))
        {
            String isrCategoryPath = m_ecuCDataModelAccessor.getOsConfigurationNode().var.getString("OsIsr/" + isrName + "/OsIsrCategory");

            // The null check is needed because a switch on a null String throws
            // NullPointerException.
            if (isrCategoryPath != null)
            {
                switch (isrCategoryPath)
                {
                    case "CATEGORY_1":
                        isrCategory = OsInterrupt.IsrCategory.CATEGORY_1;
                        break;

                    case "CATEGORY_2":
                        isrCategory = OsInterrupt.IsrCategory.CATEGORY_2;
                        break;

                    default:
                        // CATEGORY_1 is default
                        break;

                }
            }
        }

        return isrCategory;
    }

    /**
     * Returns null rather than a number when the period parameter is absent, so callers can tell
     * an unset period from a configured one.
     */
    public Double getIsrPeriod(String isrName)
    {
        if (m_ecuCDataModelAccessor.getOsConfigurationNode() != null &&
                m_ecuCDataModelAccessor.getOsConfigurationNode().isExisting("OsIsr/" + isrName + "/OsIsrPeriod"))
        {
            return m_ecuCDataModelAccessor.getOsConfigurationNode().var.getFloat("OsIsr/" + isrName + "/OsIsrPeriod");
        }
        else
        {
            return null;
        }
    }

    public long getNumCores()
    {
        long numCores = 1;
        DCtxt osCtxt = m_ecuCDataModelAccessor.getOsConfigurationNode();
        // Falls back to one core when the OS node or the parameter is missing.
        if (osCtxt != null && osCtxt.isExisting("OsOS/OsNumberOfCores"))
        {
            numCores = osCtxt.var.getInt("OsOS/OsNumberOfCores");
        }
        return numCores;
    }

    public long getCoreId(DCtxt osApplication)
    {
        // Defaults to core 0 for a null application or when neither core assignment parameter
        // exists.
        long coreId = 0;
        if (osApplication != null)
        {
            if (osApplication.isExisting("OsApplicationCoreAssignment"))
            {
                coreId = osApplication.var.getInt("OsApplicationCoreAssignment");
            }
            else if (osApplication.isExisting("OsApplicationCoreAssigment"))
            {
                coreId = osApplication.var.getInt("OsApplicationCoreAssigment");
            }
        }
        return coreId;
    }

    public boolean isPartitionCanBeRestarted(DCtxt osApplication)
    {
        // An application counts as restartable exactly when its OsRestartTask reference resolves
        // to a node.
        boolean canBeRestarted = false;
        if (osApplication != null)
        {
            DCtxt restartTask = osApplication.ref.getRef("OsRestartTask");
            canBeRestarted = (restartTask != null);
        }
        return canBeRestarted;
    }

    public DCtxt getOsApplicationAssignmentOfTask(String taskName) {
        if (m_ecuCDataModelAccessor.getOsConfigurationNode() != null) {
            // The union covers task and ISR references, so an ISR with the given name also
            // matches; the first match in document order wins.
            for (DCtxt osAppTaskOrIsrRef: m_ecuCDataModelAccessor.getOsConfigurationNode().xpath.getAll("OsApplication/*/OsAppTaskRef/*|OsApplication/*/OsAppIsrRef/*"))
            {
                DCtxt taskOrIsr = osAppTaskOrIsrRef.ref.getRef();
                if (taskOrIsr != null && taskName.equals(taskOrIsr.getName()))
                {
                    // The reference's parent is the reference list and that list's parent is the
                    // owning OsApplication container.
                    return osAppTaskOrIsrRef.getParent().getParent();
                }
            }
        }
        return null;
    }

    public DCtxt getOsCounter(String counterRef)
    {
        String counterAsPath = EcuCDataModelAccessor.addASPathPrefix(counterRef);

        // When the prefixed path is empty, no lookup is attempted and null is returned.
        if (counterAsPath.length()>0)
        {
            DCtxt os = m_ecuCDataModelAccessor.getOsConfigurationNode();
            if ((os != null) && (os.isExisting(counterAsPath)))
            {
                return os.get(counterAsPath);
            }
        }
        return null;
    }

    public DCtxt getOsApplication(String applicationRef)
    {
        String applicationAsPath = EcuCDataModelAccessor.addASPathPrefix(applicationRef);
        if (applicationAsPath.length()>0)
        {
            DCtxt os = m_ecuCDataModelAccessor.getOsConfigurationNode();
            if ((os != null) && (os.isExisting(applicationAsPath)))
            {
                return os.get(applicationAsPath);
            }
        }
        return null;
    }

    public double getOsCounterSecondsPerTick(DCtxt counter)
    {
        // Yields 0 for a null counter or one without OsSecondsPerTick, so callers must not divide
        // by the result unchecked.
        double retVal = 0;
        if (counter != null)
        {
            if (counter.isExisting("OsSecondsPerTick"))
            {
                retVal = counter.var.getFloat("OsSecondsPerTick");
            }
        }
        return retVal;
    }

    public DCtxt getReferencingOsApplication(DCtxt counter, Partition partition)
    {
        // Searches the applications of all partitions for one whose OsAppCounterRef list contains
        // this counter; the first match in partition order is returned.
        for (DCtxt accessingApplication: getAllAccessingApplications())
        {
            if (accessingApplication.isExisting("OsAppCounterRef"))
            {
                List<DCtxt> refs = accessingApplication.ref.getRefs("OsAppCounterRef");
                for (DCtxt counterRef: refs)
                {
                    if (counterRef.equals(counter))
                    {
                        return accessingApplication;
                    }
                }
            }
        }
        // When no application references the counter, the given partition's own OS application is
        // used.
        return partition.getOsApplication();
    }

    public List<DCtxt> getAllAccessingApplications()
    {
        List<DCtxt> accessingApplications = new ArrayList<>();
        // Adds each partition's OS application through nullSafeAdd, in partition order, so an
        // application shared by partitions can appear more than once.
        for (Partition part: IntermediateModel.getInstance().getPartitions())
        {
            GeneralHelpers.nullSafeAdd(accessingApplications, part.getOsApplication());
        }
        return accessingApplications;
    }

    @XmlElement
    public boolean isAllInternalOsResource()
    {
        DCtxt osConfigurationNode = m_ecuCDataModelAccessor.getOsConfigurationNode();

        if (osConfigurationNode != null)
        {
            // Returns true as soon as a single task's resource reference resolves to a resource
            // whose property is INTERNAL; false when none does or the OS node is missing.
            for (DCtxt osResourceRef : osConfigurationNode.xpath.getAll("OsTask/*/OsTaskResourceRef/*"))
            {
                DCtxt osRes = osResourceRef.ref.getRef();

                if (osRes != null
                        && OsResourceType.INTERNAL.name().equals(osRes.var.getValue("OsResourceProperty")))
                {
                    return true;
                }
            }
        }

        return false;
    }

    @XmlElement
    public boolean isAllOsSpinlockLockMethodLockAllInterrupts()
    {
        DCtxt os = m_ecuCDataModelAccessor.getOsConfigurationNode();
        if (os != null)
        {
            // allMatch is true on an empty stream, so a configuration with no spinlocks yields
            // true, while a missing OS node yields false.
            return os.xpath.getAll("OsSpinlock/*").stream().allMatch(
                s -> "LOCK_ALL_INTERRUPTS".equals(s.var.getValue("OsSpinlockLockMethod")));
        }
        else
        {
            return false;
        }
    }

    public DCtxt getEcucPartition(DCtxt osApplication)
    {
        // Resolves the application's OsAppEcucPartitionRef reference to the ECUC partition node.
        return osApplication.ref.getRef("OsAppEcucPartitionRef");
    }

}
