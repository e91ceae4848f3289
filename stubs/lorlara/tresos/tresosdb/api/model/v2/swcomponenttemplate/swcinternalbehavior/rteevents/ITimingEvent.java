/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

/** AUTOSAR TimingEvent (ARXML element TIMING-EVENT). */
public interface ITimingEvent extends IRTEEvent {

	/** @return the offset */
	double getOffset();

	/** @return the period */
	double getPeriod();
}
