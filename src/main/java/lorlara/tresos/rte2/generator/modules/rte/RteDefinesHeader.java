/*
 * Generates a header for each partition, named Rte_Defines<partition>.h, with the partition's COM
 * ID defines, its DET identifier numbering and its DET report-error and get-task-ID macros. The
 * DET identifiers are emitted only when DET usage is enabled. They are numbered in model iteration
 * order, so adding or reordering tasks, API functions, runnables or exclusive areas shifts every
 * later value.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.helpers.generators.ComRelatedGenerator;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.LinkedHashSet;
import java.util.Set;

public class RteDefinesHeader extends RteCHeader {

    private final Partition m_partition;

    public RteDefinesHeader(JavaGenContext javaGenContext, GenerationPhase generationPhase, Partition partition) {
        super("include",
                "Rte_Defines" + partition.getName() + ".h",
                "This file contains internal Rte declarations",
                javaGenContext,
                generationPhase, partition.getName().toUpperCase());
        
        m_partition = partition;

        addInclusions();
        addMacros();
    }

    private void addInclusions() {
        // Com.h is included only in the FULL or RTE_ONLY phase, and only when Com is configured.
        if ((GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase))
                && IntermediateModel.getInstance().getEcucAccessor().isComConfigured()) {
            addIncludeDirective("Com.h");
        }
    }

    private void addMacros() {
        addComDefines();
        addDetErrorIdentifiers();
        addDetAPIMacros();
    }

    private void addComDefines() {
        addMacros(new ComRelatedGenerator(m_partition).getComIDDefines());
    }

    
    private void addDetErrorIdentifiers() {
        Set<ExclusiveArea> detIllNestedEAs = null;
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isDetUsageEnabled()) {
            // task index identifiers, followed by the one for an unknown task
            int illegalInvocationTableIdx = 0;
            for (OsTask ot : m_partition.getOsTasks()) {
                addMacro(new CDefine(DetHelpers.getTaskIndexIdentifier(ot).toString(),
                        CPrimitiveValue.unsignedValue(illegalInvocationTableIdx
                        )).generateDefinition(false));
                illegalInvocationTableIdx++;
            }
            addMacro(new CDefine(DetHelpers.TASK_IDX_ID_UNKNOWN.toString(),
                    CPrimitiveValue.unsignedValue(illegalInvocationTableIdx
                    )).generateDefinition(false));

            // API function identifiers
           int apiFuncId = 1;
            for (AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
                for (AbstractRteAPIFunction apiFunc : asci.getRteAPIFunctions().values()) {
                    addMacro(new CDefine(DetHelpers.getApiFunctionIdentifier(apiFunc).toString(),
                            CPrimitiveValue.unsignedValue(apiFuncId
                            )).generateDefinition(false));
                    apiFuncId++;
                }
            }

            // Runnable identifiers
            int runnableId = 1;
            for (AtomicSoftwareComponentInstance asci : m_partition.getAtomicComponentInstances()) {
                Set<RunnableInstance> resolvedRunnableInstances = new LinkedHashSet<>();
                // add own runnables
                for (RunnableInstance ri : asci.getRunnables()) {
                    resolvedRunnableInstances.add(ri);
                }
                // add direct called runnables
                for (SwcRPortInstance swcPortInstance : asci.getRequirePortInstances()) {
                    for (ROperationInstance roi : swcPortInstance.getOperationInstances()) {
                        // A direct-called runnable is added only when its direct-call type is not
                        // NONE and it is connected to an operation instance in another partition.
                        if (!DirectCallType.NONE.equals(roi.getDirectCall())
                                && roi.getConnectedInterPartitionOperationInstance() != null) {
                            resolvedRunnableInstances.add(
                                    roi.getConnectedInterPartitionOperationInstance().getDirectCallExecutableInstance());
                        }
                    }
                }
                // add the Ids for the runnables
                for (RunnableInstance resolvedRi : resolvedRunnableInstances) {
                    addMacro(new CDefine(DetHelpers.getRunnableIdentifier(resolvedRi).toString(),
                            CPrimitiveValue.unsignedValue(runnableId
                            )).generateDefinition(false));
                    runnableId++;
                }
            }

            // Illegal nested exclusive areas dependent on the partition
            detIllNestedEAs = DetHelpers.getIllegalNestedRelevantEAs(m_partition);
            if (detIllNestedEAs.size() > 0) {
                addMacro(new CDefine("RTE_DET_EA_MAXSIZE",
                        CPrimitiveValue.unsignedValue(detIllNestedEAs.size()))
                        .generateDefinition(false));

                int eaId = 0;
                for (ExclusiveArea ea : detIllNestedEAs) {
                    addMacro(new CDefine(DetHelpers.getExclusiveAreaIdentifier(ea).toString(),
                            CPrimitiveValue.unsignedValue(eaId)).generateDefinition(false));
                    eaId++;
                }
            }
        }
    }

    private void addDetAPIMacros() {
        // The DET report-error and get-task-ID macros come from the partition and are added
        // whether or not DET usage is enabled.
        addMacro(m_partition.getDetReportError());
        addMacro(m_partition.getDetGetTaskID());
    }

}
