/*
 * Builds the C header "<fileNameBase>Hook.h", which declares the VFB trace hook functions that
 * belong to the current basic software module instance. The constructor passes the file name, the
 * header text and the upper-cased partition name to the base header, then adds the includes and
 * the macros in that order. addMacros first gives RTE_VFB_TRACE a default value. Then, for each
 * trace hook whose module BSNP is in the context's set, it emits a preprocessor choice between an
 * external prototype and a do-nothing function-like macro. areTraceHookFunctionsDeclarationNeeded
 * decides whether those blocks are wrapped in a code memory section.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import java.util.Collection;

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
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

public class SchMModuleHookHeader extends RteCHeader {
    /**
     * Supplies the module instance, the ECUC accessor, the implementation model and the BSNP set
     * that addMacros reads, so it must be assigned before addMacros runs.
     */
    private final RteGenContext rteGenContext;
    private final static String HEADER_COMMENT = "This file contains Rte hook declarations for the basic software module instance ";

    public SchMModuleHookHeader(String fileNameBase, RteGenContext rteGenContext, String partitionName) {
        // The header text ends with the module instance name, and the partition name is
        // upper-cased before it is handed on, so "core0" becomes "CORE0".
        super("include", fileNameBase + "Hook.h", HEADER_COMMENT
                + rteGenContext.getBswModuleInstance().getName(), rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), partitionName.toUpperCase());
        this.rteGenContext = rteGenContext;
        addInclusions();
        addMacros();
    }

    private void addInclusions() {
    	addIncludeDirective("Rte_Cfg.h");
    	addIncludeDirective("Rte_Type.h");
    }

    private void addMacros() {
        String rteVfbTrace = new String("RTE_VFB_TRACE");
        // Outside RTE_CORE, defines RTE_VFB_TRACE as FALSE when nothing has defined it, so a
        // module that includes this header always sees the switch set.
        addMacro(new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"), new CIfEndifMacro(new CIfNotDefMacro(rteVfbTrace), 
                new CDefineMacro(rteVfbTrace, CDefine.FALSE))));
        
        // the code memory section is only opened if this module has trace hook functions to declare
        if (rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded()) {
            // The start marker is built as "RTE_START_SEC", then the partition memory-section
            // suffix, then "_CODE"; the stop marker at the end uses the same condition and the
            // same suffix.
            m_macrosSection.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_" + "CODE");
        }

        Collection<TraceHookFunction> traceHookFncs = rteGenContext.getImModel().getTraceHookFunctions().values();
        
        for (TraceHookFunction tHF : traceHookFncs) {
            // Only hooks whose BSNP is in this module instance's set are emitted, which is the
            // same filter areTraceHookFunctionsDeclarationNeeded uses, so the memory section is
            // opened only when at least one block follows.
            if (rteGenContext.getBsnps().contains(tHF.getBswModuleBsnp())) {
                // When the hook's enable define exists but the VFB trace define equals FALSE, any
                // macro with the hook's name is undefined.
                addMacro(new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine()).logicalAnd(
                        new CBooleanExpression(rteGenContext.getImModel().getVfbTraceDefine().isEqualTo(CDefine.FALSE)))), 
                    new CUndefMacro(tHF.getName())));
                
                // Under "#if defined(<hook define>)" the real function is declared; the #else
                // branch added below supplies a replacement macro instead.
                CIfEndifMacro cIfEndifMacro =  new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine())));
                addMacro(cIfEndifMacro);
                // The #undef comes before the prototype so that a macro of the same name cannot
                // rewrite the extern declaration.
                cIfEndifMacro.appendsn(new CUndefMacro(tHF.getName()));

                // The prototype takes the hook's own argument list and is placed in the
                // RTE_APPL_CODE code section.
                cIfEndifMacro.addExternalFunctionDeclaration(CFunctionPrototype.Builder.create(tHF.getName()).setArguments(
                        tHF.getArguments()).setCodeSection(MemoryClass.RTE_APPL_CODE.name()).build());
                
                cIfEndifMacro.appendsn(new CElseMacro());
                // In the #else branch the hook name becomes a function-like macro with the same
                // parameters that expands to 0 cast to void, so call sites still compile when the
                // hook define is absent.
                CFunctionLikeMacro functionLikeMacro = new CFunctionLikeMacro(tHF.getName(),
                        CPrimitiveValue.signedValue(0L).castToVoid(), VoidImplementationDataType.VOID,
                        tHF.getArguments().getCVariables().toArray(new CVariable[tHF.getArguments().size()]));
                cIfEndifMacro.appendsn(functionLikeMacro);
            }
        }
        
        // Uses the same condition as the start marker, so START and STOP are emitted as a pair.
        if (rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && areTraceHookFunctionsDeclarationNeeded()) {
            m_macrosSection.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_" + "CODE");
        }
    }
    
    /**
     * Returns true at the first hook whose BSNP is in the module's set, and false when no hook
     * matches or the hook collection is empty.
     */
    private boolean areTraceHookFunctionsDeclarationNeeded() {
        boolean areTraceHookFuncDeclNeeded = false;

        Collection<TraceHookFunction> traceHookFncs = rteGenContext.getImModel().getTraceHookFunctions().values();

        for (TraceHookFunction tHF : traceHookFncs) {
            if (rteGenContext.getBsnps().contains(tHF.getBswModuleBsnp())) {
                areTraceHookFuncDeclNeeded = true;
                break;
            }
        }

        return areTraceHookFuncDeclNeeded;
    }

}
