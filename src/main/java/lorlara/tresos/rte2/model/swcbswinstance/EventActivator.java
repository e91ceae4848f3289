package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.EventType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class EventActivator {

    // Map "Destination Partition" to the set of Events to be activated/triggered in that destination partition.
    private final Map<Partition, LinkedHashSet<AbstractNonTimingEventInstance>> m_eventToPartitionMappings = new LinkedHashMap<Partition, LinkedHashSet<AbstractNonTimingEventInstance>>();
    // The source (aka origin) partition for each event in the event set.
    private final Partition m_srcPartition;

    public EventActivator(Partition srcPartition, Collection<? extends AbstractNonTimingEventInstance> events) {
        m_srcPartition = srcPartition;
        for(AbstractNonTimingEventInstance event : events) {
            Partition partition = event.getDestPartition();
            // Events are grouped by destination partition. A null destination is a key of its own,
            // and triggerEvents then calls equals on that null key.
            LinkedHashSet<AbstractNonTimingEventInstance> mappings = m_eventToPartitionMappings.get(partition);
            if(mappings == null) {
                mappings = new LinkedHashSet<AbstractNonTimingEventInstance>();
                m_eventToPartitionMappings.put(partition, mappings);
            }
            mappings.add(event);
        }
    }

    /**
     * Generates code for triggering of the EventInstances contained within this EventActivator, at the location where the API was called.
     * The communication with remote partitions is handled by the IP Channel.
     * @param source - Context (Runnable, Callout, etc) calling this Event-Activator.
     * @param output - Source code block at which the code is generated/inserted.
     */
    public void triggerEvents(ICallingContext source, CBlock output) {

        for(Partition destPartition : m_eventToPartitionMappings.keySet()) {
            // if all event-instances are inter-partition(!), we need to create different if blocks for EventType.RTE and EventType.BSW
            boolean bswEventFound = false;
            boolean swcEventFound = false;

            // Both targets default to the caller's block, so events in the source partition are
            // emitted with no active-state check.
            CStatements rteDestPartitionActive = output;
            CStatements schMDestPartitionActive = output;

            // Search for swc and bsw event and if both are present:
            // code block must be created for both cases
            for (AbstractNonTimingEventInstance event : m_eventToPartitionMappings.get(destPartition)) {
                if (EventType.RTE.equals(event.getEventType()) ) {
                    swcEventFound = true;
                }
                if (EventType.BSW.equals(event.getEventType())) {
                    bswEventFound = true;
                }
            }
            // Remote partitions need a separate state guard for SWC (RTE) events and for BSW
            // (SchM) events, because each uses its own state channel. A guard is built only for
            // the kinds actually present.
            if (!(m_srcPartition.equals(destPartition))) {
                // remote activation or modeswitch
                // check if the Partition is currently active
                if (swcEventFound) {
                    rteDestPartitionActive = this.generatePartitionActiveBlock(source, output, destPartition, true);
                }
                if (bswEventFound) {
                    schMDestPartitionActive = this.generatePartitionActiveBlock(source, output, destPartition, false);
                }
            }
            for (AbstractNonTimingEventInstance event : m_eventToPartitionMappings.get(destPartition)) {
                if (EventType.BSW.equals(event.getEventType())) {
                    schMDestPartitionActive.appendsn(event.triggerEvent(m_srcPartition));
                } else {
                    rteDestPartitionActive.appendsn(event.triggerEvent(m_srcPartition));
                }
            }
        }
    }

    private IfBlock generatePartitionActiveBlock(ICallingContext source, CBlock output, Partition destinationPartition, boolean isRteEvent) {
        // get the Active State of the Destination Partition so that the trigger code is called ONLY if the destination partition is active
        if (isRteEvent) {
            // The local state name includes the partition name, so guards for different
            // destinations do not clash. A second trigger for the same destination in the same
            // block would add the same name again.
            CPrimitiveVariable partitionState = (CPrimitiveVariable) output
                    .addLocalVariable(ImplementationDataTypes.getInstance().getUint8(),
                                      "Rte_State" + destinationPartition.getName() + "_local",
                                      null);

            // The partition state is read from its IP channel into the local variable before the
            // if-block, so the condition tests the value current at trigger time.
            destinationPartition.getRtePartitionStateIPChannel().generateIPReceiveRead(source, output, null, new CVariable[] { partitionState });
            return output.ifBlock(RteAPI.checkRtePartitionActive(partitionState));
        } else {
            CPrimitiveVariable partitionState = (CPrimitiveVariable) output
                    .addLocalVariable(ImplementationDataTypes.getInstance().getUint8(),
                            "SchM_State" + destinationPartition.getName() + "_local",
                            null);

            destinationPartition.getSchMStateIPChannel().generateIPReceiveRead(source, output, null, new CVariable[] { partitionState });
            return output.ifBlock(RteAPI.checkSchMPartitionActive(partitionState));
        }
    }
}
