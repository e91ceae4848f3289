/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

/** AUTOSAR NonqueuedSenderComSpec (ARXML element NONQUEUED-SENDER-COM-SPEC). */
public interface INonqueuedSenderComSpec extends ISenderComSpec {
}
