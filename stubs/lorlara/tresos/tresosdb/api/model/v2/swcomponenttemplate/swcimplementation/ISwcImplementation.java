/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/** AUTOSAR SwcImplementation (ARXML element SWC-IMPLEMENTATION). */
public interface ISwcImplementation extends IImplementation {

	/** @return the code descriptors */
	Map<String, ? extends ICode> getCodeDescriptors();

	/** @return the behavior */
	ISwcInternalBehavior getBehavior();
}
