/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

/** AUTOSAR OsTaskExecutionEvent (ARXML element OS-TASK-EXECUTION-EVENT). */
public interface IOsTaskExecutionEvent extends IRTEEvent {
}
