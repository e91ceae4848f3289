/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR CompuRationalCoeffs (ARXML element COMPU-RATIONAL-COEFFS). */
public interface ICompuRationalCoeffs extends IEntity {

	/** @return the numerator coefficients (V values of COMPU-NUMERATOR) */
	List<String> getCompuNumerator();

	/** @return the denominator coefficients (V values of COMPU-DENOMINATOR) */
	List<String> getCompuDenominator();
}
