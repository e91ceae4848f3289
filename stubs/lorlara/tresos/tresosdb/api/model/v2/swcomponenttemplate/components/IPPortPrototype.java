/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;

/** AUTOSAR PPortPrototype (ARXML element P-PORT-PROTOTYPE). */
public interface IPPortPrototype extends IAbstractProvidedPortPrototype {

	/** @return the provided interface */
	IPortInterface getProvidedInterface();
}
