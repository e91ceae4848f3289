/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IAbstractEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/** AUTOSAR RTEEvent (ARXML element RTE-EVENT). */
public interface IRTEEvent extends IAbstractEvent {

	/** @return the disabled modes */
	Set<IRModeInAtomicSwcInstanceRef> getDisabledModes();

	/** @return the start on event */
	IRunnableEntity getStartOnEvent();

	/** @return the internal behavior that holds this element */
	ISwcInternalBehavior getSwcInternalBehavior();
}
