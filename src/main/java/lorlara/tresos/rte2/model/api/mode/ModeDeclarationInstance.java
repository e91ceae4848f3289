package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One mode of a mode declaration group instance with its numeric value and the mode disabling
 * dependencies that are active while the group is in this mode.
 */
public class ModeDeclarationInstance extends AbstractUUID {

   private final AbstractModeDeclarationGroupInstance m_modeDeclarationGroupInstance;

   private final IModeDeclaration m_modeDeclaration;

   /**
    * The value is stored as given, with no range check against the mode type.
    */
   private final long m_value;

   /**
    * The set keeps insertion order and ignores a dependency added twice.
    */
   private final Set<AbstractModeDisablingDependency> m_modeDisablingDependencys = new LinkedHashSet<>();

   public ModeDeclarationInstance(AbstractModeDeclarationGroupInstance mdgi, IModeDeclaration modeDeclaration, long value) {
      Assert.assertNotNull("mdgi", mdgi);
      Assert.assertNotNull("modeDeclaration", modeDeclaration);
      m_modeDeclarationGroupInstance = mdgi;
      m_modeDeclaration = modeDeclaration;
      m_value = value;
   }

   @Override
   @XmlAttribute(name = "name")
   public String getName() {
      return m_modeDeclaration.getShortName();
   }

   public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_modeDeclarationGroupInstance;
   }

   /**
    * @return the numeric value of the mode
    */
   @XmlAttribute(name = "value")
   public long getValue() {
      return m_value;
   }

   void addModeDisablingDependency(AbstractModeDisablingDependency modeDisablingDependency) {
      m_modeDisablingDependencys.add(modeDisablingDependency);
   }

   public Set<AbstractModeDisablingDependency> getModeDisablingDependencys() {
      // This is a read-only view, and it reflects later additions.
      return Collections.unmodifiableSet(m_modeDisablingDependencys);
   }

   /**
    * @return the dependencies of this mode that disable events of the given mode user partition
    */
   public Set<AbstractModeDisablingDependency> getModeDisablingDependencysPerPartition(Partition modeUserPartition) {
      // Partitions are compared by identity. Each call returns a new, modifiable, ordered set,
      // which is empty if nothing matches.
      return m_modeDisablingDependencys.stream().filter(mdd -> mdd.getPartition() == modeUserPartition)
               .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   @Override
   public String toString() {
      return getName();
   }
}
