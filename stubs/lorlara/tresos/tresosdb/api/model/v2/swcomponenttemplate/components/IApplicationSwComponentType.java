/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

/** AUTOSAR ApplicationSwComponentType (ARXML element APPLICATION-SW-COMPONENT-TYPE). */
public interface IApplicationSwComponentType extends IAtomicSwComponentType {
}
