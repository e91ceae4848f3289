/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR NvDataInterface (ARXML element NV-DATA-INTERFACE). */
public interface INvDataInterface extends IPortInterface {

	/** @return the nv datas */
	Map<String, ? extends IVariableDataPrototype> getNvDatas();
}
