/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswDirectCallPoint (ARXML element BSW-DIRECT-CALL-POINT). */
public interface IBswDirectCallPoint extends IBswModuleCallPoint {
}
