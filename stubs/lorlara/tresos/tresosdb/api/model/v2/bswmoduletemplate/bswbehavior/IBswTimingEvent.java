/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswTimingEvent (ARXML element BSW-TIMING-EVENT). */
public interface IBswTimingEvent extends IBswEvent {

	/** @return the period */
	double getPeriod();
}
