/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

/** AUTOSAR ClientComSpec (ARXML element CLIENT-COM-SPEC). */
public interface IClientComSpec extends IRPortComSpec {
}
