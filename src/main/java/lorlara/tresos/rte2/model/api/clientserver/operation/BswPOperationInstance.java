package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Provided client/server entry (server side) of a BSW module. Its arguments and return value come
 * from the encapsulated module entry; BSW servers are never called over COM.
 */
public class BswPOperationInstance extends AbstractPOperationInstance<BswPPortInstance, BswROperationInstance> {

	public BswPOperationInstance(BswPPortInstance parent, IBswModuleClientServerEntry csEntry)
			throws OperationStatusException {
		super(parent, csEntry);
		// The return value argument is built from the return type of the encapsulated entry.
		m_bswRetValArg = PArgumentInstance.newInstance(this, csEntry.getEncapsulatedEntry().getReturnType());
		// Arguments are added in the iteration order of the entry's argument map.
		for (ISwServiceArg swServiceArg : csEntry.getEncapsulatedEntry().getArguments().values()) {
			m_arguments.add(PArgumentInstance.newInstance(this, swServiceArg));
		}
	}

	/**
	 * @return the called entity that serves the operation directly, or null
	 */
	@Override
	@XmlElement(name = "executableRef")
	@XmlIDREF
	public BswCalledInstance getDirectCallExecutableInstance() {
		return (BswCalledInstance) super.getDirectCallExecutableInstance();
	}

	@Override
	public boolean hasInterEcuClients() {
		// BSW servers have no inter-ECU clients, so they have no call or result signals either.
		return false;
	}

	@Override
	public Collection<SendSignal> getResultSignals() {
		return Collections.emptyList();
	}

	@Override
	public Collection<ReceiveSignal> getCallSignals() {
		return Collections.emptyList();
	}

	@Override
	public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
		// No transformer is used for BSW operations, so no return value argument is ever needed
		// for them.
		return false;
	}

	@Override
	public boolean isReturnValueArgForInvXfrmCallRequired() {
		return false;
	}

	/**
	 * BSW operations are not mapped to signals.
	 */
	@Override
	public void mapSignals(SignalContainer source, SignalContainer target) {
	}

	@Override
	public Arguments getXfrmFunctionArguments() {
		// A new empty list is returned on every call.
		return new Arguments();
	}

	@Override
	public Arguments getXfrmInvFunctionArguments() {
		return new Arguments();
	}

	/**
	 * Connects a BSW client. BSW modules are not split by partition here, so every client is
	 * registered as an intra partition client (which also links the client to this server).
	 */
	public void addConnectedOperationInstance(BswROperationInstance roi) {
		// Every client goes through the intra-partition path, whatever partition it is in.
		addConnectedIntraPartitionOperationInstance(roi);
	}
}
