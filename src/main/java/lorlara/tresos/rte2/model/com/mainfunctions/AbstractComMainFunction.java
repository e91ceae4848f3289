/*
 * Base for a Com main function identified by a name within a partition. It looks up the matching
 * BSW module entity on first use and derives the OS tasks from that entity's mappings over all
 * events. Subclasses decide only whether the main function is supported, and that choice controls
 * the qualified name.
 */
package lorlara.tresos.rte2.model.com.mainfunctions;

import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractComMainFunction {
	
	private final String   mainFunctionName;	
	private final Partition partition;
	
	private AbstractBswModuleEntity m_mainFunctionExecutable;
	
	public AbstractComMainFunction(final Partition partition, final String mainFunctionName) {
		this.mainFunctionName = mainFunctionName;
		this.partition = partition;
	}
	
	public abstract boolean isMainFunctionSupported();
	
	public String getMainFunctionName() {
		return mainFunctionName;
	}
	
	public AbstractBswModuleEntity getMainFunctionExecutable() {
		// The lookup runs on first call and is cached; a null result is not cached, so the lookup
		// repeats on later calls.
		if (m_mainFunctionExecutable == null) {
			m_mainFunctionExecutable = partition.getBswModuleEntity(mainFunctionName);
		}
		
		return m_mainFunctionExecutable;
	}

	/**
	 * Gives the executable only when it is mapped to at least one task, otherwise null.
	 */
	public AbstractBswModuleEntity getMainFunctionExecutableWithMapping() {
		if (!getMainFunctionTasks().isEmpty()) {
			return getMainFunctionExecutable();
		}
		
		return null;
	}

	public Set<OsTask> getMainFunctionTasks() {
		final AbstractBswModuleEntity mainFunctionExecutable = getMainFunctionExecutable();
		return mainFunctionExecutable != null ? mainFunctionExecutable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All) : Collections.emptySet();
	}	
	
	public String getQualifiedMainFunctionName()
	{
		// Unsupported main functions yield an empty name.
		return isMainFunctionSupported() ? getMainFunctionName() : "";
	}
	
	
}
