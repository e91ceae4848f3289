package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;

/**
 * An instance of a BSW schedulable entity (e.g. a main function) called by the BSW scheduler.
 */
public class BswSchedulableInstance extends AbstractBswModuleEntity {

	public BswSchedulableInstance(BswSchedulerNamePrefix bsnp, IBswSchedulableEntity schedulableEntity) {
		super(bsnp, schedulableEntity);
	}

	/** @return true if the implemented entry is reentrant, so it may run on preemptable tasks */
	public boolean isReentrant() {
		// The entity must implement an entry; a missing (null) reentrancy flag counts as not
		// reentrant.
		return Boolean.TRUE.equals(getBswModuleEntity().getImplementedEntry().getIsReentrant());
	}
}
