/*
 * Builds the C header Rte_<component type>.h for one atomic software component instance as a tree
 * of C objects held in the inherited header sections. The constructor fills those sections in a
 * fixed order: include directives, macros, type definitions, function declarations, constants, and
 * finally extern data. API functions are grouped by the exact set of runnables that use them, and
 * each group is wrapped in a preprocessor test on RTE_RUNNABLEAPI_<runnable> symbols; most output
 * also sits inside #ifndef RTE_CORE. Two sets carry state between steps: global variables gathered
 * from API, port handle and PIM mappings, and variables already declared as constants.
 * addExternalData reads both, so it must run last.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ICValueTraversible;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefinedMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CErrorMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfElseEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CMacroVariableExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CPointerMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.ExternStatement;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.ApplicationError;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * All generation happens in the constructor, so a finished object already holds the full header
 * content in its sections.
 */
public class RteComponentHeader extends RteCHeader {
  // external define named RTE_RUNNABLEAPI_<runnable name>
  private static class RunnableAPICDefine extends CExternalDefine {
    public RunnableAPICDefine(final String runnableName) {
      super(runnableName);
    }

    @Override
    public String getName() {
      // The prefix is added on every call, so super holds only the bare runnable name. For
      // runnable "Run1" this yields RTE_RUNNABLEAPI_Run1, which is the symbol that the
      // defined(...) tests in addMacros and createRunnableAPIMacro check.
      return "RTE_RUNNABLEAPI_" + super.getName();
    }
  }

  private final AtomicSoftwareComponentInstance softwareComponentInstance;

  private final RteGenContext rteGenContext;

  /**
   * Filled by addGlobalVariablesOfElidedFunctions while macros are built, and read by
   * addExternalData to emit extern declarations. The traversal predicate admits only CVariable
   * values with global scope.
   */
  private Set<ICValue> globalVariablesOfElidedFunctions = new LinkedHashSet<>();

  /**
   * Filled through the overridden addGlobalVariableDeclaration during addConstants.
   * addExternalData skips these so a variable is not declared twice.
   */
  private Set<CVariable> declaredVariables = new LinkedHashSet<>();

  /**
   * The file name is built from the component type, so type "Foo" gives "Rte_Foo.h" in the given
   * folder; the partition name is handed to the base header.
   */
  public RteComponentHeader(final String folder, final JavaGenContext javaGenContext,
      final GenerationPhase genPhase, final AtomicSoftwareComponentInstance aSCI) {
    super(folder, String.format("%s%s.h", "Rte_", aSCI.getComponentTypeName()),
        String.format("This file contains Rte component declarations for component type %s",
            aSCI.getComponentTypeName()),
        javaGenContext, genPhase, aSCI.getPartition().getName());
    this.softwareComponentInstance = aSCI;
    // Looked up with a null default, yet addMacros dereferences it without a check. The
    // "rte.genContext" variable must therefore be set before a header is constructed.
    this.rteGenContext = javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null);
    // The order is required: addMacros fills globalVariablesOfElidedFunctions and addConstants
    // fills declaredVariables, and addExternalData consumes both.
    addInclusions();
    addMacros();
    addTypeDefinitions();
    addFunctionDeclarations();
    addConstants();
    addExternalData();
  }

  /**
   * Places the header in the "include" folder.
   */
  public RteComponentHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase,
      final AtomicSoftwareComponentInstance aSCI) {
    this("include", javaGenContext, genPhase, aSCI);
  }

  private void addInclusions() {
    final boolean isFunctionElision = this.softwareComponentInstance.isFunctionElisionActive();

    // Rte_Defines<partition>.h is included for any of three reasons: an API function needs signal
    // ids under function elision, DET checks are required, or elision is active with DET usage
    // enabled. For partition "P1" the file is "Rte_DefinesP1.h".
    if (this.softwareComponentInstance.getRteAPIFunctionValues().stream()
        .anyMatch(x -> x.isNeedsSignalIdsForFunctionElision())
        || DetHelpers.areDetChecksRequired(this.softwareComponentInstance)
        || (this.softwareComponentInstance.isFunctionElisionActive()
            && IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled())) {
      addIncludeDirective(
          String.format("Rte_Defines%s.h", this.softwareComponentInstance.getPartition().getName()));
    }

    if (DetHelpers.areDetChecksRequired(this.softwareComponentInstance)) {
      addIncludeDirective("Det.h");
    }

    // The partitioning header is needed only when elision is active and inter-partition
    // communication is Ioc or Mixed.
    if (isFunctionElision
        && (IntermediateModel.getInstance().getEcucAccessor().rte.getInterPartitionCommunication()
            .equals(RteEcuCAccessor.InterPartitionCommunication.Ioc)
            || IntermediateModel.getInstance().getEcucAccessor().rte
                .getInterPartitionCommunication()
                .equals(RteEcuCAccessor.InterPartitionCommunication.Mixed))) {
      addIncludeDirective("Rte_Partitioning.h");
    }

    // NvM.h is pulled in as soon as one explicit API function is defined by NVM.
    if (this.softwareComponentInstance.getRteAPIFunctions().values().stream()
        .anyMatch(apiFunc -> ((apiFunc instanceof AbstractExplicitAPIFunction)
            && APIDefinedByType.NVM.equals(
                ((AbstractExplicitAPIFunction) apiFunc).getDefinedBy())))) {
      addIncludeDirective("NvM.h");
    }

    // NV components get no per-type header here.
    if (!(this.softwareComponentInstance instanceof NvSoftwareComponentInstance)) {
      addIncludeDirective(String.format("Rte_%s_Type.h",
          this.softwareComponentInstance.getComponentTypeName()));
    }

    // The hook header is left out in compatibility mode.
    if (!this.softwareComponentInstance.isCompatibilityMode()) {
      addIncludeDirective(String.format("Rte_%s_Hook.h",
          this.softwareComponentInstance.getComponentTypeName()));
    }

    // Included unconditionally, so every generated component header references it.
    addIncludeDirective("TSMem.h");

    /*
     * add include directives of RipsPlugins that are required for the functions and dataTypes that
     * are mapped to the ripsPlugins that are involved in Communication with this Component
     */
    for (final String ripsInclude : this.softwareComponentInstance
        .getParticipatingRipsPluginInclusions()) {
      addIncludeDirective(ripsInclude);
    }

  }

  private void addMacros() {
    // Produces #ifndef RTE_APPLICATION_HEADER_FILE_H / #define / #else #error. A second
    // application header in the same translation unit finds the symbol already defined and stops
    // compilation.
    final AbstractCMacro applicationHeaderInclusionMacro =
        new CIfElseEndifMacro(new CIfNotDefMacro("RTE_APPLICATION_HEADER_FILE_H"),
            new CDefineMacro("RTE_APPLICATION_HEADER_FILE_H"),
            new CErrorMacro("Multiple application header files included."));
    applicationHeaderInclusionMacro.setComment("prevent double inclusion");

    final CIfEndifMacro rteCoreMacro =
        new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"), applicationHeaderInclusionMacro);
    rteCoreMacro.setComment("if included by software component");

    ICBoolean runnableAPIExpr = null;
    final Set<CDefineMacro> defineRunnables = new LinkedHashSet<>();

    // For runnables A and B, this builds #if !defined(RTE_RUNNABLEAPI_A) &&
    // !defined(RTE_RUNNABLEAPI_B), followed by a define of each symbol. A source that defines no
    // runnable symbol therefore sees every runnable's API, while one that defines
    // RTE_RUNNABLEAPI_A sees only the groups guarded for A.
    for (final String runnableName : getNamesOfRunnables(this.softwareComponentInstance.getRunnables())) {
      // provide one define for each runnable
      final RunnableAPICDefine runnableAPIDef = new RunnableAPICDefine(runnableName);
      final ICBoolean notDefined = new CDefinedMacro(runnableAPIDef).logicalNot();

      // The first runnable seeds the expression with its own negation, and each later runnable is
      // ANDed on. With no runnables the expression stays null and the block is skipped.
      runnableAPIExpr =
          runnableAPIExpr == null ? notDefined : runnableAPIExpr.logicalAnd(notDefined);
      defineRunnables.add(new CDefineMacro(runnableAPIDef.toString()));
    }

    if (runnableAPIExpr != null) {
      // define all runnable API symbols if none of them is defined yet
      final CIfEndifMacro defineRunnablesIfNotDefined =
          new CIfEndifMacro(new CIfMacro(runnableAPIExpr));

      for (final CDefineMacro defineRunnable : defineRunnables) {
        defineRunnablesIfNotDefined.appendsn(defineRunnable);
      }

      rteCoreMacro.appendsn(defineRunnablesIfNotDefined);
    }

    addMacro(rteCoreMacro);

    // Under the ASR 3.2 wrapper, RTE_PTR2ARRAYTYPE_PASSING is defined unless
    // RTE_PTR2ARRAYBASETYPE_PASSING is set. addRunnableDeclarations tests that symbol to choose
    // between prototypes for array arguments.
    if (this.rteGenContext.getEcucAccessor().rte.isASR32RteWrapper()) {
      rteCoreMacro.appendsn(new CIfEndifMacro( //
          new CIfNotDefMacro("RTE_PTR2ARRAYBASETYPE_PASSING"), //
          new CDefineMacro("RTE_PTR2ARRAYTYPE_PASSING")));
    }

    // The subsections are emitted in this order: API mapping, port handles, PIMs, application
    // errors, activation reasons, init values.
    addApiMappingMacros();

    addPortHandleApiMappingMacros();

    addPimApiMappingMacros();

    addApplicationErrorMacros();

    // forEachOrdered keeps the macros in runnable order and, within each runnable, in the order of
    // its macro list.
    this.softwareComponentInstance.getRunnables().stream()
        .flatMap(ri -> ri.getActivationReasonMacros().stream())
        .forEachOrdered(macro1 -> addMacro(macro1));

    addInitValueMacros();
  }

  private void addGlobalVariablesOfElidedFunctions(final ICValueTraversible mapping) {
    // Null is tolerated because mappings and DET check macros can be absent. Matching values go
    // into the shared set for addExternalData.
    if (mapping != null) {
      mapping.traverseCValues(this.globalVariablesOfElidedFunctions,
          x -> x instanceof CVariable ? ((CVariable) x).getScope() == CScope.GLOBAL : false);
    }
  }

  /**
   * For runnables {A,B,C}, a mapping used only by A and C goes inside #if
   * defined(RTE_RUNNABLEAPI_A) || defined(RTE_RUNNABLEAPI_C). A mapping used by all three sits
   * directly in the RTE_CORE block.
   */
  private void addApiMappingMacros() {
    final CFileStatements apiMapping = new CFileStatements();
    apiMapping.addComment(subSectionComment("API mapping"));
    this.m_macrosSection.appendsn(apiMapping);

    final CIfEndifMacro rteCoreMacro =
        new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
    rteCoreMacro.setComment("if included by software component");
    apiMapping.addMacro(rteCoreMacro);
    final Map<Set<String>, Set<AbstractRteAPIFunction>> apiFunctionsPerRunnableAccess =
        getAPIFunctionsPerRunnableAccess();
    // The full runnable set is compared against each group so that groups covering every runnable
    // get no guard.
    final Set<String> allRunnableNames = getNamesOfRunnables(this.softwareComponentInstance.getRunnables());

    for (final Set<String> runnableNames : apiFunctionsPerRunnableAccess.keySet()) {
      // first create the RunnableAPI conditional macro

      final CIfEndifMacro runnableAPIMacro = createRunnableAPIMacro(allRunnableNames, runnableNames, false);

      if (runnableAPIMacro != null) {
        rteCoreMacro.appendsn(runnableAPIMacro);
      }

      final Set<AbstractRteAPIFunction> apiFunctions =
          apiFunctionsPerRunnableAccess.get(runnableNames);

      // Parameter API functions are collected so their ASR 3.2 mappings can follow the ordinary
      // mappings of the same group.
      final Set<PrmAPIFunction> prmApiFunctions = new LinkedHashSet<>();

      for (final AbstractRteAPIFunction apiFunc : apiFunctions) {
        final Set<String> doubleFilter = new LinkedHashSet<>();

        if (apiFunc instanceof PrmAPIFunction) {
          prmApiFunctions.add((PrmAPIFunction) apiFunc);
        }

        if (doubleFilter.add(apiFunc.getExternalFunctionPrototype().getName())) {
          final AbstractCMacro mapping = apiFunc.getAPIMapping();

          // collect global variables of the mapping unless the internal function
          // (called by this function) is implemented by RIPS
          if (!(apiFunc instanceof AbstractImplicitSRAPIFunction)
              || !((AbstractImplicitSRAPIFunction) apiFunc).isImplementedByRIPS()) {
            addGlobalVariablesOfElidedFunctions(mapping);
          }

          // A mapping goes into the group guard when there is one, otherwise straight into the
          // RTE_CORE block.
          if (runnableAPIMacro != null) {
            runnableAPIMacro.appendsn(mapping);
          } else {
            rteCoreMacro.appendsn(mapping);
          }
        }
      }

      // The ASR 3.2 mappings of parameter APIs share the group's guard, so they are visible to the
      // same runnables as the normal mapping.
      if ((this.rteGenContext.getEcucAccessor() != null)
          && this.rteGenContext.getEcucAccessor().rte.isASR32RteWrapper()) {
        for (final PrmAPIFunction prmApiFunction : prmApiFunctions) {
          final Set<String> doubleFilter = new LinkedHashSet<>();

          if (doubleFilter.add(prmApiFunction.getExternalASR32FunctionName())) {
            if (runnableAPIMacro != null) {
              runnableAPIMacro.appendsn(prmApiFunction.getASR32APIMapping());
            } else {
              rteCoreMacro.appendsn(prmApiFunction.getASR32APIMapping());
            }
          }
        }
      }
    }
  }

  /**
   * Returns null when runnableNames equals the full runnable set. It also returns null when
   * runnableNames is empty but the component has runnables, because the loop then adds no terms.
   * Set.equals ignores order, so {A,B} matches {B,A}.
   */
  private CIfEndifMacro createRunnableAPIMacro(final Set<String> allRunnableNames,
      final Set<String> runnableNames, final boolean addRteCoreExpr) {
    ICBoolean runnableAPIExpr = null;

    // avoid creating symbol to runnablesAPI in case that the set of
    // runnables using the API is identical to _all_ runnables defined
    // by the CSWCI
    if (!allRunnableNames.equals(runnableNames)) {
      for (final String runnableName : runnableNames) {
        final ICBoolean currentDefined = new CDefinedMacro(new RunnableAPICDefine(runnableName));

        if (runnableAPIExpr != null) {
          runnableAPIExpr = runnableAPIExpr.logicalOr(currentDefined);
        } else if (addRteCoreExpr) {
          runnableAPIExpr = new CDefinedMacro(new CExternalDefine("RTE_CORE")).logicalOr(currentDefined);
        } else {
          runnableAPIExpr = currentDefined;
        }
      }
    }

    final CIfEndifMacro runnableAPIMacro =
        runnableAPIExpr != null ? new CIfEndifMacro(new CIfMacro(runnableAPIExpr)) : null;
    return runnableAPIMacro;
  }

  /**
   * For each port data structure, this emits Rte_Ports_<infix> (address of its first instance
   * element), Rte_NPorts_<infix> (instance count, typed uint8) and one Rte_Port_<name> per
   * element. With multiple instantiation each macro takes the instance handle as a parameter.
   */
  private void addPortHandleApiMappingMacros() {
    final CFileStatements portHandleApiMapping = new CFileStatements();
    portHandleApiMapping.addComment(subSectionComment("port handle API mapping"));
    this.m_macrosSection.appendsn(portHandleApiMapping);

    final CIfEndifMacro rteCoreMacro =
        new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
    rteCoreMacro.setComment("if included by software component");
    portHandleApiMapping.addMacro(rteCoreMacro);

    final ComponentDataStructure cds = this.softwareComponentInstance.getComponentDataStructure();
    final PointerImplementationDataType pointerToCdsType =
        new PointerImplementationDataType(cds, true);
    // The handle is named "inst" for multiple instantiation and Rte_Inst_<type> otherwise.
    // Following it gives the structure whose elements render as member accesses through that
    // handle.
    final CPointer instanceHandle =
        pointerToCdsType.createCVariable(
            this.softwareComponentInstance.isSupportsMultipleInstantiation() ? "inst"
                : ("Rte_Inst_" + this.softwareComponentInstance.getComponentTypeName()),
            EnumSet.of(CVariable.Options.CONST), CScope.LOCAL);
    final CStructure cdsInst = (CStructure) instanceHandle.followRef();

    // Each check macro may be null. When present it is joined with the comma operator, so the
    // check is evaluated first and the macro still yields the address or count.
    final ICValue detCheckMacroForPortsApi =
        AbstractAPIFunction.addApiDetChecksMacro(this.softwareComponentInstance.getPartition(),
            16);
    final ICValue detCheckMacroForNPortsApi =
        AbstractAPIFunction.addApiDetChecksMacro(this.softwareComponentInstance.getPartition(),
            17);
    final ICValue detCheckMacroForPdsInstance =
        AbstractAPIFunction.addApiDetChecksMacro(this.softwareComponentInstance.getPartition(),
            18);

    // Globals referenced by the NPorts check macro are gathered so addExternalData can declare
    // them extern.
    addGlobalVariablesOfElidedFunctions(detCheckMacroForNPortsApi);

    for (final PortDataStructure pds : cds.getPortDataStructures().values()) {
      // Every port data structure must have at least one instance; an empty one makes
      // iterator().next() throw NoSuchElementException.
      final CPointerMacroVariable portsPointerMacroVariable =
          new CPointerMacroVariable(
              cdsInst.getElement(pds.getInstances().iterator().next().getName())
                  .toString());

      ICValue portsValue = portsPointerMacroVariable.getAddress();
      // Three port instances give the value 3.
      ICValue nPortsValue = CPrimitiveValue.unsignedValue(pds.getInstances().size());

      portsValue =
          detCheckMacroForPortsApi != null ? detCheckMacroForPortsApi.comma(portsValue) : portsValue;
      nPortsValue =
          detCheckMacroForNPortsApi != null ? detCheckMacroForNPortsApi.comma(nPortsValue)
              : nPortsValue;


      final CFunctionLikeMacro rtePortsAiMacro;
      final CFunctionLikeMacro rteNPortsAiMacro;

      // Macros for multiply instantiated components take the instance pointer as a parameter;
      // single-instance macros take none and use the fixed Rte_Inst_ handle.
      if (this.softwareComponentInstance.isSupportsMultipleInstantiation()) {
        rtePortsAiMacro =
            new CFunctionLikeMacro("Rte_Ports_" + pds.getInterfaceInfix(),
                new CMacroVariableExpression(portsValue.toString()),
                portsPointerMacroVariable.getDataType(), false,
                new CVariable[] {cdsInst});
        rteNPortsAiMacro =
            new CFunctionLikeMacro("Rte_NPorts_" + pds.getInterfaceInfix(),
                new CMacroVariableExpression(nPortsValue.toString()),
                ImplementationDataTypes.getInstance().getUint8(), false,
                new CVariable[] {cdsInst});
      } else {
        rtePortsAiMacro =
            new CFunctionLikeMacro("Rte_Ports_" + pds.getInterfaceInfix(),
                new CMacroVariableExpression(portsValue.toString()),
                portsPointerMacroVariable.getDataType(), false, new CVariable[0]);
        rteNPortsAiMacro =
            new CFunctionLikeMacro("Rte_NPorts_" + pds.getInterfaceInfix(),
                new CMacroVariableExpression(nPortsValue.toString()),
                ImplementationDataTypes.getInstance().getUint8(), false, new CVariable[0]);
      }
      rteCoreMacro//
          .appendsn(rtePortsAiMacro) //
          .appendsn(rteNPortsAiMacro);

      for (final CStructure element : pds.getInstances()) {
        final CPointerMacroVariable pdsInstancePointerMacroVariable =
            new CPointerMacroVariable(cdsInst.getElement(element.getName()).toString());
        ICValue pdsInstanceElementValue = pdsInstancePointerMacroVariable.getAddress();

        pdsInstanceElementValue =
            detCheckMacroForPdsInstance != null ? detCheckMacroForPdsInstance
                .comma(pdsInstanceElementValue) : pdsInstanceElementValue;

        final CFunctionLikeMacro rtePdsInstanceAiMacro;
        if (this.softwareComponentInstance.isSupportsMultipleInstantiation()) {
          rtePdsInstanceAiMacro =
              new CFunctionLikeMacro("Rte_Port_" + element.getName(),
                  new CMacroVariableExpression(pdsInstanceElementValue.toString()),
                  pdsInstancePointerMacroVariable.getDataType(), false,
                  new CVariable[] {cdsInst});
        } else {
          rtePdsInstanceAiMacro =
              new CFunctionLikeMacro("Rte_Port_" + element.getName(),
                  new CMacroVariableExpression(pdsInstanceElementValue.toString()),
                  pdsInstancePointerMacroVariable.getDataType(), false, new CVariable[0]);
        }
        rteCoreMacro.appendsn(rtePdsInstanceAiMacro);
      }
    }
  }

  /**
   * Emits Rte_Pim_<name>, the pointer to a per-instance memory: its handle in the component data
   * structure of the instance, or the address of its buffer where the structure has no entries.
   */
  private void addPimApiMappingMacros() {
    final AtomicSoftwareComponentInstance swci = this.softwareComponentInstance;
    // C-typed PIMs come first and AR-typed ones follow; the set drops any PIM present in both
    // maps.
    final Set<AbstractPerInstanceMemory> pims = new LinkedHashSet<>(swci.getCTypedPerInstanceMemorys().values());
    pims.addAll(swci.getArTypedPerInstanceMemorys().values());
    // Returning early avoids an empty RTE_CORE block.
    if (pims.isEmpty()) {
      return;
    }
    final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
    rteCoreMacro.setComment("if included by software component");
    addMacro(rteCoreMacro);

    final CStructure cdsInst = (CStructure) new PointerImplementationDataType(swci.getComponentDataStructure(), true)
        .createCVariable(swci.isSupportsMultipleInstantiation() ? "inst" : ("Rte_Inst_" + swci.getComponentTypeName()),
            EnumSet.of(CVariable.Options.CONST), CScope.LOCAL).followRef();
    for (final AbstractPerInstanceMemory pim : pims) {
      // If the component needs no component data structure entry, the macro yields the buffer
      // address directly. That buffer is a global variable, which is gathered for extern
      // declaration.
      final ICValue pimPointer = swci.isCdsEntryRequired() ? cdsInst.getElement(pim.getCdsTypeName())
          : pim.getPerInstanceMemoryBuffer().getVariable().getAddress();
      addGlobalVariablesOfElidedFunctions(pimPointer);
      rteCoreMacro.appendsn(new CFunctionLikeMacro("Rte_Pim_" + pim.getName(), pimPointer,
          new PointerImplementationDataType(pim.getImplementationDataType(), false),
          swci.isSupportsMultipleInstantiation() ? new CVariable[] {cdsInst} : new CVariable[0]));
    }
  }

  /**
   * Walks provide ports and then require ports, collects the distinct application errors of their
   * operations, and defines RTE_E_<interface>_<error> as the error code. For interface "If1",
   * error "E_Busy" and code 2, this defines RTE_E_If1_E_Busy with value 2.
   */
  private void addApplicationErrorMacros() {
    final Set<String> generatedApplErrs = new LinkedHashSet<>();

    for (final AbstractSwcPortInstance pi : GeneralHelpers.lightweightIterable(
        this.softwareComponentInstance.getProvidePortInstances(),
        this.softwareComponentInstance.getRequirePortInstances())) {
      for (final ApplicationError err : pi.getOperationInstances().stream()
          .flatMap(oi -> oi.getApplicationErrors().stream())
          .collect(Collectors.toCollection(LinkedHashSet::new))) {
        final String errorMacroName =
            String.format("%s_%s", pi.getInterface().getShortName(), err.getName());

        // Ports of the same interface repeat the same names; only the first occurrence is defined,
        // carrying its error code. These macros are added outside any RTE_CORE guard.
        if (generatedApplErrs.add(errorMacroName)) {
          addMacro(new CDefineMacro(String.format("RTE_E_%s", errorMacroName),
              CPrimitiveValue.unsignedValue(err.getErrorCode())));
        }
      }
    }
  }

  /**
   * Defines Rte_InitValue_<port>_<data element> for every variable data instance of the
   * component's ports. A port "pIn" with element "speed" gives Rte_InitValue_pIn_speed.
   */
  private void addInitValueMacros() {
    final CIfEndifMacro rteCoreMacro =
        new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
    rteCoreMacro.setComment("if included by software component");
    addMacro(rteCoreMacro);

    final Map<String, ICValue> variableNameValues = new LinkedHashMap<>();

    for (final AbstractVariableDataInstance<?> vdi : Stream
        .concat(this.softwareComponentInstance.getProvidePortInstances().stream(),
            this.softwareComponentInstance.getRequirePortInstances().stream())
        .flatMap(pi -> pi.getVariableDataInstances().stream())
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
      final ICValue initValue = vdi.getActualInitValue(false);
      final String variableName = new StringBuilder()//
          .append("Rte_InitValue_") //
          .append(vdi.getPortInstance().getName()) //
          .append("_") //
          .append(vdi.getName()) //
          .toString();

      // Elements without an init value get no macro, and a repeated name keeps the first value
      // found.
      if ((initValue != null) && !variableNameValues.containsKey(variableName)) {
        variableNameValues.put(variableName, initValue);
        rteCoreMacro.appendsn(new CDefineMacro(variableName, initValue));
      }
    }

  }

  /**
   * Emits, inside #ifndef RTE_CORE, Rte_Instance as a pointer type to the component data
   * structure, one Rte_PortHandle_<infix> per port data structure, and one typedef per distinct
   * user type of C-typed PIMs.
   */
  private void addTypeDefinitions() {
    final CIfEndifMacro rteCoreMacro =
        new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
    rteCoreMacro.setComment("if included by software component");
    this.m_typeDeclSection.addMacro(rteCoreMacro);

    final AbstractImplementationDataType cdsInstance =
        new PointerImplementationDataType(this.softwareComponentInstance.getComponentDataStructure(),
            true, true).createTypeReference( //
            "Rte_Instance");
    rteCoreMacro.addType(cdsInstance);

    for (final PortDataStructure pds : this.softwareComponentInstance.getComponentDataStructure()
        .getPortDataStructures().values()) {
      final AbstractImplementationDataType pdsInstance =
          new PointerImplementationDataType(pds, true, false).createTypeReference(
              "Rte_PortHandle_" + pds.getInterfaceInfix());
      rteCoreMacro.addType(pdsInstance);
    }

    final Set<String> pimTypeSet = new LinkedHashSet<>();

    for (final CTypedPerInstanceMemory pim : this.softwareComponentInstance
        .getCTypedPerInstanceMemorys().values()) {
      // Two PIMs sharing a user type produce a single typedef from the first one's implementation
      // data type.
      if (pimTypeSet.add(pim.getUserType())) {
        rteCoreMacro.addType(pim.getImplementationDataType().createTypeReference(pim.getUserType()));
      }
    }
  }

  /**
   * The shared set holds names already declared. Runnable declarations fill it first, so an entry
   * point already declared as a runnable is not redeclared as an application API or triggered
   * executable. Rte API and DET declarations do not consult it.
   */
  private void addFunctionDeclarations() {
    final Set<String> doubleDeclarationPrevent = new LinkedHashSet<>();

    addRunnableDeclarations(doubleDeclarationPrevent);

    addRteApiDeclarations();

    addApplicationApiDeclarations(doubleDeclarationPrevent);

    addDetAPIDeclarations();
  }

  private void addRunnableDeclarations(final Set<String> doubleDeclarationPrevent) {
    final CFileStatements runnableDeclarations = new CFileStatements();
    runnableDeclarations.addComment(subSectionComment("declaration of runnable entities"));
    this.m_extSmcFuncDeclSection.appendsn(runnableDeclarations);

    final Set<RunnableInstance> resolvedRunnableInstances = new LinkedHashSet<>();

    // Runnables mapped to a module entity are excluded from the declarations.
    for (final RunnableInstance ri : this.softwareComponentInstance.getRunnables().stream()
        .filter(ri1 -> (ri1.getMappedModuleEntityInstance() == null))
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
      resolvedRunnableInstances.add(ri);
    }

    // Executables reached through a direct call to an operation connected across partitions are
    // also declared, so the header can call them directly.
    for (final ROperationInstance roi : this.softwareComponentInstance.getRequirePortInstances()
        .stream().flatMap(b -> b.getOperationInstances().stream())
        .filter(b -> DirectCallType.NONE != b.getDirectCall())
        .filter(b -> b.getConnectedInterPartitionOperationInstance() != null)
        .collect(Collectors.toList())) {
      resolvedRunnableInstances.add(
          roi.getConnectedInterPartitionOperationInstance().getDirectCallExecutableInstance());
    }

    for (final RunnableInstance resolvedRi : resolvedRunnableInstances) {
      final Arguments arguments = resolvedRi.getArguments();
      final String entryPoint = resolvedRi.getEntryPoint();

      // Deduplication is by entry point, so two runnable instances with the same entry point
      // produce one declaration.
      if (doubleDeclarationPrevent.add(resolvedRi.getEntryPoint())) {
        final CFileStatements statements = new CFileStatements();

        final ISwAddrMethod swAddrMethod = resolvedRi.getSwAddrMethod();
        // When a SwAddrMethod exists, its short name selects the memory section around the
        // declaration.
        if (swAddrMethod != null) {
          statements.setMemorySection(swAddrMethod.getShortName());
        }

        statements.setPrefix(this.softwareComponentInstance.getComponentTypeName());
        statements.setIncludePrefix(this.softwareComponentInstance.getComponentTypeName());
        runnableDeclarations.addCStatements(statements);

        // For array arguments both prototypes are emitted under #ifdef RTE_PTR2ARRAYTYPE_PASSING:
        // the pointer-to-array-type form when defined, and the plain form otherwise. addMacros may
        // define that symbol for the ASR 3.2 wrapper.
        if (arguments.hasArrayArgument()) {
          final Arguments arrayArguments =
              resolvedRi.getArguments().clone(Argument.ArrayTypePassing.PTR2ARRAYTYPE);

          statements
              .addIfdefElseEndifDirective("RTE_PTR2ARRAYTYPE_PASSING", //
                  new ExternStatement(CFunctionPrototype.Builder
                      .createGeneric(entryPoint, resolvedRi.getReturnType())
                      .setArguments(arrayArguments)
                      .setPrefix(this.softwareComponentInstance.getComponentTypeName()).build()), //
                  new ExternStatement(CFunctionPrototype.Builder
                      .createGeneric(entryPoint, resolvedRi.getReturnType()).setArguments(arguments)
                      .setPrefix(this.softwareComponentInstance.getComponentTypeName()).build()));
        } else {
          statements.addExternalFunctionDeclaration(
              CFunctionPrototype.Builder.createGeneric(entryPoint, resolvedRi.getReturnType())
                  .setArguments(arguments).build());
        }
      }
    }
  }

  /**
   * Uses the same runnable grouping as addApiMappingMacros, but with a defined(RTE_CORE) term, so
   * the RTE also sees every declaration. Groups spanning all runnables are declared unguarded.
   */
  private void addRteApiDeclarations() {
    final CFileStatements rteApiDeclarations =
        new CFileStatements(this.softwareComponentInstance.getPartition().getName().toUpperCase());
    rteApiDeclarations.addComment(subSectionComment("declaration of API functions provided by Rte"));
    this.m_extSmcFuncDeclSection.appendsn(rteApiDeclarations);

    final CStatements apiFuncStatements = new CStatements();

    final Map<Set<String>, Set<AbstractRteAPIFunction>> apiFunctionsPerRunnableAccess =
        getAPIFunctionsPerRunnableAccess();
    final Set<String> allRunnableNames =
        getNamesOfRunnables(this.softwareComponentInstance.getRunnables());

    for (final Set<String> runnableNames : apiFunctionsPerRunnableAccess.keySet()) {
      final CIfEndifMacro runnableAPIMacro =
          createRunnableAPIMacro(allRunnableNames, runnableNames, true);
      final Set<AbstractRteAPIFunction> apiFunctions =
          getApiFunctionsFor(apiFunctionsPerRunnableAccess.get(runnableNames));

      // A guard is added only if its group has declarations, so an empty #if block is never
      // emitted.
      if ((runnableAPIMacro != null) && (apiFunctions.size() > 0)) {
        apiFuncStatements.addMacro(runnableAPIMacro);
      }

      for (final AbstractRteAPIFunction apiFunc : apiFunctions) {
        if (runnableAPIMacro != null) {
          runnableAPIMacro.appendsn(apiFunc.getAPIDeclaration());
        } else {
          apiFuncStatements.appendsn(apiFunc.getAPIDeclaration());
        }
      }
    }
    rteApiDeclarations.addCStatements(apiFuncStatements);
  }

  /**
   * Keeps explicit and implicit sender-receiver API functions defined by the RTE that have a
   * declaration. The instanceof test comes before the && so getDefinedBy only sees those two
   * kinds.
   */
  private Set<AbstractRteAPIFunction> getApiFunctionsFor(
      final Set<AbstractRteAPIFunction> runnables) {
    return runnables.stream()
        .filter(apiFunc -> (apiFunc instanceof AbstractExplicitAPIFunction
            || apiFunc instanceof AbstractImplicitSRAPIFunction)
            && APIDefinedByType.RTE.equals(getDefinedBy(apiFunc))
            && apiFunc.getAPIDeclaration() != null)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Anything that is not explicit is cast to the implicit sender-receiver type. Any other kind
   * would throw ClassCastException, which getApiFunctionsFor prevents by filtering first.
   */
  private APIDefinedByType getDefinedBy(final AbstractRteAPIFunction apiFunc) {
    return (apiFunc instanceof AbstractExplicitAPIFunction)
        ? ((AbstractExplicitAPIFunction) apiFunc).getDefinedBy()
        : ((AbstractImplicitSRAPIFunction) apiFunc).getDefinedBy();
  }

  /**
   * Declares explicit API functions defined by the application, placed in the APPL_CODE memory
   * section under #ifndef RTE_CORE. The subsection comment is appended even when none exist.
   */
  private void addApplicationApiDeclarations(final Set<String> doubleDeclarationPrevent) {
    final CFileStatements otherApplApiDeclarations =
        new CFileStatements(this.softwareComponentInstance.getPartition().getName().toUpperCase());
    otherApplApiDeclarations
        .addComment(subSectionComment("declaration of API functions provided by other Appl"));
    this.m_extSmcFuncDeclSection.appendsn(otherApplApiDeclarations);

    final Set<AbstractRteAPIFunction> otherApplicationApis =
        this.softwareComponentInstance.getRteAPIFunctions().values().stream()
            .filter(apiFunc1 -> ((apiFunc1 instanceof AbstractExplicitAPIFunction)
                && APIDefinedByType.APPLICATION.equals(
                    ((AbstractExplicitAPIFunction) apiFunc1).getDefinedBy())))
            .collect(Collectors.toCollection(LinkedHashSet::new));

    if (otherApplicationApis.size() > 0) {
      final CFileStatements apiFuncStatements = new CFileStatements(
          this.softwareComponentInstance.getPartition().getName().toUpperCase());
      apiFuncStatements.setMemorySection(MemoryClass.APPL_CODE.toString());

      final CIfEndifMacro rteCoreMacro =
          new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
      rteCoreMacro.setComment("if included by software component");
      apiFuncStatements.addMacro(rteCoreMacro);

      for (final AbstractRteAPIFunction apiFunc : otherApplicationApis) {
        final AbstractExplicitAPIFunction explicitApiFunc = (AbstractExplicitAPIFunction) apiFunc;

        // Deduplication is by internal prototype name against the shared set, which already holds
        // runnable entry points.
        if (doubleDeclarationPrevent
            .add(explicitApiFunc.getInternalFunctionPrototype().getName())) {
          final CStatement declaration = explicitApiFunc.getAPIDeclaration();

          if (declaration != null) {
            rteCoreMacro.appendsn(declaration);
          } else if (apiFunc instanceof RteTriggerAPIFunction) {
            final RteTriggerAPIFunction triggerApiFunc = (RteTriggerAPIFunction) apiFunc;

            for (final RunnableInstance executable : triggerApiFunc.getDirectCalledExecutables()) {
              if (doubleDeclarationPrevent.add(executable.getFunctionPrototype().getName())) {
                rteCoreMacro.addExternalFunctionDeclaration(executable.getFunctionPrototype());
              }
            }
          }
        }
      }
      otherApplApiDeclarations.addCStatements(apiFuncStatements);
    }

  }

  private void addDetAPIDeclarations() {
    // Same condition as the DET-related part of the Rte_Defines include, without the signal id
    // case.
    if ((DetHelpers.areDetChecksRequired(this.softwareComponentInstance)
        || (this.softwareComponentInstance.isFunctionElisionActive()
            && IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()))) {

      final CFileStatements detApiDeclarations =
          new CFileStatements(
              this.softwareComponentInstance.getPartition().getName().toUpperCase());
      detApiDeclarations.addComment(subSectionComment("declaration of Det API functions"));
      this.m_extSmcFuncDeclSection.appendsn(detApiDeclarations);


      final CFileStatements apiFuncStatements =
          new CFileStatements(
              this.softwareComponentInstance.getPartition().getName().toUpperCase());
      apiFuncStatements.setMemorySection(MemoryClass.APPL_CODE.toString());
      final CIfEndifMacro rteCoreMacro =
          new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));

      // Declares the illegal-invocation check only when the partition requires it, and the DET
      // report function only when the "Rte_Det_ReportError" channel exists. The channel is cast,
      // so it must be a DetErrorIpChannel.
      if (DetHelpers.isIllegalInvocationCheckRequired(this.softwareComponentInstance.getPartition())) {
        rteCoreMacro.addExternalFunctionDeclaration(//
            RteAPI.RteDetCheckIllegalInvocation(
                this.softwareComponentInstance.getPartition()));
      }

      final DetErrorIpChannel detIpChannel =
          (DetErrorIpChannel) IntermediateModel.getInstance().getIpChannels()
              .get("Rte_Det_ReportError");

      if (detIpChannel != null) {
        rteCoreMacro.addExternalFunctionDeclaration(
            RteAPI.RteDetReportError(this.softwareComponentInstance.getPartition()));
      }

      // When neither function is declared, nothing but the subsection comment is emitted.
      if (!rteCoreMacro.isEmpty()) {
        apiFuncStatements.addMacro(rteCoreMacro);
        detApiDeclarations.addCStatements(apiFuncStatements);
      }
    }
  }

  @Override
  protected final void addGlobalVariableDeclaration(final CVariable variable,
      final String partitionMemSecName) {
    // Recording before delegating lets addExternalData skip variables already declared here. The
    // method is final so subclasses cannot bypass the recording.
    this.declaredVariables.add(variable);
    super.addGlobalVariableDeclaration(variable, partitionMemSecName);
  }

  /**
   * Declares the component data structure instance of every instance of this component type in the
   * partition; types are compared by identity. Only single-instance components also get their
   * Rte_Inst_ handle. Partition "Core0" yields memory section "CORE0".
   */
  private void addConstants() {
    // all instances of this component type in the partition
    final Set<AtomicSoftwareComponentInstance> componentSwcis =
        this.softwareComponentInstance.getPartition().getAtomicComponentInstances().stream()
            .filter(
                inst -> inst.getComponentType() == this.softwareComponentInstance.getComponentType())
            .collect(Collectors.toCollection(LinkedHashSet::new));
    // Loop over these instances
    for (final AtomicSoftwareComponentInstance swci : componentSwcis) {
      final String partitionMemSecName = swci.getPartition().getName().toUpperCase();

      addGlobalVariableDeclaration(swci.getComponentDataStructureInstance(), partitionMemSecName);

      if (!swci.isSupportsMultipleInstantiation()) {
        addGlobalVariableDeclaration(swci.getInstHandle(), partitionMemSecName);
      }
    }
  }

  /**
   * Emits extern declarations, under #ifndef RTE_CORE, for gathered globals that addConstants did
   * not declare. When elision is active with Mixed inter-partition communication, variables whose
   * text contains "Rte_Smc_" are dropped as well.
   */
  private void addExternalData() {
    final CIfEndifMacro rteCoreMacro =
        new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));

    Set<CVariable> variables = new LinkedHashSet<>();

    variables = this.globalVariablesOfElidedFunctions.stream()
        .filter(var -> var instanceof CVariable).map(var -> (CVariable) var)
        .filter(var -> !this.declaredVariables.contains(var)).filter(
            var -> !this.softwareComponentInstance.isFunctionElisionActive()
                || !IntermediateModel.getInstance().getEcucAccessor().rte
                    .getInterPartitionCommunication()
                    .equals(RteEcuCAccessor.InterPartitionCommunication.Mixed)
                || !var.toString().contains("Rte_Smc_"))
        .collect(Collectors.toCollection(LinkedHashSet::new));


    if (!variables.isEmpty()) {
      for (final CVariable v : variables) {
        // The variable's own partition section name is used when set; an empty string falls back
        // to this component's partition. The name must not be null.
        final String definedPartitions = v.getPartitionMemorySectionName();
        final String partitionMemSecName;
        if (definedPartitions.isEmpty()) {
          partitionMemSecName = this.softwareComponentInstance.getPartition().getName().toUpperCase();
        } else {
          partitionMemSecName = definedPartitions.toUpperCase();
        }
        rteCoreMacro.addExternalVariableDeclaration(v, partitionMemSecName);
      }

      // The block is added only when at least one variable remains.
      this.m_extVarDefSection.addMacro(rteCoreMacro);
    }
  }

  /**
   * Keeps first-seen order; runnables sharing a name collapse into one entry.
   */
  private Set<String> getNamesOfRunnables(final Set<RunnableInstance> runnables) {
    return runnables.stream().map(ri -> ri.getName())
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /**
   * Keys are name sets compared by content, so API functions used by the same runnables share one
   * entry. For F1 used by {A}, F2 by {A,B} and F3 by {A}, the result is {A}: [F1, F3] and {A,B}:
   * [F2]. Entries follow the order in which each key is first seen.
   */
  private Map<Set<String>, Set<AbstractRteAPIFunction>> getAPIFunctionsPerRunnableAccess() {
    final Collection<AbstractRteAPIFunction> apiFunctions =
        this.softwareComponentInstance.getRteAPIFunctions().values();
    final Map<Set<String>, Set<AbstractRteAPIFunction>> apiFunctionsPerRunnableAccess =
        new LinkedHashMap<>();

    for (final AbstractRteAPIFunction apiFunction : apiFunctions) {
      final Set<String> namesOfRunnables = getNamesOfRunnables(apiFunction.getExecutables());
      apiFunctionsPerRunnableAccess
          .computeIfAbsent(namesOfRunnables, newSet -> new LinkedHashSet<>())
          .add(apiFunction);
    }
    return apiFunctionsPerRunnableAccess;
  }


}
