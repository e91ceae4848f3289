package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An instance of a BSW module entity (schedulable, called or interrupt entity) of a BSW module
 * instance, belonging to one scheduler name prefix.
 */
public abstract class AbstractBswModuleEntity extends AbstractExecutableInstance {

	private final BswSchedulerNamePrefix m_bsnp;

	private CFunctionPrototype<?> m_functionPrototype;

	protected AbstractBswModuleEntity(BswSchedulerNamePrefix bsnp, IBswModuleEntity bswModuleEntity) {
		super(bsnp.getBswModuleInstance(), bswModuleEntity);
		m_bsnp = bsnp;
	}

	public IBswModuleEntity getBswModuleEntity() {
		return (IBswModuleEntity) getExecutableEntity();
	}

	public BswSchedulerNamePrefix getBswSchedulerNamePrefix() {
		return m_bsnp;
	}

	@Override
	public BswModuleInstance getParent() {
		return (BswModuleInstance) super.getParent();
	}

	/** The entry point is the name of the implemented BSW module entry. */
	@Override
	public String getEntryPoint() {
		return getBswModuleEntity().getImplementedEntry().getShortName();
	}

	@Override
	protected String getMacroPrefix() {
		return "SchM";
	}

	@Override
	public boolean isCanEnterExclusiveArea() {
		return !getBswModuleEntity().getCanEnterExclusiveAreas().isEmpty();
	}

	/** An entity may run concurrently if the entry it implements is reentrant. */
	@Override
	public boolean isCanBeInvokedConcurrently() {
		final IBswModuleEntry entry = getBswModuleEntity().getImplementedEntry();
		// A missing entry, or an isReentrant that is null or false, both mean the entity is not
		// concurrent.
		return entry != null && Boolean.TRUE.equals(entry.getIsReentrant());
	}

	/** @return the SchM API functions used by this entity */
	@Override
	public Set<AbstractSchMAPIFunction> getAPIFunctions() {
		// Only SchM API functions are kept and all others are dropped. The LinkedHashSet keeps the
		// order in which they were added.
		return super.getAPIFunctions().stream().filter(f -> f instanceof AbstractSchMAPIFunction)
				.map(f -> (AbstractSchMAPIFunction) f).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * The prototype of the implemented entry: its arguments and return type.
	 */
	@Override
	public CFunctionPrototype<?> getFunctionPrototype() {
		// The prototype is built once and cached. If building fails, the field stays null and the
		// next call tries again.
		if (m_functionPrototype == null) {
			final IBswModuleEntry entry = getBswModuleEntity().getImplementedEntry();
			final DataTypesAllocator dta = IntermediateModel.getInstance().getDataTypeAllocator();
			try {
				final Arguments arguments = new Arguments(entry, dta);
				// An entry without a return type is declared as returning void.
				final AbstractImplementationDataType returnType = entry.getReturnType() != null
						? dta.processImplementationDataType(entry.getReturnType().getSwDataDefProps().getImplementationDataType())
						: VoidImplementationDataType.VOID;
				m_functionPrototype = CFunctionPrototype.Builder.createGeneric(getEntryPoint(), returnType)
						.setArguments(arguments).setCodeSection("CODE").build();
			} catch (OperationStatusException e) {
				// The checked exception is rethrown unchecked, so callers of the getter need no
				// throws clause.
				throw new IllegalStateException(e);
			}
		}
		return m_functionPrototype;
	}

	/**
	 * @return the runnable mapped to this entity by a SWC/BSW mapping, found among the runnables
	 *         of all partitions, or null
	 */
	public RunnableInstance getMappedRunnableInstance() {
		// This is a linear search over every runnable of every partition, repeated on each call.
		for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				for (RunnableInstance runnable : swci.getRunnables()) {
					// The match is by identity, so only this exact entity instance counts, not an
					// equal one.
					if (runnable.getMappedModuleEntityInstance() == this) {
						return runnable;
					}
				}
			}
		}
		return null;
	}

	@Override
	public AbstractExecutableInstance getMappedExecutableInstance() {
		return getMappedRunnableInstance();
	}

	/**
	 * Wraps the statements of a call of this entity into VFB trace hooks if tracing is enabled
	 * for them: the start hook is called before and the return hook after the returned block.
	 */
	public CStatements traceHookBlock(CStatements statements) {
		// For example, scheduler name prefix "Can" and entity "Main" give the hooks
		// SchM_Schedulable_Can_Main_Start and SchM_Schedulable_Can_Main_Return.
		final String hookPrefix = "SchM_Schedulable_" + m_bsnp.getName() + "_" + getName();
		final String startHook = hookPrefix + "_Start";
		final String returnHook = hookPrefix + "_Return";
		// Only the start hook is checked. When it is enabled, the return hook is generated as
		// well.
		if (!isTraceHookEnabled(startHook)) {
			return statements;
		}
		// Order matters: start hook, then the nested block, then the return hook. Whatever the
		// caller puts into the returned block therefore ends up between the two hooks.
		statements.appendsn(CFunctionPrototype.Builder.create(startHook).build().call());
		final CStatements callBlock = statements.statements();
		statements.appendsn(CFunctionPrototype.Builder.create(returnHook).build().call());
		return callBlock;
	}

	private static boolean isTraceHookEnabled(String hookName) {
		final Set<String> functions = IntermediateModel.getInstance().getEcucAccessor().rte.getVfbTraceFunctions();
		// An empty list of trace functions enables every hook, but only while VFB tracing itself
		// is enabled.
		return IntermediateModel.getInstance().getEcucAccessor().rte.isVfbTraceEnabled()
				&& (functions.isEmpty() || functions.contains(hookName));
	}
}
