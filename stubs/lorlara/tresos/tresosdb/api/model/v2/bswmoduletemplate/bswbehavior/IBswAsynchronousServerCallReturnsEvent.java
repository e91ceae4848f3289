/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswAsynchronousServerCallReturnsEvent (ARXML element BSW-ASYNCHRONOUS-SERVER-CALL-RETURNS-EVENT). */
public interface IBswAsynchronousServerCallReturnsEvent extends IBswEvent {

	/** @return the event source */
	IBswAsynchronousServerCallResultPoint getEventSource();
}
