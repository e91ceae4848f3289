package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A mode disabling dependency whose mode manager runs in another partition than the mode user.
 * Its bit is carried by a {@link ModeDisablingDependencyIPChannel}. The partition running the
 * mode switch changes it through the enable and disable access functions, the mode user partition
 * checks it through the is-set access function; the partitions register which of them they need.
 */
public class InterPartitionModeDisablingDependency extends AbstractModeDisablingDependency {

   private static final String ARG_ENABLED = "enabledModeDisablingDep";

   @XmlElement(name = "ipChannelRef")
   @XmlIDREF
   private ModeDisablingDependencyIPChannel m_ipChannel;

   @XmlElement(name = "bitIndex")
   private int m_bitIndex;

   private CFunctionBlock m_enableFunction;
   private CFunctionBlock m_disableFunction;
   private CFunctionBlock m_isSetFunction;

   public InterPartitionModeDisablingDependency(Partition mddPartition, AbstractPModeDeclarationGroupInstance provideMdgi,
                                                Set<ModeDeclarationInstance> modeDeclarations) {
      super(mddPartition, provideMdgi, modeDeclarations);
   }

   /**
    * Assigns the channel segment and the bit in it carrying this dependency.
    */
   public void setIPChannel(ModeDisablingDependencyIPChannel ipChannel, int bitIndex) {
      m_ipChannel = ipChannel;
      m_bitIndex = bitIndex;
      ipChannel.addModeDisablingDependency(this);
   }

   /** The bit of this dependency in its channel segment. */
   private ICPrimitive getChannelBit() {
      // Bit mask of this dependency in its segment: index 3 gives 0x8. Java uses only the low six
      // bits of a long shift count, so index 64 gives 0x1 again.
      return CPrimitiveValue.unsignedHexValue(1L << m_bitIndex);
   }

   /**
    * The mode manager partition enables the dependency of the initial mode at start. The mode
    * switches, which enable and disable it, run in the mode user partition if it has mode switch
    * events, otherwise in the mode manager partition.
    */
   public void calculateEnableDisableAccessFunctions(Partition modeUserPartition) {
      // Only the mode user partition of this dependency may register it.
      Assert.assertTrue("dependency of another mode user partition", modeUserPartition == getPartition());
      final Partition switching = getPModeDeclarationGroupInstance().isModeSwitchEventDefined(modeUserPartition)
            ? modeUserPartition : getModeProviderPartition();
      // The provider partition always gets the enable function because it enables the dependency
      // of the initial mode at start, even when the mode user partition does the switching.
      getModeProviderPartition().addEnableInterPartitionModeDisablingDependency(this);
      switching.addEnableInterPartitionModeDisablingDependency(this);
      switching.addDisableInterPartitionModeDisablingDependency(this);
   }

   private String getFunctionName(String action) {
      // For example, action Enable with id 4 gives Rte_EnableModeDisablingDep_4.
      return "Rte_" + action + "ModeDisablingDep_" + getId();
   }

   private static CPrimitiveVariable getEnabledSegment(CFunctionBlock function, ICPrimitive segmentIndex) {
      // The enabled argument is an array of segments; this returns the element at the given
      // segment index.
      return (CPrimitiveVariable) ((CArray) function.getArguments().get(ARG_ENABLED).getCVariable()).getElement(segmentIndex);
   }

   private Arguments createEnabledArguments() {
      return new Arguments(new Argument(getModeDisablingDependencyType(), ARG_ENABLED, ArgumentDirectionType.INOUT));
   }

   /**
    * Rte_EnableModeDisablingDep_&lt;id&gt;(enabled): sets the bit in the shadow of the segment,
    * writes the segment to the mode user partition and records the bit as enabled. The body is
    * generated for the calling context of the first call (a context of the mode manager
    * partition).
    */
   public CFunctionBlock getEnableAccessFunction(ICallingContext context) {
      // The body is built once. Later calls get the body generated for the first calling context,
      // whatever context they pass.
      if (m_enableFunction == null) {
         m_enableFunction = new CFunctionBlock(CFunctionPrototype.Builder
               .create(getFunctionName("Enable"), VoidImplementationDataType.VOID)
               .setArguments(createEnabledArguments()).setStatic(true).build());
         final CPrimitiveVariable shadow = m_ipChannel.getShadowVariable();
         // The bit is set in the shadow and the whole shadow segment is sent, so bits of other
         // dependencies in the same segment keep their values.
         m_enableFunction.appendsn(shadow.assignValue(shadow.bitOr(getChannelBit())));
         m_ipChannel.generateIPSendWrite(context, m_enableFunction, null,
               shadow);
         final CPrimitiveVariable enabled = getEnabledSegment(m_enableFunction, getSegmentIndex());
         // The enabled array records that this mode switch enabled the dependency; the disable
         // function checks this record.
         m_enableFunction.appendsn(enabled.assignValue(enabled.bitOr(getOffset())));
      }
      return m_enableFunction;
   }

   /**
    * Rte_DisableModeDisablingDep_&lt;id&gt;(enabled): clears the bit unless the mode switch enabled
    * it again, and writes the segment to the mode user partition.
    */
   public CFunctionBlock getDisableAccessFunction(ICallingContext context) {
      if (m_disableFunction == null) {
         m_disableFunction = new CFunctionBlock(CFunctionPrototype.Builder
               .create(getFunctionName("Disable"), VoidImplementationDataType.VOID)
               .setArguments(createEnabledArguments()).setStatic(true).build());
         final CPrimitiveVariable shadow = m_ipChannel.getShadowVariable();
         final CPrimitiveVariable enabled = getEnabledSegment(m_disableFunction, getSegmentIndex());
         // The bit is cleared only if the enabled segment has none of the bits in getOffset(), so
         // a dependency enabled again during the same switch stays set.
         m_disableFunction.ifBlock(enabled.bitAnd(getOffset()).isEqualTo(CPrimitiveValue.unsignedValue(0L)))
               .appendsn(shadow.assignValue(shadow.bitAnd(getChannelBit().bitNot())));
         // The segment is sent even when nothing was cleared, so the mode user partition always
         // receives the current shadow.
         m_ipChannel.generateIPSendWrite(context, m_disableFunction,
               null, shadow);
      }
      return m_disableFunction;
   }

   /**
    * Rte_IsSetModeDisablingDep_&lt;id&gt;(): reads the segment in the mode user partition and returns
    * the bit of this dependency.
    */
   public CFunctionBlock getIsSetAccessFunction(ICallingContext context) {
      if (m_isSetFunction == null) {
         m_isSetFunction = new CFunctionBlock(CFunctionPrototype.Builder
               .create(getFunctionName("IsSet"), m_ipChannel.getImplementationDataType()).setStatic(true).build());
         final CPrimitiveVariable segment = (CPrimitiveVariable) m_isSetFunction
               .addLocalVariable(m_ipChannel.getImplementationDataType(), "Rte_ModeDisablingDepSegment", null);
         m_ipChannel.generateIPReceiveRead(context, m_isSetFunction, null, segment);
         // The result is the masked segment, which is nonzero when set, not 1: bit index 3 gives
         // 0x8.
         m_isSetFunction.setReturn(segment.bitAnd(getChannelBit()));
      }
      return m_isSetFunction;
   }

   /**
    * The access functions of the partition generated so far (by calls from its code): enable and
    * disable in the partitions registered to call them, is-set in the mode user partition. They
    * are static functions of the C file of each such partition.
    */
   public List<CFunctionBlock> getAccessFunctions(Partition partition) {
      final List<CFunctionBlock> functions = new ArrayList<>();
      // An access function stays null until it is first requested, and nullSafeAdd is used for
      // that case.
      if (partition.getEnableInterPartitionModeDisablingDependencys().contains(this)) {
         GeneralHelpers.nullSafeAdd(functions, m_enableFunction);
      }
      if (partition.getDisableInterPartitionModeDisablingDependencys().contains(this)) {
         GeneralHelpers.nullSafeAdd(functions, m_disableFunction);
      }
      // Only the mode user partition gets the is-set function.
      if (partition == getPartition()) {
         GeneralHelpers.nullSafeAdd(functions, m_isSetFunction);
      }
      return functions;
   }

   @Override
   public ICValue generateEnableModeDisablingDepCall(ICallingContext context, ICValue modeToRelease) {
      return getEnableAccessFunction(context).getFunctionPrototype().call(modeToRelease);
   }

   @Override
   public ICValue generateDisableModeDisablingDepCall(ICallingContext context, ICValue blockMode) {
      return getDisableAccessFunction(context).getFunctionPrototype().call(blockMode);
   }

   @Override
   public ICPrimitive generateIsModeDisablingDepSetCall(ICallingContext context) {
      return (ICPrimitive) getIsSetAccessFunction(context).getFunctionPrototype().call();
   }

   @Override
   public void addIsSetModeDisablingDependency(Partition partition) {
      partition.addIsSetInterPartitionModeDisablingDependency(this);
   }
}
