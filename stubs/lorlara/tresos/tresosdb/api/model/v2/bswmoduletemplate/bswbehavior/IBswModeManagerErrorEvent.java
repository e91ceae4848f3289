/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswModeManagerErrorEvent (ARXML element BSW-MODE-MANAGER-ERROR-EVENT). */
public interface IBswModeManagerErrorEvent extends IBswEvent {
}
