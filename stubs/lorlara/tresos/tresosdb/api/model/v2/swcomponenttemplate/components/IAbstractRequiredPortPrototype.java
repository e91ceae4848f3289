/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;

/** AUTOSAR AbstractRequiredPortPrototype (ARXML element ABSTRACT-REQUIRED-PORT-PROTOTYPE). */
public interface IAbstractRequiredPortPrototype extends IPortPrototype {

	/** @return the required com specs */
	List<IRPortComSpec> getRequiredComSpecs();
}
