/*
 * Generates a hook header for each component type, named Rte_<type>_Hook.h and placed in the
 * component's partition memory section, that declares or stubs VFB trace hook functions. It first
 * makes RTE_VFB_TRACE default to FALSE outside the RTE core. Then, for each trace hook whose
 * component type is the same object as the context's current component type, it emits preprocessor
 * blocks. These undefine the hook name when tracing is FALSE, and declare the hook as an external
 * function when its define is set, or replace it with a macro that does nothing. When VFB trace is
 * enabled and at least one hook belongs to this type, the blocks are wrapped in start and stop
 * CODE memory-section markers.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.preprocessor.CBooleanExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefinedMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CUndefMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

public class RteComponentHookHeader extends RteCHeader {

    private final RteGenContext rteGenContext;

    public RteComponentHookHeader(JavaGenContext javaGenContext,
            GenerationPhase genPhase,
            AtomicSoftwareComponentInstance atomicSoftwareCompInstance) {
        super("include",
                "Rte_" + atomicSoftwareCompInstance.getComponentTypeName() + "_Hook" + ".h",
                "This file contains Rte hook declarations for the software component type " + atomicSoftwareCompInstance.getComponentTypeName(),
                javaGenContext,
                genPhase,
                atomicSoftwareCompInstance.getPartition().getName().toUpperCase());

        // The hooks are selected by the component instance held in this context, not by the
        // constructor argument, so the generator variable has to point at the same instance.
        rteGenContext = javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null);

        addInclusions();
        addMacros();

    }

    private void addInclusions() {
        addIncludeDirective("Rte_Cfg.h");
        addIncludeDirective("Rte_Type.h");
    }

    private void addMacros() {

        // outside the RTE core, default RTE_VFB_TRACE to FALSE if it is not defined yet
        String rteVfbTrace = new String("RTE_VFB_TRACE");
        // Emits nested #ifndef RTE_CORE and #ifndef RTE_VFB_TRACE around #define RTE_VFB_TRACE
        // FALSE, so the equality test against FALSE in the hook blocks has a value to compare in
        // component code.
        addMacro(new CIfEndifMacro(
                new CIfNotDefMacro("RTE_CORE"),
                new CIfEndifMacro(
                        new CIfNotDefMacro(rteVfbTrace),
                        new CDefineMacro(rteVfbTrace, CDefine.FALSE))));

        // Start section only if vfb trace has to be generated
        if (rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded()) {
            m_macrosSection.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_" + "CODE");
        }

        AtomicSoftwareComponentInstance actualASCI = rteGenContext.getAtomicSoftwareComponentInstance();
        IAtomicSwComponentType componentType = actualASCI.getComponentType();
        for (TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values()) {
            // This is a reference comparison, so only the identical component type object matches,
            // not an equal copy.
            if (componentType == tHF.getComponentType()) {
                // Emits #if defined(<hook define>) && (<VFB trace define> == FALSE) followed by
                // #undef of the hook name, which drops the hook name macro when tracing is
                // switched off.
                addMacro(new CIfEndifMacro(
                        new CIfMacro(new CDefinedMacro(tHF.getDefine()).logicalAnd(
                                new CBooleanExpression(
                                        rteGenContext.getImModel().getVfbTraceDefine().isEqualTo(
                                                CDefine.FALSE)))),
                        new CUndefMacro(tHF.getName())));
                CIfEndifMacro cIfEndifMacro = new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine())));
                addMacro(cIfEndifMacro);
                // The hook name is undefined before the prototype, because a macro of the same
                // name, such as one from the included Rte_Cfg.h, would otherwise replace the
                // function name in the declaration.
                cIfEndifMacro.appendsn(new CUndefMacro(tHF.getName()));
                // The hook is declared as a non-static function in the RTE_APPL_CODE memory class,
                // with the hook's own argument list.
                cIfEndifMacro.addExternalFunctionDeclaration(CFunctionPrototype.Builder.create(tHF.getName()).setArguments(
                        tHF.getArguments()).setCodeSection(MemoryClass.RTE_APPL_CODE.name()).setStatic(false).build());
                // In the #else branch, a function-like macro takes the same parameter names and
                // expands to zero cast to void, so hook calls compile to nothing when the hook
                // define is absent.
                cIfEndifMacro.appendsn(new CElseMacro());
                cIfEndifMacro.appendsn(new CFunctionLikeMacro(
                        tHF.getName(),
                        CPrimitiveValue.signedValue(0L).castToVoid(),
                        VoidImplementationDataType.VOID,
                        tHF.getArguments().getCVariables().toArray(new CVariable[tHF.getArguments().size()])));
            }
        }

        if (rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded()) {
            m_macrosSection.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_" + "CODE");
        }
    }

    /**
     * A linear scan that stops at the first hook owned by the current component type, using the
     * same identity test as addMacros. It is called once for each memory-section marker.
     */
    private boolean areTraceHookFunctionsDeclarationNeeded() {
        boolean areTraceHookFuncDeclNeeded = false;
        for (TraceHookFunction tHF : rteGenContext.getImModel().getTraceHookFunctions().values()) {
            if (rteGenContext.getAtomicSoftwareComponentInstance().getComponentType() == tHF.getComponentType()) {
                areTraceHookFuncDeclNeeded = true;
                break;
            }
        }
        return areTraceHookFuncDeclNeeded;
    }

}
