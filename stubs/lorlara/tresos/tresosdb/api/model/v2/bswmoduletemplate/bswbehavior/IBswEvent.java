/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs.IModeInBswModuleDescriptionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;

/** AUTOSAR BswEvent (ARXML element BSW-EVENT). */
public interface IBswEvent extends IAbstractEvent {

	/** @return the disabled in modes */
	Set<IModeInBswModuleDescriptionInstanceRef> getDisabledInModes();

	/** @return the starts on event */
	IBswModuleEntity getStartsOnEvent();
}
