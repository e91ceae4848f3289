/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

/** AUTOSAR QueuedSenderComSpec (ARXML element QUEUED-SENDER-COM-SPEC). */
public interface IQueuedSenderComSpec extends ISenderComSpec {
}
