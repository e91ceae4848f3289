/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

/** AUTOSAR QueuedReceiverComSpec (ARXML element QUEUED-RECEIVER-COM-SPEC). */
public interface IQueuedReceiverComSpec extends IReceiverComSpec {

	/** @return the queue length */
	Long getQueueLength();
}
