package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.ReceiveIPdu;
import lorlara.tresos.rte2.model.com.mainfunctions.AbstractComMainFunction;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.util.OperationStatusException;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Abstract class for nodes in the model that can be transformed by data-transformers. Transformables may be either
 * operation instances or port instances. Both must have an unique name.
 *
 */
public abstract class Transformable extends AbstractUUID {
   @XmlElement(name = "name")
   private final String m_name;

   /**
    * The {@link Partition} this Transformable belongs to.
    */
   protected final Partition m_partition;

   public Transformable(Partition parent,
                        String name,
                        AbstractComMainFunction comMainFunc) {
      // The name and partition are mandatory, but the COM main function may be null. In that case
      // getDestinationTasks fails.
      Assert.assertNotNull("parent", parent);
      Assert.assertNotNull("name", name);

      m_partition = parent;
      m_name = name;
      m_comMainFunction = comMainFunc;
   }

   /**
    * All {@link VariableDataIPChannel}s this transformable channel is mapped to.
    */
   private final Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<>();

   /**
    * All {@link ROperationInstance} that are mapped on this transformable object.
    */
   private final Set<ROperationInstance> m_ROIs = new LinkedHashSet<>();

   /**
    * The {@link POperationInstance} mapped to this transformable object (if any).
    */
   private POperationInstance m_POI;

   /**
    * The OS resource for this signal communication
    */
   private OsResource m_osResource = null;

   @XmlElementWrapper(name = "srSerializers")
   @XmlElement(name = "srSerializerRef")
   @XmlIDREF
   private final Set<SRSerializer> m_serializers = new LinkedHashSet<>();

   @XmlElement(name = "transformerChainRef")
   @XmlIDREF
   private TransformerChain m_transformerChain;

   // set if transformer chain is processed at reception
   private ReceiveIPdu m_receiveIPdu = null;

   /**
   * The COM main function this transformable is serviced with.
   */
   private final AbstractComMainFunction m_comMainFunction;

   public AbstractComMainFunction getComMainFunction() {
      return m_comMainFunction;
   }

   /**
    * Set the OS resource for this signal communication.
    *
    * @param osResource
    *        The OS resource
    */
   public void setOsResource(OsResource osResource) {
      m_osResource = osResource;
   }

   /**
    * Get the OS resource for this signal communication.
    *
    * @return The OS resource (if any)
    */
   public OsResource getOsResource() {
      return m_osResource;
   }

   /**
    * Called to register required operation instances that will call the serializer chains of the transformable.
    *
    * @param roi
    *        the operation instance to be registered.
    */
   public void addROperationInstance(ROperationInstance roi) {
      m_ROIs.add(roi);
   }

   /**
    * Returns all operation instances registered at this transformable.
    */
   public Set<ROperationInstance> getROperationInstances() {
      return Collections.unmodifiableSet(m_ROIs);
   }

   /**
    * Returns all operation instances registered with this transformable that are located in another partition.
    */
   public Set<ROperationInstance> getInterPartitionROperationInstances() {
      // Partitions are compared by identity, not with equals.
      return m_ROIs.stream()
                   .filter(oi -> oi.getPartition() != getPartition())
                   .collect(Collectors.toCollection(LinkedHashSet::new));
   }

   /**
    * Returns the {@link POperationInstance} mapped to this transformable object (if any).
    */
   public POperationInstance getPOperationInstance() {
      return m_POI;
   }

   /**
    * Sets the {@link POperationInstance} mapped to this transformable object (if any).
    */
   public void setPOperationInstance(POperationInstance pOperationInstance)
         throws OperationStatusException {
      // Registering the same P-operation again is accepted. A different one is rejected with an
      // operation status error, leaving the existing mapping unchanged.
      if ((m_POI != null) && (m_POI != pOperationInstance)) {
         throw new OperationStatusException(RteOperationStatus.INTER_ECU_CS_SIGNAL_MAPPED_TO_MULTIPLE_P_OPERATIONS(getName(),
                                                                                                                    m_POI.toString(),
                                                                                                                    pOperationInstance.toString()));
      }

      m_POI = pOperationInstance;
   }

   /**
    * Returns all VariableDataInstances that affect this transformable.
    *
    * @return the set of VariableDataInstances.
    */
   public abstract Set<? extends AbstractVariableDataInstance<? extends AbstractPortInstance>> getVariableDataInstances();

   /**
    * All {@link VariableDataIPChannel}s this transformable channel is mapped to.
    *
    */
   @XmlElementWrapper(name = "mappedIpChannelRefs")
   @XmlElement(name = "mappedIpChannelRef")
   @XmlIDREF
   public Set<VariableDataIPChannel> getMappedIPChannels() {
      return Collections.unmodifiableSet(m_mappedIPChannels);
   }

   /**
    * Adds a {@link VariableDataIPChannel}.
    *
    * @param mappedIPChannel
    *        the mappedIPChannel to set
    */
   public void addMappedIPChannel(VariableDataIPChannel mappedIPChannel) {
      m_mappedIPChannels.add(mappedIPChannel);
   }

   /** {@inheritDoc} */
   @Override
   public String getName() {
      return m_name;
   }

   /**
    * Returns the partition this Transformable is located in.
    */
   public Partition getPartition() {
      return m_partition;
   }

   /**
    * Mapping for each {@link RVariableDataInstance} to a corresponding {@link InvSRXfrmChainFunc}.
    */
   private final Map<RVariableDataInstance, InvSRXfrmChainFunc> m_rvdis2invSRxfrmChainFuncs = new LinkedHashMap<>();

   /**
    * Returns the {@link InvSRXfrmChainFunc} associated with the {@link RVariableDataInstance}.
    */
   public InvSRXfrmChainFunc getInvSRXfrmChainFunc(RVariableDataInstance rvdi) {
      return m_rvdis2invSRxfrmChainFuncs.get(rvdi);
   }

   /**
    * Returns all {@link InvSRXfrmChainFunc} registered at this {@link Transformable}.
    */
   public Collection<InvSRXfrmChainFunc> getInvSRXfrmChainFuncs() {
      // This returns a live view of the map's values, not an unmodifiable copy.
      return m_rvdis2invSRxfrmChainFuncs.values();
   }

   public void addInvSRXfrmChainFunc(RVariableDataInstance rvdi,
                                     InvSRXfrmChainFunc transformerChainFunction) {
      // A second registration for the same instance replaces the earlier function but keeps its
      // original position in the map.
      m_rvdis2invSRxfrmChainFuncs.put(rvdi, transformerChainFunction);
   }

   /**
    * Get the root transformers associated with this transformable.
    *
    * @return the rootTransformer.
    */
   public Set<SRSerializer> getSRSerializers() {
      return Collections.unmodifiableSet(m_serializers);
   }

   public void addSRSerializer(SRSerializer rootTransformer) {
      m_serializers.add(rootTransformer);
   }

   public void setTransformerChain(TransformerChain transformerChain) {
      m_transformerChain = transformerChain;
   }

   public final TransformerChain getTransformerChain() {
      return m_transformerChain;
   }

   public boolean isSerialized() {
      // A transformable counts as serialized exactly when a transformer chain has been set.
      // Setting the chain to null reverts this.
      return m_transformerChain != null;
   }

   /**
    * Like all objects we need a string representation. This should make debugging easier.
    */
   @Override
   public String toString() {
      return m_name;
   }

   public Set<OsTask> getDestinationTasks() {
      // When the COM main function is supported, its tasks are used. Otherwise the partition's COM
      // task is returned, wrapped by the null-safe helper.
      if (m_comMainFunction.isMainFunctionSupported()) {
         return m_comMainFunction.getMainFunctionTasks();
      }

      return GeneralHelpers.nullSafeSingleton(getPartition().getComTask());
   }

   public ArrayImplementationDataType getRawDataTypeLargest() {
      // get() throws if no inverse chain function is registered. With equal sizes, any of the
      // largest types may be returned.
      return getInvSRXfrmChainFuncs().stream()
                                     .map(d -> d.getRawDataType())
                                     .max((dt1, dt2) -> Integer.compare(dt1.getSizeOf(), dt2.getSizeOf()))
                                     .get();
   }

   /**
    * Returns the handle id of this transformable object.
    */
   public abstract CExternalDefine getHandleId();

   public abstract ICPrimitive generateCall(CVariable rte,
                                            ICPrimitive element);

   public abstract void allocateCallbacks();

   public abstract long getSendQueueLength();

   protected Optional<ComTaskConfigContainer> getComTaskConfigContainer() {
      // Only the first container whose OS application matches the partition's is returned. An
      // empty Optional means none matched.
      return IntermediateModel.getInstance().getEcucAccessor().rte.getComTaskConfigContainers().stream()
                                                                  .filter(c -> c.osApplication.equals(getPartition().getOsApplication()))
                                                                  .findFirst();
   }

   /**
    * If any, returns the corresponding {@link ComContainer}. Note: Semantically this method belongs either to the
    * send signals or to the receive signals. But logically all chain transformers are located there -
    * which requires this getter to be generalized.
    */
   public abstract ComContainer getComContainer();

   public void addReceiveIPdu(ReceiveIPdu receiveIPdu) {
      // This replaces any previously set PDU rather than adding to a collection. It stays null
      // when the chain is not processed at reception.
      m_receiveIPdu = receiveIPdu;
   }

   public ReceiveIPdu getReceiveIPdu() {
      return m_receiveIPdu;
   }

}
