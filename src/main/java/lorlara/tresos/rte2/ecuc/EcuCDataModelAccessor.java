/*
 * Wraps the data-model contexts of the RTE, OS and Com module configurations and derives the Xfrm,
 * LdCom, Base, NvM and EcuC configuration contexts from the RTE context through
 * module-configuration XPath queries. The constructor resolves every context first and only then
 * builds the per-module sub-accessors, each of which receives this object. Public getters
 * re-resolve a stored context on each call and return null when the module context is absent.
 * Static helpers read references and values from a parent context and fall back to null, false, 0
 * or an empty string when a node is missing. Nested enums turn configuration strings into
 * strategies for spinlock allocation, send-signal queue grouping and calibration access.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsSpinlock;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * With NONE access, JAXB binds only members that carry an explicit binding annotation, so the nvm
 * and ecuc accessors and all private contexts stay out of the XML form.
 */
@XmlAccessorType (XmlAccessType.NONE)
public class EcuCDataModelAccessor {

   // The XML form of each constant comes from its XmlEnumValue text, not its Java name; parse
   // reads a different upper-case spelling.
   @XmlEnum
   @XmlType (name="EaImplMechanism")
   public enum EaImplMechanism {
      @XmlEnumValue ("All_Interrupt_Blocking")
      ALL_INTERRUPT_BLOCKING,
      @XmlEnumValue ("OS_Interrupt_Blocking")
      OS_INTERRUPT_BLOCKING,
      @XmlEnumValue ("OS_Resource")
      OS_RESOURCE,
      @XmlEnumValue ("Cooperative_Runnable")
      COOP_RUNNABLE,
      @XmlEnumValue ("EB_Fast_Lock")
      EB_FAST_LOCK,
      @XmlEnumValue ("No_Data_Consistency")
      NO_LOCK,
      @XmlEnumValue ("OS_Spinlock")
      OS_SPINLOCK,
      @XmlEnumValue ("User_Callout")
      USER_CALLOUT,
      @XmlEnumValue ("RTE_Plugin")
      RTE_PLUGIN,
      @XmlEnumValue ("Unconfigured")
      UNCONFIGURED;

      // Matching is exact and case-sensitive; COOPERATIVE_RUNNABLE_PLACEMENT is the only input
      // whose spelling differs from its constant name. Any unmatched string yields UNCONFIGURED. A
      // null string throws NullPointerException, because a switch on a String dereferences it.
      public static EaImplMechanism parse(String s){
         switch(s){
         case "ALL_INTERRUPT_BLOCKING":
            return ALL_INTERRUPT_BLOCKING;
         case "OS_INTERRUPT_BLOCKING":
            return OS_INTERRUPT_BLOCKING;
         case "OS_RESOURCE":
            return OS_RESOURCE;
         case "COOPERATIVE_RUNNABLE_PLACEMENT":
            return COOP_RUNNABLE;
         case "NO_LOCK":
            return NO_LOCK;
         case "EB_FAST_LOCK":
            return EB_FAST_LOCK;
         case "OS_SPINLOCK":
            return OS_SPINLOCK;
         case "USER_CALLOUT":
            return USER_CALLOUT;
         case "RTE_PLUGIN":
            return RTE_PLUGIN;
         default:
            return UNCONFIGURED;
         }
      }
   }

   @XmlElement
   public final RteEcuCAccessor rte;
   @XmlElement
   public final ComEcuCAccessor com;
   @XmlElement
   public final LdComEcuCAccessor ldcom;
   @XmlElement
   public final OsEcuCAccessor os;
   @XmlElement
   public final SchMEcuCAccessor schM;
   @XmlElement
   public final XfrmEcuCAccessor xfrm;
   // These two fields carry no XmlElement, so under NONE access they are left out of the XML
   // output.
   public final NvMEcucAccesor nvm;
   public final EcuCEcuCAccessor ecuc;

   private final DCtxt m_ctxtOs;
   private final DCtxt m_ctxtCom;
   private final DCtxt m_ctxtLdCom;
   private final DCtxt m_ctxtRte;
   private final DCtxt m_ctxtSchM;
   // A collection, because the Xfrm lookup uses getAll and can match several Xfrm module
   // configurations.
   private final Collection<DCtxt> m_ctxtXfrm;
   private final DCtxt m_ctxtBase;
   private final DCtxt m_ctxtNvM;
   private final DCtxt m_ctxtEcuC;

   // parse matches the exact mixed-case spellings and returns null for any other string, null
   // included.
   public enum UnconnectedRequirePortsType {
      WARNING, ERROR, IGNORE;

      public static UnconnectedRequirePortsType parse(String s) {
         if("Warning".equals(s)) return WARNING;
         if("Error".equals(s)) return ERROR;
         if("Ignore".equals(s)) return IGNORE;
         return null;
      }
   }

   public enum RteEcuCDataConsistencyMechanismType {
      OS_RESOURCE, INTERRUPT_BLOCKING;

      /**
       * Returns null for unknown or null input, so callers have to handle an unset mechanism.
       */
      public static RteEcuCDataConsistencyMechanismType parse(String s) {
         if("OsResource".equals(s)) return OS_RESOURCE;
         if("InterruptBlocking".equals(s)) return INTERRUPT_BLOCKING;
         return null;
      }
   }

   public enum InterruptBlockingFunctionType {
      SUSPEND_RESUME, DISABLE_ENABLE, TS_INT, USER_DEFINED;

      /**
       * Each configured function name maps to one constant; anything else, null included, gives
       * null.
       */
      public static InterruptBlockingFunctionType parse(String s) {
         if("SuspendResumeAllInterrupts".equals(s)) return SUSPEND_RESUME;
         if("DisableEnableAllInterrupts".equals(s)) return DISABLE_ENABLE;
         if("TS_IntDisableEnable".equals(s)) return TS_INT;
         if("Rte_UserDefinedIntLockUnlock".equals(s)) return USER_DEFINED;
         return null;
      }
   }

   public enum ScheduleTableActivation {
      ABSOLUTE, NEXT, RELATIVE
   }

   // Only the RTE context drives the derived lookups: when ctxtRte is null, the Xfrm collection is
   // empty and the LdCom, Base, NvM and EcuC contexts are null, so their is-configured checks
   // report false.
   public EcuCDataModelAccessor(DCtxt ctxtRte, DCtxt ctxtOs, DCtxt ctxtCom) {
      m_ctxtCom = ctxtCom;
      m_ctxtOs = ctxtOs;
      m_ctxtRte = ctxtRte;
      // SchM has no context of its own and shares the RTE context object.
      m_ctxtSchM = ctxtRte;
      if(ctxtRte != null) {
         // The query text is as:modconf('Xfrm'); the other lookups differ only in the module name,
         // and get returns a single match where getAll returns all of them.
         m_ctxtXfrm = ctxtRte.xpath.getAll(String.format("as:modconf('%s')", "Xfrm"));
         m_ctxtLdCom = ctxtRte.xpath.get(String.format("as:modconf('%s')", "LdCom"));
         m_ctxtBase = ctxtRte.xpath.get(String.format("as:modconf('%s')", "Base"));
         m_ctxtNvM = ctxtRte.xpath.get(String.format("as:modconf('%s')", "NvM"));
         m_ctxtEcuC = ctxtRte.xpath.get(String.format("as:modconf('%s')", "EcuC"));
      } else {
         m_ctxtXfrm = Collections.emptyList();
         m_ctxtLdCom = null;
         m_ctxtBase = null;
         m_ctxtNvM = null;
         m_ctxtEcuC = null;
      }
      // Runs before any sub-accessor is created, so their queries already see existing-nodes-only
      // mode. Because RTE and SchM are the same object, that context is configured twice, which
      // has no further effect.
      setExistingNodesOnly(m_ctxtRte, m_ctxtOs, m_ctxtCom, m_ctxtSchM);
      setExistingNodesOnly(m_ctxtXfrm);
      rte = new RteEcuCAccessor(this);
      com = new ComEcuCAccessor(this);
      ldcom = new LdComEcuCAccessor(this);
      os = new OsEcuCAccessor(this);
      schM = new SchMEcuCAccessor(this);
      xfrm = new XfrmEcuCAccessor(this);
      nvm = new NvMEcucAccesor(this);
      ecuc = new EcuCEcuCAccessor(this);
   }

   // Null entries are skipped, which lets callers pass contexts of modules that are not
   // configured.
   private static void setExistingNodesOnly(DCtxt... nodes){
         for(DCtxt node : nodes){
            if(node != null)
               node.opt.setExistingNodesOnly(true);
         }
   }
   // Each element goes through the varargs overload as a one-element array, so null elements are
   // skipped there as well.
   private static void setExistingNodesOnly(Iterable<DCtxt> nodes){
         for(DCtxt node : nodes){
            setExistingNodesOnly(node);
         }
   }



   // Like every configuration getter, this delegates to getConfigurationNode and yields null when
   // the stored context is null.
   public DCtxt getRteConfigurationNode() {
      return getConfigurationNode(m_ctxtRte);
   }

   public DCtxt getOsConfigurationNode() {
      return getConfigurationNode(m_ctxtOs);
   }
   public DCtxt getComConfigurationNode() {
      return getConfigurationNode(m_ctxtCom);
   }
   public DCtxt getNvMConfigurationNode() {
      return getConfigurationNode(m_ctxtNvM);
   }
   public DCtxt getEcuCConfigurationNode(){
      return getConfigurationNode(m_ctxtEcuC);
   }

   // Calls get() on the stored context on every call instead of caching the result.
   private DCtxt getConfigurationNode(DCtxt node) {
      if (node != null) return node.get();
      return null;
   }

   public DCtxt getLdComConfigurationNode() {
      return getConfigurationNode(m_ctxtLdCom);
   }
   public DCtxt getSchMConfigurationNode() {
      return getConfigurationNode(m_ctxtSchM);
   }

   // Each new iterator walks m_ctxtXfrm and maps every element through get() in next(), so the
   // nodes are resolved lazily at each step. remove() acts directly on the underlying collection.
   public Iterable<DCtxt> getXfrmConfigurationNodes() {
      return new Iterable<DCtxt>() {
         @Override
         public Iterator<DCtxt> iterator() {
            final Iterator<DCtxt> iterator = m_ctxtXfrm.iterator();
            return new Iterator<DCtxt>() {
               @Override
               public boolean hasNext() {
                  return iterator.hasNext();
               }
               @Override
               public DCtxt next() {
                  return iterator.next().get();
               }
               @Override
               public void remove() {
                  iterator.remove();
               }
            };
         }
      };
   }

   // Each is-configured check is true only when the matching getter resolves to a non-null node.
   public boolean isLdComConfigured() {
      return getLdComConfigurationNode() != null;
   }
   public boolean isComConfigured() {
      return getComConfigurationNode() != null;
   }
   public boolean isRteConfigured() {
      return getRteConfigurationNode() != null;
   }
   public boolean isOsConfigured() {
      return getOsConfigurationNode() != null;
   }

   public boolean isEcuCConfigured() {
      return getEcuCConfigurationNode() != null;
   }

   // A null node counts as disabled, so callers can pass the result of an optional lookup without
   // checking it first.
   public boolean isNodeEnabled(DCtxt node) {
      return node != null && node.any.isEnabled();
   }


   // Adds the prefix only once: "/A/B" becomes "ASPath:/A/B", "ASPath:/A/B" is returned unchanged,
   // and both null and an empty string give "".
   public static String addASPathPrefix(String asRef) {
      if(asRef != null){
         if(asRef.startsWith("ASPath:")){
            return asRef;
         } else if(asRef.length() > 0){
            return "ASPath:" + asRef;
         }
      }
      return "";
   }

   public static String stripASPrefixes(String asRef){
      return stripASPrefixes(asRef, false);
   }

   // Removes a single leading prefix only, so "ASPath:/A/B" gives "/A/B" and any other text is
   // returned as it is. A null input gives null when returnNull is true and "" otherwise.
   public static String stripASPrefixes(String asRef, boolean returnNull){
      if(asRef == null){
         return returnNull ? null : "";
      } else if(asRef.startsWith("ASPath:")){
         return asRef.substring("ASPath:".length());
      } else{
         return asRef;
      }
   }

   // Uses the first module id the context reports and, for that id, the first configuration name;
   // when either set has more than one entry, a status message naming the chosen value is added.
   // Which one counts as first follows the set's iteration order. Returns null when no id or
   // configuration exists, or when the chosen entry is null.
   public static DCtxt getModuleConfig(String moduleName, CodeGeneratorContext context)
   {
      DCtxt config = null;
      Set<String> moduleIds = context.getModuleIds(moduleName);
      if(!moduleIds.isEmpty()){
         String moduleId = moduleIds.iterator().next();
         if(moduleId != null){
            if(moduleIds.size() > 1){
               context.addMessage(RteOperationStatus.ECUC_MULTIPLE_MODULE_IDS_FOR_MODULE(moduleName, moduleId));
            }
            Set<String> moduleConfigs = context.getModuleConfigurations( moduleId );
            if(!moduleConfigs.isEmpty()){
               String moduleConfigName = moduleConfigs.iterator().next();
               if(moduleConfigName != null){
                  if(moduleConfigs.size() > 1){
                     context.addMessage(RteOperationStatus.ECUC_MULTIPLE_CONFIGURATIONS_FOR_MODULE_ID(moduleId, moduleConfigName));
                  }
                  config = context.getModuleConfigurationDCtxtVariable(moduleConfigName);
               }
            }
         }
      }
      return config;
   }

   public DCtxt getBaseConfigurationNode() {
      return getConfigurationNode(m_ctxtBase);
   }

   // Returns the raw reference value without its path prefix. Because returnNull is true, an unset
   // reference stays null instead of becoming "", the same as a missing child node.
   public static String getRefString(DCtxt ctxt, String refPath){
      DCtxt ref;
      if((ref = getCtr(ctxt, refPath)) != null){
         return stripASPrefixes(ref.ref.getValue(), true);
      }
      return null;
   }

   // Returns the name of the resolved target, or null when the child node is missing or the
   // reference does not resolve.
   public static String getRefName(DCtxt ctxt, String refPath) {
      DCtxt ref;
      if ((ref = getCtr(ctxt, refPath)) != null) {
         if(ref.ref.getRef() != null)
            return ref.ref.getRef().getName();
      }
      return null;
   }

   // The boxed return type lets callers tell a missing parameter (null) apart from a stored value.
   public static Double getDouble(DCtxt parent, String varName){
      DCtxt ctr;
      if((ctr = getCtr(parent, varName)) != null){
         return ctr.var.getFloat();
      }
      return null;
   }

   // A missing parent or parameter reads as false, the same as a parameter set to false.
   public static boolean getBoolean(DCtxt parent, String varName){
      DCtxt ctr;
      if((ctr = getCtr(parent, varName)) != null){
         return ctr.var.getBool();
      }
      return false;
   }

   // A missing parent or parameter reads as 0. Unlike the sibling readers, this is an instance
   // method.
   public long getInt(DCtxt parent, String path){
      DCtxt ctr;
      if((ctr = getCtr(parent, path)) != null){
         return ctr.var.getInt();
      }
      return 0;
   }

   // Tolerates a null parent, which lets the value readers chain lookups through missing nodes
   // without checking each level.
   public static DCtxt getCtr(DCtxt parent, String ctrName){
      return parent != null ? parent.get(ctrName) : null;
   }

   // Each strategy returns the spinlock that guards a given inter-partition channel, and it
   // decides how many channels share one lock.
   public enum SpinlockAllocationStrategy{
      ONE_PER_CHANNEL{
         @Override
         public OsSpinlock allocate(AbstractIPChannel smcChannel){
            // Creates a fresh spinlock on every call, so no two channels share one.
            return smcChannel.getIntermediateModel().createOsSpinlock();
         }
      },
      ONE_PER_ECU{
         private static final String SPINLOCK_PER_ECU_PREFIX = "Spinlock_Global";
         @Override
         public OsSpinlock allocate(AbstractIPChannel smcChannel){
            // addOrGet with a fixed name returns the same spinlock to every channel of the ECU.
            return smcChannel.getIntermediateModel().addOrGetOsSpinlock(SPINLOCK_PER_ECU_PREFIX);
         }
      },
      ONE_PER_CORE_GROUP{
         private static final String SPINLOCK_PER_CORE_GROUP_PREFIX = "SpinlockCores_";
         @Override
         public OsSpinlock allocate(AbstractIPChannel smcChannel){
            // The name joins the accessed core ids in their iteration order; for cores 0 and 2 it
            // is "SpinlockCores_0_2", so channels that report the same core list share one lock.
            return smcChannel.getIntermediateModel().addOrGetOsSpinlock(SPINLOCK_PER_CORE_GROUP_PREFIX + smcChannel.getAccessedCores().stream().map(Object::toString).collect(Collectors.joining("_")));
         }
      },
      ;
      /**
       * Any unmatched string falls back to ONE_PER_CHANNEL; a null string throws
       * NullPointerException from the String switch.
       */
      public static final SpinlockAllocationStrategy parse(String s){
         switch(s){
         case "OnePerChannel":
            return ONE_PER_CHANNEL;
         case "OnePerECU":
            return ONE_PER_ECU;
         case "OnePerCoreGroup":
            return ONE_PER_CORE_GROUP;
         default:
            return ONE_PER_CHANNEL;
         }
      }
      public abstract OsSpinlock allocate(AbstractIPChannel smcChannel);
   }

   // Each strategy decides how send-signal queues are named and how variable-data channels and
   // send signals are grouped into one queue per group.
   public enum SendSignalQueueStrategy {
      GLOBAL{
         @Override
         public String createName(String baseName, Partition srcPartition, Partition destComPartition, String destComMainFunc){
            // Worked names for baseName "Q_", destination partition "P1", source partition "P2" on
            // core 1 and main function "MF": GLOBAL gives "Q_P1", ONE_PER_CORE "Q_P1_C1",
            // ONE_PER_PARTITION "Q_P1_PP2", ONE_PER_MAIN_FUNCTION "Q_P1_PP2_MF".
            return baseName + destComPartition.getName();
         }
         @Override
         public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(Set<VariableDataIPChannel> vdIPChannels, CBlock block){
            // One group holds all channels, so one queue serves the whole destination partition.
            return Collections.singletonList(vdIPChannels);
         }
      },
      ONE_PER_CORE{
         private static final String CORE_SUFFIX = "_C";
         @Override
         public String createName(String baseName, Partition srcPartition, Partition destComPartition, String destComMainFunc){
            return baseName + destComPartition.getName() + CORE_SUFFIX + srcPartition.getCoreId();
         }
         @Override
         public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(Set<VariableDataIPChannel> vdIPChannels, CBlock block){
            // Core ids are collected in first-seen order. A channel with source partitions on
            // several cores lands in the set of each of those cores, so the groups can overlap.
            Set<Long> coreIds = vdIPChannels.stream().flatMap(chn -> chn.getSrcPartitionCoreIds().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
            List<Set<VariableDataIPChannel>> vDIPChannelsList = new ArrayList<>(coreIds.size());
            for(Long coreId : coreIds){
               // Writes a comment naming the group into the generated code block before that
               // group's channels are handled.
               block.comment("Core " + coreId);
               Set<VariableDataIPChannel> vdIPChannelsOfCore = vdIPChannels.stream()
                     .filter(c -> c.getSrcPartitionCoreIds().contains(coreId))
                     .collect(Collectors.toCollection(LinkedHashSet::new));
               vDIPChannelsList.add(vdIPChannelsOfCore);
            }
            return vDIPChannelsList;
         }
      },
      ONE_PER_PARTITION{
         @Override
         public String createName(String baseName, Partition srcPartition, Partition destComPartition, String destComMainFunc){
            return baseName + destComPartition.getName() + PARTITION_SUFFIX + srcPartition.getName();
         }
         @Override
         public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(Set<VariableDataIPChannel> vdIPChannels, CBlock block) {
            // Same scheme as ONE_PER_CORE, with source partitions as the key, so a channel with
            // several source partitions shows up in several groups.
            Set<Partition> srcPartitions = vdIPChannels.stream().flatMap(chn -> chn.getSrcPartitions().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
            List<Set<VariableDataIPChannel>> vDIPChannelsList = new ArrayList<>(srcPartitions.size());
            for(Partition srcPartition : srcPartitions){
               block.comment("Partition " + srcPartition.getName());
               Set<VariableDataIPChannel> vdIPChannelsOfPartition = vdIPChannels.stream()
                     .filter(c -> c.getSrcPartitions().contains(srcPartition))
                     .collect(Collectors.toCollection(LinkedHashSet::new));
               vDIPChannelsList.add(vdIPChannelsOfPartition);
            }
            return vDIPChannelsList;
         }
      },
      ONE_PER_MAIN_FUNCTION{
         @Override
         public String createName(String baseName, Partition srcPartition, Partition destComPartition, String destComMainFunc){
            return baseName + destComPartition.getName() + PARTITION_SUFFIX + srcPartition.getName() + getComMainFuncSuffix(destComMainFunc);
         }
         @Override
         public String getComMainFuncSuffix(String destComMainFunc){
            // An empty main-function name adds no suffix; "MF" adds "_MF".
            return destComMainFunc.equals("") ? "" : "_" + destComMainFunc;
         }
         @Override
         public List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(Set<VariableDataIPChannel> vdIPChannels, CBlock block) {
            Set<Partition> srcPartitions = vdIPChannels.stream().flatMap(chn -> chn.getSrcPartitions().stream()).collect(Collectors.toCollection(LinkedHashSet::new));
            List<Set<VariableDataIPChannel>> vDIPChannelsList = new ArrayList<>(srcPartitions.size());
            for(Partition srcPartition : srcPartitions){
               block.comment("Partition " + srcPartition.getName());
               Set<VariableDataIPChannel> vdIPChannelsOfPartition = vdIPChannels.stream()
                     .filter(c -> c.getSrcPartitions().contains(srcPartition))
                     .collect(Collectors.toCollection(LinkedHashSet::new));
               vDIPChannelsList.add(vdIPChannelsOfPartition);
            }
            return vDIPChannelsList;
         }
         // Groups by source partition and qualified main-function name in first-seen order,
         // whether or not pdi is queued.
         @Override
         public LinkedHashMap<Pair<Partition, String>, Collection<SendSignal>> groupSendSigs(Collection<SendSignal> sendSigs, PVariableDataInstance pdi) {
            return sendSigs.stream().collect(Collectors.groupingBy(
                  s -> new Pair<Partition, String>(s.getPartition(), s.getComMainFunction().getQualifiedMainFunctionName()),
                  LinkedHashMap::new,
                  Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedList::new))));
         }
         // Same grouping for signal-group mappings, taking partition and main function from the
         // mapped signal group.
         @Override
         public LinkedHashMap<Pair<Partition, String>, Collection<SendSignalGroupMapping>> groupSendSigGrpMappings(Collection<SendSignalGroupMapping> sendSigs, PVariableDataInstance pdi) {
            return sendSigs.stream().collect(Collectors.groupingBy(
                  s -> new Pair<Partition, String>(s.getSignalGroup().getPartition(), s.getSignalGroup().getComMainFunction().getQualifiedMainFunctionName()),
                  LinkedHashMap::new,
                  Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedList::new))));
         }
         // Keeps only channels that have a transmit-preparation callback whose main function name
         // equals destComMainFunc; channels without a callback are dropped.
         @Override
         protected Stream<ComIPChannel> getComIPChannels(Partition destPartition, String destComMainFunc) {
            return super.getComIPChannels(destPartition, destComMainFunc)
                     .filter(comChn -> comChn.getComTransPrepCallback() != null
                           && comChn.getComTransPrepCallback().getComMainFunction().getMainFunctionName().equals(destComMainFunc));
         }
      },
      ;
      /**
       * Shared by the partition-based strategies, which place it between the destination and
       * source partition names.
       */
      private static final String PARTITION_SUFFIX = "_P";

      /**
       * Unknown strings fall back to GLOBAL; a null string throws NullPointerException.
       */
      public static final SendSignalQueueStrategy parse(String s){
         switch(s){
         case "Global":
            return GLOBAL;
         case "OnePerCore":
            return ONE_PER_CORE;
         case "OnePerPartition":
            return ONE_PER_PARTITION;
         case "OnePerMainFunction":
            return ONE_PER_MAIN_FUNCTION;
         default:
            return GLOBAL;
         }
      }
      public abstract String createName(String baseName, Partition srcPartition, Partition destComPartition, String destComMainFunc);
      public abstract List<Set<VariableDataIPChannel>> getVdIPChannelsPerStrategy(Set<VariableDataIPChannel> vdIPChannels, CBlock block);
      /**
       * Only ONE_PER_MAIN_FUNCTION overrides this; every other strategy adds no suffix.
       */
      public String getComMainFuncSuffix(String destComMainFunc) {return "";}
      /**
       * Merges the variable-data channels of all matching Com channels into one insertion-ordered
       * set, so a channel reached through two Com channels appears once.
       */
      public Set<VariableDataIPChannel> getAllVdIPChnsPerDest(Partition destPartition, String destComMainFunc){
         return getComIPChannels(destPartition, destComMainFunc)
               .flatMap(comChn -> comChn.getVdIPChannels().stream())
               .collect(Collectors.toCollection(LinkedHashSet::new));
      }
      /**
       * Reads all channels from the IntermediateModel singleton and keeps the Com channels whose
       * destination partitions include destPartition.
       */
      protected Stream<ComIPChannel> getComIPChannels(Partition destPartition, String destComMainFunc) {
         return IntermediateModel.getInstance().getIpChannelValues().stream()
               .filter(chn -> chn instanceof ComIPChannel)
               .map(chn -> (ComIPChannel) chn)
               .filter(comChn -> comChn.getDestPartitions().contains(destPartition));
      }
      /**
       * Queued data gets one group per send-signal partition, in first-seen order. Otherwise a
       * single entry with a null key holds all signals, and that singleton map cannot be modified.
       */
      public Map<? extends Object, Collection<SendSignal>> groupSendSigs(Collection<SendSignal> sendSigs, PVariableDataInstance pdi) {
         Map<Partition, Collection<SendSignal>> ret;
         if(pdi.isQueued()){
            ret = sendSigs.stream()
                  .collect(Collectors.groupingBy(
                           s -> s.getPartition(),
                           LinkedHashMap::new,
                           Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedList::new))));
         } else {
            ret = Collections.singletonMap(null, sendSigs);
         }
         return ret;
      };
      /**
       * Mirrors groupSendSigs, taking each mapping's partition from its signal group.
       */
      public Map<? extends Object, Collection<SendSignalGroupMapping>> groupSendSigGrpMappings(Collection<SendSignalGroupMapping> ssgms, PVariableDataInstance pdi) {
         Map<Partition, Collection<SendSignalGroupMapping>> ret;
         if(pdi.isQueued()){
            ret = ssgms.stream()
                  .collect(Collectors.groupingBy(
                           s -> s.getSignalGroup().getPartition(),
                           LinkedHashMap::new,
                           Collectors.mapping(Function.identity(), Collectors.toCollection(LinkedList::new))));
         } else {
            ret = Collections.singletonMap(null, ssgms);
         }
         return ret;
      };
   }

   // NONE and INITIALIZED_RAM use the class-level defaults, which return null for both the
   // reference and the pointer type. The pointered variants return a model variable and a void
   // pointer type.
   public enum CalibrationSupportType implements CalibrationMethod {
      NONE,
      INITIALIZED_RAM,
      SINGLE_POINTERED{
         @Override
         public CVariable getCalibrationReference(IntermediateModel imModel) {
            // Single-pointered access goes through the parameter reference table.
            return imModel.getRteParameterRefTab();
         }

         @Override
         public PointerImplementationDataType getPointerImplementationDataType() {
            return new PointerImplementationDataType(VoidImplementationDataType.VOID, true);
         }
      },
      DOUBLE_POINTERED{
         @Override
         public CVariable getCalibrationReference(IntermediateModel imModel) {
            // Double-pointered access starts from the parameter base variable, and its pointer
            // type adds a third constructor flag.
            return imModel.getRteParameterBase();
         }
         @Override
         public PointerImplementationDataType getPointerImplementationDataType() {
            return new PointerImplementationDataType(VoidImplementationDataType.VOID, true, true);
         }
      },
      ;

      /**
       * Exact, case-sensitive match; any other string, null included, gives null.
       */
      public static CalibrationSupportType parse(String s){
         if("NONE".equals(s)){
            return NONE;
         } else if("INITIALIZED_RAM".equals(s)){
            return INITIALIZED_RAM;
         } else if("SINGLE_POINTERED".equals(s)){
            return SINGLE_POINTERED;
         } else if("DOUBLE_POINTERED".equals(s)){
            return DOUBLE_POINTERED;
         } else {
            return null;
         }
      }
      @Override
      public CVariable getCalibrationReference(IntermediateModel imModel) {
         return null;
      }
      @Override
      public PointerImplementationDataType getPointerImplementationDataType() {
         return null;
      }
      /**
       * True for NONE whatever the flag; for example INITIALIZED_RAM with calibration disabled for
       * the component instance also gives true.
       */
      public boolean isNoneOrDisabled(boolean isSwciCalibrationEnabled){
         return this == CalibrationSupportType.NONE || !isSwciCalibrationEnabled;
      }
   }

   // Implemented by CalibrationSupportType so callers can fetch the calibration reference and
   // pointer type without a switch on the constant.
   public interface CalibrationMethod {
      CVariable getCalibrationReference(IntermediateModel imModel);

      PointerImplementationDataType getPointerImplementationDataType();
   }
}
