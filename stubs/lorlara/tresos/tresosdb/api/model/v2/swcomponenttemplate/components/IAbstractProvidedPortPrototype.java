/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;

/** AUTOSAR AbstractProvidedPortPrototype (ARXML element ABSTRACT-PROVIDED-PORT-PROTOTYPE). */
public interface IAbstractProvidedPortPrototype extends IPortPrototype {

	/** @return the provided com specs */
	List<IPPortComSpec> getProvidedComSpecs();
}
