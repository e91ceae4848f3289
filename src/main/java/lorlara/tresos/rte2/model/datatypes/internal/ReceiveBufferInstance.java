/*
 * Models one receive buffer that several receiving data instances (rvdis) in a partition can
 * share, and creates the C variables that go with it. The constructor builds the main value
 * variable from the reference rvdi's implementation data type. It registers that rvdi through
 * addVariableDataInstance and adds optional companion buffers to the partition: a filter counter,
 * and serializer raw data, length, deserializer pointer and transformer error variables.
 * addVariableDataInstance and removeVariableDataInstance keep two maps in step with the partition:
 * status buffers keyed by status property set, shared by rvdis with equal keys, and update flags
 * kept per rvdi. Removing the last rvdi takes the buffer itself out of the partition. The
 * remaining methods answer generator queries such as the proposed data consistency mechanism, the
 * declaring file and the init constant.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteBufferHeaderFile;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.HandleTimeoutEnum;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Represents a receiver-buffer in the rte instance model. RBs may be shared by several receiving
 * variable data instances.
 */
public class ReceiveBufferInstance extends AbstractShareableBuffer {
   /**
    * Insertion-ordered set of the rvdis sharing this buffer. The order matters because
    * getReTransformerChainFunctionPointer uses its first element.
    */
   private final Set<RVariableDataInstance> m_variableDataInstances =
      new LinkedHashSet<>();
   /**
    * Holds at most one update flag per rvdi, and only for rvdis whose isEnableUpdate was true when
    * added. Entries are created in addVariableDataInstance and dropped in
    * removeVariableDataInstance.
    */
   private final Map<RVariableDataInstance, SimpleBuffer> isUpdatedFlags = new LinkedHashMap<>();
   /**
    * Keyed by the whole status property set, so rvdis with equal keys share one status buffer. An
    * empty key never gets an entry.
    */
   private final Map<EnumSet<RVariableDataInstance.StatusProperties>, SimpleBuffer> statusVariables =
      new LinkedHashMap<>();
   /**
    * The rvdi passed to the constructor; it is never replaced, even if that rvdi is later removed.
    * Its data filter, serializer provider, timeout and invalidation settings drive the decisions
    * below.
    */
   private final RVariableDataInstance m_referenceRvdi;
   /**
    * Non-null only when the reference rvdi's data filter is one-every-N.
    */
   private final CPrimitiveVariable dataFilterCounter;
   /**
    * This field and the next three are either all set or all null, depending on
    * hasSerializedProvider at construction time.
    */
   private final CArray serializerRawValue;
   private final CPrimitiveVariable serializerRawLength;
   private final CFunctionPointer invSRXfrmChainFuncPtr;
   private final XfrmErrorVariable transformerError;
   
   /**
    * Create a RB object for RVDI with variable access.
    * 
    * @param referenceRvdi
    *           the rvdi triggered to create the rb
    * @param rbName
    *           name of rb variable
    */
   public ReceiveBufferInstance(RVariableDataInstance referenceRvdi, ShortenedName rbName) {
      // The main variable is named after the shortened name plus "_value", so a shortened name
      // "Rb1" yields "Rb1_value". The partition comes from the reference rvdi's port owner.
      super(referenceRvdi.getImplementationDataType().createCVariable(
         rbName.getShortenedName() + "_value", null, CScope.GLOBAL),
         referenceRvdi.getSwDataDefPropsWithResolvedSwAddrMethod(),
         referenceRvdi.getPortInstance().getParent().getPartition());
      m_referenceRvdi = referenceRvdi;
      getVariable().setApplDataType(referenceRvdi.getApplicationDataType());
      // The C comment keeps the original, unshortened name.
      getVariable().setComment(rbName.getOriginalName());

      // init Value
      ICValue actualInitValue = m_referenceRvdi.getActualInitValue(false);
      // The init value is applied only when the rvdi provides one; otherwise the base class keeps
      // its own default.
      if (actualInitValue != null) {
         this.setInitValue(actualInitValue);
      }

      // The reference rvdi goes through the same path as later rvdis, so its status buffer and
      // update flag are created here too.
      addVariableDataInstance(referenceRvdi, rbName);

      // filter needs a counter
      Partition partition = getPartition();
      DataFilter dataFilter = referenceRvdi.getDataFilter();
      if (dataFilter.isOneEveryN()) {
         // The counter type is the unsigned integer type that ModelHelpers picks for the filter
         // period.
         PrimitiveImplementationDataType counterIDT = ModelHelpers
            .getSuitableUnsignedIntegerType(dataFilter.getPeriod(), true);
         dataFilterCounter = counterIDT
            .createCVariable(rbName.getShortenedName() + "_counter",
               null, CScope.GLOBAL);
         // The counter is registered as its own RTE buffer, starting at the filter's counter init
         // value.
         partition.addBuffer(new SimpleBuffer(dataFilterCounter,
            CPrimitiveValue.unsignedValue(dataFilter.getDataFilterCounterInit()), partition,
            AbstractBuffer.BufferType.RTE, false, getRteInitializationStrategy()));
      } else {
         dataFilterCounter = null;
      }
      if (referenceRvdi.hasSerializedProvider()) {
         serializerRawValue = referenceRvdi.getInvSRXfrmChainFunc().getRawDataType()
            .createCVariable(rbName.getShortenedName() + "_rawValue", null, CScope.GLOBAL);
         // Unlike the other companion buffers, the raw value buffer uses initialization strategy
         // NONE rather than this buffer's strategy.
         partition.addBuffer(new SimpleBuffer(serializerRawValue, partition,
            AbstractBuffer.BufferType.RTE, RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE));
         serializerRawLength = ImplementationDataTypes.getInstance()
            .getImplementationDataTypeForXfrmBufferLengthType().createCVariable(rbName.getShortenedName()
               + "_rawValueLength", null, CScope.GLOBAL);
         partition.addBuffer(new SimpleBuffer(serializerRawLength, partition,
            AbstractBuffer.BufferType.RTE, this.getRteInitializationStrategy()));
         invSRXfrmChainFuncPtr = referenceRvdi.getInvSRXfrmChainFunc().
            getFunctionPrototype().getPointerDataType().createCVariable(rbName.getShortenedName() +
               "_deserializer", null, CScope.GLOBAL);
         partition.addBuffer(new SimpleBuffer(invSRXfrmChainFuncPtr, partition,
            AbstractBuffer.BufferType.RTE, this.getRteInitializationStrategy()));
         RteTransformerErrorType errorType = RteTransformerErrorType.getInstance();
         // The transformer error variable is created with the STATIC option, unlike the other
         // companion variables.
         transformerError = errorType.createCVariable(rbName.getShortenedName() +
            "_transformerError", EnumSet.of(CVariable.Options.STATIC), CScope.GLOBAL);
         partition.addBuffer(new SimpleBuffer(transformerError, partition,
            AbstractBuffer.BufferType.RTE, this.getRteInitializationStrategy()));
      } else {
         serializerRawValue = null;
         serializerRawLength = null;
         invSRXfrmChainFuncPtr =null;
         transformerError = null;
      }
   }

   /**
    * Returns the update flag created for the given RVDI.
    * 
    * @param rvdi
    *           which needs an updateflag
    * @return the update flag, or null if none was created
    */
   public final CPrimitiveVariable getUpdateFlag(RVariableDataInstance rvdi) {
      // Returns null for rvdis without an update flag, including rvdis that were never added.
      SimpleBuffer updateFlag = isUpdatedFlags.get(rvdi);
      return updateFlag != null ? (CPrimitiveVariable)updateFlag.getVariable() : null;
   }

   /**
    * Appends one assignment statement for every update flag of every rvdi; with two flags, two
    * statements are appended.
    */
   public void assignUpdateFlag(CStatements output, CValue value) {
      for (SimpleBuffer updateFlag : isUpdatedFlags.values()) {
         output.appendsn(updateFlag.getVariable().assignValue(value));
      }
   }

   /**
    * Return the function pointer the inverse serializer transformer chain.
    */
   public final CFunctionPointer getInvSRXfrmChainFuncPtr() {
      return invSRXfrmChainFuncPtr;
   }

   /**
    * Return error variable for transformer chain 
    */
   public final XfrmErrorVariable getTransformerError() {
      return transformerError;
   }
   
   /**
    * @return the buffer holding the serialized raw data
    */
   public final CArray getRawValue() {
      return serializerRawValue;
   }

   /**
    * @return variable counting the number of elements in the raw data
    */
   public final CPrimitiveVariable getRawValueLength(){
      return serializerRawLength;
   }

   
   /**
    * Returns the status variable assigned to the rvdi.
    * 
    * @param rvdi
    *           the rvdi whose status key is looked up
    * @return the status buffer, or null if none exists
    */
   public final SimpleBuffer getStatus(RVariableDataInstance rvdi) {
      // The lookup goes by status key, so all rvdis with an equal key get the same buffer. An
      // empty key yields null.
      return statusVariables.get(rvdi.getStatusKey());
   }

   /**
    * Return status buffers of type {@code filter}
    * 
    * @param filter
    *           the status property the buffers must contain
    * @return collection of status flags
    */
   public Collection<SimpleBuffer> getStatuses(RVariableDataInstance.StatusProperties filter) {
      // A buffer is collected when its key contains the filter property. Keys are unique, so each
      // buffer appears at most once.
      List<SimpleBuffer> result = new ArrayList<>();
      for (EnumSet<RVariableDataInstance.StatusProperties> props : statusVariables.keySet()) {
         if (props.contains(filter)) {
            result.add(statusVariables.get(props));
         }
      }
      return result;
   }

   /**
    * Appends one assignment of the same value to every status buffer.
    */
   public void assignStatus(CStatements output, CValue value) {
      for (SimpleBuffer status : statusVariables.values()) {
         output.appendsn(status.getVariable().assignValue(value));
      }
   }

   /**
    * @return true if receive buffer has status buffers
    */
   public boolean hasStatusBuffers() {
      return statusVariables.size() > 0;
   }

   /**
    * @return the counter
    */
   public CPrimitiveVariable getDataFilterCounter() {
      return dataFilterCounter;
   }

   /**
    * Return true if the reference rvdi of this rb refers to serialized data
    */
   public final boolean hasSerializedData(){
      return m_referenceRvdi.hasSerializedProvider();
   }

   /**
    * @return the variableDataInstances
    */
   public final Set<RVariableDataInstance> getVariableDataInstances() {
      // A read-only view; membership changes only through the add and remove methods.
      return Collections.unmodifiableSet(m_variableDataInstances);
   }

   /**
    * removes the vdi from this rb and all components which aren't needed anymore. A status
    * variable is removed once no remaining vdi uses it; the update flag of the vdi is always removed.
    */
   public void removeVariableDataInstance(RVariableDataInstance rvdi) {
      // Does nothing if the rvdi is not in this buffer.
      if (m_variableDataInstances.remove(rvdi)) {
         rvdi.setReceiveBuffer(null);
         // remove status buffer if rvdi is the last rvdi using the status buffer
         EnumSet<RVariableDataInstance.StatusProperties> statusKey = rvdi.getStatusKey();
         if (!statusKey.isEmpty()) {
            boolean removeStatus = true;
            // This runs after the removal, so only the remaining rvdis are checked for the same
            // key.
            for (RVariableDataInstance other : m_variableDataInstances) {
               if (other.getStatusKey().equals(statusKey)) {
                  removeStatus = false;
                  break;
               }
            }
            if (removeStatus) {
               // The status buffer leaves both the map and the partition.
               SimpleBuffer statusVariable = statusVariables.remove(statusKey);
               getPartition().removeBuffer(statusVariable);
            }
         }
         // remove updateflag buffer
         SimpleBuffer rvdiUpdateFlag = isUpdatedFlags.remove(rvdi);
         // The flag is null when the rvdi had update disabled, so there is nothing to remove.
         if (rvdiUpdateFlag != null) {
            getPartition().removeBuffer(rvdiUpdateFlag);
         }
         // if vdis list is empty remove this buffer
         if (m_variableDataInstances.isEmpty()) {
            // Once the last rvdi is gone, the buffer leaves both the partition's buffer collection
            // and its receive buffer collection.
            Partition partition = getPartition();
            partition.removeBuffer(this);
            partition.removeReceiveBuffer(this);
         }
      }
   }

   /**
    * Add a new vdi to this variablebuffer and creates the updateflag and status buffer.
    * 
    * @param rvdi
    *           to add
    */
   public final void addVariableDataInstance(RVariableDataInstance rvdi, ShortenedName rbName) {
      // Adding the same rvdi again is ignored. rbName is used only to name newly created
      // variables.
      if (m_variableDataInstances.add(rvdi)) {
         rvdi.setReceiveBuffer(this);
         
         // New buffers go to the partition of the added rvdi's port owner, not the one returned by
         // getPartition.
         Partition partition = rvdi.getPortInstance().getParent().getPartition();
         // add status buffer if needed and not yet existing
         EnumSet<RVariableDataInstance.StatusProperties> statusKey = rvdi.getStatusKey();
         // A status buffer is created once per distinct key; a later rvdi with an equal key reuses
         // it.
         if (!statusKey.isEmpty() && !statusVariables.containsKey(statusKey)) {
            CPrimitiveVariable rbStatus = ImplementationDataTypes.getInstance()
               .getStdReturnType().createCVariable(rbName.getShortenedName() + "_status", null, CScope.GLOBAL);
            // The fifth argument is true only when the rvdi has a RIPS container and its explicit
            // sender-receiver buffer handling is not managed by the RIPS plugin.
            SimpleBuffer statusBuffer = new SimpleBuffer(rbStatus, rvdi.getStatusInitValue(),
               partition, AbstractBuffer.BufferType.RTE,
               rvdi.getRipsContainer() != null && !rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin(),
               this.getRteInitializationStrategy());
            partition.addBuffer(statusBuffer);
            statusVariables.put(statusKey, statusBuffer);
         }
         // add updateflag buffer if needed
         if (rvdi.isEnableUpdate()) {
            CPrimitiveVariable rbIsUpdated = ImplementationDataTypes.getInstance()
               .getBoolean().createCVariable(rbName.getShortenedName() + "_isUpdated", null, CScope.GLOBAL);
            SimpleBuffer updateBuffer = new SimpleBuffer(rbIsUpdated, CDefine.FALSE, partition,
               AbstractBuffer.BufferType.RTE, false, this.getRteInitializationStrategy());
            partition.addBuffer(updateBuffer);
            isUpdatedFlags.put(rvdi, updateBuffer);
         }
      }
   }

   /**
    * @return the filter
    */
   public final DataFilter getDataFilter() {
      return m_referenceRvdi.getDataFilter();
   }

   /**
    * Returns null when no mechanism is proposed. For example, an atomic type with no serializer,
    * no status buffers and no coherency group gives NODATACONSISTENCY. Any rvdi with a RIPS
    * container gives RIPSDATACONSISTENCY regardless.
    */
   public DataConsistencyMechanismType getProposedDataConsistencyMechanism() {
      DataConsistencyMechanismType result = null;
      AbstractImplementationDataType datatype = getImplementationDataType();
      boolean isAtomicWithoutSerializer = datatype.isAtomicAccess() && !m_referenceRvdi.hasSerializedProvider();
      // Status buffers block NODATACONSISTENCY unless mayDisableInvalidationDataConsistency allows
      // it.
      if ((!hasStatusBuffers() || mayDisableInvalidationDataConsistency()) && isAtomicWithoutSerializer && !isAccessedInCoherencyGroup()) {
         result = DataConsistencyMechanismType.NODATACONSISTENCY;
      }
      // This check comes second, so the RIPS result overrides the one above.
      if (isDataConsistencyProvidedByRteRips()) {
         result = DataConsistencyMechanismType.RIPSDATACONSISTENCY;
      }
      return result;
   }

   /**
    * True if any coherency group appears on the IWrite APIs of connected provider instances or on
    * the IRead APIs of this buffer's rvdis.
    */
   private boolean isAccessedInCoherencyGroup() {
      return Stream.concat(getVariableDataInstances().stream()
         .flatMap(rvdi -> rvdi.getConnectedVariableDataInstances().stream())
         .flatMap(pvdi -> pvdi.getIWriteAPIs().stream())
         .flatMap(api -> api.getCoherencyGroups().stream()),
         getVariableDataInstances().stream()
            .flatMap(rvdi -> rvdi.getIReadAPIs().stream())
            .flatMap(api -> api.getCoherencyGroups().stream()))
         .findAny().isPresent();
   }

   /**
    * True only when the ECUC option to disable invalidation data consistency is set and at least
    * one status key contains InvalidationKeep.
    */
   private boolean mayDisableInvalidationDataConsistency() {
      if (IntermediateModel.getInstance().getEcucAccessor().rte.isDisableInvalidationDataConsistency()) {
         for (EnumSet<RVariableDataInstance.StatusProperties> statusKey : statusVariables.keySet()) {
            if (statusKey.contains(RVariableDataInstance.StatusProperties.InvalidationKeep)) {
               return true;
            }
         }
      }
      return false;
   }

   private boolean isDataConsistencyProvidedByRteRips() {
      // True when at least one rvdi has a RIPS container.
      return m_variableDataInstances.stream().anyMatch(vdi -> vdi.getRipsContainer() != null);
   }

   /**
    * Creates the init constant lazily, and only when the reference rvdi uses REPLACE for timeout
    * or invalidation handling. It is cached through setInitVariable, so later calls return the
    * same variable.
    */
   @Override
   public CVariable getInitVariable() {
      CVariable initVar = super.getInitVariable();
      if (initVar == null &&
         (HandleTimeoutEnum.REPLACE.equals(m_referenceRvdi.getHandleTimeout())
            || HandleInvalidEnum.REPLACE.equals(m_referenceRvdi.getInvalidationPolicy()))) {
         initVar = getVariable().createInitConstVar(this.getInitValue());
         setInitVariable(initVar);
      }
      return initVar;
   }

   /**
    * Uses the first rvdi in insertion order. On an empty set, iterator().next() throws
    * NoSuchElementException.
    */
   public ICAddress getReTransformerChainFunctionPointer(IReceiveTransformable t) {
      // just use the first rvdi to create function pointer
      RVariableDataInstance rvdi = getVariableDataInstances().iterator().next();
      CFunctionPointer functionPointer = new CFunctionPointer(t.getInvSRXfrmChainFunc(rvdi)
         .getFunctionPrototype().getPointerDataType());
      // Each call builds a new function pointer object and returns its address.
      return functionPointer.getAddress();
   }

   /**
    * Chooses RteBufferHeaderFile when isDeclaredInRteBufferHeaderFileForRips holds; otherwise the
    * base class decides.
    */
   @Override
   public Class<?> getDeclaredFile() {
      if (isDeclaredInRteBufferHeaderFileForRips()) {
         return RteBufferHeaderFile.class;
      }
      return super.getDeclaredFile();
   }

   /**
    * True when some rvdi has a RIPS container and its explicit buffer handling is not managed by
    * the RIPS plugin.
    */
   private boolean isDeclaredInRteBufferHeaderFileForRips() {
      return m_variableDataInstances.stream().filter(vdi -> vdi.getRipsContainer() != null).
         anyMatch(vdi -> !vdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin());
   }
}
