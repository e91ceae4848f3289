/*
 * Reads the Rte module configuration for the generator from a data-model tree whose root node is
 * taken once from EcuCDataModelAccessor in the constructor. Most getters build a path relative to
 * that node from a container prefix and a parameter name, read the value through the static
 * EcuCDataModelAccessor helpers, and fall back to a fixed default when the parameter is missing or
 * unmatched. Component-instance queries first collect the RteSwComponentInstance containers of a
 * prototype path, then read mappings, NV RAM allocations or trigger configs below them. The com
 * task list and the RIPS plugin map are built on first request and then reused. Because field
 * access is NONE, JAXB serializes only the getters marked @XmlElement.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.CalibrationSupportType;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.InterruptBlockingFunctionType;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.RteEcuCDataConsistencyMechanismType;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.ScheduleTableActivation;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.SendSignalQueueStrategy;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.SpinlockAllocationStrategy;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.UnconnectedRequirePortsType;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.log.TresosDBException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Reads the settings of the Rte module configuration (RteGeneration, RteSwComponentInstance,
 * RteEventToTaskMapping, RteInitializationRunnableBatch, RteOsInteraction, RteRips, ...).
 */
@XmlAccessorType(XmlAccessType.NONE)
public class RteEcuCAccessor
{
    /**
     * How data is exchanged between partitions.
     */
    public enum InterPartitionCommunication
    {
        /**
         * Constants are matched by their exact, case-sensitive name in parse.
         */
        Ioc, SharedMemory, Mixed, Disabled;

        /**
         * Unknown or missing values give Disabled.
         */
        public static InterPartitionCommunication parse(String s)
        {
            // A null or unknown input matches no constant, so the loop finishes and the method
            // returns Disabled. For example, "ioc" in lower case gives Disabled, not Ioc.
            for (InterPartitionCommunication value : values())
            {
                if (value.name().equals(s))
                {
                    return value;
                }
            }
            return Disabled;
        }
    }

    /**
     * Container prefixes end with a slash so they can be joined with a parameter name; the bare
     * container is fetched with the same name without the slash, as in get("RteOsInteraction").
     */
    private static final String GENERATION = "RteGeneration/";
    private static final String OS_INTERACTION = "RteOsInteraction/";
    private static final String BSW_GENERAL = "RteBswGeneral/";

    /**
     * Supplies the Rte root node and, through its os member, the Os queries used for com tasks and
     * spinlock support.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;
    /**
     * Root of every relative lookup here; getAll checks it for null, while the other helpers hand
     * it to the static EcuCDataModelAccessor helpers as it is.
     */
    private final DCtxt m_ctxtRte;

    /** RIPS plugin containers by their configuration node, built on first use. */
    private Map<DCtxt, RipsContainer> m_ripsContainers = null;
    /**
     * Null until getComTaskConfigContainers first runs; after that the same list is returned.
     */
    private List<ComTaskConfigContainer> m_comTaskConfigContainers = null;

    public RteEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor)
    {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
        m_ctxtRte = ecuCDataModelAccessor.getRteConfigurationNode();
    }

    // ---------------------------------------------------------------- helpers

    private DCtxt get(String path)
    {
        // Paths are relative to the Rte root, for example "RteGeneration/RteDevErrorDetect".
        return EcuCDataModelAccessor.getCtr(m_ctxtRte, path);
    }

    private boolean getBool(String path)
    {
        return EcuCDataModelAccessor.getBoolean(m_ctxtRte, path);
    }

    /** Null when the parameter is missing. */
    private String getString(String path)
    {
        final DCtxt node = get(path);
        // Reads the raw text value of the parameter node.
        return node != null ? node.var.getValue() : null;
    }

    private double getDouble(String path, double defaultValue)
    {
        // The helper returns null for an absent value, and that null is what selects the caller's
        // default.
        final Double value = EcuCDataModelAccessor.getDouble(m_ctxtRte, path);
        return value != null ? value.doubleValue() : defaultValue;
    }

    private List<DCtxt> getAll(String xpath)
    {
        // With no Rte node, or when the xpath query yields null, the caller gets an empty list
        // instead of null, so loops over the result need no null check. That empty list is
        // immutable.
        if (m_ctxtRte != null)
        {
            final List<DCtxt> nodes = m_ctxtRte.xpath.getAll(xpath);
            if (nodes != null)
            {
                return nodes;
            }
        }
        return Collections.<DCtxt> emptyList();
    }

    private static long getLong(DCtxt parent, String name, long defaultValue)
    {
        final DCtxt node = EcuCDataModelAccessor.getCtr(parent, name);
        // A missing parameter gives the caller's default. When the parameter is present, its
        // integer value is widened to long.
        return node != null ? node.var.getInt() : defaultValue;
    }

    /** Referenced node of a reference parameter, or null. */
    private static DCtxt getRef(DCtxt parent, String refName)
    {
        final DCtxt ref = EcuCDataModelAccessor.getCtr(parent, refName);
        // Null in two cases: the reference parameter is absent, or it is present but does not
        // resolve to a node.
        return ref != null ? ref.ref.getRef() : null;
    }

    // ---------------------------------------------------------------- RteGeneration

    @XmlElement
    public boolean isDetUsageEnabled()
    {
        // Each boolean getter below reads one parameter of the RteGeneration container through
        // getBool.
        return getBool(GENERATION + "RteDevErrorDetect");
    }

    @XmlElement
    public boolean isDetUninitCheckEnabled()
    {
        return getBool(GENERATION + "RteDevErrorDetectUninit");
    }

    @XmlElement
    public boolean isMeasurementSupportEnabled()
    {
        return getBool(GENERATION + "RteMeasurementSupport");
    }

    @XmlElement
    public boolean isVfbTraceEnabled()
    {
        return getBool(GENERATION + "RteVfbTraceEnabled");
    }

    /**
     * The configured RteVfbTraceFunction names, in configuration order.
     */
    public Set<String> getVfbTraceFunctions()
    {
        // LinkedHashSet keeps the configuration order and drops repeated names. Entries without a
        // value are skipped.
        final Set<String> functions = new LinkedHashSet<>();
        for (DCtxt function : getAll(GENERATION + "RteVfbTraceFunction/*"))
        {
            final String name = function.var.getValue();
            if (name != null)
            {
                functions.add(name);
            }
        }
        return functions;
    }

    /**
     * RteCalibrationSupport; NONE when missing.
     */
    public CalibrationSupportType getCalibrationSupport()
    {
        // Any null result of parse, for example for a missing parameter, is replaced by NONE.
        final CalibrationSupportType type = CalibrationSupportType.parse(getString(GENERATION + "RteCalibrationSupport"));
        return type != null ? type : CalibrationSupportType.NONE;
    }

    /**
     * The phase the generator runs in; FULL when missing or unknown.
     */
    @XmlElement
    public GenerationPhase getGenerationPhase()
    {
        final String phase = getString(GENERATION + "RteGenerationPhase");
        // The match is exact and case-sensitive, so a lower-case spelling of a phase name falls
        // through to FULL just like a missing value.
        for (GenerationPhase value : GenerationPhase.values())
        {
            if (value.name().equals(phase))
            {
                return value;
            }
        }
        return GenerationPhase.FULL;
    }

    @XmlElement
    public InterPartitionCommunication getInterPartitionCommunication()
    {
        // Missing or unknown values become Disabled inside InterPartitionCommunication.parse.
        return InterPartitionCommunication.parse(getString(GENERATION + "RteInterPartitionCommunication"));
    }

    /**
     * INTERRUPT_BLOCKING when missing or unknown.
     */
    @XmlElement
    public RteEcuCDataConsistencyMechanismType getDataConsistencyMechanism()
    {
        final RteEcuCDataConsistencyMechanismType type = RteEcuCDataConsistencyMechanismType.parse(getString(GENERATION + "RteDataConsistencyMechanism"));
        return type != null ? type : RteEcuCDataConsistencyMechanismType.INTERRUPT_BLOCKING;
    }

    /**
     * SUSPEND_RESUME when missing or unknown.
     */
    @XmlElement
    public InterruptBlockingFunctionType getInterruptBlockingFunction()
    {
        final InterruptBlockingFunctionType type = InterruptBlockingFunctionType.parse(getString(GENERATION + "RteInterruptBlockingFunction"));
        return type != null ? type : InterruptBlockingFunctionType.SUSPEND_RESUME;
    }

    /**
     * How unconnected require ports are reported; WARNING when missing or unknown.
     */
    public UnconnectedRequirePortsType getUnconnectedRequirePorts()
    {
        final UnconnectedRequirePortsType type = UnconnectedRequirePortsType.parse(getString(GENERATION + "RteUnconnectedRequirePorts"));
        return type != null ? type : UnconnectedRequirePortsType.WARNING;
    }

    public SendSignalQueueStrategy getSendSignalQueueStrategy()
    {
        // Only a missing parameter selects GLOBAL; a present value is handed to parse, and
        // whatever parse returns is used as is.
        final String strategy = getString(GENERATION + "RteSendSignalQueueStrategy");
        return strategy != null ? SendSignalQueueStrategy.parse(strategy) : SendSignalQueueStrategy.GLOBAL;
    }

    public SpinlockAllocationStrategy getSpinlockAllocationStrategy()
    {
        // As with the send signal queue strategy, only a missing value gives ONE_PER_CHANNEL;
        // present values go through parse unchanged.
        final String strategy = getString(GENERATION + "RteSpinlockAllocationStrategy");
        return strategy != null ? SpinlockAllocationStrategy.parse(strategy) : SpinlockAllocationStrategy.ONE_PER_CHANNEL;
    }

    /**
     * Memory allocation keyword of core local variables; "_CORE_SCOPE_LOCAL" when missing (appended to the section name).
     */
    public String getRteCustomMemAllocKeywordCoreScopeLocal()
    {
        final String keyword = getString(GENERATION + "RteCustomMemAllocKeywordCoreScopeLocal");
        return keyword != null ? keyword : "_CORE_SCOPE_LOCAL";
    }

    /**
     * Folder below the output path the BSW module description is written to; "bswmd" when missing.
     */
    public String getBswmdOutputDirectory()
    {
        final String dir = getString(GENERATION + "RteBswmdOutputDirectory");
        // An empty string also counts as missing, so the folder name is never empty.
        return dir != null && !dir.isEmpty() ? dir : "bswmd";
    }

    @XmlElement
    public boolean isFunctionElision()
    {
        return getBool(GENERATION + "RteFunctionElision");
    }

    @XmlElement
    public boolean isOSEKCompatibilityMode()
    {
        return getBool(GENERATION + "RteOSEKCompatibilityMode");
    }

    @XmlElement
    public boolean isASR32RteWrapper()
    {
        return getBool(GENERATION + "RteASR32RteWrapper");
    }

    @XmlElement
    public boolean isComCbkNotInterruptable()
    {
        return getBool(GENERATION + "RteComCbkNotInterruptable");
    }

    @XmlElement
    public boolean isDirectReadFromCom()
    {
        return getBool(GENERATION + "RteDirectReadFromCom");
    }

    @XmlElement
    public boolean isDisableInvalidationDataConsistency()
    {
        return getBool(GENERATION + "RteDisableInvalidationDataConsistency");
    }

    @XmlElement
    public boolean isEnableEAOptimization()
    {
        return getBool(GENERATION + "RteEnableEAOptimization");
    }

    @XmlElement
    public boolean isExecuteTransformersDespiteLocalDataQueued()
    {
        return getBool(GENERATION + "RteExecuteTransformersDespiteLocalDataQueued");
    }

    @XmlElement
    public boolean isExecuteTransformersDespiteLocalDataUnqueued()
    {
        return getBool(GENERATION + "RteExecuteTransformersDespiteLocalDataUnqueued");
    }

    @XmlElement
    public boolean isGenerateRteFreedomFromInterferenceReviewInstructions()
    {
        return getBool(GENERATION + "RteGenerateFreedomFromInterferenceReviewInstructions");
    }

    /**
     * Readable buffer names instead of MD5 names; true when missing.
     */
    @XmlElement
    public boolean isHumanReadableBufferNames()
    {
        // The first lookup catches an absent parameter and gives true; otherwise the configured
        // boolean decides.
        return get(GENERATION + "RteHumanReadableBufferNames") == null || getBool(GENERATION + "RteHumanReadableBufferNames");
    }

    @XmlElement
    public boolean isInitializeImplicitWriteBufferBeforeRunnableExecutes()
    {
        return getBool(GENERATION + "RteInitializeImplicitWriteBufferBeforeRunnableExecutes");
    }

    @XmlElement
    public boolean isInterECUInvalidationHandledByRte()
    {
        return getBool(GENERATION + "RteInterECUInvalidationHandledByRte");
    }

    @XmlElement
    public boolean isOptimizeCdsGeneration()
    {
        return getBool(GENERATION + "RteOptimizeCdsGeneration");
    }

    @XmlElement
    public boolean isOverrideXfBufferComputation()
    {
        return getBool(GENERATION + "RteOverrideXfBufferComputation");
    }

    @XmlElement
    public boolean isPartitionActiveCheckDisabled()
    {
        return getBool(GENERATION + "RtePartitionActiveCheckDisabled");
    }

    @XmlElement
    public boolean isRespectConfiguredTaskType()
    {
        return getBool(GENERATION + "RteRespectConfiguredTaskType");
    }

    public boolean isRteDataModelExportEnabled()
    {
        return getBool(GENERATION + "RteDataModelExport");
    }

    @XmlElement
    public boolean isShareInitConstantsEnabled()
    {
        return getBool(GENERATION + "RteShareInitConstants");
    }

    @XmlElement
    public boolean isTimestampGenerationEnabled()
    {
        return getBool(GENERATION + "RteTimestampGeneration");
    }

    // ---------------------------------------------------------------- initialization behavior

    /**
     * The RteInitializationBehavior containers.
     */
    public List<DCtxt> getRteInitializationBehaviors()
    {
        // The order of this list decides which strategy wins in
        // getMappingOfInitializationPolicyToStrategy.
        return getAll(GENERATION + "RteInitializationBehavior/*");
    }

    /**
     * RteInitializationStrategy of a behavior; RTE_INITIALIZATION_STRATEGY_NONE when missing.
     */
    public RteInitializationStrategy getRteInitializationStrategy(DCtxt initializationBehavior)
    {
        // An absent parameter gives a null value, which matches no constant and yields
        // RTE_INITIALIZATION_STRATEGY_NONE; matching is exact and case-sensitive.
        final DCtxt strategy = EcuCDataModelAccessor.getCtr(initializationBehavior, "RteInitializationStrategy");
        final String value = strategy != null ? strategy.var.getValue() : null;
        for (RteInitializationStrategy s : RteInitializationStrategy.values())
        {
            if (s.name().equals(value))
            {
                return s;
            }
        }
        return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE;
    }

    /**
     * The RteSectionInitializationPolicy values of a behavior.
     */
    public List<String> getRteSectionInitializationPolicy(DCtxt initializationBehavior)
    {
        final List<String> policies = new ArrayList<>();
        // The query is relative to the behavior container, so the argument must not be null.
        for (DCtxt policy : initializationBehavior.xpath.getAll("RteSectionInitializationPolicy/*"))
        {
            policies.add(policy.var.getValue());
        }
        return policies;
    }

    /**
     * Section initialization policy to strategy; a policy of several behaviors keeps the last one.
     */
    public Map<String, RteInitializationStrategy> getMappingOfInitializationPolicyToStrategy()
    {
        // LinkedHashMap keeps a policy at the position where it was first inserted, while put
        // replaces its strategy. Example: behavior A with strategy S1 lists policy P, and a later
        // behavior B with strategy S2 also lists P; the result maps P to S2, still at A's
        // position.
        final Map<String, RteInitializationStrategy> mapping = new LinkedHashMap<>();
        for (DCtxt behavior : getRteInitializationBehaviors())
        {
            final RteInitializationStrategy strategy = getRteInitializationStrategy(behavior);
            for (String policy : getRteSectionInitializationPolicy(behavior))
            {
                mapping.put(policy, strategy);
            }
        }
        return mapping;
    }

    // ---------------------------------------------------------------- OS interaction

    /**
     * The Os counter of a partition: its own one (RtePartitionOsCounterRef) or else the default
     * RteOsCounterRef; null when neither resolves.
     */
    public DCtxt getOsCounter(DCtxt osApplication)
    {
        // A partition-specific counter takes precedence. Only when there is none is the default
        // RteOsCounterRef of the RteOsInteraction container used.
        final DCtxt partitionCounter = getPartitionCounter(osApplication);
        return partitionCounter != null ? partitionCounter : getRef(get("RteOsInteraction"), "RteOsCounterRef");
    }

    /**
     * True when no valid counter is configured for the partition of this Os application.
     */
    public boolean isNoPartitionCounterConfigured(DCtxt osApplication)
    {
        // An RtePartitionOsCounter entry whose counter reference does not resolve also counts as
        // not configured, because only the resolved counter is checked.
        return getPartitionCounter(osApplication) == null;
    }

    private DCtxt getPartitionCounter(DCtxt osApplication)
    {
        if (osApplication != null)
        {
            // Entries are scanned in configuration order.
            for (DCtxt partitionCounter : getAll(OS_INTERACTION + "RtePartitionOsCounter/*"))
            {
                // Calling equals on the non-null application means an entry with an unresolved
                // RteOsApplicationRef simply does not match.
                if (osApplication.equals(getRef(partitionCounter, "RteOsApplicationRef")))
                {
                    // The first matching entry ends the search even when its counter does not
                    // resolve, so later entries for the same application are never consulted.
                    return getRef(partitionCounter, "RteOsCounterRef");
                }
            }
        }
        return null;
    }

    /**
     * RELATIVE when missing.
     */
    @XmlElement(name = "rteOsScheduleTableActivationMechanism")
    public ScheduleTableActivation getOsScheduleTableActivationMechanism()
    {
        final String activation = getString(OS_INTERACTION + "RteOsScheduleTableActivationMechanism");
        // The configured text is upper-cased before the comparison, so "relative" or "Relative"
        // selects RELATIVE. Values that match no constant fall back to RELATIVE.
        if (activation != null)
        {
            for (ScheduleTableActivation value : ScheduleTableActivation.values())
            {
                if (value.name().equals(activation.toUpperCase()))
                {
                    return value;
                }
            }
        }
        return ScheduleTableActivation.RELATIVE;
    }

    /**
     * Offset of the schedule table start in seconds; 0.1 when missing.
     */
    public double getOsScheduleTableOffset()
    {
        // A missing offset gives 0.1 seconds.
        return getDouble(OS_INTERACTION + "RteOsScheduleTableOffset", 0.1);
    }

    /**
     * Name of the user schedule table a NEXT activation follows; null when missing.
     */
    public String getOsScheduleTableUserScheduleTableName()
    {
        // A resolvable reference to a schedule table takes precedence over the free-text name
        // parameter.
        final String name = EcuCDataModelAccessor.getRefName(m_ctxtRte, OS_INTERACTION + "RteOsScheduleTableUserScheduleTableRef");
        return name != null ? name : getString(OS_INTERACTION + "RteOsScheduleTableUserScheduleTableName");
    }

    @XmlElement
    public boolean isOneScheduleTablePerPartitionEnabled()
    {
        return getBool(OS_INTERACTION + "RteOneScheduleTablePerPartition");
    }

    /**
     * Name of the partition all schedule tables go to (see Partition.getName); null when not set.
     */
    public String getSingleScheduleTablePartition()
    {
        // The partition is referenced through an Os application in the RteOsInteraction container.
        final DCtxt osApplication = getRef(get("RteOsInteraction"), "RteSingleScheduleTablePartitionRef");
        // The name is built as "_" plus the Os application name. For example, application "App1"
        // gives "_App1".
        return osApplication != null ? "_" + osApplication.getName() : null;
    }

    @XmlElement
    public boolean isOsAsynchronousAPIEnabled()
    {
        return getBool(OS_INTERACTION + "RteOsAsynchronousAPI");
    }

    /**
     * True when the Os spinlocks lock all interrupts, so no extra lock is needed around them.
     */
    public boolean isOsSupportsSpinlockLockMethod()
    {
        // The os accessor is asked only when an Os is configured; without an Os this returns
        // false.
        return m_ecuCDataModelAccessor.isOsConfigured() && m_ecuCDataModelAccessor.os.isAllOsSpinlockLockMethodLockAllInterrupts();
    }

    /**
     * Names of the RteCooperativeTaskGroup containers that reference the task.
     */
    public Set<String> getCooperativeTaskGroups(OsTask task)
    {
        final Set<String> groups = new LinkedHashSet<>();
        // Each group counts once even if several of its task references match, because the result
        // is a set.
        for (DCtxt group : getAll(OS_INTERACTION + "RteCooperativeTaskGroup/*"))
        {
            for (DCtxt taskRef : group.xpath.getAll("RteCooperativeTaskRef/*"))
            {
                // Dangling references give null and are skipped.
                final DCtxt groupTask = taskRef.ref.getRef();
                // Tasks are compared by name, not by node identity.
                if (groupTask != null && groupTask.getName().equals(task.getName()))
                {
                    groups.add(group.getName());
                }
            }
        }
        return groups;
    }

    /**
     * The RteTaskChain containers; each holds ChainedTask entries.
     */
    public List<DCtxt> getTaskChains()
    {
        return getAll(OS_INTERACTION + "RteTaskChain/*");
    }

    /**
     * Names of the predecessor and successor task of a chained task; null when one is missing.
     */
    public Pair<String, String> getPredecessorSuccessorTaskRef(DCtxt chainedTask)
    {
        final String predecessor = EcuCDataModelAccessor.getRefName(chainedTask, "RtePredecessorTaskRef");
        final String successor = EcuCDataModelAccessor.getRefName(chainedTask, "RteSuccessorTaskRef");
        // Both references must resolve to names. Otherwise the chained task is reported as null,
        // and callers must check for it.
        if (predecessor == null || successor == null)
        {
            return null;
        }
        return new Pair<String, String>(predecessor, successor);
    }

    // ---------------------------------------------------------------- BSW task and application

    /**
     * The Os application of the BSW modules; null when not configured.
     */
    public DCtxt getBswOsApplication()
    {
        // Reads the reference from the RteBswGeneral container node itself.
        return getRef(get("RteBswGeneral"), "RteBswOsApplicationRef");
    }

    /**
     * The Os task of the BSW modules; null when not configured.
     */
    public DCtxt getBswOsTask()
    {
        return getRef(get("RteBswGeneral"), "RteBswOsTaskRef");
    }

    /**
     * Period of the BSW task in seconds; 0 when it is not triggered periodically.
     */
    public double getBswOsTaskPeriod()
    {
        // A missing period gives 0.0.
        return getDouble(BSW_GENERAL + "RteBswOsTaskPeriod", 0.0);
    }

    /**
     * The RteComTaskConfig containers.
     */
    public List<DCtxt> getComTasks()
    {
        return getAll(BSW_GENERAL + "RteComTaskConfig/*");
    }

    /**
     * Com tasks with a resolvable task and Os application, in configuration order.
     */
    public List<ComTaskConfigContainer> getComTaskConfigContainers()
    {
        // Built only once. Configuration changes after the first call are not picked up, and the
        // same mutable list instance is returned to every caller.
        if (m_comTaskConfigContainers == null)
        {
            m_comTaskConfigContainers = new ArrayList<>();
            for (DCtxt comTask : getComTasks())
            {
                final DCtxt osTask = getRef(comTask, "RteComOsTaskRef");
                // The Os application is the one the Os configuration assigns to the task's name,
                // not one taken from the Rte configuration.
                final DCtxt osApplication = osTask != null ? m_ecuCDataModelAccessor.os.getOsApplicationAssignmentOfTask(osTask.getName()) : null;
                // A com task is skipped if its RteComOsTaskRef is missing, does not resolve, or
                // its task is not assigned to any Os application.
                if (osApplication != null)
                {
                    // Both queue lengths default to 1 when not configured.
                    m_comTaskConfigContainers.add(new ComTaskConfigContainer(osTask, osApplication,
                            getLong(comTask, "RteSendSignalQueueLength", 1), getLong(comTask, "RteSendSignalGroupQueueLength", 1)));
                }
            }
        }
        return m_comTaskConfigContainers;
    }

    // ---------------------------------------------------------------- software component types

    /**
     * The implementation of the component type: the one configured in its RteSwComponentType
     * (RteImplementationRef), else the only SwcImplementation of the model whose behavior is the
     * given one; null when the behavior is null or has no implementation.
     *
     * @throws OperationStatusException when several implementations of the behavior exist and none
     *             is configured
     */
    public ISwcImplementation getSwcImplementation(IAtomicSwComponentType componentType, ISwcInternalBehavior behavior)
            throws TresosDBException, OperationStatusException
    {
        if (behavior == null)
        {
            return null;
        }
        // Configured entries are compared with the component type by AUTOSAR path text.
        final String componentTypeRef = DataModelAccess.getASPath(componentType);
        for (DCtxt swcType : getAll("RteSwComponentType/*"))
        {
            if (componentTypeRef.equals(EcuCDataModelAccessor.getRefString(swcType, "RteComponentTypeRef")))
            {
                // The implementation reference is read relative to the matching RteSwComponentType
                // container.
                final DCtxt implementationRef = swcType.get("RteImplementationRef");
                final IEntity implementation = implementationRef != null ? DataModelAccess.getReferencedEntity(implementationRef) : null;
                // If the reference is missing or resolves to something other than an
                // ISwcImplementation, the scan moves on to the next container and may end in the
                // model-wide search below.
                if (implementation instanceof ISwcImplementation)
                {
                    return (ISwcImplementation) implementation;
                }
            }
        }
        final List<ISwcImplementation> implementations = new ArrayList<>();
        // The fallback loads the AUTOSAR root of the component's database and scans every
        // ISwcImplementation in it, on each call that has no configured implementation.
        final IEntity root = componentType.dbGetTresosDB().load(IAUTOSAR.class);
        for (IEntity entity : DataModelAccess.getEntitiesByType(root, ISwcImplementation.class))
        {
            // The early null return above means behavior is never null here, so equals can be
            // called on it.
            if (behavior.equals(((ISwcImplementation) entity).getBehavior()))
            {
                implementations.add((ISwcImplementation) entity);
            }
        }
        // Two or more candidates are an error. The message lists their paths joined by ", ", for
        // example "/P/Impl1, /Q/Impl2".
        if (implementations.size() > 1)
        {
            final StringBuilder paths = new StringBuilder();
            for (ISwcImplementation implementation : implementations)
            {
                paths.append(paths.length() > 0 ? ", " : "").append(DataModelAccess.getASPath(implementation));
            }
            throw new OperationStatusException(RteOperationStatus.MULTIPLE_SWC_IMPLEMENTATIONS_FOR_COMPONENT_TYPE(componentTypeRef, paths.toString()));
        }
        // Exactly one candidate is returned; none gives null.
        return implementations.isEmpty() ? null : implementations.get(0);
    }

    // ---------------------------------------------------------------- software component instances

    /**
     * The RteSwComponentInstance containers whose RteSoftwareComponentInstanceRef is the given
     * component prototype path.
     */
    public List<DCtxt> getSoftwareComponentInstances(String swComponentInstanceRef)
    {
        // Several containers may reference the same prototype; they are returned in configuration
        // order.
        final List<DCtxt> instances = new ArrayList<>();
        for (DCtxt swci : getAll("RteSwComponentInstance/*"))
        {
            final String ref = EcuCDataModelAccessor.getRefString(swci, "RteSoftwareComponentInstanceRef");
            // Containers without a reference are skipped, and the exact path text must match.
            if (ref != null && ref.equals(swComponentInstanceRef))
            {
                instances.add(swci);
            }
        }
        return instances;
    }

    private DCtxt getSoftwareComponentInstance(String swComponentInstanceRef)
    {
        final List<DCtxt> instances = getSoftwareComponentInstances(swComponentInstanceRef);
        // Only the first container found for the prototype is used.
        return instances.isEmpty() ? null : instances.get(0);
    }

    /**
     * The Os application a component prototype is mapped to; null when unmapped.
     */
    public DCtxt getMappedOsApplication(String swComponentInstanceRef)
    {
        // Every container of the prototype is checked, and the first one with a resolvable Os
        // application reference wins.
        for (DCtxt swci : getSoftwareComponentInstances(swComponentInstanceRef))
        {
            final DCtxt osApplication = getRef(swci, "RteMappedToOsApplicationRef");
            if (osApplication != null)
            {
                return osApplication;
            }
        }
        return null;
    }

    /**
     * NV RAM block location symbols (RteNvmRamBlockLocationSymbol) by the path of their service
     * dependency (RteSwNvRamMappingRef).
     */
    public Map<String, String> getBlockNeedsRamLocationSymbol(String swComponentInstanceRef)
    {
        return getNvRamAllocation(swComponentInstanceRef, "RteNvmRamBlockLocationSymbol");
    }

    /**
     * NV ROM block location symbols (RteNvmRomBlockLocationSymbol) by the path of their service
     * dependency (RteSwNvRamMappingRef).
     */
    public Map<String, String> getBlockNeedsRomLocationSymbol(String swComponentInstanceRef)
    {
        return getNvRamAllocation(swComponentInstanceRef, "RteNvmRomBlockLocationSymbol");
    }

    private Map<String, String> getNvRamAllocation(String swComponentInstanceRef, String symbolName)
    {
        // The map is keyed by the service dependency path, so a later allocation for the same
        // dependency overwrites an earlier one.
        final Map<String, String> symbols = new LinkedHashMap<>();
        for (DCtxt swci : getSoftwareComponentInstances(swComponentInstanceRef))
        {
            for (DCtxt allocation : swci.xpath.getAll("RteNvRamAllocation/*"))
            {
                final String serviceDependency = EcuCDataModelAccessor.getRefString(allocation, "RteSwNvRamMappingRef");
                final DCtxt symbol = allocation.get(symbolName);
                // An allocation is left out when either the mapping reference or the requested
                // symbol parameter is absent.
                if (serviceDependency != null && symbol != null)
                {
                    symbols.put(serviceDependency, symbol.var.getValue());
                }
            }
        }
        return symbols;
    }

    /**
     * RteTriggerSourceQueueLength of the RteInternalTriggerConfig of the triggering point; 0 when
     * not configured.
     */
    public long getRteTriggerSourceQueueLength(AtomicSoftwareComponentInstance swci, IInternalTriggeringPoint triggerPoint)
    {
        // Internal triggering points are looked up through the component instance that owns them.
        return getTriggerSourceQueueLength(swci.getSoftwareComponentInstanceRef(), triggerPoint, "RteInternalTriggerConfig");
    }

    /**
     * RteTriggerSourceQueueLength of the RteExternalTriggerConfig of the provided trigger; 0 when
     * not configured.
     */
    public long getRteTriggerSourceQueueLength(SwcPPortInstance portInstance, ITrigger trigger)
    {
        // External triggers are looked up through the component instance that owns the provide
        // port.
        return getTriggerSourceQueueLength(portInstance.getParent().getSoftwareComponentInstanceRef(), trigger, "RteExternalTriggerConfig");
    }

    private long getTriggerSourceQueueLength(String swciRef, IEntity triggerSource, String triggerConfigCtr)
    {
        for (DCtxt swci : getSoftwareComponentInstances(swciRef))
        {
            // Only configs of the given container kind are searched: internal or external.
            for (DCtxt config : swci.xpath.getAll(triggerConfigCtr + "/*"))
            {
                final DCtxt target = config.get("RteSwcTriggerSourceRef");
                // The source reference is resolved to a model entity and compared by equals with
                // the given trigger source.
                if (target != null && triggerSource.equals(DataModelAccess.getReferencedEntity(target)))
                {
                    // The first matching config decides. A match without a queue length gives 0,
                    // the same as no match at all.
                    return getLong(config, "RteTriggerSourceQueueLength", 0);
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- event mappings

    /**
     * All RteEventToTaskMapping entries of the event in the component instance; null when there
     * is none.
     */
    public List<DCtxt> getEventToTaskMappings(String eventRef, String swComponentInstanceRef)
    {
        // A null result, rather than an empty list, signals that no mapping exists.
        return getEventMappings("RteEventToTaskMapping", eventRef, swComponentInstanceRef);
    }

    /**
     * The first RteEventToTaskMapping of the event; null when there is none.
     */
    public DCtxt getEventToTaskMapping(String eventRef, String swComponentInstanceRef)
    {
        final List<DCtxt> mappings = getEventToTaskMappings(eventRef, swComponentInstanceRef);
        // getEventMappings never returns an empty list, so a non-null result always has an element
        // 0.
        return mappings != null ? mappings.get(0) : null;
    }

    /**
     * The first RteEventToIsrMapping of the event; null when there is none.
     */
    public DCtxt getEventToIsrMapping(String eventRef, String swComponentInstanceRef)
    {
        final List<DCtxt> mappings = getEventMappings("RteEventToIsrMapping", eventRef, swComponentInstanceRef);
        return mappings != null ? mappings.get(0) : null;
    }

    /** The mappings of the given container kind whose RteEventRef is the event; null when none. */
    private List<DCtxt> getEventMappings(String mappingCtr, String eventRef, String swComponentInstanceRef)
    {
        // Only the first RteSwComponentInstance container of the prototype is searched; unlike
        // getMappedOsApplication, later containers of the same prototype are not scanned.
        final DCtxt swci = getSoftwareComponentInstance(swComponentInstanceRef);
        if (swci != null)
        {
            // The xpath predicate keeps the entries whose RteEventRef equals the event path with
            // the AS path prefix added by addASPathPrefix, inserted between single quotes.
            final List<DCtxt> mappings = swci.xpath.getAll(
                    mappingCtr + "/*[RteEventRef='" + EcuCDataModelAccessor.addASPathPrefix(eventRef) + "']");
            // An empty result becomes null so callers need only one check.
            if (mappings != null && !mappings.isEmpty())
            {
                return mappings;
            }
        }
        return null;
    }

    public String getTaskRefOfMapping(DCtxt mapping)
    {
        // Returns the reference as its path text; getTaskNameOfMapping gives the referenced task's
        // name instead.
        return EcuCDataModelAccessor.getRefString(mapping, "RteMappedToTaskRef");
    }

    public String getTaskNameOfMapping(DCtxt mapping)
    {
        return EcuCDataModelAccessor.getRefName(mapping, "RteMappedToTaskRef");
    }

    /**
     * -1 when the mapping or its RtePositionInTask is missing.
     */
    public long getPositionInTaskOfMapping(DCtxt mapping)
    {
        // The -1 default keeps a missing position apart from a configured position 0.
        return getLong(mapping, "RtePositionInTask", -1);
    }

    /**
     * RteActivationOffset; 0.0 when missing.
     */
    public double getActivationOffsetOfMapping(DCtxt mapping)
    {
        final Double offset = EcuCDataModelAccessor.getDouble(mapping, "RteActivationOffset");
        // A missing offset gives 0.0.
        return offset != null ? offset.doubleValue() : 0.0;
    }

    public long getServerQueueLengthOfMapping(DCtxt mapping)
    {
        // A missing queue length gives 0.
        return getLong(mapping, "RteServerQueueLength", 0);
    }

    public long getMaxNrOfProcessedRequestsOfMapping(DCtxt mapping)
    {
        // A missing request limit gives 0.
        return getLong(mapping, "RteMaxNrOfProcessedRequests", 0);
    }

    public String getRteUsedOsEventRefOfMapping(DCtxt mapping)
    {
        // Returns the path text of the Os event reference; getRteUsedOsEventName gives the event's
        // name.
        return EcuCDataModelAccessor.getRefString(mapping, "RteUsedOsEventRef");
    }

    public String getRteUsedOsEventName(DCtxt mapping)
    {
        return EcuCDataModelAccessor.getRefName(mapping, "RteUsedOsEventRef");
    }

    public String getIsrRefOfMapping(DCtxt mapping)
    {
        // Returns the path text of the ISR reference; getIsrNameOfMapping gives the ISR's name.
        return EcuCDataModelAccessor.getRefString(mapping, "RteMappedToIsrRef");
    }

    public String getIsrNameOfMapping(DCtxt mapping)
    {
        return EcuCDataModelAccessor.getRefName(mapping, "RteMappedToIsrRef");
    }

    /**
     * -1 when RtePositionInIsr is missing.
     */
    public long getPositionInIsrOfMapping(DCtxt mapping)
    {
        // As for tasks, -1 keeps a missing position apart from a configured position 0.
        return getLong(mapping, "RtePositionInIsr", -1);
    }

    /**
     * Path of the RteInitializationRunnableBatch the mapping uses (RteUsedInitFnc); null if none.
     */
    public String getInitializationRunnableBatchRefOfMapping(DCtxt mapping)
    {
        return EcuCDataModelAccessor.getRefString(mapping, "RteUsedInitFnc");
    }

    public String getInitializationRunnableBatchNameOfMapping(DCtxt mapping)
    {
        // The name returned here is the key expected by getInitializationRunnableBatchTaskRef and
        // getInitializationRunnableBatchTaskName.
        return EcuCDataModelAccessor.getRefName(mapping, "RteUsedInitFnc");
    }

    private DCtxt getInitializationRunnableBatch(String batchName)
    {
        // The batch is found by name as a child of the RteInitializationRunnableBatch container. A
        // null name skips the lookup and gives a null container.
        return batchName != null ? get("RteInitializationRunnableBatch/" + batchName) : null;
    }

    /**
     * Task reference of the named batch; null when the batch or its task is missing.
     */
    public String getInitializationRunnableBatchTaskRef(String batchName)
    {
        // The batch container, possibly null, is passed directly to the static reference helper.
        return EcuCDataModelAccessor.getRefString(getInitializationRunnableBatch(batchName), "RteMappedToTaskRef");
    }

    public String getInitializationRunnableBatchTaskName(String batchName)
    {
        return EcuCDataModelAccessor.getRefName(getInitializationRunnableBatch(batchName), "RteMappedToTaskRef");
    }

    // ---------------------------------------------------------------- RIPS

    @XmlElement
    public boolean isRteRipsSupportEnabled()
    {
        // This flag gates both the plugin map and the fill and flush routine lookup.
        return getBool(GENERATION + "RteRipsSupport");
    }

    /**
     * The RIPS plugins by their configuration node; empty without RIPS support.
     */
    public Map<DCtxt, RipsContainer> getRipsDcTxtToRipsContainerCache()
    {
        // The support flag is read only when the map is first built. If RIPS was disabled then, an
        // empty map stays cached for the lifetime of this accessor.
        if (m_ripsContainers == null)
        {
            m_ripsContainers = new LinkedHashMap<>();
            if (isRteRipsSupportEnabled())
            {
                for (DCtxt plugin : getAll("RteRips/RteRipsPlugin/*"))
                {
                    // Keys are the plugin configuration nodes, kept in configuration order.
                    m_ripsContainers.put(plugin, new RipsContainer(plugin));
                }
            }
        }
        return m_ripsContainers;
    }

    public Collection<RipsContainer> getRipsContainers()
    {
        // Returns the values view of the cached map, in plugin configuration order.
        return getRipsDcTxtToRipsContainerCache().values();
    }

    /**
     * The RIPS plugin handling the flat instance; null when none does.
     */
    public RipsContainer getRipsContainer(IFlatInstanceDescriptor fid)
    {
        // Plugins are asked in configuration order, and the first one that reports responsibility
        // wins.
        for (RipsContainer ripsContainer : getRipsContainers())
        {
            if (ripsContainer.isResponsibleFor(fid))
            {
                return ripsContainer;
            }
        }
        return null;
    }

    /**
     * The fill (RteRipsFillRoutineRef) or flush (RteRipsFlushRoutineRef) routine of an event
     * mapping; null without RIPS support or when not set.
     */
    public RipsPluginFillFlushRoutine getRteRipsFillFlushRoutine(DCtxt mapping, boolean fill)
    {
        // Without RIPS support the mapping is not read at all.
        if (isRteRipsSupportEnabled())
        {
            // The flag chooses the reference: true reads the fill routine, false the flush
            // routine.
            final DCtxt routine = getRef(mapping, fill ? "RteRipsFillRoutineRef" : "RteRipsFlushRoutineRef");
            if (routine != null)
            {
                // A new wrapper is created on every call; none is cached.
                return new RipsPluginFillFlushRoutine(routine);
            }
        }
        return null;
    }
}
