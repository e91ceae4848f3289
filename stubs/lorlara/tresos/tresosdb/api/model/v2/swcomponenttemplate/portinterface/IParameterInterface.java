/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

/** AUTOSAR ParameterInterface (ARXML element PARAMETER-INTERFACE). */
public interface IParameterInterface extends IPortInterface {

	/** @return the parameters */
	Map<String, ? extends IParameterDataPrototype> getParameters();
}
