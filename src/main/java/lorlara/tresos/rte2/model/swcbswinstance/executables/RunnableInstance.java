package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.files.CUnitStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPOperationInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * An instance of a runnable entity of an atomic software component instance.
 */
public class RunnableInstance extends AbstractExecutableInstance {

	/**
	 * The owning component instance; it gives the partition, the ports and the multiple
	 * instantiation flag used below.
	 */
	private final AtomicSoftwareComponentInstance m_swci;

	private AbstractBswModuleEntity m_mappedModuleEntityInstance;

	/**
	 * Built on the first call of getFunctionPrototype and never rebuilt, so later changes to the
	 * component or the served operation are not reflected.
	 */
	private CFunctionPrototype<?> m_functionPrototype;

	public RunnableInstance(AtomicSoftwareComponentInstance swci, IRunnableEntity runnableEntity) {
		super(swci, runnableEntity);
		m_swci = swci;
	}

	public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
		return m_swci;
	}

	public IRunnableEntity getRunnableEntity() {
		return (IRunnableEntity) getExecutableEntity();
	}

	@Override
	public String getEntryPoint() {
		final String symbol = getRunnableEntity().getSymbol();
		// Without a symbol the runnable's name is the entry point, and so also the name of its
		// function prototype.
		return symbol != null ? symbol : getName();
	}

	@Override
	protected String getMacroPrefix() {
		return "Rte";
	}

	/** @return the SwAddrMethod of the runnable's code, or null */
	public ISwAddrMethod getSwAddrMethod() {
		return getRunnableEntity().getSwAddrMethod();
	}

	@Override
	public boolean isCanBeInvokedConcurrently() {
		// A missing (null) flag counts as not concurrently invocable.
		return Boolean.TRUE.equals(getRunnableEntity().getCanBeInvokedConcurrently());
	}

	@Override
	public boolean isCanEnterExclusiveArea() {
		return !getRunnableEntity().getCanEnterExclusiveAreas().isEmpty();
	}

	/** @return true if an operation invoked event of the component triggers this runnable */
	public boolean hasOperationInvokedEvent() {
		// Any triggering event of that kind counts, whether it is mapped to a task or the runnable
		// is called directly.
		return getRunnableEntity().getTriggeredByEvents().stream().anyMatch(e -> e instanceof IOperationInvokedEvent);
	}

	/**
	 * @return true if no implicit API (implicit sender/receiver or inter-runnable variable access)
	 *         is used in the calling context of this runnable, so it needs no implicit buffer
	 *         handling around its call
	 */
	public boolean areImplicitAPIsForCallingContextEmpty() {
		return collectAPIsForCallingContext(AbstractImplicitAPIFunction.class).isEmpty();
	}

	/** @return the arguments of the runnable's function */
	public Arguments getArguments() {
		return getFunctionPrototype().getArguments();
	}

	/** @return the return type of the runnable's function, void unless it is a server runnable with a return value */
	public AbstractImplementationDataType getReturnType() {
		return getFunctionPrototype().getReturnType();
	}

	/**
	 * The skeleton of the runnable for the component template: the definition of its function,
	 * with the arguments marked unused and, for a non-void function, the zero value of the
	 * return type returned.
	 */
	public CStatements getTemplateCode() {
		final CFunctionBlock block = new CFunctionBlock(getFunctionPrototype());
		block.addUnusedArguments(getArguments());
		block.comment("add your code here");
		// VOID is compared by identity, so only that constant counts as void.
		if (getReturnType() != VoidImplementationDataType.VOID) {
			block.setReturn(getReturnType().getZeroInitializationValue());
		}
		// The unit is named after the upper-cased partition name, e.g. partition "App" gives
		// "APP".
		final CUnitStatements statements = new CUnitStatements(m_swci.getPartition().getName().toUpperCase());
		statements.addFunctionDefinition(block);
		return statements;
	}

	/** @return the BSW module entity this runnable is mapped to by a SWC/BSW mapping, or null */
	public AbstractBswModuleEntity getMappedModuleEntityInstance() {
		return m_mappedModuleEntityInstance;
	}

	public void setMappedModuleEntityInstance(AbstractBswModuleEntity mappedModuleEntityInstance) {
		m_mappedModuleEntityInstance = mappedModuleEntityInstance;
	}

	@Override
	public AbstractExecutableInstance getMappedExecutableInstance() {
		// The mapped executable is always the mapped BSW entity, so this is null until
		// setMappedModuleEntityInstance is called.
		return m_mappedModuleEntityInstance;
	}

	/**
	 * @return the NV RAM block whose dirty flag handling calls this runnable directly, or null
	 */
	public NvRamBlock getDirtyFlagRunnableFunction() {
		for (NvSoftwareComponentInstance nvSwci : m_swci.getPartition().getNvComponentInstances()) {
			for (NvRamBlock block : nvSwci.getNvRamBlocks().values()) {
				// Compared by identity. The first matching block is returned, in partition and map
				// order, even if several blocks use this runnable.
				if (block.getDirtyFlagRunnableInstance() == this) {
					return block;
				}
			}
		}
		return null;
	}

	/**
	 * @return the operation of the provide port that the operation invoked event of this runnable
	 *         names, whether the event is mapped to a task or the runnable is called directly; null
	 *         for a runnable that is no server runnable
	 */
	private AbstractPOperationInstance<?, ?> getServedOperationInstance() {
		for (IRTEEvent event : getRunnableEntity().getTriggeredByEvents()) {
			// Only operation invoked events are used. Events with an incomplete reference, or
			// whose port or operation is not found on the component, are skipped, and the first
			// one that resolves wins.
			final IPOperationInAtomicSwcInstanceRef operation = event instanceof IOperationInvokedEvent ? ((IOperationInvokedEvent) event).getOperation() : null;
			final SwcPPortInstance ppi = operation != null && operation.getContextPPort() != null
					? m_swci.getProvidePortInstance(operation.getContextPPort()) : null;
			if (ppi != null && ppi.getOperationInstance(operation.getTargetProvidedOperation()) != null) {
				return ppi.getOperationInstance(operation.getTargetProvidedOperation());
			}
		}
		return null;
	}

	/**
	 * The runnable gets the instance handle if the component supports multiple instantiation,
	 * the operation's arguments if it is a server runnable and its activation reason if it has
	 * some. A server runnable returns the server return type of the operation, if any.
	 */
	@Override
	public CFunctionPrototype<?> getFunctionPrototype() {
		// Lazy cache without synchronization. The argument order is fixed: instance handle, then
		// operation arguments, then activation vector.
		if (m_functionPrototype == null) {
			final Arguments arguments = new Arguments();
			// The handle is the first argument, matching the first value of
			// getStandardCallArguments.
			if (m_swci.isSupportsMultipleInstantiation()) {
				arguments.add(new Argument(new PointerImplementationDataType(m_swci.getComponentDataStructureInstance().getDataType(), true),
						"instance", ArgumentDirectionType.IN));
			}
			AbstractImplementationDataType returnType = VoidImplementationDataType.VOID;
			final AbstractPOperationInstance<?, ?> poi = getServedOperationInstance();
			if (poi != null) {
				// Arguments of all directions are added, in the order of the operation's argument
				// map.
				for (Argument argument : poi.getArguments(EnumSet.allOf(ArgumentDirectionType.class), null).values()) {
					arguments.add(argument);
				}
				// An operation without a server return type keeps the return type void.
				if (poi.getServerExeRetValDataType() != null) {
					returnType = poi.getServerExeRetValDataType();
				}
			}
			// The activation vector always comes last, after any operation arguments.
			final AbstractImplementationDataType activationReasonType = getActivationReasonDataType();
			if (activationReasonType != null) {
				arguments.add(new Argument(activationReasonType, "activationVector", ArgumentDirectionType.IN));
			}
			m_functionPrototype = CFunctionPrototype.Builder.createGeneric(getEntryPoint(), returnType)
					.setArguments(arguments).setCodeSection("CODE").build();
		}
		return m_functionPrototype;
	}

	/** A runnable of a multiple instantiable component is called with its instance handle. */
	@Override
	protected List<ICValue> getStandardCallArguments() {
		final List<ICValue> args = new ArrayList<>();
		if (m_swci.isSupportsMultipleInstantiation()) {
			// Only the instance handle is a standard argument; it has to stay the first value, in
			// step with the prototype.
			args.add(m_swci.getComponentDataStructureInstance().getAddress());
		}
		return args;
	}
}
