/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

/** AUTOSAR ServiceProxySwComponentType (ARXML element SERVICE-PROXY-SW-COMPONENT-TYPE). */
public interface IServiceProxySwComponentType extends IAtomicSwComponentType {
}
