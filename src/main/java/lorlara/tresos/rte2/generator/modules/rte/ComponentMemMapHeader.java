package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;

/**
 * MemMap header file for Component File 
 */
public class ComponentMemMapHeader extends RteCHeader
{
    /**
     * Constructor
     * 
     * @param folder  file folder
     * @param componentName component name
     * @param javaGenContext java generation context
     * @param genPhase generation phase
     */
    public ComponentMemMapHeader(String folder, String componentName, JavaGenContext javaGenContext, GenerationPhase genPhase)
    {
        // The empty partition memory section name means no partition infix is used. The file name
        // is the component name with the suffix _MemMap.h.
        super(folder, componentName + "_MemMap.h", "No memory sections defined", javaGenContext, genPhase, "");
    }
}
