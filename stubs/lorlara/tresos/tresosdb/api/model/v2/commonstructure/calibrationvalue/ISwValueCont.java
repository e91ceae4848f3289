/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A value container (element SW-VALUE-CONT). */
public interface ISwValueCont extends IEntity {

	/** @return the physical values, or null */
	ISwValues getSwValuesPhys();
}
