package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfElseEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfdefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.cobjects.values.operations.CTernaryConditionalOperation;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IExecutableCallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Common base of all RTE and SchM API functions. An API function knows its C prototype (internal
 * function), the prototype seen by its callers (external function), the macro mapping the external
 * name onto the internal function or onto an elided expression, and generates its C body.
 */
public abstract class AbstractAPIFunction extends AbstractUUID implements IExecutableCallingContext {

   /** Name of the instance handle argument of multiply instantiated components. */
   public static final String INSTANCE_ARGUMENT_NAME = "instance";

   /** Name of the local status variable of the generated functions. */
   public static final String STATUS_VARIABLE_NAME = "Rte_Status";

   /** Raw API name without API prefix, e.g. "P_D" for Rte_Write_P_D. */
   @XmlAttribute(name = "name")
   private final String m_name;

   /** The C function of this API; created on the first call of {@link #getCFunctionBlock()}. */
   protected CFunctionBlock function = null;

   /** Arguments of the internal function that subclasses fill in their constructors. */
   protected final Arguments intArgs = new Arguments();

   /** The status return value argument, if {@link #allocateRetValArg()} was called. */
   protected Argument retValArg = null;

   /** The component data structure entry of this API, if any. */
   protected CVariable m_cdsEntry = null;

   /** Cached internal function prototype. */
   protected CFunctionPrototype<ICValue> m_internalFunction = null;

   /**
    * Cached like the internal prototype. Built on the first call of getExternalFunctionPrototype,
    * without a code section.
    */
   private CFunctionPrototype<ICValue> m_externalFunction = null;

   /**
    * Exported as references to the executables' XML IDs. The set drops duplicates and keeps
    * first-added order.
    */
   @XmlElementWrapper(name = "executables")
   @XmlElement(name = "executableRef")
   @XmlIDREF
   private final Set<AbstractExecutableInstance> m_executables = new LinkedHashSet<>();

   private boolean m_noInterruptLockingRequired = false;

   public AbstractAPIFunction(String name) {
      m_name = name;
   }

   @Override
   public String getName() {
      return m_name;
   }

   /**
    * @return the API name used in the C names, e.g. "Write"
    */
   public abstract String getAPIName();

   /**
    * @return the service id reported to the Det for this API
    */
   public abstract int getDetServiceId();

   /**
    * @return the arguments of the API without the instance handle
    */
   public abstract Arguments getInternalArguments();

   /**
    * Fills {@link #function} with the body of the API. By default the body evaluates the mapping
    * of the API on the function arguments, as used for elided APIs.
    */
   protected void generateCFunctionImplementation() {
      // Only meaningful for elided APIs. Otherwise the mapping is a call of the internal
      // prototype, which is this very function calling itself, so non-elided subclasses override
      // this.
      ICValue body = getMapping(false, function.getArguments(), getInternalFunctionPrototype());
      // Compared by reference with the VOID instance. A void body becomes a statement; any other
      // body becomes the return value.
      if (getReturnType() == VoidImplementationDataType.VOID) {
         function.appendsn(body);
      } else {
         function.setReturn(body);
      }
   }

   /**
    * @return the prefix of all names of this API, "Rte" or "SchM"
    */
   protected abstract String getPrefix();

   /**
    * Allocates OS objects (alarms, events...) the API needs; nothing by default.
    */
   public void allocateOsObjects() {
   }

   /**
    * Adds the entries of this API to the component data structure; nothing by default.
    */
   public void allocateSectionEntry() {
   }

   /**
    * Initialises the component data structure instance entries of this API; nothing by default.
    */
   public void allocateSectionEntryInit() {
   }

   // ---------------------------------------------------------------------------------------------
   // executables

   public void addExecutable(AbstractExecutableInstance executable) {
      m_executables.add(executable);
   }

   @SuppressWarnings("unchecked")
   @Override
   public Set<? extends AbstractExecutableInstance> getExecutables() {
      return m_executables;
   }

   /**
    * An API that no executable uses is generated as unconnected, whatever its connections are.
    */
   @XmlElement(name = "forceUnconnected")
   public boolean isForceUnconnected() {
      // Only valid once all executables are added. Asked earlier, it can still report true.
      return m_executables.isEmpty();
   }

   public boolean isNoInterruptLockingRequired() {
      return m_noInterruptLockingRequired;
   }

   public void setNoInterruptLockingRequired(boolean noInterruptLockingRequired) {
      m_noInterruptLockingRequired = noInterruptLockingRequired;
   }

   // ---------------------------------------------------------------------------------------------
   // prototypes

   /**
    * @return the return type of the API; the standard return type unless overridden
    */
   protected AbstractImplementationDataType getReturnType() {
      return getReturnType(false);
   }

   /**
    * @param isPtr2ArrayType whether arrays are passed as pointers to the array type
    * @return the return type of the API
    */
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      return ImplementationDataTypes.getInstance().getStdReturnType();
   }

   /**
    * @return true if the internal and external functions take an instance handle argument
    */
   protected boolean isInstanceArgumentRequired() {
      return false;
   }

   /**
    * @return the instance handle argument; only called if {@link #isInstanceArgumentRequired()}
    */
   protected Argument createInstanceArgument() {
      // Subclasses that return true from isInstanceArgumentRequired must override this, otherwise
      // building the arguments throws.
      throw new IllegalStateException("No instance handle for " + getClass().getSimpleName());
   }

   /**
    * @param usePtr2ArrayType whether array arguments are passed as pointers to the array type
    * @return the arguments of the internal function, the instance handle first if required
    */
   public Arguments getInternalArguments(boolean usePtr2ArrayType) {
      Arguments arguments = new Arguments();
      // The instance handle is always the first argument, ahead of the API arguments.
      if (isInstanceArgumentRequired()) {
         arguments.add(createInstanceArgument());
      }
      Arguments apiArguments = getInternalArguments();
      // Only the pointer-to-array variant clones the arguments with array passing changed. The
      // common variant adds the API arguments as they are.
      arguments.putAll(usePtr2ArrayType ? apiArguments.clone(Argument.ArrayTypePassing.PTR2ARRAYTYPE) : apiArguments);
      return arguments;
   }

   /**
    * @param usePtr2ArrayType whether array arguments are passed as pointers to the array type
    * @return the arguments of the API as seen by its callers
    */
   public Arguments getExternalArguments(boolean usePtr2ArrayType) {
      // Callers see the internal arguments unless a subclass overrides this.
      return getInternalArguments(usePtr2ArrayType);
   }

   /**
    * @return the name of the function implementing the API, e.g. Rte_Write_Comp_P_D
    */
   protected String getInternalFunctionName() {
      // By default identical to the external name. For example "Rte", "Write" and "P_D" give
      // Rte_Write_P_D.
      return getPrefix() + "_" + getAPIName() + "_" + getName();
   }

   /**
    * @return the name callers use, e.g. Rte_Write_P_D
    */
   protected String getExternalFunctionName() {
      return getPrefix() + "_" + getAPIName() + "_" + getName();
   }

   /**
    * @return the memory class of the code of this API
    */
   protected String getCodeSection() {
      return null;
   }

   public CFunctionPrototype<ICValue> getInternalFunctionPrototype() {
      // Built once, always with usePtr2ArrayType false. Later changes to name, return type,
      // arguments or code section are not reflected.
      if (m_internalFunction == null) {
         CFunctionPrototype.Builder<ICValue> builder =
            CFunctionPrototype.Builder.createGeneric(getInternalFunctionName(), getReturnType())
                                      .setArguments(getInternalArguments(false));
         // getCodeSection is called twice and must return the same value both times. Null leaves
         // the memory class unset.
         if (getCodeSection() != null) {
            builder.setCodeSection(getCodeSection());
         }
         m_internalFunction = builder.build();
      }
      return m_internalFunction;
   }

   public CFunctionPrototype<ICValue> getExternalFunctionPrototype() {
      if (m_externalFunction == null) {
         m_externalFunction =
            CFunctionPrototype.Builder.createGeneric(getExternalFunctionName(), getReturnType())
                                      .setArguments(getExternalArguments(false)).build();
      }
      return m_externalFunction;
   }

   /**
    * @return the C function of this API, generated on the first call
    */
   public CFunctionBlock getCFunctionBlock() {
      // The field is set before the body is generated. Calls from the generation, for example
      // getStatusVariable, then get the block under construction instead of recursing. The body is
      // generated only once.
      if (function == null) {
         function = new CFunctionBlock(getInternalFunctionPrototype());
         generateCFunctionImplementation();
      }
      return function;
   }

   // ---------------------------------------------------------------------------------------------
   // mapping and declaration

   /**
    * @return true if the API is replaced by an expression in its macro mapping
    */
   protected boolean isElided() {
      return false;
   }

   /**
    * @return true if the API is elided and its replacing expression uses COM signal (group) ids,
    *         which Rte_Defines&lt;partition&gt;.h defines; APIs that do not access COM never do
    */
   public boolean isNeedsSignalIdsForFunctionElision() {
      return false;
   }

   /**
    * @return the expression replacing the API call when elided, or null
    */
   protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
      return null;
   }

   /**
    * Maps the API onto the elided expression, or else onto a call of the target function with
    * the macro arguments.
    */
   protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments,
                                CFunctionPrototype<ICValue> targetFunction) {
      // An elided mapping is used for both variants. A non-elided API has no pointer-to-array
      // mapping and yields null there.
      if (isElided()) {
         return getElidedMapping(usePtr2ArrayType, macroArguments);
      }
      return usePtr2ArrayType ? null : targetFunction.call(macroArguments.getCVariables());
   }

   /**
    * @return true if the macro name carries no argument list (the macro maps the bare name)
    */
   protected boolean directMacroToFunctionMapping() {
      return false;
   }

   private CFunctionLikeMacro createMappingMacro(boolean usePtr2ArrayType) {
      Arguments externalArguments = getExternalArguments(usePtr2ArrayType);
      Arguments macroArguments = externalArguments.createMacroArguments();
      ICValue mapping = getMapping(usePtr2ArrayType, macroArguments, getInternalFunctionPrototype());
      // A null mapping means this variant gets no macro.
      if (mapping == null) {
         return null;
      }
      // Macro parameters are the raw external argument variables, while the body uses the macro
      // form of the arguments.
      return new CFunctionLikeMacro(getExternalFunctionPrototype().getName(), mapping,
               getReturnType(usePtr2ArrayType), directMacroToFunctionMapping(),
               externalArguments.getRawCVariables().toArray(new CVariable[0]));
   }

   /**
    * @return the macro mapping the external API name; with an alternative for pointer-to-array
    *         passing where one exists
    */
   public AbstractCMacro getAPIMapping() {
      CFunctionLikeMacro common = createMappingMacro(false);
      CFunctionLikeMacro ptr2Array = createMappingMacro(true);
      // With both variants, RTE_PTR2ARRAYTYPE_PASSING selects the pointer-to-array macro. With
      // only one, that one is used unconditionally; with neither, null is returned.
      if (ptr2Array != null && common != null) {
         return new CIfElseEndifMacro(new CIfdefMacro("RTE_PTR2ARRAYTYPE_PASSING"), ptr2Array, common);
      }
      return common != null ? common : ptr2Array;
   }

   /**
    * @return the declaration of the internal function for the component header, or null
    */
   public CStatement getAPIDeclaration() {
      return null;
   }

   /**
    * Declares the common prototype, or, if an alternative exists, the pointer-to-array prototype
    * under RTE_PTR2ARRAYTYPE_PASSING and the common one otherwise.
    */
   protected CStatement createDefineMacroForDeclaration(CFunctionPrototype<ICValue> commonDeclaration,
                                                        CFunctionPrototype<ICValue> ptr2ArrayTypeDeclaration) {
      // Without a pointer-to-array prototype, the common one is declared unconditionally.
      if (ptr2ArrayTypeDeclaration == null) {
         return new ExternStatement(commonDeclaration);
      }
      return new CIfElseEndifMacro(new CIfdefMacro("RTE_PTR2ARRAYTYPE_PASSING"),
               new ExternStatement(ptr2ArrayTypeDeclaration), new ExternStatement(commonDeclaration));
   }

   // ---------------------------------------------------------------------------------------------
   // status and return value

   /**
    * Adds the status return value to {@link #intArgs}. It is not a parameter of the C function:
    * it names the local status variable that receives the status and is returned.
    */
   protected void allocateRetValArg() {
      retValArg = new Argument(ImplementationDataTypes.getInstance().getStdReturnType(),
               STATUS_VARIABLE_NAME, ArgumentDirectionType.OUT);
      intArgs.add(retValArg);
   }

   /**
    * @return the local status variable of the generated function, initialised to E_OK
    */
   public CPrimitiveVariable getStatusVariable() {
      // Building the C function block happens here if it has not been done yet, so calling this
      // from generateCFunctionImplementation is valid.
      return getStatusVariable(getCFunctionBlock(), getConstantProvider().getEOk());
   }

   /**
    * Adds (or returns the existing) local variable Rte_Status of the standard return type.
    */
   public static CPrimitiveVariable getStatusVariable(CBlock function, ICValue initValue) {
      // The cast relies on the local variable of the standard return type being a
      // CPrimitiveVariable. An existing variable keeps its type and init value.
      return (CPrimitiveVariable) function.addLocalVariable(
               ImplementationDataTypes.getInstance().getStdReturnType(), STATUS_VARIABLE_NAME, initValue);
   }

   // ---------------------------------------------------------------------------------------------
   // trace hooks

   /**
    * @return the start of the trace hook names, e.g. Rte_WriteHook_Comp_P_D
    */
   protected String getTraceHookPrefix() {
      return getPrefix() + "_" + getAPIName() + "Hook_" + getName();
   }

   /**
    * @return the arguments passed to the trace hooks; the external arguments by default
    */
   protected Arguments getHookArguments() {
      return getExternalArguments(false);
   }

   /**
    * Registers the trace hooks the API calls in the model, so that they are known once the model
    * is prepared, also where no C body is built; none by default.
    */
   public void allocateTraceHooks() {
   }

   /** Registers the start and return hooks of the API, where it calls them. */
   protected void allocateStartAndReturnHooks(final boolean callsHooks) {
      if (callsHooks) {
         // Called only to register the hooks in the model; the returned hooks are not needed here.
         getTraceHookStart();
         getTraceHookReturn();
      }
   }

   public boolean hasTraceHooks() {
      return IntermediateModel.getInstance().getEcucAccessor().rte.isVfbTraceEnabled();
   }

   /**
    * Registers the trace hook in the model; subclasses bind it to their component type or BSW
    * module.
    */
   protected TraceHookFunction getTraceHook(String name) {
      // The same name returns the same hook. Its arguments are overwritten with this API's hook
      // arguments on every call.
      TraceHookFunction hook = IntermediateModel.getInstance().addOrGetTraceHookFunction(name);
      hook.setArguments(getHookArguments());
      return hook;
   }

   public TraceHookFunction getTraceHookStart() {
      return getTraceHook(getTraceHookStartName());
   }

   public TraceHookFunction getTraceHookReturn() {
      return getTraceHook(getTraceHookReturnName());
   }

   public String getTraceHookStartName() {
      return getTraceHookPrefix() + "_Start";
   }

   public String getTraceHookReturnName() {
      return getTraceHookPrefix() + "_Return";
   }

   /**
    * @param hook the hook to call
    * @param value value passed for the single data argument of the hook, or null to pass the hook
    *        arguments by name
    * @return the call of the hook
    */
   protected ICVoid generateTraceHookCall(TraceHookFunction hook, ICValue value) {
      CFunctionPrototype<ICVoid> prototype =
         CFunctionPrototype.Builder.create(hook.getName()).setArguments(hook.getArguments()).build();
      // The value is only passed when the hook has exactly one argument. Otherwise it is ignored,
      // and the hook's arguments are passed by name.
      if (value != null && hook.getArguments().size() == 1) {
         return prototype.call(value);
      }
      return prototype.call(hook.getArguments().getCVariables());
   }

   // ---------------------------------------------------------------------------------------------
   // Det

   /**
    * Builds the check that reports RTE_E_DET_UNINIT with the given service id when the partition
    * is not active; the expression yields 0.
    *
    * @return the check, or null if Det usage or the uninit check is disabled
    */
   public static ICValue addApiDetChecksMacro(Partition partition, int serviceId) {
      // Both Det usage and the uninit check must be enabled, otherwise no check is built.
      if (!IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()
            || !IntermediateModel.getInstance().getEcucAccessor().rte.isDetUninitCheckEnabled()) {
         return null;
      }
      // The service id is emitted in hex form as the first argument of the Det report.
      ICPrimitive report = RteAPI.RteDetReportError(partition).call(CPrimitiveValue.unsignedHexValue(serviceId),
               IRteDefines.RTE_E_DET_UNINIT);
      // The ternary keeps the check usable inside an expression. For an active partition it
      // evaluates to 0 and reports nothing.
      return new CTernaryConditionalOperation(RteAPI.checkRtePartitionActive(partition).logicalNot(),
               report, CPrimitiveValue.unsignedValue(0));
   }

   // ---------------------------------------------------------------------------------------------
   // calling context

   @Override
   public IConstantProvider getConstantProvider() {
      // Always the RTE constants, as in DeclarationContext.
      return lorlara.tresos.rte2.RteConstantProvider.getInstance();
   }

   /**
    * Records the executables of this API as readers or writers of the channel.
    */
   @Override
   public void sanityCheck(AbstractIPChannel ipChannel, boolean read,
                           AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
      // Both the executables and the tasks they are mapped to are recorded: as consumers for a
      // read, as producers for a write.
      if (read) {
         runtimeExecutionHistory.addConsumerExecutables(getExecutables());
         runtimeExecutionHistory.addConsumerTasks(TaskPreemptionInfo.collectMappedTasks(getExecutables(), false));
      } else {
         runtimeExecutionHistory.addProducerExecutables(getExecutables());
         runtimeExecutionHistory.addProducerTasks(TaskPreemptionInfo.collectMappedTasks(getExecutables(), false));
      }
   }

   @Override
   public String toString() {
      // Shows the name callers use, for example Rte_Write_P_D.
      return getExternalFunctionName();
   }
}
