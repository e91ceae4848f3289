/*
 * Builds a static C function, Rte_Common_Init plus the partition name, that returns the
 * partition's signal channels, sender channels and RTE buffers to their initial values. The
 * constructor generates the whole body at once. It starts with an initialisation pass with restart
 * false. For a partition that can be restarted, it then adds an if (restart) block that holds the
 * restart sequence followed by a second initialisation pass with restart true. The function is
 * marked empty when no statement was produced, and generateCall supplies the restart argument only
 * when the prototype has one.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeReceiveQueueInstance;
import lorlara.tresos.rte2.model.api.mode.RteRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedIPChannel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ServerInvocationQueueInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.ipchannel.IPChannelGroup;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RteCommonInitAPI extends CFunctionBlock {
	private static final String APINAME = "Rte_Common_Init";
	
	private final Partition m_partition;

	/**
	 * The boolean IN argument restart exists only for a restartable partition. Example: for a
	 * restartable partition P1 the prototype is Rte_Common_InitP1(boolean restart); for one that
	 * cannot restart it takes no arguments.
	 */
	public RteCommonInitAPI(Partition aPartition) {
		super(CFunctionPrototype.Builder.create(APINAME+aPartition.getName()).setArguments(
				aPartition.isCanBeRestarted()
				?
				new Arguments(new Argument(ImplementationDataTypes.getInstance().getBoolean(), "restart", ArgumentDirectionType.IN))
				:
				new Arguments()
	       ).setStatic(true).build());
	
		m_partition = aPartition;
		// Generation reads m_partition, so it must run after the field is set. setEmpty must come
		// after generation so that statementList holds the result.
		internalGenerateCFunctionImplementation();
		setEmpty(statementList.isEmpty());
	}
	
	/**
	 * The restart part is built in separate statements and appended only if its if block is not
	 * empty. Otherwise restart is marked as an unused argument so the parameter still appears
	 * without any code using it.
	 */
	private void internalGenerateCFunctionImplementation() {
		resetInitVariables(this, false);			
			
		if(m_partition.isCanBeRestarted()) {		
			CStatements output = new CStatements();
			CVariable restartVar = getArguments().get("restart").getCVariable();	
				
			IfBlock ifRestartBlock = output.ifBlock(restartVar);
			generateRestartSequence(ifRestartBlock);
			resetInitVariables(ifRestartBlock, true);	
			if(!ifRestartBlock.isEmpty()) { 
				append(output);
			} else {
				addUnusedArgument(restartVar);
			}
		}	
	}
	
	/**
	 * Runs in a fixed order: receive signal and signal group channels, then unqueued sender
	 * channels, then buffers. Only buffers of type RTE are initialised here, each through its own
	 * strategy; other buffer types are skipped.
	 */
	private void resetInitVariables(CBlock output, boolean restart) {
		resetIPReceiveSignalsSignalGroups(output, restart);		
		resetUnqueuedSenderIPChannels(output, restart);
	    for (AbstractBuffer buffer : m_partition.getBuffers()) {
	        if (buffer.getBufferType() == AbstractBuffer.BufferType.RTE ) {
	            buffer.getRteInitializationStrategy().initializeInStartOrRestartAPI(buffer, output, restart);
	        }
	    }
	}
	
	/**
	 * Every unqueued sender channel gets initial-value handling. Only on restart are its status
	 * channel (if any) and its is-updated channels reinitialised. The status channel uses its own
	 * strategy, while each is-updated channel is passed the sender channel's strategy.
	 */
	private void resetUnqueuedSenderIPChannels(CBlock output, boolean restart) {
		for(VariableDataIPChannel channel : m_partition.getUnqueuedSenderIPChannels()) {			
			channel.getRteInitializationStrategy().initialValueHandlingIPChannel(channel, m_partition, output, restart);		
			if(restart) {			
				if(channel.getStatusChannel() != null) {
					channel.getStatusChannel().generateIPReInit(m_partition, output, channel.getStatusChannel().getRteInitializationStrategy());	
				}	
				for(IsUpdatedIPChannel isUpdatedChannel : channel.getIsUpdatedIPChannels()) {
					isUpdatedChannel.generateIPReInit(m_partition, output, channel.getRteInitializationStrategy());
				}
			}
		}		
	}

	/**
	 * In the first pass (restart false) every mapped channel, queued or not, gets initial-value
	 * handling. On restart, queued channels are emptied instead, and unqueued ones still get
	 * initial-value handling with restart set.
	 */
	private void resetIPReceiveSignalsSignalGroups(CBlock output, boolean restart) {
		for(ReceiveSignal signal: m_partition.getReceiveSignals()) {
			for(VariableDataIPChannel channel : signal.getMappedIPChannels()) {		
				if(restart && channel.isQueued()) {
					channel.generateEmptyQueue(output);
				} else {
					channel.getRteInitializationStrategy().initialValueHandlingIPChannel(channel, m_partition, output, restart);	
				}				
			}
		}	
		for(ReceiveSignalGroup signalGroup : m_partition.getReceiveSignalGroups()) {
			for(VariableDataIPChannel channel : signalGroup.getMappedIPChannels()) {		
				if(restart && channel.isQueued()) {
					channel.generateEmptyQueue(output);
				} else {
					channel.getRteInitializationStrategy().initialValueHandlingIPChannel(channel, m_partition, output, restart);
				}				
			}
		}
	}
	

	/**
	 * For each component instance, the server invocation queues of its provide ports are handled
	 * first. Then, for each require port, its mode receive queues, receive queues and client
	 * request buffers are handled in that order. COM channels follow once, after all components.
	 */
	private void generateRestartSequence(CBlock output) {
		for(AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances() ) {
			for(SwcPPortInstance ppi : swci.getProvidePortInstances()) {	
				emptyServerInvocationQueues(output, ppi);
			}
			for(SwcRPortInstance rpi : swci.getRequirePortInstances()) {	
				emptyModeReceiveQueues(output, rpi);
				emptyReceiveQueues(output, rpi);
				resetClientRequestBuffers(output, rpi);
			}		
		}	

		// Empty all COM IPC channels too on restart
		resetComIPChannels(output);
	}

	/**
	 * The two sets are created anew for each port. Emptying code for a channel group or server
	 * invocation queue is emitted only when GeneralHelpers.nullSafeAdd returns true for it, so one
	 * shared by several operations of this port is handled once. Operations with no invoked event
	 * are skipped.
	 */
	private void emptyServerInvocationQueues(CBlock output, SwcPPortInstance ppi) {
		Set<IPChannelGroup> reInitChannelGroups = new LinkedHashSet<IPChannelGroup>();
		Set<ServerInvocationQueueInstance> reInitServerInvocationQueues = new LinkedHashSet<ServerInvocationQueueInstance>();
		
		for(POperationInstance poi : ppi.getOperationInstances()) {
				OperationInvokedEventInstance oiei = poi.getOperationInvokedEventInstance();	
				if(oiei != null) {
					IPChannelGroup mappedIPChannelGroup = oiei.getMappedIPChannelGroup();
					if(GeneralHelpers.nullSafeAdd(reInitChannelGroups, mappedIPChannelGroup)) {
						mappedIPChannelGroup.generateEmptyQueue(output);
					}
					ServerInvocationQueueInstance serverInvocationQueue = oiei.getServerInvocationQueue();
					if(GeneralHelpers.nullSafeAdd(reInitServerInvocationQueues, serverInvocationQueue)) {
						serverInvocationQueue.generateEmptyQueue(output);
					}
				}
		}
	}
	
	/**
	 * Only queued data elements are handled. The element's receive queue is emptied if present.
	 * Its mapped IP channel is emptied unless it is one of the channels mapped to the element's
	 * inter-partition receive signals or signal group mappings.
	 */
	private void emptyReceiveQueues(CBlock output, SwcRPortInstance rpi) {
		for(RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
			if(rdi.isQueued()) {
				ReceiveQueueInstance receiveQueue = rdi.getReceiveQueue();
				if(receiveQueue != null) {
					receiveQueue.generateEmptyQueue(output);
				}
				
				List<VariableDataIPChannel> interEcuIPChannels =
					Stream.concat(
							rdi.getInterPartitionReceiveSignals().stream()
							.flatMap(sig -> sig.getMappedIPChannels().stream()),
							rdi.getInterPartitionReceiveSignalGroupMappings().stream()
							.flatMap(sig -> sig.getSignalGroup().getMappedIPChannels().stream())
					).collect(Collectors.toList());
				
				VariableDataIPChannel mappedIPChannel = rdi.getMappedIPChannel();
				if (mappedIPChannel != null && !interEcuIPChannels.contains(mappedIPChannel)) {
					mappedIPChannel.generateEmptyQueue(output);
				}
			}
		}
	}

	/**
	 * The two checks are independent and both may emit code. For an inter-partition provider, the
	 * queue looked up for the receiver's partition is emptied through its IP channel. For an
	 * intra-partition provider, the queue looked up with the provider's own partition is emptied
	 * directly.
	 */
	private void emptyModeReceiveQueues(CBlock output, SwcRPortInstance rpi) {
		RteRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance();
		if(rmdgi != null) {
			AbstractPModeDeclarationGroupInstance pmdiInter = rmdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
			ModeReceiveQueueInstance queue;
			if(pmdiInter != null && (queue = pmdiInter.getModeReceiveQueue(rmdgi.getPartition())) != null) {
				queue.getModeReceiveQueueIPChannel().generateEmptyQueue(output);
			} 
			
			AbstractPModeDeclarationGroupInstance pmdi = rmdgi.getConnectedIntraPartitionModeDeclarationGroupInstance();
			ModeReceiveQueueInstance queue1;
			if(pmdi!= null && (queue1 = pmdi.getModeReceiveQueue(pmdi.getPartition())) != null) {
				queue1.generateEmptyQueue(output);
			}
		}				
	}

	/**
	 * Clients without a request buffer are skipped; every other client of every operation on the
	 * port has its buffer emptied.
	 */
	private void resetClientRequestBuffers(CBlock output, SwcRPortInstance rpi) {
		for(ROperationInstance roi : rpi.getOperationInstances()) {		
			for(AbstractClient client : roi.getClients()) {
				if(client.getClientRequestBuffer() != null) {
					client.getClientRequestBuffer().generateEmpty(output);
				}
			}
		}
	}

	/**
	 * The COM channels come from the whole intermediate model, not only from this partition. They
	 * are emptied once if any task of the partition has the BSW mapping scenario, and nothing is
	 * emitted when none does.
	 */
	private void resetComIPChannels(CBlock output) {
		// Add possible COM IPC channel empty
		
		// Only if a task of the partition is in BSW scenario
		for (OsTask task : m_partition.getOsTasks()) {
			if (task.getMappingScenario().equals(TaskMappingScenarioType.BSW)) {
				// Get all COM IPC channels.
				for (ComIPChannel comIpChn : IntermediateModel.getInstance().getIpChannelValues().stream()
						.filter(ipChn -> ipChn instanceof ComIPChannel).map(ipChn -> (ComIPChannel) ipChn).collect(Collectors.toList())) {
					comIpChn.generateEmptyQueue(output);
				}
				
				// The loop only checks whether there is a BSW scenario task at all.
				break;
			}else{
				continue;
			}
		}
	}
	
	/**
	 * Must match the prototype built in the constructor. Example: for a restartable partition,
	 * generateCall(true) produces a call with TRUE. For a partition that cannot restart, the flag
	 * is ignored and the call has no arguments.
	 */
	public ICValue generateCall(boolean restart) {
		if (m_partition.isCanBeRestarted()) {
			return super.call(restart ? CDefine.TRUE : CDefine.FALSE);
		} else {
			return super.call();
		}
	}	
}
