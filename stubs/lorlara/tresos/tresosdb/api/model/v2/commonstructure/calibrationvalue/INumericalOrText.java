/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;

/** A value given as number or text (element VTF). */
public interface INumericalOrText extends IEntity {

	/** @return the numerical value (VF), or null */
	Numerical getVf();
}
