/*
 * Models the client side of a BSW (SchM) client-server operation, building its arguments from the
 * provided entry connected to the given entry rather than from that entry itself. Most Com and
 * transformer hooks are switched off: transformer checks report false, transformer argument lists
 * are empty, there is no Com partition or result signal, signal mapping and error translation do
 * nothing, and isInterEcuCall reports false. Code generation takes constants from
 * SchMConstantProvider and partition state from the server partition's SchM channel. The server
 * return value is written back through the connected provided operation's return-value argument.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractSchMCallAPIFunction;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.events.EventType;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

public class BswROperationInstance
		extends
		AbstractROperationInstance<BswRPortInstance, BswPOperationInstance, AbstractSchMCallAPIFunction> {

	public BswROperationInstance(BswRPortInstance rPortInstance,
			IBswModuleClientServerEntry csEntry)
			throws OperationStatusException {
		super(rPortInstance, csEntry);

		// create arguments from the connected server entry
		IBswModuleClientServerEntry serverEntry = IntermediateModel.getInstance()
				.getEcucAccessor().schM
				.getConnectedProvidedClientServerEntry(csEntry);
		// With no connected provided entry, neither the return-value argument nor any argument is
		// created here, so m_bswRetValArg is not assigned by this constructor.
		if (serverEntry != null) {
			// add argument for return value
			m_bswRetValArg = RArgumentInstance.newInstance(this, serverEntry
					.getEncapsulatedEntry().getReturnType());
			// create server arguments
			for (ISwServiceArg swServiceArg : serverEntry
					.getEncapsulatedEntry().getArguments().values()) {
				// Arguments follow the server entry's argument map, so their order is that map's
				// value order, not the client entry's.
				m_arguments.add(RArgumentInstance.newInstance(this,
						swServiceArg));
			}
		}

	}

	@Override
	public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
		return false;
	}

	@Override
	public boolean isReturnValueArgForInvXfrmCallRequired() {
		return false;
	}

	@Override
	public void mapSignals(SignalContainer callSignal,
			SignalContainer resultSignal) {
	}

	@Override
	public Arguments getXfrmFunctionArguments() {
		return new Arguments();
	}

	@Override
	public Arguments getXfrmInvFunctionArguments() {
		return new Arguments();
	}

	@Override
	public boolean isInterEcuCall() {
		return false;
	}

	@Override
	protected IConstantProvider getConstantProvider() {
		return SchMConstantProvider.getInstance();
	}

	@Override
	protected StateIPChannel getPartitionStateIPChannel() {
		// State is read from the server partition's SchM channel, while the active-check block
		// below uses this instance's own partition.
		return getServerPartition().getSchMStateIPChannel();
	}

	@Override
	protected IfBlock getNewPartitionActiveBlock(CFunctionBlock function) {
		return new BswPartitionIfActiveBlock(function, this.getPartition());
	}

	@Override
	protected DirectCallType getDirectCallType() {
		// Without a call API function there is nothing to call directly. A wrapper call is chosen
		// only when a connected provided operation exists and has a direct-call executable; any
		// other case yields NONE.
		if (getCallAPIFunction() == null) {
			return DirectCallType.NONE;
		}
		BswPOperationInstance poi = getConnectedOperationInstance();
		if (poi != null && poi.getDirectCallExecutableInstance() != null) {
			return DirectCallType.WRAPPER;
		}
		return DirectCallType.NONE;
	}

	@Override
	protected void generateServerReturnValueAssignment(CStatements statements,
			ClientRequestDataInstance requestBuffer) {
		// The request-buffer variant unwraps the buffer's return-value variable and delegates to
		// the CVariable overload below.
		generateServerReturnValueAssignment(statements,
				requestBuffer.getReturnValue());
	}

	@Override
	protected void generateServerReturnValueAssignment(CStatements statements,
			CVariable serverExeRetVal) {
		// Uses the same assignment as an ordinary server argument, targeting the connected
		// provided operation's return-value argument; a connected provided operation is required
		// because its result is dereferenced.
		generateServerArgToFunctionArgAssignment(
				statements,
				getConnectedOperationInstance().getBswRetValArg(),
				serverExeRetVal
		);
	}

	@Override
	public Partition getComPartition() {
		// BSW calls use no Com partition
		return null;
	}

	@Override
	protected EventType getRequiredEventType() {
		return EventType.BSW;
	}

	@Override
	public ReceiveSignal getResultSignal() {
		return null;
	}

	@Override
	public void generateServerToClientErrorTranslation(CStatements statements,
			CVariable status) {
		// nothing to translate
	}

}
