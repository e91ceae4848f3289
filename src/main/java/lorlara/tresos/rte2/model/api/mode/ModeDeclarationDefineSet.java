package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The defines of one mode declaration group: RTE_MODE_&lt;group&gt;_&lt;mode&gt; per mode with the
 * mode value, and RTE_TRANSITION_&lt;group&gt; with the value that marks an ongoing transition.
 */
public class ModeDeclarationDefineSet {

   private final String m_name;

   private final Map<String, CDefine> m_modeDeclarationDefines = new LinkedHashMap<>();

   private CDefine m_modeTransitionDefine = null;

   private CDefine m_initModeDefine = null;

   /**
    * @param name name of the mode declaration group
    */
   public ModeDeclarationDefineSet(String name) {
      // A null name fails here, not later when the defines are named.
      Assert.assertNotNull("name", name);
      m_name = name;
   }

   public String getName() {
      return m_name;
   }

   /**
    * @return name of the define of a mode, e.g. RTE_MODE_EcuM_Mode_RUN
    */
   public static String getQualifiedModeDeclarationDefineName(ModeDeclarationInstance mode) {
      return "RTE_MODE_" + mode.getModeDeclarationGroupInstance().getModeDeclarationGroupName() + "_" + mode.getName();
   }

   /**
    * @return the internal define of the mode, or null if the defines of its group were not created
    */
   public static CDefine getModeDeclarationDefine(ModeDeclarationInstance mode) {
      ModeDeclarationDefineSet defineSet = mode.getModeDeclarationGroupInstance().getInternalModeDeclarationDefineSet();
      // Returns null both when the group has no internal set and when that set was never filled
      // with this mode.
      return defineSet == null ? null : defineSet.m_modeDeclarationDefines.get(getQualifiedModeDeclarationDefineName(mode));
   }

   /**
    * Creates the defines of the mode group of the given instance for the RTE (or SchM) code of the
    * partition and for the header of the Swc/Bsw instance, and binds them to the mode group
    * instance. Defines that exist already are reused.
    */
   public static void createInternalModeDefinesForSwcBswInstance(AbstractModeDeclarationGroupInstance mdgi,
                                                                 AbstractSwcBswInstance swcBswInstance, Partition partition) {
      String groupName = mdgi.getModeDeclarationGroupName();
      // Bsw module instances take the partition's Bsw set, and all others take the Rte set. Both
      // are looked up by group name, so instances sharing a group name in a partition share one
      // set.
      ModeDeclarationDefineSet internalSet = swcBswInstance instanceof BswModuleInstance
               ? partition.addOrGetBswInternalModeDeclarationDefineSet(groupName)
               : partition.addOrGetRteInternalModeDeclarationDefineSet(groupName);
      internalSet.fill(mdgi);
      // Filling is keyed by define name, so filling the same set again adds nothing new.
      swcBswInstance.addOrGetExternalModeDeclarationDefineSet(groupName).fill(mdgi);
      // The first internal set bound stays. Later calls for other partitions fill their sets but
      // do not rebind the group.
      if (mdgi.getInternalModeDeclarationDefineSet() == null) {
         mdgi.setInternalModeDeclarationDefineSet(internalSet);
      }
   }

   private void fill(AbstractModeDeclarationGroupInstance mdgi) {
      for (ModeDeclarationInstance mode : mdgi.getModeDeclarationInstances().values()) {
         String defineName = getQualifiedModeDeclarationDefineName(mode);
         // If a define of the same name already exists, it keeps its first value even when this
         // group gives the mode another value.
         CDefine define = m_modeDeclarationDefines.computeIfAbsent(defineName, n -> new CDefine(n, mode.getValue()));
         // The mode is compared by identity. If no mode is the init mode, m_initModeDefine keeps
         // its previous value, or null.
         if (mode == mdgi.getInitMode()) {
            m_initModeDefine = define;
         }
      }
      // The transition define is created only once, from the first group filled.
      if (m_modeTransitionDefine == null) {
         m_modeTransitionDefine = new CDefine("RTE_TRANSITION_" + mdgi.getModeDeclarationGroupName(), mdgi.getTransitionValue());
      }
   }

   public CDefine getModeTransitionDefine() {
      return m_modeTransitionDefine;
   }

   public CDefine getInitModeDefine() {
      return m_initModeDefine;
   }

   /**
    * @return the mode defines ordered by their values
    */
   public List<CDefine> getSortedModeDeclarationDefines() {
      List<CDefine> defines = new ArrayList<>(m_modeDeclarationDefines.values());
      // Defines are sorted ascending by value. List.sort is stable, so defines with equal values
      // keep their insertion order.
      defines.sort(Comparator.comparingLong(define -> define.getNumericalValue().longValue()));
      return defines;
   }

   /**
    * @param needsInitialTransition true if the initial mode is still to be entered by a transition
    * @return the init value of an enhanced mode variable (current, previous and next mode): in
    *         transition to the initial mode, or in the initial mode
    */
   public CComplexValue getEnhancedInitValues(boolean needsInitialTransition) {
      // The value order is current, previous, next. Before fill runs, these defines are null.
      return needsInitialTransition
               ? new CComplexValue(m_modeTransitionDefine, m_modeTransitionDefine, m_initModeDefine)
               : new CComplexValue(m_initModeDefine, m_initModeDefine, m_initModeDefine);
   }
}
