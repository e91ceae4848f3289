/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValueCont;

/** An application value specification (element APPLICATION-VALUE-SPECIFICATION). */
public interface IApplicationValueSpecification extends IValueSpecification {

	/** @return the value container, or null */
	ISwValueCont getSwValueCont();
}
