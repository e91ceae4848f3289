/*
 * Generates the C code that forwards queued send data to COM for one partition and main function.
 * The constructor splits the partition's VariableDataIPChannels into those with destination send
 * signals and those with destination signal group mappings. For either set, a do-while loop is
 * emitted per send-signal queue strategy group. Each loop reads pending IDs from a ComIPChannel
 * and switches on them. A generator instance emits one case per channel, which reads the channel's
 * data and emits the COM send calls. All loops share one status variable, so their order matters.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.SwitchDefault;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.LdComIfSendSignal;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.ipchannel.MetaDataIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ComTxPreparationHandler {

	/**
	 * Emits one switch case per channel and names the local variable that holds the read ID.
	 * generateSigsOrSigGrpsHandling recognizes only the two implementations held by this handler.
	 */
	public interface IBswComIdSwitchCaseGenerator {

		void generate(VariableDataIPChannel vdIpChn, SwitchCaseBlock switchComId, ComIPChannel comIpChn);

		String getComIdVarName();

	}

	private final ICallingContext context;
	private final Set<VariableDataIPChannel> vdIPChnsForSendSigs;
	private final Set<VariableDataIPChannel> vdIPChnsForSendSigGrps;

	public ComTxPreparationHandler(ICallingContext context, String mainFunctionName) {
		this.context = context;

		// get data of partition context
		Set<VariableDataIPChannel> allVdIPChnsPerDest = IntermediateModel.getInstance().getEcucAccessor().rte.getSendSignalQueueStrategy()
				.getAllVdIPChnsPerDest(context.getPartition(), mainFunctionName);

		// LinkedHashSet keeps the order the strategy returned, so the generated case order stays
		// stable. A channel with both signals and group mappings ends up in both sets.
		this.vdIPChnsForSendSigs = allVdIPChnsPerDest.stream()
				.filter(chn -> chn.getDestSendSignals().size() > 0)
				.collect(Collectors.toCollection(LinkedHashSet::new));

		this.vdIPChnsForSendSigGrps = allVdIPChnsPerDest.stream()
				.filter(chn -> chn.getDestSendSignalGroupMappings().size() > 0)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Callers can use this to skip emitting the signal loop when no channel of the partition feeds
	 * a send signal.
	 */
	public boolean hasVdIPChnsForSendSigs() {
		return this.vdIPChnsForSendSigs.size() > 0;
	}

	public boolean hasVdIPChnsForSendSigGrps() {
		return this.vdIPChnsForSendSigGrps.size() > 0;
	}

	public void generateSigsOrSigGrpsHandling(CBlock block, IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGen) {
		// Dispatch compares references against this instance's own fields. A generator from
		// another handler instance, or any other implementation, emits nothing.
		if (bswComIdSwitchCaseGen == SIG_ID_SWITCH_CASE_GENERATOR)
			generateBswSigOrSigGroupHandling(this.vdIPChnsForSendSigs, block, bswComIdSwitchCaseGen);
		else if (bswComIdSwitchCaseGen == SIG_GRP_ID_SWITCH_CASE_GENERATOR)
			generateBswSigOrSigGroupHandling(this.vdIPChnsForSendSigGrps, block, bswComIdSwitchCaseGen);

	}

	public void generateSigsHandling(CBlock block) {
		generateBswSigOrSigGroupHandling(this.vdIPChnsForSendSigs, block, SIG_ID_SWITCH_CASE_GENERATOR);
	}

	public void generateSigGrpsHandling(CBlock block) {
		generateBswSigOrSigGroupHandling(this.vdIPChnsForSendSigGrps, block, SIG_GRP_ID_SWITCH_CASE_GENERATOR);
	}

	private void generateBswSigOrSigGroupHandling(Set<VariableDataIPChannel> vdIPChannels,
			CBlock block, IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGenerator) {

		// One status variable, initialized to RTE_E_OK, is shared by every strategy loop added to
		// this block.
		CPrimitiveVariable signalIdIpStatus = (CPrimitiveVariable) block.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_SignalId_IP_Status", IRteErrorCodes.RTE_E_OK);

		// get vdipchannels according to send signal queue strategy
		// each strategy gets its own while loop and switchcase block
		List<Set<VariableDataIPChannel>> vdIPChannelsPerStrategyList = IntermediateModel.getInstance().getEcucAccessor().rte
				.getSendSignalQueueStrategy().getVdIPChannelsPerStrategy(vdIPChannels, block);

		// Only the first strategy loop gets false. For example, with three strategy sets the calls
		// receive false, true, true. This lets later loops reset the status that the previous loop
		// left at RTE_E_NO_DATA.
		boolean updateStatus = false;
		// loop for each strategy
		for (Set<VariableDataIPChannel> vdIPChannelsPerStrategy : vdIPChannelsPerStrategyList) {

			generateBswSigOrSigGroupHandlingPerStrategy(vdIPChannelsPerStrategy, block, bswComIdSwitchCaseGenerator,
					signalIdIpStatus, updateStatus);
			updateStatus = true;
		}
	}

	/**
	 * Takes the first ComIPChannel of any channel in the set that reaches this partition, and uses
	 * it for the ID type, the ID read and every case label. findFirst().get() throws if no channel
	 * in the set has such a ComIPChannel. The status reset is emitted only for SMC channels on the
	 * second and later loops.
	 */
	private void generateBswSigOrSigGroupHandlingPerStrategy(Set<VariableDataIPChannel> vdIPChannels,
			CBlock block, IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGenerator,
			CPrimitiveVariable signalIdIpStatus, boolean updateStatus) {

		// assumes all channels per partition generate the same types
		ComIPChannel comIpChannel = vdIPChannels.stream()
				.flatMap(c -> c.getComIPChannels().stream())
				.filter(comIpChn -> comIpChn.getDestPartitions().contains(this.context.getPartition()))
				.findFirst().get();

		// Generate new iteration access for SMC
		if (updateStatus && comIpChannel.isSmcChannel())
			block.appendsn(signalIdIpStatus.assignValue(IRteErrorCodes.RTE_E_OK));

		// In the generated C, the loop repeats until the ID read reports RTE_E_NO_DATA. This
		// drains all queued IDs in one main function call.
		DoWhileBlock whileDataHasBeenReceived = block.doWhileBlock(
				signalIdIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

		// Named by the generator, either Rte_SignalId or Rte_SignalGroupId, and typed after the
		// ComIPChannel's implementation data type.
		CVariable comSignalId = whileDataHasBeenReceived.addLocalVariable(comIpChannel.getImplementationDataType(),
				bswComIdSwitchCaseGenerator.getComIdVarName(), null);

		// The read stores its result in signalIdIpStatus, which both the loop condition and the
		// following if test.
		comIpChannel.generateIPReceiveRead(this.context, whileDataHasBeenReceived, signalIdIpStatus, new CVariable[] { comSignalId });

		// The final iteration reads no ID, so without this guard the switch would run on an unset
		// variable.
		IfBlock ifDataHasBeenReceived = whileDataHasBeenReceived.ifBlock(
				signalIdIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

		SwitchCaseBlock switchSignalGroupId = ifDataHasBeenReceived
				.switchCaseBlock(comSignalId);

		// Every channel in the set gets its own case, labeled with its COM identifier for the
		// chosen ComIPChannel.
		for (VariableDataIPChannel channel : vdIPChannels)
			bswComIdSwitchCaseGenerator.generate(channel, switchSignalGroupId, comIpChannel);

		// add default case
		SwitchDefault defaultSignalGroupId = switchSignalGroupId.addDefault();
		// An unknown ID matches no case and is dropped, and the loop continues reading.
		defaultSignalGroupId.comment("do nothing");
	}

	/**
	 * For each channel, reads the buffered data and sends it to each of this partition's
	 * destination signal group mappings. Serialized groups also get a data length.
	 */
	public final IBswComIdSwitchCaseGenerator SIG_GRP_ID_SWITCH_CASE_GENERATOR = new IBswComIdSwitchCaseGenerator() {

		@Override
		public void generate(VariableDataIPChannel channel, SwitchCaseBlock switchComId, ComIPChannel comIpChannel) {
			// case signal group ID:
			CaseStatement caseSignalGroupId = switchComId.addCase(
					channel.getComSendSignalGroupIdentifier(comIpChannel));

			// The buffer is local to the case. If the channel has any source instance, the first
			// one decides the application data type.
			CVariable rteInternalBuffer = caseSignalGroupId.addLocalVariable(
					channel.getImplementationDataType(), "Rte_InternalBuffer", null);

			// set application data type of internal buffer
			if (channel.getSrcPVariableDataInstances().size() > 0)
				rteInternalBuffer.setApplDataType(channel
						.getSrcPVariableDataInstances().iterator().next().getApplicationDataType());

			// get all signal groups which are serialized. Only these are sent via com
			final List<SendSignalGroupMapping> transformedSendSigGroupMappings = channel.getDestSendSignalGroupMappings(
					ComTxPreparationHandler.this.context.getPartition())
					.stream()
					.filter(sgm -> sgm.getSignalGroup().isSerialized()).collect(Collectors.toList());

			// data ip status (E_OK, E_NO_DATA)
			CPrimitiveVariable dataIpStatus = (CPrimitiveVariable)caseSignalGroupId.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Data_IP_Status", IRteErrorCodes.RTE_E_OK);

			// When at least one group is serialized, the read also fills a length variable named
			// after the channel. For example, channel "Chn" gives "Chn_dataLength". Only the
			// serialized mappings are then sent.
			if (!transformedSendSigGroupMappings.isEmpty()) {
				CPrimitiveVariable dataLength = new CPrimitiveVariable(
						ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
						channel.getName() + "_dataLength", null, null, CScope.LOCAL);
				caseSignalGroupId.addLocalVariable(dataLength);

				// The read writes into the buffer and the length in that order, and sets
				// dataIpStatus.
				channel.generateIPReceiveRead(ComTxPreparationHandler.this.context, caseSignalGroupId, dataIpStatus,
						new CVariable[] { rteInternalBuffer, dataLength });

				// Sends are emitted only inside this guard, so an empty data queue sends nothing
				// for the ID that was read.
				IfBlock dataAvailable = caseSignalGroupId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

				for (SendSignalGroupMapping sgm : transformedSendSigGroupMappings)
					ExternalSendGenerator.generateSendSignalGroup(dataAvailable, sgm.getSignalGroup(), rteInternalBuffer,
							dataLength, null, null);
			} else {
				// No group is serialized here, so every mapping of the partition is sent from the
				// buffer alone, without a length.
				channel.generateIPReceiveRead(ComTxPreparationHandler.this.context, caseSignalGroupId, dataIpStatus,
						new CVariable[] { rteInternalBuffer });

				IfBlock dataAvailable = caseSignalGroupId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

				for (SendSignalGroupMapping mapping : channel.getDestSendSignalGroupMappings(
						ComTxPreparationHandler.this.context.getPartition())) {
					ExternalSendGenerator.generateSendSignalGroup(dataAvailable, mapping, rteInternalBuffer, null, null);
				}
			}
		}

		@Override
		public String getComIdVarName() {
			return "Rte_SignalGroupId";
		}
	};

	/**
	 * Like the group generator, but per destination send signal. Serialized signals may also read
	 * metadata and copy the data into a signal's global buffer before sending.
	 */
	public final IBswComIdSwitchCaseGenerator SIG_ID_SWITCH_CASE_GENERATOR = new IBswComIdSwitchCaseGenerator() {

		@Override
		public void generate(VariableDataIPChannel channel, SwitchCaseBlock switchComId, ComIPChannel comIpChannel) {
			// case signal ID:
			CaseStatement caseSignalHandleId = switchComId.addCase(
					channel.getComSendSignalIdentifier(comIpChannel));

			CVariable rteInternalBuffer = caseSignalHandleId.addLocalVariable(
					channel.getImplementationDataType(), "Rte_InternalBuffer", null);

			// set application data type of internal buffer
			if (channel.getSrcPVariableDataInstances().size() > 0)
				rteInternalBuffer.setApplDataType(channel
						.getSrcPVariableDataInstances().iterator().next().getApplicationDataType());

			// get all signals which are serialized. Only these are sent via com
			final List<SendSignal> transformedSendSigs =
					channel.getDestSendSignals(ComTxPreparationHandler.this.context.getPartition())
					.stream()
					.filter(sig -> sig.isSerialized()).collect(Collectors.toList());

			// data ip status (E_OK, E_NO_DATA)
			CPrimitiveVariable dataIpStatus = (CPrimitiveVariable)caseSignalHandleId.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Data_IP_Status", IRteErrorCodes.RTE_E_OK);

			// Serialized signals need the length that the read produces alongside the data. The
			// non-serialized path sends with no length.
			if (!transformedSendSigs.isEmpty()) {

				// if signals are transformed we need temporary variable where
				//    data is written to (according to tx transformer size)
				CPrimitiveVariable dataLength = new CPrimitiveVariable(
						ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
						channel.getName() + "_dataLength", null, null, CScope.LOCAL);
				caseSignalHandleId.addLocalVariable(dataLength);

				channel.generateIPReceiveRead(ComTxPreparationHandler.this.context, caseSignalHandleId, dataIpStatus,
						new CVariable[] { rteInternalBuffer, dataLength });

				IfBlock dataAvailable = caseSignalHandleId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

				// if no meta data channel is used, set meta data buffer to NULL
				CVariable metaDataVariable = null;

				// Without a metadata channel, metaDataVariable stays null and the send receives
				// null.
				MetaDataIPChannel mdc = channel.getMetaDataIPChannel();
				// The metadata read reuses dataIpStatus. The nested guard therefore blocks the
				// send unless both data and metadata were available.
				if (mdc != null) {
					// if meta data transfer channel is defined we read the sent meta data
					metaDataVariable = dataAvailable.addLocalVariable(mdc.getImplementationDataType(),
						"Rte_MetaData", null);

					mdc.generateIPReceiveRead(ComTxPreparationHandler.this.context, dataAvailable, dataIpStatus,
						new CVariable[] { metaDataVariable });

					// send only if meta data is available as well
					dataAvailable = dataAvailable.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));
				}

				// Each signal starts with the local buffer and length. Only signals with a global
				// buffer switch to that buffer.
				for (SendSignal transformedSendSig : transformedSendSigs) {

					// by default we call send signal with internal buffer parameter
					CVariable vData = rteInternalBuffer;
					CPrimitiveVariable vLength = dataLength;

					// For a signal with a global buffer, the emitted code locks the buffer and
					// copies data and length into it. The send then reads from the global buffer
					// instead of the case-local one.
					if (transformedSendSig instanceof LdComIfSendSignal) {
						if (((LdComIfSendSignal)transformedSendSig).getGlobalBuffer() != null) {
							// implicit or explicit using channel to intermediate buffer

							final LdComSendSignal ldComSignal = (LdComSendSignal) transformedSendSig;

							// lock buffer
							ldComSignal.generateTriggerTransmitBufferLockState(dataAvailable, true);

							// copy data to global buffer
							dataAvailable.appendsn(
									ldComSignal.getGlobalBuffer().assignValue(
											rteInternalBuffer, dataLength));
							// The length is stored next to the copied data, so the global buffer
							// carries its own size.
							dataAvailable.appendsn(
									ldComSignal.getGlobalBufferLength().assignValue(dataLength));

							vData = ldComSignal.getGlobalBuffer();
							vLength = ldComSignal.getGlobalBufferLength();
						}
					}

					// vData and vLength are either the local pair or the global pair, as chosen
					// above.
					ExternalSendGenerator.generateSendSignal(dataAvailable, transformedSendSig, vData, vLength, null, null, metaDataVariable);
				}
			} else {
				channel.generateIPReceiveRead(ComTxPreparationHandler.this.context, caseSignalHandleId, dataIpStatus,
						new CVariable[] { rteInternalBuffer });

				IfBlock dataAvailable = caseSignalHandleId.ifBlock(dataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

				// Every destination send signal of the partition is sent from the buffer alone,
				// with no length or metadata.
				for (SendSignal signal : channel.getDestSendSignals(ComTxPreparationHandler.this.context.getPartition())) {
					ExternalSendGenerator.generateSendSignal(dataAvailable, signal, rteInternalBuffer, null, null, null, null);
				}
			}
		}

		@Override
		public String getComIdVarName() {
			return "Rte_SignalId";
		}
	};
}
