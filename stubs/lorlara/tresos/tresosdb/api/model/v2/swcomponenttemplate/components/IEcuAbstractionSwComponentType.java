/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

/** AUTOSAR EcuAbstractionSwComponentType (ARXML element ECU-ABSTRACTION-SW-COMPONENT-TYPE). */
public interface IEcuAbstractionSwComponentType extends IAtomicSwComponentType {
}
