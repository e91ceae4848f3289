/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterface;

/** AUTOSAR RPortPrototype (ARXML element R-PORT-PROTOTYPE). */
public interface IRPortPrototype extends IAbstractRequiredPortPrototype {

	/** @return the required interface */
	IPortInterface getRequiredInterface();
}
