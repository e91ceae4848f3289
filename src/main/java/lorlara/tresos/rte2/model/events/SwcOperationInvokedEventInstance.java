/*
 * Operation invoked event of RTE type that serves external clients by sending the server's results
 * back over COM signals. generateNotifyExternalClients opens a block holding the RTE status and a
 * transaction handle filled from the client ID and sequence number. It then switches on the signal
 * ID, with one case for each result signal of each operation instance, and each case hands its
 * transformation and sending work to that operation instance. It has no BSW return value argument,
 * and its constants come from the RTE constant provider.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.CaseStatement;
import lorlara.tresos.rte2.cobjects.SwitchCaseBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.preprocessor.AbstractEventInstanceKey;

import java.util.List;
import java.util.Set;

public class SwcOperationInvokedEventInstance extends OperationInvokedEventInstance {
	public SwcOperationInvokedEventInstance(AbstractEventInstanceKey key) {
		super(EventType.RTE, key);
	}

	@Override
	public Set<POperationInstance> getOperationInstances() {
		// Unchecked cast through the raw Set. It holds only if the superclass set contains
		// POperationInstance elements alone; otherwise the error shows up when an element is read.
		return (Set<POperationInstance>) (Set) super.getOperationInstances();
	}

	@Override
	protected StringBuilder generateNotifyExternalClients(ICallingContext context,
			CStatements statements, CVariable clientId, CVariable sequenceNumber,
			CVariable signalId, List<ICValue> resultVariables, ICValue serverRunnableRetVal,
			CPrimitiveVariable rteStatus, CPrimitiveVariable metaData, CVariable e2eXfCSTransactionHandle,
			XfrmErrorVariable clientRequestXfrmError) {
		// The local status and transaction handle are declared in this block, not at the outer
		// statement level.
		CBlock interEcuBlock = statements.blockify();
		interEcuBlock.addLocalVariable(rteStatus);
		TransactionHandleDataType.TransactionHandleInstance transactionHandle = TransactionHandleDataType.TransactionHandleInstance.createAndAddLocalVar(interEcuBlock);
		interEcuBlock.appendsn(transactionHandle.getClientId().assignValue(clientId));
		interEcuBlock.appendsn(transactionHandle.getSequenceCounter().assignValue(sequenceNumber));
		// one case per result signal of all operation instances
		SwitchCaseBlock signalSwitch = interEcuBlock.switchCaseBlock(signalId);
		// Example: two operation instances with two and one result signals give three cases, each
		// keyed by the signal's handle ID.
		for (POperationInstance poi : getOperationInstances()) {
			for (SendSignal sendSignal : poi.getResultSignals()) {
				CaseStatement caseComSignal = signalSwitch.addCase(sendSignal.getHandleId());
				poi.generateTransformationAndSendResult(context, transactionHandle,
						metaData, e2eXfCSTransactionHandle, serverRunnableRetVal, caseComSignal, sendSignal, resultVariables, rteStatus, clientRequestXfrmError);
			}
		}
		// The default case holds only a comment, so an unknown signal ID sends nothing.
		signalSwitch.addDefault().comment("Invalid result signal.");
		// Returns the outer statements, which now contain the block built above.
		return statements.toStringBuilder();
	}

	@Override
	public PArgumentInstance getBswRetValArg() {
		// Null, as this event has no BSW return value argument.
		return null;
	}

	@Override
	protected CVariable getServerExecutableRetVal(ClientRequestDataInstance clientRequest) {
		// Null when isStatusRequired is false, so the server executable's return value is then not
		// stored.
		return isStatusRequired() ? clientRequest.getStatus() : null;
	}

	@Override
	public IConstantProvider getConstantProvider() {
		return RteConstantProvider.getInstance();
	}

}
