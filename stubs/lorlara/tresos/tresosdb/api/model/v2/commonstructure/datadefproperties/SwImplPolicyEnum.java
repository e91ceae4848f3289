/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** The implementation policy of data. */
public enum SwImplPolicyEnum {
	/** ARXML CONST */
	CONST,
	/** ARXML FIXED */
	FIXED,
	/** ARXML MEASUREMENT-POINT */
	@Arxml("MEASUREMENT-POINT")
	MEASUREMENTPOINT,
	/** ARXML QUEUED */
	QUEUED,
	/** ARXML STANDARD */
	STANDARD
}
