/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;

/** A mapping of a runnable to a basic software entity (element SWC-BSW-RUNNABLE-MAPPING). */
public interface ISwcBswRunnableMapping extends IEntity {

	/** @return the basic software entity (BSW-ENTITY-REF) */
	IBswModuleEntity getBswEntity();

	/** @return the runnable (SWC-RUNNABLE-REF) */
	IRunnableEntity getSwcRunnable();
}
