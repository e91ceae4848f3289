/*
 * Generates Rte_Cfg.h, which includes Std_Types.h, defines the VFB trace switch and adds one
 * define for each enabled trace hook function name. All values come from the intermediate model of
 * the given RteGenContext, which is stored before addMacros reads it.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;

public class RteConfigHeader extends RteCHeader {

    private final RteGenContext rteGenContext;

    public RteConfigHeader(RteGenContext rteGenContext) {
        super("include",
                "Rte_Cfg.h",
                "This file contains Rte configuration information",
                rteGenContext.getJavaGenContext(),
                rteGenContext.getGenerationPhase(),
                ""); //$NON-NLS-1$
        this.rteGenContext = rteGenContext;
        addInclusions();
        addMacros();
    }

    private void addInclusions() {
        addIncludeDirective("Std_Types.h");
    }

    private void addMacros() {
        addMacro(new CDefineMacro(rteGenContext.getImModel().getVfbTraceDefine()));
        // Hooks are emitted in the iteration order of the map's values, and disabled hooks are
        // skipped, so only enabled hook names become defines.
        rteGenContext.getImModel().getTraceHookFunctions().values().stream()
                .filter(tHF -> tHF.isEnabled())
                .forEachOrdered(tHF -> addMacro(new CDefineMacro(tHF.getName())));
    }

}
