/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswOsTaskExecutionEvent (ARXML element BSW-OS-TASK-EXECUTION-EVENT). */
public interface IBswOsTaskExecutionEvent extends IBswEvent {
}
