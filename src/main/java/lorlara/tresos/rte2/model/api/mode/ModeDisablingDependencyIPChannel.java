package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitioningHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

/**
 * Carries one segment (one integer of bits) of the inter partition mode disabling dependencies of
 * a mode group towards a mode user partition. The mode manager partition is the only writer; it
 * keeps the segment in a shadow variable, changes bits there and writes the whole segment.
 */
public class ModeDisablingDependencyIPChannel extends AbstractSingleIpChannel {

   private final PrimitiveImplementationDataType m_baseType;

   @XmlElement(name = "segmentIndex")
   private final int m_segmentIndex;

   private final Set<InterPartitionModeDisablingDependency> m_modeDisablingDependencies = new LinkedHashSet<>();

   /** The copy of the segment in the writing partition; created with the first dependency. */
   private CPrimitiveVariable m_shadowVariable;

   /**
    * @param baseType the unsigned integer type of one segment
    * @param name the name of the mode group instance for the mode user partition
    * @param segmentIndex the index of the segment
    */
   public ModeDisablingDependencyIPChannel(PrimitiveImplementationDataType baseType, String name, int segmentIndex) {
      m_baseType = baseType;
      m_segmentIndex = segmentIndex;
      // The name ends with the segment index. For example, segment 2 of group name G gives
      // ModeDisablingDep_G_2.
      setName("ModeDisablingDep_" + name + "_" + segmentIndex);
      // The channel is unqueued, so readers see the last written segment. The init value 0 means
      // no dependency is set.
      setQueued(false);
      setInitValue(CPrimitiveValue.unsignedValue(0L));
   }

   @Override
   public PrimitiveImplementationDataType getImplementationDataType() {
      return m_baseType;
   }

   public int getSegmentIndex() {
      return m_segmentIndex;
   }

   /**
    * Registers a dependency with a bit in this segment; its mode manager partition writes, its
    * mode user partition reads. The shadow is a buffer of the writing partition before any file
    * is built.
    */
   void addModeDisablingDependency(InterPartitionModeDisablingDependency mdd) {
      m_modeDisablingDependencies.add(mdd);
      addSrcPartition(mdd.getModeProviderPartition());
      addDestPartition(mdd.getPartition());
      // The shadow is created with the first dependency only, so its buffer belongs to that
      // dependency's mode provider partition. Later dependencies add no second buffer.
      if (m_shadowVariable == null) {
         m_shadowVariable = new CPrimitiveVariable(m_baseType, "Rte_" + getName() + "_Shadow",
               CPrimitiveValue.unsignedValue(0L), null, CScope.GLOBAL);
         mdd.getModeProviderPartition().addBuffer(new ShadowBuffer(m_shadowVariable, mdd.getModeProviderPartition()));
      }
   }

   public Set<InterPartitionModeDisablingDependency> getModeDisablingDependencies() {
      return Collections.unmodifiableSet(m_modeDisablingDependencies);
   }

   /**
    * The segment as known by the writing partition, a global buffer of that partition starting
    * with no bit set.
    */
   public CPrimitiveVariable getShadowVariable() {
      // This is null until the first dependency has been added.
      return m_shadowVariable;
   }

   /**
    * The shadow is defined by the writing partition and, like the mode disabling dependency
    * variable of a partition accessed from other partitions, declared in the partitioning header:
    * a mode user partition running the mode switch changes it too.
    */
   private static final class ShadowBuffer extends SimpleBuffer {

      ShadowBuffer(CPrimitiveVariable shadowVariable, Partition writer) {
         super(shadowVariable, CPrimitiveValue.unsignedValue(0L), writer, AbstractBuffer.BufferType.RTE, false);
      }

      @Override
      public Class<?> getDeclaredFile() {
         return RtePartitioningHeader.class;
      }
   }

   /** The segment is written and read in single accesses by the access functions. */
   @Override
   public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
      // No executable or task is registered as producer or consumer of this channel.
      return Collections.emptySet();
   }

   @Override
   protected Set<OsTask> getConsumerDirectTasks(long coreId) {
      return Collections.emptySet();
   }

   @Override
   public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
      return Collections.emptySet();
   }

   @Override
   protected Set<OsTask> getProducerDirectTasks(long coreId) {
      return Collections.emptySet();
   }

   @Override
   protected Set<Partition> getProducerExternalPartitions(long coreId) {
      return Collections.emptySet();
   }

   /** The dependencies of the initial mode are enabled during start. */
   @Override
   public boolean isReadWrittenDuringStart() {
      return true;
   }
}
