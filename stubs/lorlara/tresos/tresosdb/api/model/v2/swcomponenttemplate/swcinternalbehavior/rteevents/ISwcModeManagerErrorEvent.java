/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

/** AUTOSAR SwcModeManagerErrorEvent (ARXML element SWC-MODE-MANAGER-ERROR-EVENT). */
public interface ISwcModeManagerErrorEvent extends IRTEEvent {
}
