/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

import java.util.List;

/** A list of values (element SW-VALUES-PHYS / SW-VALUES-CODED). */
public interface ISwValues extends IEntity {

	/** @return the numerical-or-text values (VTF) */
	List<INumericalOrText> getVtfs();

	/** @return the numerical values (VF) */
	List<Numerical> getVfs();

	/** @return the plain values (V) */
	List<Numerical> getVs();
}
