/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

/** AUTOSAR BswQueuedDataReceptionPolicy (ARXML element BSW-QUEUED-DATA-RECEPTION-POLICY). */
public interface IBswQueuedDataReceptionPolicy extends IBswDataReceptionPolicy {

	/** @return the queue length */
	long getQueueLength();
}
