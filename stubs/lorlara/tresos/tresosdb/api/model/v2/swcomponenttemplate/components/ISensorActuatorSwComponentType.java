/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

/** AUTOSAR SensorActuatorSwComponentType (ARXML element SENSOR-ACTUATOR-SW-COMPONENT-TYPE). */
public interface ISensorActuatorSwComponentType extends IAtomicSwComponentType {
}
