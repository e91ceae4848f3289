/*
 * Generates Rte_Components_Shared.h with the external declarations of variables shared across
 * components. For each partition, in model order, it declares four groups: the buffers assigned to
 * this header, the non-static NvRAM dirty flags that implicit writers need, the mode switch
 * synchronisation flags, and the mode counter variables. Each group is sorted by
 * m_memorySectionComparator and declared under the partition's upper-cased name as memory section.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.List;
import java.util.stream.Collectors;

public class RteComponentsSharedHeader extends RteCHeader {

    public RteComponentsSharedHeader(JavaGenContext javaGenContext, GenerationPhase generationPhase) {
        super("include",
                "Rte_Components_Shared.h",
                "This file contains external Rte declarations shared across multiple components", javaGenContext,
                generationPhase, "");
        addInclusions();
        addExternalDeclarations();
    }

    private void addInclusions() {
        addIncludeDirective("TSMem.h");
    }

    private void addExternalDeclarations() {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            String partitionMemSecName = partition.getName().toUpperCase();

            // A buffer belongs to this header only when its declared file is exactly this class.
            // Sorting by memory section groups the declarations of each section together.
            List<CVariable> buffers = partition.getBuffers().stream()
                    .filter(buffer -> RteComponentsSharedHeader.class.equals(buffer.getDeclaredFile()))
                    .map(buffer -> buffer.getVariable())
                    .sorted(m_memorySectionComparator)
                    .collect(Collectors.toList());
            for(CVariable buffer : buffers) {
                addGlobalVariableDeclaration(buffer, partitionMemSecName);
            }

            // A dirty flag is exported only when the receiver has an NvRAM block with a non-static
            // dirty flag and at least one connected sender instance has an implicit write API.
            List<CPrimitiveVariable> dirtyFlags = partition.getRVariableDataInstances().stream()
                    .filter(rvdi -> rvdi.getNvRamBlock() != null
                            && rvdi.getNvRamBlock().getDirtyFlag() != null
                            && !rvdi.getNvRamBlock().getDirtyFlag().isStatic()
                            && rvdi.getConnectedVariableDataInstances().stream().anyMatch(pvdi -> pvdi.getIWriteAPIs().size() > 0))
                    .map(rvdi -> rvdi.getNvRamBlock().getDirtyFlag())
                    .distinct()
                    .sorted(m_memorySectionComparator)
                    .collect(Collectors.toList());
            for(CPrimitiveVariable df : dirtyFlags) {
                addGlobalVariableDeclaration(df, partitionMemSecName);
            }

            // Mode switch synchronisation flags are all declared, with no filter, after the dirty
            // flags of the same partition.
            List<CPrimitiveVariable> modeSwitchSynchFlags = partition.getModeSwitchSynchFlags().stream()
                    .sorted(m_memorySectionComparator)
                    .collect(Collectors.toList());
            for(CPrimitiveVariable modeSwitchSynchFlag : modeSwitchSynchFlags) {
                addGlobalVariableDeclaration(modeSwitchSynchFlag, partitionMemSecName);
            }

            // Mode counter variables come last for each partition and are also declared without
            // any filter.
            List<CPrimitiveVariable> modeCounterVariables = partition.getModeCounterVariables().stream()
                    .sorted(m_memorySectionComparator)
                    .collect(Collectors.toList());
            for(CPrimitiveVariable modeCounterVariable : modeCounterVariables) {
                addGlobalVariableDeclaration(modeCounterVariable, partitionMemSecName);
            }

        }
    }
}
