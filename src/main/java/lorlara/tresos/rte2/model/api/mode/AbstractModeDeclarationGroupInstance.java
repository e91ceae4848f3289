package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.jaxb.IXmlNames;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeBuffer;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * A mode declaration group prototype of a port instance (mode manager or mode user side): its
 * modes, its data type, and the mode buffers holding its current mode per mode user partition.
 */
public abstract class AbstractModeDeclarationGroupInstance extends AbstractUUID {

   private final IPortInstance m_portInstance;

   private final IModeDeclarationGroupPrototype m_prototype;

   private final IModeDeclarationGroup m_modeDeclarationGroup;

   private final PrimitiveImplementationDataType m_datatype;

   /**
    * Keyed by short name in insertion order: the configuration order with explicit values, or name
    * order when the modes are renumbered.
    */
   private final Map<String, ModeDeclarationInstance> m_modeDeclarationInstances = new LinkedHashMap<>();

   private final long m_transitionValue;

   @XmlElement(name = "enhancedModeApi")
   private boolean m_enhancedModeApi = false;

   @XmlElement(name = "supportsAsyncModeSwitch")
   private boolean m_supportsAsyncModeSwitch = false;

   private final Map<Partition, ModeBuffer> m_modeBuffers = new LinkedHashMap<>();

   /**
    * Stays null until setInternalModeDeclarationDefineSet is called; the mode API of an
    * unconnected mode user reads its init mode define from here.
    */
   private ModeDeclarationDefineSet m_internalModeDeclarationDefineSet = null;

   /**
    * Creates the mode instances of the group. Modes without values are numbered in the order of
    * their names; the transition value is the configured one or the number of modes.
    */
   public AbstractModeDeclarationGroupInstance(IPortInstance portInstance, IModeDeclarationGroupPrototype prototype)
            throws OperationStatusException {
      Assert.assertNotNull("portInstance", portInstance);
      Assert.assertNotNull("prototype", prototype);
      m_portInstance = portInstance;
      m_prototype = prototype;
      m_modeDeclarationGroup = prototype.getType();
      // The cast requires the data type mapped to the mode group to be primitive; any other type
      // throws ClassCastException.
      m_datatype = (PrimitiveImplementationDataType) ImplementationDataTypes.getInstance().get(
               portInstance.getParent().getImplementationDataTypeOfModeGroup(m_modeDeclarationGroup));

      List<IModeDeclaration> modes = new ArrayList<>(m_modeDeclarationGroup.getModeDeclarations().values());
      // Configured values are used only if every mode has one. If even one mode lacks a value, all
      // configured values are ignored and every mode is renumbered. An empty group counts as
      // explicit.
      boolean explicitValues = modes.stream().allMatch(mode -> mode.getValue() != null);
      if (!explicitValues) {
         // Sorting by short name makes the numbering independent of configuration order. For
         // example, RUN, INIT and OFF give INIT=0, OFF=1, RUN=2. The order is case-sensitive
         // String order.
         modes.sort(Comparator.comparing(IModeDeclaration::getShortName));
      }
      long index = 0;
      for (IModeDeclaration mode : modes) {
         long value = explicitValues ? mode.getValue() : index++;
         // Modes are keyed by short name, so a later mode with the same short name replaces the
         // earlier entry.
         m_modeDeclarationInstances.put(mode.getShortName(), new ModeDeclarationInstance(this, mode, value));
      }
      Long onTransitionValue = m_modeDeclarationGroup.getOnTransitionValue();
      // Without a configured value, the mode count is used, which is one past the highest
      // renumbered value: modes 0..2 give 3. An empty group gives 0.
      m_transitionValue = onTransitionValue != null ? onTransitionValue : modes.size();
   }

   @Override
   @XmlAttribute(name = "name")
   public String getName() {
      return m_prototype.getShortName();
   }

   public IModeDeclarationGroupPrototype getModeDeclarationGroupPrototype() {
      return m_prototype;
   }

   /**
    * @return short name of the mode declaration group (the type of the prototype)
    */
   public String getModeDeclarationGroupName() {
      return m_modeDeclarationGroup.getShortName();
   }

   public IPortInstance getPortInstance() {
      return m_portInstance;
   }

   public AbstractSwcBswInstance getSwcBswInstance() {
      return m_portInstance.getParent();
   }

   public Partition getPartition() {
      return getSwcBswInstance().getPartition();
   }

   /**
    * @return the implementation data type mapped to the mode group
    */
   public PrimitiveImplementationDataType getDatatype() {
      return m_datatype;
   }

   public Map<String, ModeDeclarationInstance> getModeDeclarationInstances() {
      // This is a read-only view, and later changes to the map still show through it.
      return Collections.unmodifiableMap(m_modeDeclarationInstances);
   }

   public ModeDeclarationInstance getModeDeclarationInstance(IModeDeclaration mode) {
      // A null mode, or a mode whose short name is not in this group, gives null.
      return mode == null ? null : m_modeDeclarationInstances.get(mode.getShortName());
   }

   /**
    * @return the initial mode of the group, or null if the group defines none
    */
   public ModeDeclarationInstance getInitMode() {
      return getModeDeclarationInstance(m_modeDeclarationGroup.getInitialMode());
   }

   /**
    * @return the value that stands for an ongoing mode transition
    */
   public long getTransitionValue() {
      return m_transitionValue;
   }

   @XmlElementWrapper(name = IXmlNames.MODE_DECLARATIONS)
   @XmlElement(name = IXmlNames.MODE_DECLARATION)
   public Collection<ModeDeclarationInstance> getModeDeclarationInstanceValues() {
      return Collections.unmodifiableCollection(m_modeDeclarationInstances.values());
   }

   public boolean isEnhancedModeApi() {
      return m_enhancedModeApi;
   }

   protected void setEnhancedModeApi(Boolean enhancedModeApi) {
      // A null setting counts as false.
      m_enhancedModeApi = Boolean.TRUE.equals(enhancedModeApi);
   }

   public boolean isSupportsAsyncModeSwitch() {
      return m_supportsAsyncModeSwitch;
   }

   protected void setSupportsAsyncModeSwitch(Boolean supportsAsyncModeSwitch) {
      // A null setting counts as false.
      m_supportsAsyncModeSwitch = Boolean.TRUE.equals(supportsAsyncModeSwitch);
   }

   public ModeDeclarationDefineSet getInternalModeDeclarationDefineSet() {
      return m_internalModeDeclarationDefineSet;
   }

   void setInternalModeDeclarationDefineSet(ModeDeclarationDefineSet defineSet) {
      m_internalModeDeclarationDefineSet = defineSet;
   }

   /**
    * Registers the buffer holding the current mode of the group for the mode user partition.
    */
   public void addModeBuffer(Partition modeUserPartition, ModeBuffer modeBuffer) {
      // Only one buffer is kept per mode user partition; registering again for the same partition
      // replaces the earlier buffer.
      m_modeBuffers.put(modeUserPartition, modeBuffer);
   }

   /**
    * @return the current mode variable for the mode user partition, or null
    */
   public CPrimitiveVariable getModeVariable(Partition modeUserPartition) {
      ModeBuffer buffer = m_modeBuffers.get(modeUserPartition);
      return buffer == null ? null : buffer.getCurrentMode();
   }

   /**
    * @return the enhanced mode variable (current, previous and next mode) for the mode user
    *         partition, or null if the partition has a plain mode variable or none
    */
   public EnhancedModeVariable getEnhancedModeVariable(Partition modeUserPartition) {
      ModeBuffer buffer = m_modeBuffers.get(modeUserPartition);
      // Only an EnhancedModeBuffer holds an EnhancedModeVariable. Plain buffers and unregistered
      // partitions give null.
      return buffer instanceof EnhancedModeBuffer ? (EnhancedModeVariable) buffer.getVariable() : null;
   }

   /**
    * @return the type of the enhanced mode variables of the group, or null without enhanced mode
    */
   public abstract EnhancedModeVariableType getEnhancedModeVariableType();

   /**
    * @return a local enhanced mode buffer for the mode user partition in the block, or null if the
    *         enhanced mode API is not used
    */
   public EnhancedModeVariable getLocalEnhancedModeVariableBuffer(CBlock block, Partition modeUserPartition) {
      EnhancedModeVariableType type = getEnhancedModeVariableType();
      // The local is named per mode user partition, for example ipModeBufferCore0 for partition
      // Core0, so one block can hold buffers for several partitions.
      return type == null ? null
               : (EnhancedModeVariable) block.addLocalVariable(type, "ipModeBuffer" + modeUserPartition.getName(), null);
   }

   /**
    * @return a local enhanced mode buffer for the data of the mode variable channel, or null if
    *         the enhanced mode API is not used
    */
   public EnhancedModeVariable getLocalEnhancedModeVariableBuffer(CBlock block, ModeVariableIPChannel channel) {
      return getLocalEnhancedModeVariableBuffer(block, channel.getModeUserPartition());
   }

   /**
    * @return the identifier of the group instance for the mode user partition
    */
   public abstract String getUniqueIdentifier(Partition modeUserPartition);

   /**
    * @return true if the group is connected within its partition or to another partition
    */
   public boolean isConnected() {
      return isConnectedIntraPartition() || isConnectedInterPartition();
   }

   public abstract boolean isConnectedIntraPartition();

   public abstract boolean isConnectedInterPartition();

   /**
    * @return the channel carrying the mode to or from the mode user partition, or null
    */
   public abstract ModeVariableIPChannel getModeVariableIPChannel(Partition modeUserPartition);

   /**
    * Generates the body of the Mode API of the group.
    */
   public abstract void generateMode(ICallingContext context, CFunctionBlock function);

   /**
    * Generates the body of the enhanced Mode API, which also returns the previous and next mode.
    */
   public abstract void generateEnhancedMode(ICallingContext context, CFunctionBlock function, CVariable previousMode,
                                             CVariable nextMode);

   @Override
   public String toString() {
      return getName();
   }
}
