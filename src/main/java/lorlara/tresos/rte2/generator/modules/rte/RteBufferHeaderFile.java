/*
 * Generates the Rte_Buffers.h header. It declares the receive buffers, receive queues, status
 * buffers and data-handle variables of variable data instances that have a RIPS container, and
 * adds a macro for each of them. The constructor adds the include directives first and then the
 * declarations, and both steps read the partitions from the IntermediateModel singleton. One set
 * of already exported variables is passed from addBuffers into
 * addBufferForImplicitSRCommunication, so a variable reached through several instances or
 * partitions is declared once.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RteBufferHeaderFile extends RteCHeader {

    public RteBufferHeaderFile(JavaGenContext javaGenContext, GenerationPhase genPhase) {
        super("include", "Rte_Buffers.h", "", javaGenContext, //$NON-NLS-1$ //$NON-NLS-2$
                genPhase, ""); //$NON-NLS-1$
        addInclusions();
        addBuffers();
    }


    private void addInclusions() {
        addIncludeDirective("Rte_DataHandleType.h");
        // A partition's Rte_Intern header is included only when at least one of its receiver
        // instances has a RIPS container and a receive queue, and the RIPS plugin does not manage
        // its explicit buffer handling.
        IntermediateModel.getInstance().getPartitions().stream()
                .filter(partition -> isAnyQueuedGlobalCopyRequiredForRips(partition.getBswAndSwcRVdis()))
                .forEachOrdered(partition -> addIncludeDirective("Rte_Intern" + partition.getName()
                        + ".h"));
        // Adds one include per RIPS container, with the container name put into the pattern; a
        // container named Foo gives Rte_Rips_Foo_Buffers.h.
        IntermediateModel.getInstance().getEcucAccessor().rte.getRipsContainers()
                .forEach(ripsContainer -> addIncludeDirective(String.format(
                        "Rte_Rips_%s_Buffers.h",
                        ripsContainer.getName())));
    }

    private void addBuffers() {
        // The set is shared by all partitions and keeps insertion order. Its add call returns
        // false for a variable already seen, which makes every later duplicate a no-op.
        Set<CVariable> ripsExportedBuffers = new LinkedHashSet<>();
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            // The upper-cased partition name is the memory section for the declarations of this
            // partition, except for data-handle variables, which use their writer partition.
            String partitionMemSecName = partition.getName().toUpperCase();

            // Only instances with a RIPS container are kept. Collecting them into a LinkedHashSet
            // keeps the stream order and drops repeated instances.
            Set<? extends AbstractVariableDataInstance<?>> vdis = partition.getBswAndSwcVdis().filter(rvdi -> rvdi.getRipsContainer() != null).collect(Collectors.toCollection(LinkedHashSet::new));
            for (AbstractVariableDataInstance<?> vdi : vdis) {
                if (vdi instanceof AbstractRVariableDataInstance) {
                    AbstractRVariableDataInstance<?> rvdi = (AbstractRVariableDataInstance<?>) vdi;
                    ReceiveBufferInstance receiveBuffer = rvdi.getReceiveBuffer();
                    // The receive buffer's variable is used when there is one, and the receive
                    // queue otherwise. When both are null, the explicit path is skipped.
                    CVariable variable = receiveBuffer != null ? receiveBuffer.getVariable() : rvdi.getReceiveQueue();
                    // The variable is recorded as exported even when the plugin manages explicit
                    // handling and nothing is declared for it here, so it is not declared later
                    // either.
                    if (variable != null && ripsExportedBuffers.add(variable)) {
                        if (!rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
                            addGlobalVariableDeclaration(variable, partitionMemSecName);
                            addMacro(rvdi.getRipsReceiveBufferMacro(variable));
                            if (rvdi instanceof RVariableDataInstance) {
                                // A status buffer is looked up only for RVariableDataInstance
                                // objects that have a receive buffer.
                                AbstractBuffer statusVar = receiveBuffer != null ? receiveBuffer.getStatus((RVariableDataInstance) rvdi) : null;
                                if (statusVar != null) {
                                    addGlobalVariableDeclaration(statusVar.getVariable(), partitionMemSecName);
                                    addMacro(((RVariableDataInstance) rvdi).getRipsReceiveStatusBufferMacro());
                                }
                            }
                        }
                    }
                    // The implicit data-handle path runs whatever the outcome of the explicit
                    // branch above.
                    if (rvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
                        addBufferForImplicitSRCommunication(rvdi, ripsExportedBuffers);
                    }
                } else if (!vdi.isConnected() && vdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
                    addBufferForImplicitSRCommunication(vdi, ripsExportedBuffers);
                }
            }
        }
    }

    private void addBufferForImplicitSRCommunication(
            AbstractVariableDataInstance<?> vdi,
            Set<CVariable> ripsExportedBuffers) {
        // Only the first data-handle variable, in the collection's iteration order, is declared;
        // instances without any are skipped.
        if (vdi.getDataHandleVariables().size() > 0) {
            DataHandleVariable dhv = vdi.getDataHandleVariables().iterator().next();
            if (ripsExportedBuffers.add(dhv)) {
                // The memory section comes from the writer partition of the data-handle variable,
                // not from the partition being iterated in addBuffers.
                addGlobalVariableDeclaration(dhv, dhv.getWriterPartition().getName().toUpperCase());
                addMacro(vdi.getRipsReceiveBufferMacro(dhv));
            }
        }
    }

    /**
     * anyMatch stops at the first matching instance and consumes the stream, so the stream cannot
     * be reused after this call.
     */
    private boolean isAnyQueuedGlobalCopyRequiredForRips(Stream<AbstractRVariableDataInstance<?>> rvdis) {
        return rvdis.anyMatch(rvdi -> rvdi.getRipsContainer() != null
                && rvdi.getReceiveQueue() != null
                && !rvdi.isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin());
    }

}
