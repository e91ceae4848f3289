/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;

/** AUTOSAR PortPrototype (ARXML element PORT-PROTOTYPE). */
public interface IPortPrototype extends IIdentifiable {

	/** @return the port interface, from whichever role (provided, required, both) the concrete port has */
	default IPortInterface getInterface() {
		if (this instanceof IPRPortPrototype) {
			return ((IPRPortPrototype) this).getProvidedRequiredInterface();
		}
		if (this instanceof IPPortPrototype) {
			return ((IPPortPrototype) this).getProvidedInterface();
		}
		return this instanceof IRPortPrototype ? ((IRPortPrototype) this).getRequiredInterface() : null;
	}

	/** @return the component type that holds this port */
	ISwComponentType getSwComponentType();
}
