/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

/** AUTOSAR InitEvent (ARXML element INIT-EVENT). */
public interface IInitEvent extends IRTEEvent {
}
