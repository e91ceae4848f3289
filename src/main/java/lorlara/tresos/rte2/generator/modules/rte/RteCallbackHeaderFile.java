/*
 * Generates Rte_Cbk.h, which declares the callback prototypes of every partition under a COM
 * callbacks subsection and adds the ComStack and NvM type includes when they are needed. The
 * RteGenContext is read from the rte.genContext generator variable before anything else, because
 * both the includes and the callbacks read the partitions from its intermediate model.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collection;

public class RteCallbackHeaderFile extends RteCHeader {

    private final RteGenContext rteGenContext;

    public RteCallbackHeaderFile(JavaGenContext javaGenContext, GenerationPhase genPhase) {
        super("include",
                "Rte_Cbk.h",
                "This file contains Rte callback declarations",
                javaGenContext,
                genPhase,
                ""); //$NON-NLS-1$

        // The generator variable rte.genContext has to be set before this header is built, because
        // the next two calls dereference the context.
        rteGenContext = javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null);

        addInclusions(rteGenContext.getImModel().getPartitions());
        addCallbacks(rteGenContext.getImModel().getPartitions());
    }

    private void addCallbacks(Collection<Partition> partitions) {

        // callbacks
        CFileStatements comCbkSection = new CFileStatements();
        comCbkSection.addComment(subSectionComment("COM callbacks"));
        m_extSmcFuncDeclSection.appendsn(comCbkSection);
        // Prototypes are emitted partition by partition, in the order of each partition's callback
        // list.
        partitions.stream()
                .flatMap(p -> p.getCallbacks().stream())
                .forEachOrdered(cbk -> comCbkSection.addFunctionDeclaration(cbk.getFunctionPrototype()));
    }

    private void addInclusions(Collection<Partition> partitions) {
        // ComStack_Types.h is included only in the FULL or RTE_ONLY phase, and only when LdCom is
        // configured.
        if ((GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) && rteGenContext.getEcucAccessor().isLdComConfigured()) {
            addIncludeDirective("ComStack_Types.h");
        }
        // NvM_Types.h is added once if any partition needs it, no matter how many partitions do.
        if (partitions.stream().anyMatch(p -> p.isNvMIncludeNeeded())) {
            addIncludeDirective("NvM_Types.h");
        }
    }

}
