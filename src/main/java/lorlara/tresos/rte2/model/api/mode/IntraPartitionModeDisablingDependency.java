package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A mode disabling dependency whose mode manager runs in the partition of the mode user. Its bit
 * lives in the mode disabling dependency variable (Rte_ModeDisablingDep&lt;partition&gt;) of that
 * partition.
 */
public class IntraPartitionModeDisablingDependency extends AbstractModeDisablingDependency {

   /** The partitions that check whether the dependency is set. */
   private final Set<Partition> m_isSetPartitions = new LinkedHashSet<>();

   public IntraPartitionModeDisablingDependency(Partition mddPartition, AbstractPModeDeclarationGroupInstance provideMdgi,
                                                Set<ModeDeclarationInstance> modeDeclarations) {
      super(mddPartition, provideMdgi, modeDeclarations);
      // The dependency registers itself with its partition on construction, so no instance exists
      // without that registration.
      mddPartition.addIntraPartitionModeDisablingDependency(this);
   }

   /** The segment of the partition's mode disabling dependency variable holding the bit. */
   private CPrimitiveVariable getSegment() {
      return (CPrimitiveVariable) getPartition().getRteModeDisablingDepVariable().getElement(getSegmentIndex());
   }

   /**
    * Takes the same segment index in another array value with the same layout. The cast fails
    * unless the value is a CArray.
    */
   private CPrimitiveVariable getSegment(ICValue modeDisablingDepVariable) {
      return (CPrimitiveVariable) ((CArray) modeDisablingDepVariable).getElement(getSegmentIndex());
   }

   /**
    * Sets the bit, and records it in the given variable of the dependencies enabled by this mode
    * switch.
    */
   @Override
   public ICValue generateEnableModeDisablingDepCall(ICallingContext context, ICValue modeToRelease) {
      final CPrimitiveVariable segment = getSegment();
      final CPrimitiveVariable enabled = getSegment(modeToRelease);
      // The comma expression sets the bit in the partition variable and records it in
      // modeToRelease. Both use the same mask. With offset 0x04 and segment 0x01, both become
      // 0x05.
      return segment.assignValue(segment.bitOr(getOffset())).comma(enabled.assignValue(enabled.bitOr(getOffset())));
   }

   /**
    * Clears the bit unless the mode switch enabled it again for the next mode.
    */
   @Override
   public ICValue generateDisableModeDisablingDepCall(ICallingContext context, ICValue blockMode) {
      final CPrimitiveVariable segment = getSegment();
      // The mask keeps the bit when blockMode has it. With offset 0x04 and blockMode segment 0x04,
      // the mask is ~0x04 | 0x04, all ones, so the bit stays. With blockMode segment 0, the mask
      // is ~0x04, so the bit clears.
      return segment.assignValue(segment.bitAnd(getOffset().bitNot().bitOr(getSegment(blockMode))));
   }

   @Override
   public ICPrimitive generateIsModeDisablingDepSetCall(ICallingContext context) {
      // The result is the masked bit, not 0 or 1. With offset 0x04 it is 0x04 when set.
      return getSegment().bitAnd(getOffset());
   }

   @Override
   public void addIsSetModeDisablingDependency(Partition partition) {
      m_isSetPartitions.add(partition);
      partition.addIsSetIntraPartitionModeDisablingDependency(this);
   }

   /**
    * @return true if the bit is checked from another partition than the one holding it, which then
    *         needs the declaration of the variable
    */
   public boolean isAccessedFromMultiplePartitions() {
      // Partitions are compared by identity. An empty set gives false, and so does a set holding
      // only the own partition.
      return m_isSetPartitions.stream().anyMatch(p -> p != getPartition());
   }
}
