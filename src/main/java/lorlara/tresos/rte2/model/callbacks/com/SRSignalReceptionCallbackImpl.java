/*
 * Generates the body of a Com reception callback for sender/receiver data. collectTargets splits
 * the receivers of the signal into buffers and queues of the callback's partition, channels to
 * other partitions, and events. generateCallbackImplementation then declares the internal buffer,
 * receives into it, writes local buffers and queues, forwards to channels and sets events, all
 * inside the block that runs only on successful reception. The callback must be bound through
 * setCallback before generating, since every step goes through it. Subclasses change only the
 * buffer and reception steps, as the LdCom TP variant does.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

/**
 * Reception of a sender/receiver signal: the received data is written to the receive buffers and
 * queues of the receivers in the partition, forwarded to the channels of receivers in other
 * partitions, and the data received (or receive error) events are raised. Invalid values are
 * handled per receiver by its invalidation policy.
 */
public class SRSignalReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl {

	/**
	 * The order matters: the hook sees the received data before any buffer is written, and the
	 * alive timeout counter is reset last, only on the success path.
	 */
	@Override
	public void generateCallbackImplementation(IfBlock statements) {
		ReceiveSignal signal = getReceiveSignal();
		SignalReceptionTargets targets = collectTargets();
		// If no receiver needs the data itself, Com is not called and no buffer is declared; only
		// the data received events are set, unconditionally inside the partition-active block.
		if (!targets.isActualReceptionRequired()) {
			AbstractComCallback.generateSetDataReceivedEvents(statements, targets.dataReceivedEvents, null, getPartition());
			return;
		}
		// The length is null when the base callback receives a non-serialized signal, and is
		// passed on unchanged to every buffer and queue step.
		Pair<CVariable, ICPrimitive> internalBuffer = generateInternalBuffer(statements);
		IfBlock received = generateReception(statements, internalBuffer);
		CVariable buffer = internalBuffer.getFirst();
		ICPrimitive rawDataLength = internalBuffer.getSecond();
		signal.generateComHookSignal(received, buffer);

		LeafValue invalid = null;
		// Serialized signals never get an invalid value check. The invalid value is taken from the
		// first receiver of the signal only.
		if (!signal.isSerialized() && targets.isInvalidValueRequired()) {
			invalid = signal.getVariableDataInstances().iterator().next().getInvalid(APIOperationStatus.getOkStatus());
		}

		// Buffers and queues without data consistency are written directly. The ones with data
		// consistency go into lockedBlock, which is a critical section only when
		// isIntLockRequired, else the same received block.
		generateReceiveBufferUpdates(received, targets.receiveBuffersNoDC, buffer, invalid, rawDataLength);
		AbstractComCallback.generateEnqueue(received, targets.receiveQueuesNoDC, buffer, rawDataLength, signal);
		CStatements lockedBlock = received.statements();
		if (targets.isIntLockRequired()) {
			lockedBlock = RteAPI.criticalSectionBlock(lockedBlock);
		}
		generateReceiveBufferUpdates(lockedBlock, targets.receiveBuffersDC, buffer, invalid, rawDataLength);
		AbstractComCallback.generateEnqueue(lockedBlock, targets.receiveQueuesDC, buffer, rawDataLength, signal);
		// Channels to other partitions get the raw internal buffer and length after the local
		// writes.
		callback.generateInterPartitionProcessBuffers(received, targets.ipChannels.ipcAll, buffer, rawDataLength, signal);

		// The generated code tests the invalid value again for the events. On an invalid value,
		// invKeep receivers get their data receive error events, while invReplace and external
		// replacement receivers still get data received events. A valid value sets the data
		// received events with no policy filter.
		if (invalid != null) {
			IfBlock isInvalid = received.ifBlock(invalid.vd.findLeaf(buffer).isEqualTo(invalid.value));
			AbstractComCallback.generateSetDataReceiveErrorEvents(isInvalid, targets.dataReceiveErrorEvents, HandleInvalidEnum.KEEP, getPartition());
			AbstractComCallback.generateSetDataReceivedEvents(isInvalid, targets.dataReceivedEvents, HandleInvalidEnum.REPLACE, getPartition());
			AbstractComCallback.generateSetDataReceivedEvents(isInvalid, targets.dataReceivedEvents, HandleInvalidEnum.EXTERNAL_REPLACEMENT, getPartition());
			AbstractComCallback.generateSetDataReceivedEvents(isInvalid.elseBlock(), targets.dataReceivedEvents, null, getPartition());
		} else {
			AbstractComCallback.generateSetDataReceivedEvents(received, targets.dataReceivedEvents, null, getPartition());
		}
		signal.resetAliveTimeoutCounter(received);
	}

	/**
	 * @return the buffer the signal is received into, with its length (null if fixed)
	 */
	protected Pair<CVariable, ICPrimitive> generateInternalBuffer(IfBlock statements) {
		return callback.generateInternalBuffer(statements);
	}

	/**
	 * Receives the signal into the internal buffer.
	 *
	 * @return the block that runs if the signal was received
	 */
	protected IfBlock generateReception(IfBlock statements, Pair<CVariable, ICPrimitive> internalBuffer) {
		return callback.generateReceiveSignalBlock(statements, internalBuffer.getFirst(), internalBuffer.getSecond());
	}

	/**
	 * Receivers of the partition are served by their buffers and queues, the others by the channel
	 * to their partition.
	 */
	private SignalReceptionTargets collectTargets() {
		// Each receiver of the partition is offered to both the buffer and the queue set.
		// Receivers of other partitions are reached only through the channel mapped for this
		// signal.
		SignalReceptionTargets targets = new SignalReceptionTargets();
		ReceiveSignal signal = getReceiveSignal();
		for (RVariableDataInstance rvdi : signal.getIntraPartitionVariableDataInstances()) {
			targets.addReceiveBuffer(rvdi);
			targets.addReceiveQueue(rvdi);
		}
		for (RVariableDataInstance rvdi : signal.getInterPartitionVariableDataInstances()) {
			VariableDataIPChannel ipChannel = rvdi.getMappedIPChannel(signal);
			targets.addIPChannel(ipChannel, rvdi);
		}
		for (RVariableDataInstance rvdi : signal.getVariableDataInstances()) {
			targets.dataReceivedEvents.addAll(rvdi.getDataReceivedEvents());
			// Receivers without a data receive error event add nothing here.
			GeneralHelpers.nullSafeAdd(targets.dataReceiveErrorEvents, rvdi.getDataReceivedErrorEvent());
		}
		return targets;
	}

	/**
	 * Writes the buffers: invNone ones always; on an invalid value the invReplace ones get their
	 * replacement value and the invKeep ones the status RTE_E_INVALID, else both get the data.
	 */
	private void generateReceiveBufferUpdates(CStatements output, SignalReceptionTargets.ReceiveBufferSet receiveBuffers,
			CVariable internalBuffer, LeafValue invalid, ICPrimitive rawDataLength) {
		ReceiveSignal signal = getReceiveSignal();
		// Without an invalid value, or without buffers using an invalidation policy, every buffer
		// is written in one call with RTE_E_OK.
		if (invalid != null && receiveBuffers.hasInvalidationBuffers()) {
			// invNone buffers are written before the check, so they get invalid values unchanged.
			AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, signal, receiveBuffers.invNone, IRteErrorCodes.RTE_E_OK);
			IfBlock ifInvalid = output.ifBlock(invalid.vd.findLeaf(internalBuffer).isEqualTo(invalid.value));
			// Only the first receiver of each invReplace buffer supplies the replacement value.
			for (ReceiveBufferInstance rb : receiveBuffers.invReplace) {
				RVariableDataInstance rvdi = rb.getVariableDataInstances().iterator().next();
				ifInvalid.appendsn(rb.getVariable().assignValue(rvdi.getActualReplaceValue(ifInvalid, callback)));
			}
			AbstractComCallback.generateProcessBuffers(ifInvalid, false, false, internalBuffer, rawDataLength, signal, receiveBuffers.invKeep, IRteErrorCodes.RTE_E_INVALID);
			ElseBlock notInvalid = ifInvalid.elseBlock();
			AbstractComCallback.generateProcessBuffers(notInvalid, true, false, internalBuffer, rawDataLength, signal, receiveBuffers.invReplace, null);
			AbstractComCallback.generateProcessBuffers(notInvalid, true, false, internalBuffer, rawDataLength, signal, receiveBuffers.invKeep, null);
			AbstractComCallback.generateProcessBuffers(notInvalid, false, true, internalBuffer, rawDataLength, signal, receiveBuffers.invKeep, IRteErrorCodes.RTE_E_OK);
			// This runs outside the if/else, so invReplace buffers get the status RTE_E_OK in both
			// cases, replaced or not.
			AbstractComCallback.generateProcessBuffers(output, false, true, internalBuffer, rawDataLength, signal, receiveBuffers.invReplace, IRteErrorCodes.RTE_E_OK);
		} else {
			AbstractComCallback.generateProcessBuffers(output, true, true, internalBuffer, rawDataLength, signal, receiveBuffers.all, IRteErrorCodes.RTE_E_OK);
		}
	}
}
