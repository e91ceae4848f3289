/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.localconstraints.IntervalTypeEnum;

/** AUTOSAR CompuScale (ARXML element COMPU-SCALE). */
public interface ICompuScale extends IEntity {

	/** @return the compu const */
	ICompuConst getCompuConst();

	/** @return the compu rational coeffs */
	ICompuRationalCoeffs getCompuRationalCoeffs();

	/** @return the symbol */
	String getSymbol();

	/** @return the lower limit */
	String getLowerLimit();

	/** @return the lower limit interval type */
	IntervalTypeEnum getLowerLimitIntervalType();

	/** @return the upper limit */
	String getUpperLimit();

	/** @return the upper limit interval type */
	IntervalTypeEnum getUpperLimitIntervalType();
}
