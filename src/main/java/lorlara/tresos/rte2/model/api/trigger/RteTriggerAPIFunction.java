/*
 * Generates the Rte_Trigger API for a SWC external provide trigger on a port. The constructor
 * registers itself with the wrapped trigger, and the return type, elision, name, port and directly
 * called runnables come from that trigger. getInternalArguments may add a transformer-error
 * argument and store its variable, and generateCFunctionImplementation then uses it, so arguments
 * must be built first. A force-unconnected port gets a stub body. When elided, the call is inlined
 * as hooks plus direct runnable calls.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.APIDefinedByType;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * This class represents the API function <code>Rte_Trigger</code> for a <code>SwcExternalPTrigger</code>.
 *
 */
public class RteTriggerAPIFunction extends AbstractExplicitPortAPIFunction implements IDirectCallable {
	
	@XmlElement(name="pTriggerRef")
	@XmlIDREF
	private final SwcExternalPTrigger m_providedTrigger;
	/**
	 * Set by getInternalArguments. generateCFunctionImplementation passes whatever this holds,
	 * including its initial null.
	 */
	private XfrmErrorVariable m_transformerError = null;
	
	/**
	 * Constructor
	 *
	 * @param swci owning the trigger
	 * @param name AUTOSAR API name of the function
	 * @param providedTrigger that is wrapped by the API function
	 */
	public RteTriggerAPIFunction(AtomicSoftwareComponentInstance swci, String name, SwcExternalPTrigger providedTrigger) {
		super(swci, name);
		m_providedTrigger = providedTrigger;
		m_providedTrigger.setTriggerAPI(this);
	}
	
	@Override
	public void allocateOsObjects() {
	}

	@Override
	@XmlElementWrapper(name="directCalledExecutables")
	@XmlElement(name="executableRef")
	@XmlIDREF
	public Set<RunnableInstance> getDirectCalledExecutables() {
		return (Set<RunnableInstance>) AbstractPTrigger.getDirectCalledExecutables(m_providedTrigger);
	}
	
	@Override
	protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
		ICValue elidedMapping = null;
		// Same inline form as the internal trigger: start hook, the deduplicated direct runnable
		// calls of all intra-partition require triggers, then the return hook, plus RTE_E_OK for a
		// non-void return.
		if (isElided() && !usePtr2ArrayType) {
			elidedMapping = generateTraceHookCall(getTraceHookStart(), null);
			Collection<DirectCallEventMapping> eventMappings =
				m_providedTrigger.getConnectedIntraPartitionRequireTriggers().stream()
					.flatMap(rTrigger -> rTrigger.getDirectCalledEventMappings().stream())
					.collect(Collectors.toCollection(LinkedHashSet::new));
			for (DirectCallEventMapping mapping : eventMappings) {
				elidedMapping = elidedMapping.comma(
					mapping.getActivationReason() != null
							? mapping.getExecutableInstance().getFunctionPrototype().call(mapping.getActivationReason().getValue())
							: mapping.getExecutableInstance().getFunctionPrototype().call());
			}
			elidedMapping = elidedMapping.comma(generateTraceHookCall(getTraceHookReturn(), null));
			if (VoidImplementationDataType.VOID != getReturnType())
				elidedMapping = elidedMapping.comma(IRteErrorCodes.RTE_E_OK);
		}
		return elidedMapping;
	}
	
	@Override
	protected boolean isElided() {
		// Elision needs both the base conditions and the trigger's consent.
		return super.isElided() && m_providedTrigger.canBeElided();
	}

	@Override
	public void allocateTraceHooks() {
		allocateStartAndReturnHooks(isElided());
	}

	@Override
	public String getAPIName() {
		return "Trigger";
	}
	
	@Override
	protected void generateCFunctionImplementation() {
		// The transformer-error assignment is emitted before either branch, so the connected and
		// unconnected bodies both get it.
		XfrmUtils.generateTransformerErrorArgAssignment(m_transformerError, function);
		if (isForceUnconnected()) {
			function.comment("Unconnected");
			// Only a queued trigger returns RTE_E_UNCONNECTED. Under any other policy, no return
			// value is set here.
			if (m_providedTrigger.isQueuedSwImplPolicy())
				function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
		} else {
			m_providedTrigger.generateTrigger(m_transformerError);
		}
	}

	@Override
	public Arguments getInternalArguments() {
		Arguments arguments = new Arguments();
		// Stores the variable that generateCFunctionImplementation needs later.
		m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
		return arguments;
	}

	@Override
	public int getDetServiceId() {
		return 0x2D;
	}

	@Override
	protected AbstractImplementationDataType getReturnType() {
		return m_providedTrigger.getReturnType();
	}
	
	@Override
	protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
		// The pointer-to-array flag has no effect, and both overloads give the trigger's type.
		return getReturnType();
	}
	
	@Override
	public String getVariableOperationName() {
		return m_providedTrigger.getName();
	}
	
	@Override
	protected AbstractSwcPortInstance getPortInstance() {
		return m_providedTrigger.getPortInstance();
	}
	
	@Override
	public APIDefinedByType getDefinedBy() {
		// The API counts as application-defined only when it is elided and at least one executable
		// is called directly. An elided API with no such executables falls back to the base rule.
		if (isElided() && !getDirectCalledExecutables().isEmpty())
			return APIDefinedByType.APPLICATION;
		else
			return super.getDefinedBy();
	}
}
