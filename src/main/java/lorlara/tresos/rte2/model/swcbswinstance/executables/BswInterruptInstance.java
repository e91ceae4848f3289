package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInterruptEntity;

/**
 * An instance of a BSW interrupt entity: an interrupt routine of a BSW module that may use SchM
 * APIs.
 */
public class BswInterruptInstance extends AbstractBswModuleEntity {

	/**
	 * Adds nothing to the base entity; only the accepted entity type is narrowed.
	 */
	public BswInterruptInstance(BswSchedulerNamePrefix bsnp, IBswInterruptEntity interruptEntity) {
		super(bsnp, interruptEntity);
	}
}
