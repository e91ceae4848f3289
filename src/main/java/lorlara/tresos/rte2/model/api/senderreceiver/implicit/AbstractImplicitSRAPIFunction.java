/*
 * Models an implicit sender-receiver API that is bound to one variable data instance and,
 * optionally, to a data handle buffer, and produces its C side: a component data structure entry
 * that points at the buffer, that entry's init value, the declaration and the call mapping.
 * allocateSectionEntry must run before allocateSectionEntryInit, because the init step reads
 * m_cdsEntry and only the first step sets it. When the API is elided, macros and the
 * implementation come from the subclass getMapping or the inherited implementation. Otherwise a
 * named internal function is declared, and every use calls it. Coherency groups are recorded per
 * runnable and can be read for one runnable or merged across all of them.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractImplicitSRAPIFunction extends AbstractImplicitAPIFunction {
   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final AbstractVariableDataInstance<? extends AbstractPortInstance> m_variableDataInstance;

   /**
    * Coherency groups keyed by runnable. Linked map and set types keep insertion order, so the
    * merged result of getCoherencyGroups follows the order of registration.
    */
   private final Map<RunnableInstance, Set<CoherencyGroup>> m_coherencyGroups = new LinkedHashMap<>();

   /**
    * Creates a new AbstractImplicitSRAPIFunction with specified arguments.
    * 
    * @param swci component in which this api is instanciated
    * @param name "raw" api name without rte prefix
    * @param vdi linked variable data
    */
   public AbstractImplicitSRAPIFunction(AtomicSoftwareComponentInstance swci, String name,
            AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
      super(swci, name);
      Assert.assertNotNull("variableDataInstance", vdi);
      m_variableDataInstance = vdi;
   }
   
   @XmlElement(name = "dataHandleVariableRef") @XmlIDREF
   private DataHandleVariable m_dataHandleBuffer = null;

   /**
    * Links both ways: the buffer also records this API. A null argument stores null and then
    * throws NullPointerException on the addImplicitSRAPI call.
    */
   public void setDataHandleBuffer(DataHandleVariable dataHandleBuffer) {
      m_dataHandleBuffer = dataHandleBuffer;
      dataHandleBuffer.addImplicitSRAPI(this);
   }
   
   public DataHandleVariable getDataHandleBuffer() {
      return m_dataHandleBuffer;
   }

   /**
    * Returns the linked variable data instance.
    * 
    * @return variable data instance
    */
   public AbstractVariableDataInstance<? extends AbstractPortInstance> getVariableDataInstance() {
      return m_variableDataInstance;
   }

   /**
    * The cast requires the variable data's port to be a software component port; any other port
    * type throws ClassCastException here and in every caller.
    */
   protected AbstractSwcPortInstance getPortInstance() {
      return (AbstractSwcPortInstance) getVariableDataInstance().getPortInstance();
   }

   @Override
   public void allocateSectionEntry() {
      // Without a buffer, or when no entry is required, nothing is allocated and m_cdsEntry stays
      // unset, so allocateSectionEntryInit also does nothing.
      if ((null != m_dataHandleBuffer) && isCdsEntryRequired()) {
         ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
         Assert.assertNotNull("cds", cds);
         DataHandleType.DataHandleTypeSpecs dataHandleTypeReq = getDataHandleTypeReq();
         // This class returns null from getDataHandleTypeReq, so only subclasses that override it
         // ever get an entry.
         if (dataHandleTypeReq != null) {
            String mySectionEntryName = getSectionEntryName();
            // For a PR port, an IWrite and an IRead of the same runnable produce the same section
            // entry name and therefore share one entry. When both exist, the higher-ranked of
            // their two type requirements is used so that the single entry fits both.
            if (getPortInstance().isPRPort()) {
               Optional<IWriteAPIFunction> optIWrite =
                  getRunnable().getAPIFunctions(IWriteAPIFunction.class).stream()
                     .filter(func -> func.getSectionEntryName().equals(mySectionEntryName)).findFirst();
               Optional<IReadAPIFunction> optIRead = 
                  getRunnable().getAPIFunctions(IReadAPIFunction.class).stream()
                     .filter(func -> func.getSectionEntryName().equals(mySectionEntryName)).findFirst();
               if (optIWrite.isPresent() && optIRead.isPresent())
                  dataHandleTypeReq = DataHandleType.DataHandleTypeSpecs.getHigherRank(optIWrite.get().getDataHandleTypeReq(), optIRead.get().getDataHandleTypeReq());
            }
            // The created entry is kept in m_cdsEntry so that the init step can find it and its
            // pointer type.
            m_cdsEntry = cds.addDataHandlesSectionEntry(mySectionEntryName, getVariableDataInstance().getDataTypes(), dataHandleTypeReq);
         }
      }
   }

   /**
    * Example: runnable "R", port "P" and data "D" give "R_P_D". The same name is used to find the
    * entry in the instance handle.
    */
   protected String getSectionEntryName() {
      return getRunnableName() + "_" + getPortInstance().getName() + "_" + getVariableDataInstance().getName();
   }

   @Override
   public void allocateSectionEntryInit() {
      // Needs the entry created by allocateSectionEntry; if it is missing, no init value is set.
      if (m_dataHandleBuffer != null && isCdsEntryRequired() && m_cdsEntry != null) {
         ICAddress cdsInstanceEntryInitValue;
         // If RIPS manages the buffer, the init value is a RIPS buffer-reference call typed as a
         // pointer to the buffer's data type: the IW variant for provided data, the IR variant
         // otherwise. In all other cases it is the buffer's address.
         if (m_variableDataInstance.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
            cdsInstanceEntryInitValue = (m_variableDataInstance instanceof PVariableDataInstance) 
                  ?
               RIPSApi.callRteRipsIWBufferRef(m_variableDataInstance, getRunnableName(), new PointerImplementationDataType(m_dataHandleBuffer.getDataType(), false))
                  :
               RIPSApi.callRteRipsIRBufferRef(m_variableDataInstance, getRunnableName(), new PointerImplementationDataType(m_dataHandleBuffer.getDataType(), false));
         } else {
            cdsInstanceEntryInitValue = m_dataHandleBuffer.getAddress(true);
         }
         // cast value to target type if necessary
         AbstractImplementationDataType cdsEntryTargetType =  ((CPointer) m_cdsEntry).getDataType().getTargetType();
         // The types are compared by name. If the entry's pointer target type differs from the
         // buffer's type, the value is cast to a pointer to the entry's target type so the
         // initializer matches.
         if (!(cdsEntryTargetType.getNameNotNull().equals(m_dataHandleBuffer.getDataType().getNameNotNull()))) {
            cdsInstanceEntryInitValue = cdsInstanceEntryInitValue.castTo(new PointerImplementationDataType(cdsEntryTargetType, false));
         }
         // store init value in global cds instance
         ComponentDataStructureInstance instance =
            getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
         CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
         cdsInstanceEntry.setInitValue(cdsInstanceEntryInitValue);
      }
   }

   protected DataHandleVariable getDataHandleVariableInstance(Arguments arguments) {
      // Resolves the buffer through the instance handle entry for these arguments. If there is no
      // entry, the statically assigned buffer is used instead.
      CPointer sectionEntryElement = (CPointer) getInstanceHandle(arguments).getElement(getSectionEntryName());
      return sectionEntryElement != null ? (DataHandleVariable) sectionEntryElement.followRef() 
                                         : m_dataHandleBuffer;
   }
   
   public String getVariableDataOperationName() {
      return getVariableDataInstance().getName();
   }

   public void addCoherencyGroup(CoherencyGroup coherencyGroup, RunnableInstance ri) {
      m_coherencyGroups.computeIfAbsent(ri, newSet -> new LinkedHashSet<>()).add(coherencyGroup);
   }

   @XmlElement
   protected boolean isElided() {
      // An API is elided when its port does not allow taking an address or when function elision
      // is active. Elided APIs get no internal function name, no declaration and no implementation
      // of their own.
      return !getPortInstance().isEnableTakeAddress() || isFunctionElisionActive();
   }

   @Override
   protected String getInternalFunctionName() {
      // Example: API "IWrite", component type "C", runnable "R", port "P" and data "D" give
      // "Rte_IWrite_C_R_P_D".
      if (!isElided())
         return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getRunnableName() + "_" 
                       + getPortInstance().getName() + "_" + getVariableDataInstance().getName();
      else
         return super.getInternalFunctionName();
   }

   @Override
   public CStatement getAPIDeclaration() {
      // A declaration is produced only for single-instantiation, non-elided APIs; in every other
      // case the result is null.
      if (!isSupportsMultipleInstantiation() && !isElided()) {
         // generate a common declaration with the function prototype and an alternative declaration
         // using pointer to array types
         CFunctionPrototype<ICValue> commonDeclaration 
            = getInternalFunctionPrototype(false);
         // the alternative declaration is required if the function has an array argument
         // or returns a pointer to an array
         CFunctionPrototype<ICValue> ptr2ArrayTypeDeclaration = null;
         // A second prototype using pointer-to-array types is built only if an argument is an
         // array or the return type points to an array; otherwise null is passed.
         if( getInternalArguments().hasArrayArgument()
               ||
             ( getReturnType() instanceof PointerImplementationDataType )
                && ((PointerImplementationDataType)getReturnType()).getTargetType() instanceof ArrayImplementationDataType )
         {
            ptr2ArrayTypeDeclaration = getInternalFunctionPrototype(true);
         }
         return createDefineMacroForDeclaration(commonDeclaration, ptr2ArrayTypeDeclaration);
      }
      return null;
   }

   protected CFunctionPrototype<ICValue> getInternalFunctionPrototype(boolean usePtr2ArrayType) {
      // The pointer-to-array prototype is built anew on each call. The plain prototype is cached
      // after the first build, so later changes to the name, return type or arguments do not reach
      // it.
      if (usePtr2ArrayType)
         return CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(),
                                                         getReturnType())
                                          .setArguments(getInternalArguments(usePtr2ArrayType))
                                          .setCodeSection(getCodeSection()).build();
      if (m_internalFunction == null)
         m_internalFunction = CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(),
                                                                       getReturnType())
                                                        .setArguments(getInternalArguments(false))
                                                        .setCodeSection(getCodeSection()).build();
      return m_internalFunction;
   }

   /**
    * Getter for the defined code section for this api.
    * 
    * @return the memory for the code
    */
   protected String getCodeSection() {
      return MemoryClass.RTE_CODE.toString();
   }

   /**
    * Builds a new set that merges the groups of all runnables and drops duplicates; the set is
    * empty if no group was added.
    */
   public Set<CoherencyGroup> getCoherencyGroups() {
      Set<CoherencyGroup> ret = new LinkedHashSet<>();
      m_coherencyGroups.values().forEach(cgs -> ret.addAll(cgs));
      return ret;
   }
   
   @Override
   protected void generateCFunctionImplementation() {
         // Elided APIs use the inherited implementation; all others delegate to the subclass.
         if (isElided()) {
            super.generateCFunctionImplementation();
         } else {
            generateImplicitCFunctionImplementation();
         }
   }

   protected abstract void generateImplicitCFunctionImplementation();

   /**
    * Returns null, not an empty set, for a runnable with no registered group.
    */
   public Set<CoherencyGroup> getCoherencyGroups(RunnableInstance ri) {
      return m_coherencyGroups.get(ri);
   }

   /**
    * Checks if the Rips IReadIWrite API must be used for this data handle variable. 
    * <br>This is the case if
    * <ul>
    * <li>the data handle variable has no status variable</li>
    * <li>implementation data type of the implicit API function is a primitive type</li>
    * <li>RIPS container supports the IRead/IWrite interfaces</li>
    * </ul>
    * </br>
    * @param dhv
    * @return true if Rips IReadIWrite API
    */
   protected boolean isRipsIReadIWriteApiRequired(DataHandleVariable dhv) {
      // All three conditions must hold: a primitive implementation type, a RIPS container that
      // supports IRead/IWrite, and no status variable on the handle.
      return (getVariableDataInstance().getImplementationDataType() instanceof PrimitiveImplementationDataType
               &&
            getVariableDataInstance().getRipsContainer().isSupportsIReadIWrite()
               &&
            (dhv.getStatus() == null));
   }

   /**
    * Null by default, which makes allocateSectionEntry skip creating an entry.
    */
   @XmlElement(name = "dataHandleTypeReq")
   public DataHandleType.DataHandleTypeSpecs getDataHandleTypeReq() {
      return null;
   }

   public static <T extends AbstractDataAccessRequest.AbstractIPAccessRequest>
         Map<AbstractIPChannel.IPChannelLockInfo, Collection<T>>
            createIPChannelAccessGroups(Collection<T> requests, ICallingContext context,
                                        boolean isProducer)
   {
      // Groups IP channel access requests by their channel's lock info for the given calling
      // context and side (producer or consumer).
      return GeneralHelpers.groupCollectionElements(requests, request -> request.ipChn.getLockInfo(context, isProducer));
   }

   @XmlElement
   public APIDefinedByType getDefinedBy() {
      return APIDefinedByType.RTE;
   }

   @Override
   protected ICValue getMapping(boolean usePtr2ArrayType,
                                Arguments              macroArguments,
                                CFunctionPrototype<ICValue> targetFunction)
   {
      // Elided APIs expand inline through the subclass mapping. Non-elided ones become a call to
      // the internal function with the macro arguments' variables.
      return isElided() ? getMapping(usePtr2ArrayType, macroArguments) 
                        : getAPIMapping(macroArguments, targetFunction);
   }
   
   protected abstract ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments);

   private ICValue getAPIMapping(Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
      return targetFunction.call(macroArguments.getCVariables());
   }

   public static <T extends AbstractDataAccessRequest.AbstractReceiveBufferAccessRequest> Map<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<T>> 
   createReceiveBufferAccessGroups(Collection<T> requests)
   {
      // Groups receive-buffer access requests by their lock info.
      return GeneralHelpers.groupCollectionElements(requests, request -> request.getLockInfo());
   }

   public boolean isImplementedByRIPS() {
      // False when no buffer has been assigned.
      return ((null != getDataHandleBuffer()) && getDataHandleBuffer().isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin());
   }

}
