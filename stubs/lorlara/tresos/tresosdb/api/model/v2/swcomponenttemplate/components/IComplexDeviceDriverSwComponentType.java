/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

/** AUTOSAR ComplexDeviceDriverSwComponentType (ARXML element COMPLEX-DEVICE-DRIVER-SW-COMPONENT-TYPE). */
public interface IComplexDeviceDriverSwComponentType extends IAtomicSwComponentType {
}
