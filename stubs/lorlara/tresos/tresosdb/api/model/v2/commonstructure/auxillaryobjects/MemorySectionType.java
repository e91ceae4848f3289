/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** The kind of a memory section. */
public enum MemorySectionType {
	/** ARXML CALIBRATION-VARIABLES */
	@Arxml("CALIBRATION-VARIABLES")
	CALIBRATIONVARIABLES,
	/** ARXML CALPRM */
	CALPRM,
	/** ARXML CODE */
	CODE,
	/** ARXML CONFIG-DATA */
	@Arxml("CONFIG-DATA")
	CONFIGDATA,
	/** ARXML CONST */
	CONST,
	/** ARXML EXCLUDE-FROM-FLASH */
	@Arxml("EXCLUDE-FROM-FLASH")
	EXCLUDEFROMFLASH,
	/** ARXML USER-DEFINED */
	@Arxml("USER-DEFINED")
	USERDEFINED,
	/** ARXML VAR */
	VAR
}
