/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswAsynchronousServerCallResultPoint (ARXML element BSW-ASYNCHRONOUS-SERVER-CALL-RESULT-POINT). */
public interface IBswAsynchronousServerCallResultPoint extends IBswModuleCallPoint {

	/** @return the asynchronous server call point */
	IBswAsynchronousServerCallPoint getAsynchronousServerCallPoint();
}
