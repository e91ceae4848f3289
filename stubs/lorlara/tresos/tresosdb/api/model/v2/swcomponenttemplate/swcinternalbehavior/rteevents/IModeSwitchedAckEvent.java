/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;

/** AUTOSAR ModeSwitchedAckEvent (ARXML element MODE-SWITCHED-ACK-EVENT). */
public interface IModeSwitchedAckEvent extends IRTEEvent {

	/** @return the event source */
	IModeSwitchPoint getEventSource();
}
