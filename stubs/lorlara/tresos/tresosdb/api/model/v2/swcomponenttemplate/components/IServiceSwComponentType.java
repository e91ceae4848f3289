/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

/** AUTOSAR ServiceSwComponentType (ARXML element SERVICE-SW-COMPONENT-TYPE). */
public interface IServiceSwComponentType extends IAtomicSwComponentType {
}
