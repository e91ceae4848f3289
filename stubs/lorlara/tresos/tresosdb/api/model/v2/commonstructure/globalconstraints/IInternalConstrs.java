/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

/** Internal value constraints (element INTERNAL-CONSTRS). */
public interface IInternalConstrs extends IEntity {

	/** @return the lower limit, or null */
	String getLowerLimit();

	/** @return the interval type of the lower limit (attribute INTERVAL-TYPE), or null */
	IntervalTypeEnum getLowerLimitIntervalType();

	/** @return the upper limit, or null */
	String getUpperLimit();

	/** @return the interval type of the upper limit (attribute INTERVAL-TYPE), or null */
	IntervalTypeEnum getUpperLimitIntervalType();
}
