/*
 * Channel group for one operation-invoked event. It describes, per core, who produces calls and
 * who consumes them. The consumers are only the OS tasks of the event on that core. The producers
 * are the executables of clients whose required operation lives on that core, plus COM
 * main-function executables for inter-ECU clients. The constructor derives the name and
 * destination partition from the event and registers itself with the event.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

@SuppressWarnings("checkstyle:DesignForExtension")
public class CallIPChannelGroup
extends IPChannelGroup {

    /*
     * Car4Tooling: property
     *
     * A mapped OperationInvokedEvent.
     */
    private final OperationInvokedEventInstance m_oiei;

    public CallIPChannelGroup(OperationInvokedEventInstance oiei) {
        Assert.assertNotNull("OperationInvokedEvent", oiei);
        m_oiei = oiei;
        // The name comes from the first operation instance of the event, with an empty suffix.
        setName(VariableDataIPChannel.createName((AbstractOperationInstance) oiei.getOperationInstances().iterator().next(), ""));
        setDestPartition(oiei.getDestPartition());
        oiei.setMappedIPChannelGroup(this);
    }

    public OperationInvokedEventInstance getOperationInvokedEventInstance() {
        return m_oiei;
    }
    
    @Override
    public Collection<? extends AbstractExecutableInstance> getConsumerExecutables(long coreId) {
        return Collections.emptySet();
    }
    
    @Override
    protected Set<OsTask> getConsumerDirectTasks(long coreId) {
        // Keeps only tasks whose partition is on the given core. The LinkedHashSet keeps the
        // event's task order.
        return getOperationInvokedEventInstance().getOsTasks().stream().filter(t ->t.getPartition().getCoreId() == coreId).collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    @Override
    public Collection<? extends AbstractExecutableInstance> getProducerExecutables(long coreId) {
        Set<AbstractExecutableInstance> executables = new LinkedHashSet<>();

        for (AbstractClient client : getClients(coreId)) {
            executables.addAll(client.getExecutableInstances());
        }      
        
        // The COM main-function executables of the call signals are added without regard to
        // coreId.
        if (m_oiei.hasInterEcuClients()) {
            for (AbstractPOperationInstance<?, ?> op : m_oiei.getOperationInstances()) {
                for (ReceiveSignal signal : op.getCallSignals()) {
                    GeneralHelpers.nullSafeAdd(executables, signal.getComMainFunction().getMainFunctionExecutableWithMapping());
                }
            }
        }  
        return executables;
    }

    @Override
    protected Set<OsTask> getProducerDirectTasks(long coreId) {
        return Collections.emptySet();
    }
    
    @Override 
    protected LinkedHashSet<Partition> getProducerExternalPartitions(long coreId) {        
        return m_oiei.getExternalProducersPartitions(coreId);
    }

    
    private Set<AbstractClient> getClients(long coreId) {
        Set<AbstractClient> operationClientsPerCore = new LinkedHashSet<>();
        for (AbstractPOperationInstance<?, ?> poi : m_oiei.getOperationInstances()) {
            for (Iterator<?> iterator = poi.getConnectedOperationInstances().iterator(); iterator.hasNext();) {
                AbstractROperationInstance<?, ?, ?> roi = (AbstractROperationInstance<?, ?, ?>) iterator.next();
                // A required operation counts for this core only when the partition owning its
                // port instance's parent has the given core id.
                if (roi.getPortInstance().getParent().getPartition().getCoreId() == coreId) {               
                    // Clients shared by several connected operations appear once, because the
                    // result is a set.
                    operationClientsPerCore.addAll(roi.getClients());
                }
            }
        }
        return operationClientsPerCore;
    }

}
