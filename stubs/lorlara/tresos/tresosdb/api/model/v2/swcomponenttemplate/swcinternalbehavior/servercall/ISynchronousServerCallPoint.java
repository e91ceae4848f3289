/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall;

/** AUTOSAR SynchronousServerCallPoint (ARXML element SYNCHRONOUS-SERVER-CALL-POINT). */
public interface ISynchronousServerCallPoint extends IServerCallPoint {
}
