/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** How measurement and calibration tools may access data. */
public enum SwCalibrationAccessEnum {
	/** ARXML NOT-ACCESSIBLE */
	@Arxml("NOT-ACCESSIBLE")
	NOTACCESSIBLE,
	/** ARXML READ-ONLY */
	@Arxml("READ-ONLY")
	READONLY,
	/** ARXML READ-WRITE */
	@Arxml("READ-WRITE")
	READWRITE
}
