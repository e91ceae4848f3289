package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * The AUTOSAR Scheduler triggers the execution of BSW Modules by performing a call on a pre - defined Client / Server interface. Hence the SchM has to call
 * subfunctions consisting of Std_ReturnType SchM_Call_<SynchronousServerCallPoint> (param1, ..., paramN);
 */
public class SchMCallSynchronousAPIFunction extends AbstractSchMCallAPIFunction implements IDirectCallable {

	/**
	 * Allocates the status return value first, so that it precedes the operation's own arguments
	 * in intArgs. The operation arguments are then added in the order given by roi.getArguments().
	 */
	public SchMCallSynchronousAPIFunction(BswSchedulerNamePrefix bsnp, String apiFunctionSuffix, BswROperationInstance roi, AbstractBswModuleEntity bme) {
		super(bsnp, apiFunctionSuffix, roi, bme);

		// Add return value variable for the status of the operation invocation (is always required).
		allocateRetValArg();

		// Add real parameters and return values for bsw operations.
		for (RArgumentInstance argument : roi.getArguments())
			intArgs.add(new Argument(argument, argument.getDirection()));

	}

	@Override
	protected void generateCFunctionImplementation() {
		// When the call point is not connected, no call code is generated at all. The function
		// then only returns the status variable.
		if (roi.isCallConnected()) {
			// RTE provides status of the operation invocation (SCHM_E_TIMEOUT if the partition is not active)
			// Generate Code for function level of implementation

			// Write code only if BSW module is active
			IfBlock partitionActive = new BswPartitionIfActiveBlock(function, getPartition());
			// else case: set status variable to SCHM_E_TIMEOUT
			ElseBlock partitionNotActive = partitionActive.elseBlock();
			// The else branch is filled in before the active branch. The inactive partition
			// therefore reports SCHM_E_TIMEOUT, regardless of which call path is generated below.
			partitionNotActive.appendsn(getStatusVariable().assignValue(ISchMErrorCodes.SCHM_E_TIMEOUT));
			// A WRAPPER direct call bypasses the client instance pointer setup and the
			// inter/intra-partition call procedures. It calls the server executable inside the
			// partition-active block.
			if (DirectCallType.WRAPPER.equals(roi.getDirectCall())) {
				// Call the server executable directly
				generateServerExecutableCallDirect(partitionActive);
			} else {
				// The client instance pointer is set up before either call variant, because both
				// variants are generated into the same partitionActive block after it.
				roi.generateSetupClientInstancePointer(this, partitionActive, AbstractClient.CSApiFunction.CALL);
				// Generate invocation of procedure for synchronous inter -partition communication.
				if (roi.isInterPartitionCallRequired())
					roi.generateCallSynchronousInterPartition(this, partitionActive);
				else
					// call directly if inter-partition communication is not required.
					roi.generateCallSynchronousIntraPartition(partitionActive);
			}
		}
		// Use the status variable declared as return value of the function level of implementation.
		function.setReturn(getStatusVariable());
	}

	/**
	 * This assumes a connected operation instance and a direct-call executable exist. Neither is
	 * null-checked here, so it is only reached on the WRAPPER path.
	 */
	private void generateServerExecutableCallDirect(CStatements statements) {
		BswPOperationInstance connectedPoi = roi.getConnectedOperationInstance();
		BswCalledInstance directCallExe = connectedPoi.getDirectCallExecutableInstance();
		CStatements traceHookExe = directCallExe.traceHookBlock(statements);
		// Passes null as the result variable when no retValArg was allocated. The trace hook block
		// returned for the executable is where the call is emitted.
		directCallExe.generateServerExecutableCall(retValArg == null ? null : retValArg.getCVariable(), connectedPoi.getDirectCallEventMapping(), getArgumentsForServerExecutableDirectCall(), traceHookExe);
	}

	/**
	 * Excludes the status return variable by identity, so only the operation's real arguments are
	 * passed to the server executable. They keep the order of intArgs.
	 */
	private List<ICValue> getArgumentsForServerExecutableDirectCall() {
		return intArgs.values().stream().filter(a -> a != retValArg).map(a -> a.getCVariable()).collect(Collectors.toList());
	}

	@Override
	@XmlElementWrapper(name = "directCalledExecutables")
	@XmlElement(name = "executableRef")
	@XmlIDREF
	public Collection<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
		// Unlike the direct-call path, this tolerates an unconnected call point. It yields an
		// empty collection when there is no connected operation or no direct-call executable.
		BswPOperationInstance connectedPoi = roi.getConnectedOperationInstance();
		BswCalledInstance serverExecutable = connectedPoi != null ? connectedPoi.getDirectCallExecutableInstance() : null;
		return GeneralHelpers.nullSafeSingleton(serverExecutable);
	}

}
