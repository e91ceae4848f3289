/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

/** AUTOSAR BackgroundEvent (ARXML element BACKGROUND-EVENT). */
public interface IBackgroundEvent extends IRTEEvent {
}
