/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswInterruptEvent (ARXML element BSW-INTERRUPT-EVENT). */
public interface IBswInterruptEvent extends IBswEvent {
}
