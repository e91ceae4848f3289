/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

/** AUTOSAR AsynchronousServerCallPoint (ARXML element ASYNCHRONOUS-SERVER-CALL-POINT). */
public interface IAsynchronousServerCallPoint extends IServerCallPoint {
}
