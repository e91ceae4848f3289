/*
 * Describes a received Com signal or signal group and generates the C code of its Com timeout
 * ("outdated") callback. The interface exposes the item's I-PDU, partition, Com container,
 * variable data instances and alive-timeout handler, and every default method delegates timeout
 * blocks and counters to that handler. generateCallbackOutdated first groups the item's variable
 * data instances by Com timeout factor into three maps. It then emits, inside a block that runs
 * only while the callback's partition is active, one counter increment and per-factor timeout
 * blocks. Those blocks flag status channels and receive buffers with RTE_E_MAX_AGE_EXCEEDED and
 * set data-receive-error events.
 */
package lorlara.tresos.rte2.model.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.model.DataConsistencyMechanismType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.callbacks.com.AbstractComCallback;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.HandleTimeoutEnum;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public interface IReceiveTransformable {

	
	
	void addReceiveIPdu(final ReceiveIPdu rIPdu);
	 
	ReceiveIPdu getReceiveIPdu();
	
	Pair<Boolean, IfBlock>  generateDataConversion(CStatements stmts, CVariable specphysIn, CVariable physOut, RVariableDataInstance ecucReceptionMode);
		
	boolean isSerialized();
	
	Partition getPartition();

	InvSRXfrmChainFunc getInvSRXfrmChainFunc(final RVariableDataInstance rVariableDataInstance);
	
	String getName();
	
	AliveTimeoutHandler getAliveTimeoutHandler();
	
	Set<RVariableDataInstance> getVariableDataInstances();
	
	
	ComContainer getComContainer();
	
	/**
	 * Returns the block the handler builds under parent for this factor; the callback places all
	 * timeout reactions for that factor inside it.
	 */
	default CStatements getAliveTimeoutHandlingBlock(final Integer comTimeoutFactor,final CStatements parent)
	{
		return getAliveTimeoutHandler().getAliveTimeoutHandlingBlock(comTimeoutFactor, parent);
	}
		
	default void generateCallbackOutdated(final AbstractComCallback cbk)
	{
		
		// TreeMaps keep the factors in ascending order, so the emitted blocks come out sorted by
		// factor. LinkedHashSets keep insertion order and drop duplicates, so a buffer shared by
		// two instances with the same factor is handled once.
		final TreeMap<Integer, Set<ReceiveBufferInstance>> comTimeoutFactors2RBs = new TreeMap<>();
		final TreeMap<Integer, Set<VariableDataIPChannel>> comTimeoutFactors2statusChns = new TreeMap<>();
		final TreeMap<Integer, Set<DataReceiveErrorEventInstance>> comTimeoutFactors2drees = new TreeMap<>();
		
		for (final RVariableDataInstance rvdi : getVariableDataInstances()) {
			final Integer comTimeoutFactor = getAliveTimeoutHandler().getComTimeoutFactor(rvdi);
			// Instances whose factor is null are skipped entirely and get no timeout handling in
			// this callback.
			if  (comTimeoutFactor != null) {
				// A receive buffer is added only when the instance has at least one
				// intra-partition signal or signal group mapping. An instance with inter-partition
				// mappings as well also lands in the status-channel map.
				if  (rvdi.getIntraPartitionReceiveSignals().size() + rvdi.getIntraPartitionReceiveSignalGroupMappings().size() > 0 && rvdi.getReceiveBuffer() != null) {
					comTimeoutFactors2RBs.computeIfAbsent(comTimeoutFactor, newSet -> new LinkedHashSet<>()).add(rvdi.getReceiveBuffer());
				}
				if  (rvdi.getInterPartitionReceiveSignals().size() + rvdi.getInterPartitionReceiveSignalGroupMappings().size() > 0 && rvdi.getMappedIPChannel() != null) {
					comTimeoutFactors2statusChns.computeIfAbsent(comTimeoutFactor, newSet -> new LinkedHashSet<>()).add(rvdi.getMappedIPChannel().getStatusChannel());
				}
				if (rvdi.getDataReceivedErrorEvent() != null) {
					comTimeoutFactors2drees.computeIfAbsent(comTimeoutFactor, newSet -> new LinkedHashSet<>()).add(rvdi.getDataReceivedErrorEvent());
				}
			}
		}	
		final Partition partition = cbk.getPartition();
		final IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(cbk, partition);			
		
		// The counter increment is emitted into the partition block before any per-factor block,
		// which are appended after it.
		getAliveTimeoutHandler().incrementModuloAliveTimeoutCounter(partitionActiveBlock);		

		
		
		
		for (final Map.Entry<Integer, Set<VariableDataIPChannel>> comTimeoutFactor2statusChns : comTimeoutFactors2statusChns.entrySet()) {
			// Rte_Status is requested from the partition block once per factor entry and carries
			// each channel's status from the read to the write-back.
			final CPrimitiveVariable rteStatus = (CPrimitiveVariable) partitionActiveBlock.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",null);				
			final CStatements aliveToBlock = getAliveTimeoutHandlingBlock(comTimeoutFactor2statusChns.getKey(), partitionActiveBlock);
			for (VariableDataIPChannel statusChannel : comTimeoutFactor2statusChns.getValue()) {
								
				// The current status is read into rteStatus and written back with
				// RTE_E_MAX_AGE_EXCEEDED OR-ed in, so bits already set are kept.
				statusChannel.generateIPReceiveRead(cbk,aliveToBlock,null,new CVariable[] {rteStatus});
				statusChannel.generateSRIPSendWrite(cbk, aliveToBlock, rteStatus.bitOr(IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED), null);			
			}
		}
		
		if (!comTimeoutFactors2RBs.isEmpty()) {
					
			
			
			for (final Map.Entry<Integer, Set<ReceiveBufferInstance>> comTimeoutFactor2RBs : comTimeoutFactors2RBs.entrySet()) {
				
				final CStatements aliveToBlock = getAliveTimeoutHandlingBlock(comTimeoutFactor2RBs.getKey(), partitionActiveBlock);
				
				for (final ReceiveBufferInstance rb : comTimeoutFactor2RBs.getValue()) {				
					// The buffer's first variable data instance decides the handling for the whole
					// buffer, so the buffer must hold at least one instance.
					final RVariableDataInstance firstRvdi = rb.getVariableDataInstances().iterator().next();
					final boolean isFirstRvdiHandleTimeoutReplace =  HandleTimeoutEnum.REPLACE.equals(firstRvdi.getHandleTimeout());		
					// A critical section wraps the statements only when the callback can be
					// interrupted, the buffer uses a data-consistency mechanism and the handling
					// is REPLACE. In every other case the statements go straight into the timeout
					// block.
					boolean noLockNeeded = IntermediateModel.getInstance().getEcucAccessor().rte.isComCbkNotInterruptable() 
							|| rb.getDataConsistencyMechanism() == DataConsistencyMechanismType.NODATACONSISTENCY
							|| !isFirstRvdiHandleTimeoutReplace;
					final CStatements internalAliveToBlock = noLockNeeded ? aliveToBlock : RteAPI.criticalSectionBlock(aliveToBlock);
					// With REPLACE the buffer is reset to its init value before the status flags
					// are set; with any other handling its content stays.
					if (isFirstRvdiHandleTimeoutReplace) {
						internalAliveToBlock.appendsn(rb.getVariable().assignValue(rb.getInitVariable()));
					}
					// Each communication-timeout status variable of the buffer gets
					// RTE_E_MAX_AGE_EXCEEDED OR-ed in, keeping its other bits.
					rb.getStatuses(RVariableDataInstance.StatusProperties.CommunicationTimeout).forEach(status -> internalAliveToBlock.appendsn(((CPrimitiveVariable)status.getVariable()).assignByBitOr(IRteErrorCodes.RTE_E_MAX_AGE_EXCEEDED)));						
				}
			}
		}
		
		for (final Map.Entry<Integer, Set<DataReceiveErrorEventInstance>> comTimeoutFactor2drees : comTimeoutFactors2drees.entrySet()) {			
			final CStatements aliveToBlock = getAliveTimeoutHandlingBlock(comTimeoutFactor2drees.getKey(), partitionActiveBlock);
			// Each collected event is set inside its factor's block, on the callback's partition.
			comTimeoutFactor2drees.getValue().forEach(dree -> AbstractComCallback.generateSetEvent(aliveToBlock, null, null, dree , cbk.getPartition()));
		}
		
	}
	
	default void resetAliveTimeoutCounter(CStatements cStatements) {
		getAliveTimeoutHandler().resetAliveTimeoutCounter(cStatements);
	}
	
	
}
