/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR WaitPoint (ARXML element WAIT-POINT). */
public interface IWaitPoint extends IIdentifiable {

	/** @return the trigger */
	IRTEEvent getTrigger();
}
