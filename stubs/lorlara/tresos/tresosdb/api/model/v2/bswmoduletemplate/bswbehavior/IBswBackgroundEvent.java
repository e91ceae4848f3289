/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswBackgroundEvent (ARXML element BSW-BACKGROUND-EVENT). */
public interface IBswBackgroundEvent extends IBswEvent {
}
