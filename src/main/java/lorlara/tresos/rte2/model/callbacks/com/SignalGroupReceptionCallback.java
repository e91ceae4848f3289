/*
 * Generates the C body of the Com reception callback for one receive signal group and registers
 * that callback's name as the group's Com notification. generateCFunctionImplementation first
 * groups the group's mappings into SignalReceptionTargets through
 * collectSignalGroupMappingTargets. It then nests everything inside the partition-active if-block.
 * For each mapping that needs real reception, it reads the data into a local Rte_InternalBuffer
 * and writes the local receive buffers and queues, first the unlocked ones and then the locked
 * ones. It then updates the inter-partition channels, raises the received and error events, and
 * resets the alive timeout counter.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SignalGroupReceptionCallback extends AbstractReceiveSignalGroupCallback implements IReceiveTransformableCallback {

	/**
	 * The generated name is "Rte_COMCbk_" plus the group name, so a group named SG1 gives
	 * Rte_COMCbk_SG1. The same name is stored as the signal group's Com notification, which keeps
	 * the callback and the Com configuration in step.
	 */
	public SignalGroupReceptionCallback(Partition parent, ReceiveSignalGroup receiveSignalGroup, ComSignalGroup.SignalGroupEntry svcAsEntry) {
		super(parent, "Rte_COMCbk_" + receiveSignalGroup.getName(), receiveSignalGroup);
		svcAsEntry.setNotification(new SingleValue(getName()));
	}

	/**
	 * Each mapping gets its own block of statements, emitted in the order that
	 * collectSignalGroupMappingTargets returns the mappings.
	 */
	@Override
	protected void generateCFunctionImplementation() {
		ReceiveSignalGroup receiveSignalGroup = getReceiveSignalGroup();
		Map<ReceiveSignalGroupMapping, SignalReceptionTargets> signalGroupTargetsByKey = collectSignalGroupMappingTargets();
		// Every statement generated below hangs off this if-block built by
		// RtePartitionIfActiveBlock for this callback's partition.
		IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
		// Stays null until the first mapping that needs reception. In the non-serialized path it
		// is built once and reused, so one group-level receive call guards the shadow-signal reads
		// of all mappings. The serialized path replaces it with a fresh block for each mapping.
		CBlock receiveSignalBlock = null;
		for (ReceiveSignalGroupMapping mapping : signalGroupTargetsByKey.keySet()) {
			SignalReceptionTargets signalGroupTargets = signalGroupTargetsByKey.get(mapping);
			// A mapping that does not need actual reception only gets its data-received events,
			// emitted straight into the partition block.
			if (signalGroupTargets.isActualReceptionRequired()) {
				RVariableDataInstance rvdi = mapping.getVariableDataInstance();
				LeafValue invalid = null;
				CBlock signalBlock;
				CVariable internalBuffer;
				CPrimitiveVariable rawDataLength;
				// Serialized groups read the whole raw group into a byte buffer sized for the
				// largest raw data type. The length variable starts at that size and is passed by
				// address to the receive call.
				if (receiveSignalGroup.isSerialized()) {
					receiveSignalBlock = partitionActiveBlock.block();
					ArrayImplementationDataType rawDataType = receiveSignalGroup.getRawDataTypeLargest();
					// uint8 Rte_InternalBuffer[sizeOfLargestSignal];
					internalBuffer = receiveSignalBlock.addLocalVariable(rawDataType, "Rte_InternalBuffer", null, null);
					// Rte_InternalBufferLength = sizeOfLargestSignal;
					rawDataLength = (CPrimitiveVariable)receiveSignalBlock.addLocalVariable(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), "Rte_InternalBufferLength", CPrimitiveValue
							.unsignedValue(rawDataType.getSizeOf()));
					// if (Com_ReceiveSignalGroup(SynchronousRxRawDataSG, Rte_InternalBuffer, &Rte_InternalBufferLength) == E_OK) {
					signalBlock = receiveSignalBlock.ifBlock(receiveSignalGroup.generateCall(internalBuffer, rawDataLength).isEqualTo(IStdErrorCodes.E_OK));
				} else {
					// The instance's own data types are used when it has an inter-ECU mapped data
					// type element; otherwise the outer port's data types are used.
					IDataTypePair dataType = rvdi.getInterEcuMappedDataTypeElement() != null ? rvdi.getDataTypes() : rvdi.getDataTypesOfOuterPort();
					if (receiveSignalBlock == null) {
						// if (Com_ReceiveSignalGroup(AsynchronousRxSG) == E_OK) {
						receiveSignalBlock = partitionActiveBlock.ifBlock(receiveSignalGroup.generateCall().isEqualTo(IStdErrorCodes.E_OK));
					}
					// generates:
					// -- if (Com_ReceiveSignal(AsynchronousRxEnumSC1, &Rte_InternalBuffer) == E_OK) {
					// -- if (Com_ReceiveShadowSignal(AsynchronousRxEnumSC1, &Rte_InternalBuffer) == E_OK) {
					signalBlock = receiveSignalBlock.block();
					internalBuffer = signalBlock.addLocalVariable(dataType, "Rte_InternalBuffer", null);
					rawDataLength = null;
					// rawDataLength stays null on this path, and the shared helpers below take it
					// as their raw length argument.
					mapping.generateReceiveShadowSignalsCall(signalBlock, internalBuffer);
					// look up the invalid value of the data element
					if (signalGroupTargets.isInvalidValueRequired()) {
						// invalid stays null for serialized groups and whenever no invalid value
						// is needed, and that null selects the plain write paths below.
						invalid = rvdi.getInvalid(APIOperationStatus.getOkStatus());
					}
				}

				// Inserts a blank line in the generated C after the receive statements.
				signalBlock.appendln();

				// -------------- update receive buffers and queues ---------------
				generateReceiveBufferUpdates(signalBlock, signalGroupTargets.receiveBuffersNoDC, internalBuffer, invalid, rawDataLength);
				generateEnqueue(signalBlock, signalGroupTargets.receiveQueuesNoDC, internalBuffer, rawDataLength, receiveSignalGroup);

				// When an interrupt lock is required, the locked writes go into a critical
				// section. Otherwise they land in the same statement list as the unlocked ones,
				// with no guard.
				boolean dcRequired = signalGroupTargets.isIntLockRequired();
				CStatements writeReceiveBufferWithDcBlock = signalBlock.statements();
				if (dcRequired) {
					writeReceiveBufferWithDcBlock = RteAPI.criticalSectionBlock(writeReceiveBufferWithDcBlock);
				}

				generateReceiveBufferUpdates(writeReceiveBufferWithDcBlock, signalGroupTargets.receiveBuffersDC, internalBuffer, invalid, rawDataLength);
				generateEnqueue(writeReceiveBufferWithDcBlock, signalGroupTargets.receiveQueuesDC, internalBuffer, rawDataLength, receiveSignalGroup);

				// Inter-partition channels are fed after the local buffers and queues, from the
				// same internal buffer and length.
				generateInterPartitionBufferUpdates(signalBlock, signalGroupTargets, internalBuffer, invalid, rawDataLength);

				// if (Rte_InternalBuffer == invalid value) {
				if (invalid != null) {
					// data invalid
					IfBlock isInvalidBlock = signalBlock.ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));
					// Rte_ReceivedErrorEvent()
					AbstractComCallback.generateSetDataReceiveErrorEvents(isInvalidBlock, signalGroupTargets.dataReceiveErrorEvents, HandleInvalidEnum.KEEP, getPartition());
					// Rte_ReceivedEvent()
					AbstractComCallback.generateSetDataReceivedEvents(isInvalidBlock, signalGroupTargets.dataReceivedEvents, HandleInvalidEnum.REPLACE, getPartition());
					// Rte_ReceivedEvent()
					AbstractComCallback.generateSetDataReceivedEvents(isInvalidBlock, signalGroupTargets.dataReceivedEvents, HandleInvalidEnum.EXTERNAL_REPLACEMENT, getPartition());
					// } else {
					ElseBlock isNotInvalidBlock = isInvalidBlock.elseBlock();
					// Rte_ReceivedEvent()
					AbstractComCallback.generateSetDataReceivedEvents(isNotInvalidBlock, signalGroupTargets.dataReceivedEvents, null, getPartition());
				} else {
					// Rte_ReceivedEvent()
					generateSetDataReceivedEvents(signalBlock, signalGroupTargets.dataReceivedEvents, null, getPartition());
				}
				// This reset sits inside signalBlock, so the generated reset runs only after a
				// successful receive on that path.
				getReceiveSignalGroup().resetAliveTimeoutCounter(signalBlock);

			} else {
				// Rte_ReceivedEvent()
				generateSetDataReceivedEvents(partitionActiveBlock, signalGroupTargets.dataReceivedEvents, null, getPartition());
			}
		}
	}

	/**
	 * When an invalid value applies and invalidation buffers exist, invNone buffers are written
	 * unconditionally and a generated if compares the received leaf with the invalid value. In the
	 * invalid branch, invReplace buffers get their replace value and invKeep buffers are handled
	 * with RTE_E_INVALID. In the else branch, both sets get the received data and invKeep gets
	 * RTE_E_OK.
	 */
	private void generateReceiveBufferUpdates(CStatements output, SignalReceptionTargets.ReceiveBufferSet receiveBuffers, CVariable internalBuffer, LeafValue invalid, CPrimitiveVariable rawDataLength) {
		if (invalid != null && receiveBuffers.hasInvalidationBuffers()) {
			// write invNone no matter data invalid or not
			AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invNone, IRteErrorCodes.RTE_E_OK);
			IfBlock ifInvalidBlock = output.ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));
			generateReplaceWith(ifInvalidBlock, receiveBuffers.invReplace);
			AbstractComCallback.generateProcessBuffers(ifInvalidBlock, false, false, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invKeep, IRteErrorCodes.RTE_E_INVALID);
			ElseBlock notInvalidBlock = ifInvalidBlock.elseBlock();
			AbstractComCallback.generateProcessBuffers(notInvalidBlock, true, false, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invReplace, null);
			AbstractComCallback.generateProcessBuffers(notInvalidBlock, true, false, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invKeep, null);
			AbstractComCallback.generateProcessBuffers(notInvalidBlock, false, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invKeep, IRteErrorCodes.RTE_E_OK);
			// Emitted after the if/else, so the invReplace buffers get RTE_E_OK in both the
			// invalid and the valid case.
			AbstractComCallback.generateProcessBuffers(output, false, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.invReplace, IRteErrorCodes.RTE_E_OK);
		} else {
			// Without an invalid value or invalidation buffers, every buffer in the set is
			// processed the same way with RTE_E_OK.
			AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, getReceiveSignalGroup(), receiveBuffers.all, IRteErrorCodes.RTE_E_OK);
		}
	}

	/**
	 * Follows the same invalid and valid split as generateReceiveBufferUpdates, but for
	 * inter-partition channels.
	 */
	private void generateInterPartitionBufferUpdates(CBlock block, SignalReceptionTargets target, CVariable internalBuffer, LeafValue invalid, CPrimitiveVariable rawDataLength) {
		if (invalid != null && target.ipChannels.hasInvalidationIPChannels()) {
			generateInterPartitionProcessBuffers(block, target.ipChannels.ipcInvNone, internalBuffer, rawDataLength, getReceiveSignalGroup());
			IfBlock ifInvalidBlock = block.ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));
			for (VariableDataIPChannel ipc : target.ipChannels.ipcInvReplace) {
				// For replace channels, the value sent on an invalid receive is a local named
				// after the channel plus "_Init", set to the channel's init value.
				CVariable initVar = ifInvalidBlock.addLocalVariable(ipc.getImplementationDataType(), ipc.getName() + "_Init", ipc.getInitValue());
				generateInterPartitionProcessBuffers(ifInvalidBlock, Collections.<VariableDataIPChannel>singleton(ipc), initVar, rawDataLength, getReceiveSignalGroup());
			}
			for (VariableDataIPChannel ipc : target.ipChannels.ipcInvKeep) {
				// Keep channels send no data on an invalid receive. Only their status channel, if
				// one exists, is written with RTE_E_INVALID.
				if (ipc.getStatusChannel() != null) {
					ipc.getStatusChannel().generateIPSendWrite(this, ifInvalidBlock, null, new ICValue[]{IRteErrorCodes.RTE_E_INVALID});
				}
			}
			ElseBlock notInvalidBlock = ifInvalidBlock.elseBlock();
			generateInterPartitionProcessBuffers(notInvalidBlock, target.ipChannels.ipcInvReplace, internalBuffer, rawDataLength, getReceiveSignalGroup());
			generateInterPartitionProcessBuffers(notInvalidBlock, target.ipChannels.ipcInvKeep, internalBuffer, rawDataLength, getReceiveSignalGroup());
		} else {
			generateInterPartitionProcessBuffers(block, target.ipChannels.ipcAll, internalBuffer, rawDataLength, getReceiveSignalGroup());
		}
	}

	@Override
	public ICVoid getFunctionHookStart() {
		// Builds a HOOK prototype named "Rte_ComHookRx_" plus the group name and returns a call to
		// it.
		return CFunctionPrototype.Builder.create("Rte_ComHookRx_" + getReceiveSignalGroup().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK)
				.build()
				.call();
	}

	@Override
	public int getDetServiceId() {
		return 0x95;
	}

	/**
	 * A LinkedHashMap keeps the order of getReceiveSignalGroupMappings, so the generated code
	 * follows the mapping order. Mappings that compare equal share one targets entry.
	 * Intra-partition mappings add a receive buffer and a queue, while the others add their mapped
	 * inter-partition channel. Events from every mapping build up on the targets, and the possibly
	 * absent error event goes through nullSafeAdd.
	 */
	private Map<ReceiveSignalGroupMapping, SignalReceptionTargets> collectSignalGroupMappingTargets() {
		Map<ReceiveSignalGroupMapping, SignalReceptionTargets> signalGroupTargetsByKey = new LinkedHashMap<>();
		for (ReceiveSignalGroupMapping mapping : getReceiveSignalGroup().getReceiveSignalGroupMappings()) {
			SignalReceptionTargets signalGroupTargets = signalGroupTargetsByKey.get(mapping);
			if (signalGroupTargets == null) {
				signalGroupTargets = new SignalReceptionTargets();
				signalGroupTargetsByKey.put(mapping, signalGroupTargets);
			}
			RVariableDataInstance rvdi = mapping.getVariableDataInstance();
			if (mapping.isIntraPartition()) {
				signalGroupTargets.addReceiveBuffer(rvdi);
				signalGroupTargets.addReceiveQueue(rvdi);
			} else {
				VariableDataIPChannel ipChn = rvdi.getMappedIPChannel(getReceiveSignalGroup());
				signalGroupTargets.addIPChannel(ipChn, rvdi);
			}
			signalGroupTargets.dataReceivedEvents.addAll(rvdi.getDataReceivedEvents());
			GeneralHelpers.nullSafeAdd(signalGroupTargets.dataReceiveErrorEvents, rvdi.getDataReceivedErrorEvent());
		}
		return signalGroupTargetsByKey;
	}

	/**
	 * Each buffer is assigned the actual replace value of its first variable data instance, so
	 * every buffer must have at least one instance. An empty set would make next() throw
	 * NoSuchElementException.
	 */
	private void generateReplaceWith(CStatements output, Set<ReceiveBufferInstance> receiveBuffers) {
		for (ReceiveBufferInstance rb : receiveBuffers) {
			CVariable rbVariable = rb.getVariable();
			output.appendsn(rbVariable.assignValue(rb.getVariableDataInstances().iterator().next().getActualReplaceValue(output, this)));
		}
	}

	@Override
	public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
		// with a mapped Com main function, its execution history is checked instead
		AbstractBswModuleEntity rxMainFunction =  getReceiveSignalGroup().getComMainFunction().getMainFunctionExecutableWithMapping();
		// With no mapped Com main function, the check falls back to the inherited one on the
		// channel.
		if (rxMainFunction == null) {
			super.sanityCheck(ipChannel, read, runtimeExecutionHistory);
		} else {
			sanityCheck(runtimeExecutionHistory, rxMainFunction);
		}
	}

}
