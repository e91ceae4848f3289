/*
 * Generates the C body of a BSW task into the given function block. A period of 0 yields an
 * event-driven body: a loop runs until a local shutdown flag is set, and each pass fetches the
 * event mask into Rte_CurrentEvent. A set shutdown bit sets the flag; otherwise separate checks
 * run COM signal, signal-group and inter-partition Det handling. Any other period emits the same
 * handlers once, with no event test. Both variants end by calling the next task of the task's
 * chain or by terminating the task.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.DoWhileBlock;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.api.DetAPI;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.helpers.methods.DetHelpers;
import lorlara.tresos.rte2.model.ComTxPreparationHandler;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;

/**
 * <p>
 * BSWTaskBody for BSWTasks<br>
 * </p>
 */
class BswTaskBody extends AbstractTaskBody {

	/**
	 * Default Constructor
	 */
	public BswTaskBody(OsTask osTask) {
		super(osTask);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void generate(CFunctionBlock function) {
		final OsTask task = getTask();
		final IntermediateModel iModel = IntermediateModel.getInstance();

		final ComTxPreparationHandler comPreparationBodyHandler = new ComTxPreparationHandler(task, "");

		// A period of 0 marks an event-driven task whose body becomes a loop. Any other period
		// gives straight-line code that runs once per activation, because the body ends with
		// TerminateTask or a chain hand-over.
		if (task.getPeriod() == 0) {
			final PrimitiveImplementationDataType eventMaskType = ImplementationDataTypes.getInstance()
					.getStdOsType(ImplementationDataTypes.StdOsType.EventMaskType);
			// Rte_ShutdownFlag starts as FALSE so the loop is entered, and it is the generated
			// while loop's only exit condition.
			final CPrimitiveVariable shutdownFlag = (CPrimitiveVariable) function.addLocalVariable(
					ImplementationDataTypes.getInstance().getBoolean(), "Rte_ShutdownFlag", CDefine.FALSE);
			// Rte_CurrentEvent has no initializer because the wait-get-clear call at the top of
			// each pass fills it before it is read.
			final CPrimitiveVariable currentEvent = (CPrimitiveVariable) function.addLocalVariable(eventMaskType,
					"Rte_CurrentEvent", null);

			final WhileBlock whileShutdownFlagNotSet = function.whileBlock(shutdownFlag.logicalNot());
			whileShutdownFlagNotSet.appendsn(RteAPI.RteWaitGetClearEvent(task.getPartition(), currentEvent, task,
					task.getUsedOsEvents().toArray(new OsEvent[0])));
			whileShutdownFlagNotSet.appendln();
			// The shutdown bit is tested by ANDing the mask with it and comparing against 0, so
			// shutdown takes precedence even when other events arrive in the same mask. Those
			// other events are then not handled in this pass.
			final IfBlock currentEvtIsShutdownEvent = whileShutdownFlagNotSet
					.ifBlock(currentEvent.bitAnd(IRteEvents.RTE_SHUTDOWN_EVENT_NAME)
							.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));
			currentEvtIsShutdownEvent.comment("shutdown notification arrived");
			currentEvtIsShutdownEvent.appendsn(shutdownFlag.assignValue(CDefine.TRUE));

			// Each handler below adds its own if to this else branch, all testing the same
			// Rte_CurrentEvent, so several handlers can run in one pass.
			final ElseBlock notShutdownEvent = currentEvtIsShutdownEvent.elseBlock();

			// Signal and signal-group handling are emitted only when the handler reports
			// inter-partition channels for them, and each is gated on its own OS event.
			if (comPreparationBodyHandler.hasVdIPChnsForSendSigs()) {
				generateEventBasedTransformableHandling(comPreparationBodyHandler, notShutdownEvent,
						"Rte_OSSendComSignalEvent", comPreparationBodyHandler.SIG_ID_SWITCH_CASE_GENERATOR,
						currentEvent);

			}

			if (comPreparationBodyHandler.hasVdIPChnsForSendSigGrps()) {
				generateEventBasedTransformableHandling(comPreparationBodyHandler, notShutdownEvent,
						"Rte_OSSendComSignalGroupEvent", comPreparationBodyHandler.SIG_GRP_ID_SWITCH_CASE_GENERATOR,
						currentEvent);
			}

			// The channel is fetched by the fixed key Rte_Det_ReportError and cast, so the model
			// must hold a DetErrorIpChannel under that key whenever this check passes.
			if (DetHelpers.isBswTaskNeededForInterPartitionDetCall()) {
				final DetErrorIpChannel detIpChannel = (DetErrorIpChannel) iModel.getIpChannels()
						.get("Rte_Det_ReportError");
				final IfBlock ifDetEvt = notShutdownEvent.ifBlock(
						RteAPI.checkEvent(currentEvent, IRteEvents.IP_DET_ERROR_EVENT_NAME));

				generateBswDetErrorHandling(detIpChannel, ifDetEvt);
			}

		} else {
			// In the periodic variant each handler goes into a fresh nested block of the function,
			// and it runs on every activation.
			if (comPreparationBodyHandler.hasVdIPChnsForSendSigs()) {
				comPreparationBodyHandler.generateSigsHandling(function.block());
			}
			if (comPreparationBodyHandler.hasVdIPChnsForSendSigGrps()) {
				comPreparationBodyHandler.generateSigGrpsHandling(function.block());
			}

			if (DetHelpers.isBswTaskNeededForInterPartitionDetCall()) {
				final DetErrorIpChannel detIpChannel = (DetErrorIpChannel) iModel.getIpChannels()
						.get("Rte_Det_ReportError");

				generateBswDetErrorHandling(detIpChannel, function.block());
			}
		}

		// This final statement follows either variant: a chained task hands over through its
		// chain's generated call, and any other task terminates itself.
		if (task.isPartOfTaskChain()) {
			function.appendsn(task.getTaskChain().generateNextTaskCall(task));
		} else {
			function.appendsn(OsAPI.TerminateTask(task));
		}
	}

	/**
	 * Adds an if that tests the task's OS event looked up by comEventPrefix. The handler then
	 * fills that if, using the given switch-case generator for signal or signal-group IDs.
	 */
	private void generateEventBasedTransformableHandling(ComTxPreparationHandler comPreparationBody,
			ElseBlock whileShutdownFlagElseBlock, String comEventPrefix,
			ComTxPreparationHandler.IBswComIdSwitchCaseGenerator bswComIdSwitchCaseGenerator,
			CPrimitiveVariable currentEvent) {
		final IfBlock currentEvtIsComSignalEvt = whileShutdownFlagElseBlock
				.ifBlock(RteAPI.checkEvent(currentEvent, getTask().getUsedOsEvent(comEventPrefix)));

		comPreparationBody.generateSigsOrSigGrpsHandling(currentEvtIsComSignalEvt, bswComIdSwitchCaseGenerator);
	}

	/**
	 * Emits a drain loop for queued Det errors. A do-while reads one entry per pass into
	 * Rte_DetErrorData and repeats until the read status is RTE_E_NO_DATA, so an empty queue costs
	 * exactly one read.
	 */
	private void generateBswDetErrorHandling(DetErrorIpChannel detIpChannel, CBlock block) {
		final CStructure detErrorDataVar = (CStructure) block.addLocalVariable(detIpChannel.getImplementationDataType(),
				"Rte_DetErrorData", null);

		final CPrimitiveVariable detErrorDataIpStatus = (CPrimitiveVariable) block.addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_DetErrorData_IP_Status",
				IRteErrorCodes.RTE_E_OK);

		final DoWhileBlock doWhileBlock = block.doWhileBlock(
				detErrorDataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

		detIpChannel.generateIPReceiveRead(getTask(), doWhileBlock, detErrorDataIpStatus,
				new CVariable[] {detErrorDataVar});

		// The read can finish with RTE_E_NO_DATA, so this guard skips reporting for that last,
		// empty read.
		final IfBlock dataAvailable = doWhileBlock.ifBlock(
				detErrorDataIpStatus.isNotEqualTo(IRteErrorCodes.RTE_E_NO_DATA));

		// The report uses the RTE module ID and forwards the received partitionId, serviceId and
		// errorId fields.
		dataAvailable.appendsn(
				DetAPI.callDetReportError(IRteDefines.RTE_MODULE_ID, detErrorDataVar.getElement("partitionId"),
						detErrorDataVar.getElement("serviceId"), detErrorDataVar.getElement("errorId")));
	}

}
