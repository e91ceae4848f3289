/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR DataFilter (ARXML element DATA-FILTER). */
public interface IDataFilter extends IEntity {

	/** @return the data filter type */
	DataFilterTypeEnum getDataFilterType();

	/** @return the mask */
	Long getMask();

	/** @return the x */
	Long getX();

	/** @return the min */
	Long getMin();

	/** @return the max */
	Long getMax();

	/** @return the period */
	Long getPeriod();

	/** @return the offset */
	Long getOffset();
}
