/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

import java.util.List;

/** A mapping between a component and a basic software behavior (element SWC-BSW-MAPPING). */
public interface ISwcBswMapping extends IIdentifiable {

	/** @return the basic software behavior (BSW-BEHAVIOR-REF) */
	IBswInternalBehavior getBswBehavior();

	/** @return the runnable mappings, in order */
	List<ISwcBswRunnableMapping> getRunnableMappings();

	/** @return the component behavior (SWC-BEHAVIOR-REF) */
	ISwcInternalBehavior getSwcBehavior();

	/** @return the synchronized triggers, in order */
	List<ISwcBswSynchronizedTrigger> getSynchronizedTriggers();
}
