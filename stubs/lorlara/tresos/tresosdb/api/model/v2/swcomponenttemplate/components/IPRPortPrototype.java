/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;

/** AUTOSAR PRPortPrototype (ARXML element PR-PORT-PROTOTYPE). */
public interface IPRPortPrototype extends IAbstractProvidedPortPrototype, IAbstractRequiredPortPrototype {

	/** @return the provided required interface */
	IPortInterface getProvidedRequiredInterface();
}
