package lorlara.tresos.rte2.model.api.nvm;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.callbacks.nvm.NvMNotifyJobFinishedCallBack;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;

import eb.tresos.svclib.api.event.SingleValue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The RAM block (NV RAM mirror) of an NV block descriptor of an NV block component: a global
 * variable of the RTE that the NvM reads and writes, and whose elements are the data the NV block
 * component provides (read NV data) and receives (written NV data). With dirty flag support a
 * dirty flag marks writes not yet stored by the NvM.
 */
public class NvRamBlock extends AbstractShareableBuffer implements IMeasurable {

   private final INvBlockDescriptor m_blockDescriptor;

   private final NvSoftwareComponentInstance m_nvSoftwareComponentInstance;

   /** The NvM block needs of this RAM block (its NvM block descriptor is named after it). */
   private final BlockNeedsEntry m_svcAsEntry;

   /** Set by writes, cleared when the NvM has stored the block; null without dirty flag support. */
   private final CPrimitiveVariable m_dirtyFlag;

   /** The element of the RAM block per mapped data instance, found on first request. */
   private final Map<AbstractVariableDataInstance<?>, CVariable> m_ramBlockElements = new LinkedHashMap<>();

   /**
    * Null until the measurement setup assigns a buffer.
    */
   private MeasurementBufferInstance m_measurementBuffer = null;

   /**
    * Creates the RAM block variable "Rte_&lt;component instance&gt;_&lt;RAM block&gt;" with the init
    * value of the RAM block prototype and, with dirty flag support, the dirty flag and the NvM job
    * finished callback that clears it.
    */
   public NvRamBlock(INvBlockDescriptor blockDescriptor, NvSoftwareComponentInstance nvSwci) throws OperationStatusException {
      // The datatype pair is computed once and handed to a private constructor, because super(...)
      // must come first and needs the implementation type while the body needs both types.
      this(blockDescriptor, nvSwci, AbstractSwcBswInstance.DataTypePair.processDataType(blockDescriptor.getRamBlock().getType(), nvSwci));
   }

   private NvRamBlock(INvBlockDescriptor blockDescriptor, NvSoftwareComponentInstance nvSwci, IDataTypePair dataTypes)
            throws OperationStatusException {
      // The variable is named after the component instance and the RAM block. For example, "NvSwc"
      // and "RamBlk1" give "Rte_NvSwc_RamBlk1".
      super("Rte_" + nvSwci.getName() + "_" + blockDescriptor.getRamBlock().getShortName(), dataTypes.getDataType(),
               blockDescriptor.getRamBlock().getSwDataDefProps(), nvSwci.getPartition());
      m_blockDescriptor = blockDescriptor;
      m_nvSoftwareComponentInstance = nvSwci;
      // This must follow the two field assignments above, because the suffix reads both. The
      // suffix uses the short name of the software component instance, which differs from the
      // getName() used in the variable name. Example: "NvSwc_Desc1".
      m_svcAsEntry = new BlockNeedsEntry(getMirrorCallbackNameSuffix());

      final IVariableDataPrototype ramBlock = blockDescriptor.getRamBlock();
      getVariable().setApplDataType(dataTypes.getApplDataType());
      // Without an init value on the RAM block prototype, no init value is set.
      if (ramBlock.getInitValue() != null) {
         setInitValue(nvSwci.getImplInitValueOfDataPrototype(ramBlock.getInitValue(), ramBlock,
                  dataTypes.getApplDataType(), dataTypes.getDataType()));
      }

      if (isDirtyFlagSupportEnabled()) {
         // The flag starts as FALSE, is global, and is named from the callback suffix, for example
         // "Rte_DirtyFlag_NvSwc_Desc1".
         m_dirtyFlag = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getBoolean(),
                  "Rte_DirtyFlag_" + getMirrorCallbackNameSuffix(), CDefine.FALSE, null, CScope.GLOBAL);
         // Registering the flag as an RTE buffer of the partition makes it part of that
         // partition's buffers.
         nvSwci.getPartition().addBuffer(new SimpleBuffer(m_dirtyFlag, CDefine.FALSE, nvSwci.getPartition(),
                  AbstractBuffer.BufferType.RTE, false));
         // The NvM job finished callback is created here, and its name becomes the
         // SingleBlockCallback of the block needs. Without dirty flag support, no
         // SingleBlockCallback is set.
         m_svcAsEntry.setSingleBlockCallback(
                  new SingleValue(new NvMNotifyJobFinishedCallBack(nvSwci.getPartition(), this).getName()));
      } else {
         m_dirtyFlag = null;
      }
   }

   public INvBlockDescriptor getBlockDescriptor() {
      return m_blockDescriptor;
   }

   public String getBlockDescriptorName() {
      return m_blockDescriptor.getShortName();
   }

   public NvSoftwareComponentInstance getNvSoftwareComponentInstance() {
      return m_nvSoftwareComponentInstance;
   }

   /** @return the NvM block needs of this RAM block */
   public BlockNeedsEntry getSvcAsEntry() {
      return m_svcAsEntry;
   }

   /** "&lt;component instance&gt;_&lt;block descriptor&gt;", used to name the callbacks of the block. */
   public String getMirrorCallbackNameSuffix() {
      return m_nvSoftwareComponentInstance.getSoftwareComponentInstance().getShortName() + "_" + getBlockDescriptorName();
   }

   public ISwAddrMethod getSwAddrMethod() {
      return getVariable().getSwAddrMethod();
   }

   public boolean isDirtyFlagSupportEnabled() {
      // A null setting counts as disabled.
      return Boolean.TRUE.equals(m_blockDescriptor.getSupportDirtyFlag());
   }

   /** @return true if the NvM stores the block only at shutdown (so only when it is dirty) */
   public boolean isStoreAtShutdown() {
      // A descriptor without block needs counts as not stored at shutdown, as does a null setting.
      return m_blockDescriptor.getNvBlockNeeds() != null
               && Boolean.TRUE.equals(m_blockDescriptor.getNvBlockNeeds().getStoreAtShutdown());
   }

   /** @return the dirty flag, or null without dirty flag support */
   public CPrimitiveVariable getDirtyFlag() {
      return m_dirtyFlag;
   }

   /**
    * @return the NvM block id (NvMNvramBlockIdentifier) of the NvM block descriptor of this RAM
    *         block, or the value -1 if the NvM configures none
    */
   public CPrimitiveValue getNvmNvramBlockIdentifier() {
      // The NvM configuration container is found by the name of the block needs, which is the
      // callback suffix.
      final DCtxt blockDescriptor = EcuCDataModelAccessor.getCtr(
               IntermediateModel.getInstance().getEcucAccessor().getNvMConfigurationNode(),
               "NvMBlockDescriptor/" + m_svcAsEntry.getName());
      final DCtxt id = EcuCDataModelAccessor.getCtr(blockDescriptor, "NvMNvramBlockIdentifier");
      // When the container has no NvMNvramBlockIdentifier, -1 is handed to unsignedValue.
      return CPrimitiveValue.unsignedValue(id != null ? id.var.getInt() : -1L);
   }

   /**
    * @return the element of the RAM block the data instance (a port data element of the NV block
    *         component) is mapped to by an NV block data mapping, or null if it is not mapped
    */
   public CVariable getRamBlockElement(AbstractVariableDataInstance<?> vdi) {
      // The check uses containsKey because unmapped instances are cached with a null value, so the
      // mappings are searched only once per instance.
      if (!m_ramBlockElements.containsKey(vdi)) {
         CVariable element = null;
         for (INvBlockDataMapping mapping : m_blockDescriptor.getNvBlockDataMappings()) {
            // The first mapping that refers to the instance in any of its three roles decides the
            // element.
            if (isMapped(mapping.getReadNvData(), vdi) || isMapped(mapping.getWrittenNvData(), vdi)
                     || isMapped(mapping.getWrittenReadNvData(), vdi)) {
               final IArVariableInImplementationDataInstanceRef elementRef = mapping.getNvRamBlockElement();
               // Without an element reference or sub-element reference, the whole RAM block
               // variable is the element. Otherwise, the leaf named by the sub-element path is
               // used.
               element = (elementRef == null || elementRef.getImplementationDataTypeSubElementRef() == null) ? getVariable()
                        : new VariableDescriptor(elementRef.getImplementationDataTypeSubElementRef()).findLeaf(getVariable());
               break;
            }
         }
         m_ramBlockElements.put(vdi, element);
      }
      return m_ramBlockElements.get(vdi);
   }

   private static boolean isMapped(IAutosarVariableRef ref, AbstractVariableDataInstance<?> vdi) {
      // Only ports of software components can match. The port and the data prototype are compared
      // by identity.
      return ref != null && vdi.getPortInstance() instanceof AbstractSwcPortInstance
               && ref.getPortPrototype() == ((AbstractSwcPortInstance) vdi.getPortInstance()).getPort()
               && ref.getTargetDataPrototype() == vdi.getVariableDataPrototype();
   }

   /**
    * @return the runnable of the NV block component that runs on the reception of data written
    *         into this block and is not mapped to a task; the RTE calls it directly after the
    *         write. Null if there is none.
    */
   public RunnableInstance getDirtyFlagRunnableInstance() {
      // The first qualifying runnable, in the order of getRunnables, is returned. The search runs
      // on every call.
      for (RunnableInstance runnable : m_nvSoftwareComponentInstance.getRunnables()) {
         // A runnable with no task mappings at all also counts as unmapped, because noneMatch is
         // true on an empty stream.
         final boolean unmapped = runnable.getTaskMappings(AbstractExecutableInstance.EventMappingFilter.All).stream()
                  .noneMatch(mapping -> mapping.isMappedToTask());
         if (unmapped) {
            for (AbstractEventInstance event : runnable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.All)) {
               if (event instanceof DataReceivedEventInstance && ((DataReceivedEventInstance) event).getVariableDataInstances()
                        .stream().anyMatch(rvdi -> getRamBlockElement(rvdi) != null)) {
                  return runnable;
               }
            }
         }
      }
      return null;
   }

   /**
    * Calls the dirty flag runnable of the block (if any) after the receiver's data was written.
    */
   public void generateDirtyFlagRunnableDirectCall(CStatements output, RVariableDataInstance rvdi) {
      final RunnableInstance runnable = getDirtyFlagRunnableInstance();
      if (runnable != null) {
         output.comment("NV data of " + rvdi.getName() + " written");
         output.appendsn(runnable.getFunctionPrototype().call());
      }
   }

   /**
    * Marks the block as changed for the NvM: NvM_SetRamBlockStatus(blockId, TRUE), and sets the
    * dirty flag (if any).
    */
   public void callNvmSetRamBlockStatus(CStatements output) {
      // In the generated code, the dirty flag is set before NvM_SetRamBlockStatus is called.
      if (m_dirtyFlag != null) {
         output.appendsn(m_dirtyFlag.assignValue(CDefine.TRUE));
      }
      // The prototype is built just for this call. It passes the block id of this RAM block and
      // TRUE as BlockChanged.
      output.appendsn(CFunctionPrototype.Builder.create("NvM_SetRamBlockStatus", ImplementationDataTypes.getInstance().getStdReturnType())
               .addArgument(new Argument(ImplementationDataTypes.getInstance().getNvMblockIdType(), "BlockId", ArgumentDirectionType.IN))
               .addArgument(new Argument(ImplementationDataTypes.getInstance().getBoolean(), "BlockChanged", ArgumentDirectionType.IN))
               .build().call(getNvmNvramBlockIdentifier(), CDefine.TRUE));
   }

   /**
    * Writes the data of the request into the RAM block element of its receiver, under the critical
    * section unless the element is accessed atomically. Serialized data goes through the intra-ECU
    * transformer of the receiver, whose error is passed to the transformer error (if given).
    *
    * @param transformerError the transformer error argument of the writing API, or null
    */
   public static void generateRamBlockElementAssignment(XfrmErrorVariable transformerError, CStatements output,
            CriticalSectionBlock criticalSection, RteSendWriteRequest.RamBlockElementWriteRequest request) {
      final RVariableDataInstance rvdi = request.getRvdi();
      // The element comes from the receiver, not from this object, because this method is static.
      final CVariable element = rvdi.getNvRamBlockElement();
      // Elements with atomic access are written directly; all others are written inside the
      // critical section.
      final CStatements target = element.getDataType().isAtomicAccess() ? output : criticalSection;
      if (rvdi.getConnectedIntraEcuTransformer() != null) {
         // On the transformer path, the element is treated as a CArray holding the transformed
         // data.
         rvdi.getConnectedIntraEcuTransformer().generateIntraEcuCallAndOutputAssignment((CArray) element, request.getData(), target);
         // The transformer error is assigned in the same place as the data, either inside or
         // outside the critical section.
         XfrmUtils.generateTransformerErrorArgAssignment(transformerError, target);
      } else {
         target.appendsn(element.assignValue(request.getData()));
      }
   }

   @Override
   public MeasurementBufferInstance getMeasurementBuffer() {
      return m_measurementBuffer;
   }

   @Override
   public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
      m_measurementBuffer = buffer;
   }

   /** The RAM block is measured as a variable. */
   @Override
   public IMeasurable.INSTANCE_TYPE getInstanceType() {
      return IMeasurable.INSTANCE_TYPE.VARIABLE;
   }

   /**
    * The needs of the RTE on the NvM block of a RAM block: the block (named after the RAM block,
    * see {@link NvRamBlock#getMirrorCallbackNameSuffix()}) and the callbacks the NvM calls.
    */
   public static final class BlockNeedsEntry {

      private final String m_name;

      /**
       * Insertion order is kept. Setting the same kind again replaces the earlier callback.
       */
      private final Map<String, SingleValue> m_callbacks = new LinkedHashMap<>();

      public BlockNeedsEntry(String name) {
         m_name = name;
      }

      /** @return the name of the NvM block */
      public String getName() {
         return m_name;
      }

      /** @return the callbacks set so far, by kind ("InitBlockCallback", "SingleBlockCallback") */
      public Map<String, SingleValue> getCallbacks() {
         // The returned map is a read-only view; callbacks can only be changed through the
         // setters.
         return Collections.unmodifiableMap(m_callbacks);
      }

      /** @param callback name of the callback initializing the RAM block from the ROM block */
      public void setInitBlockCallback(SingleValue callback) {
         m_callbacks.put("InitBlockCallback", callback);
      }

      /** @param callback name of the callback notified when a job on the block has finished */
      public void setSingleBlockCallback(SingleValue callback) {
         m_callbacks.put("SingleBlockCallback", callback);
      }
   }
}
