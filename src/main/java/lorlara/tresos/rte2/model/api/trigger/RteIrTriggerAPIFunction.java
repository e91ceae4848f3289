/*
 * Generates the Rte_IrTrigger API for a SWC internal trigger. The constructor registers itself
 * with the wrapped SwcInternalPTrigger, and the return type, elision, directly called runnables
 * and function body are all delegated to that trigger. With multiple instantiation the API is
 * reached through a function-pointer entry in the component data structure. allocateSectionEntry
 * creates that entry and allocateSectionEntryInit initialises it, so they must be called in that
 * order. When elided, the call becomes an inline comma expression of trace hooks and direct
 * runnable calls.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * This class represents the API function <code>Rte_IrTrigger</code> for a <code>SwcInternalPTrigger</code>
 * and the associated RunnableEntity.
 * <p>
 * <pre>
 *  Syntax       : Std_ReturnType Rte_IrTrigger( void )
 * </pre>
 *
 */
public class RteIrTriggerAPIFunction extends AbstractExplicitAPIFunction implements IDirectCallable {
	
	// SwcInternalTrigger that is called by the RunnableEntity to trigger the RunnableEntities
	@XmlElement(name="pTriggerRef")
	@XmlIDREF
	private final SwcInternalPTrigger m_irTrigger;
	
	/**
	 * Constructor
	 *
	 * @param swci owning the API function
	 * @param name AUTOSAR API name of the function
	 * @param irTrigger ir trigger the function wraps
	 */
	public RteIrTriggerAPIFunction(AtomicSoftwareComponentInstance swci, String name, SwcInternalPTrigger irTrigger) {
		super(swci, name);
		m_irTrigger = irTrigger;
		// Links the trigger back to this API so the trigger can refer to its API.
		m_irTrigger.setTriggerAPI(this);
	}
	
	@Override
	protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
		return m_irTrigger.getReturnType();
	}

	@Override
	protected boolean isElided() {
		// Elision needs both the base conditions and the trigger's consent.
		return super.isElided() && m_irTrigger.canBeElided();
	}

	@Override
	public void allocateSectionEntry() {
		if (isSupportsMultipleInstantiation()) {
			ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
			// m_cdsEntry is assigned only here. allocateSectionEntryInit reads its name, so it
			// must run after this method. Without multiple instantiation no entry exists.
			m_cdsEntry = cds.addIrTriggerAPISectionEntry(getSectionEntryName(), this);
		}
	}
	
	@Override
	public void allocateSectionEntryInit() {
		if (isSupportsMultipleInstantiation()) {
			ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
			CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
			// The instance entry is initialised with the address taken from a function pointer of
			// the internal prototype's pointer type.
			cdsInstanceEntry.setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress());
		}
	}
	
	@Override
	public void allocateOsObjects() {
	}

	
	@Override
	protected String getTraceHookPrefix() {
		// For component type Ct, runnable Run1 and trigger T1 this gives
		// Rte_IrTriggerHook_Ct_Run1_T1.
		return String.format("Rte_%sHook_%s_%s_%s", "IrTrigger", getComponentTypeName(), m_irTrigger.getRunnableEntity().getShortName(), m_irTrigger.getName());
	}
	
	@Override
	protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
		ICValue result = null;
		// For the pointer-to-array variant there is no mapping and null is returned. With multiple
		// instantiation the call goes through the section entry of the instance handle, using the
		// macro's variables. Otherwise the target is called with no arguments.
		if (!usePtr2ArrayType) {
			if (isSupportsMultipleInstantiation()) {
				CFunctionPointer function = (CFunctionPointer) getInstanceHandle(macroArguments).getElement(getSectionEntryName());
				result = function.call(macroArguments.getCVariables());
			} else {
				result = targetFunction.call();
			}
		}
		return result;
	}

	
	private String getSectionEntryName() {
		// Gives, for example, Rte_IrTrigger_Run1_T1. allocateSectionEntry and getMapping both use
		// this name, so they always refer to the same entry.
		return String.format("Rte_%s_%s_%s", "IrTrigger", m_irTrigger.getRunnableEntity().getShortName(), m_irTrigger.getName());
	}

	@Override
	@XmlElementWrapper(name="directCalledExecutables")
	@XmlElement(name="executableRef")
	@XmlIDREF
	public Set<RunnableInstance> getDirectCalledExecutables() {
		// The cast narrows the trigger's executables to runnables.
		return (Set<RunnableInstance>) AbstractPTrigger.getDirectCalledExecutables(m_irTrigger);
	}
	
	@Override
	protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
		ICValue elidedMapping = null;
		// The expression calls the start hook, then each direct-call event mapping of every
		// intra-partition require trigger, then the return hook. The LinkedHashSet drops mappings
		// that are shared by several require triggers and keeps the order in which they were first
		// found. When a mapping has an activation reason, its value is passed as the runnable's
		// argument.
		if (isElided() && !usePtr2ArrayType) {
			elidedMapping = generateTraceHookCall(getTraceHookStart(), null);
			Collection<DirectCallEventMapping> eventMappings =
				m_irTrigger.getConnectedIntraPartitionRequireTriggers().stream()
					.flatMap(rTrigger -> rTrigger.getDirectCalledEventMappings().stream())
					.collect(Collectors.toCollection(LinkedHashSet::new));
			for (DirectCallEventMapping mapping : eventMappings) {
				elidedMapping = elidedMapping.comma(
					mapping.getActivationReason() != null
							? mapping.getExecutableInstance().getFunctionPrototype().call(mapping.getActivationReason().getValue())
							: mapping.getExecutableInstance().getFunctionPrototype().call());
			}
			elidedMapping = elidedMapping.comma(generateTraceHookCall(getTraceHookReturn(), null));
			// A non-void API still has to yield a status, so RTE_E_OK ends the comma expression.
			if (VoidImplementationDataType.VOID != getReturnType())
				elidedMapping = elidedMapping.comma(IRteErrorCodes.RTE_E_OK);
		}
		return elidedMapping;
	}
	
	@Override
	public void allocateTraceHooks() {
		// Whether start and return hooks are allocated depends on elision.
		allocateStartAndReturnHooks(isElided());
	}

	@Override
	public String getAPIName() {
		return "IrTrigger";
	}

	@Override
	protected void generateCFunctionImplementation()  {
		// The C body comes entirely from the trigger's own generation.
		m_irTrigger.generateTrigger();
	}
	
	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}
	
	@Override
	protected String getInternalFunctionName() {
		String name;
		// Uses the SWC instance name with multiple instantiation and the component type name
		// without it. For example, type Ct, runnable Run1 and trigger T1 give
		// Rte_IrTrigger_Ct_Run1_T1.
		if (isSupportsMultipleInstantiation())
			name = getFunctionName(getSwciName());
		else
			name = getFunctionName(getComponentTypeName());
		return name;
	}
	
	
	private String getFunctionName(String instanceName) {
		return String.format("Rte_%s_%s_%s_%s", "IrTrigger", instanceName, m_irTrigger.getRunnableEntity().getShortName(), m_irTrigger.getName());
	}

	@Override
	public int getDetServiceId() {
		return 0x2e;
	}
}
