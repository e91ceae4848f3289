/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallResultPoint;

/** AUTOSAR AsynchronousServerCallReturnsEvent (ARXML element ASYNCHRONOUS-SERVER-CALL-RETURNS-EVENT). */
public interface IAsynchronousServerCallReturnsEvent extends IRTEEvent {

	/** @return the event source */
	IAsynchronousServerCallResultPoint getEventSource();
}
