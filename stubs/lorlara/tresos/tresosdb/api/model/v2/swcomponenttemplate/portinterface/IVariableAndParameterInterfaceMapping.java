/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

/** AUTOSAR VariableAndParameterInterfaceMapping (ARXML element VARIABLE-AND-PARAMETER-INTERFACE-MAPPING). */
public interface IVariableAndParameterInterfaceMapping extends IPortInterfaceMapping {
}
