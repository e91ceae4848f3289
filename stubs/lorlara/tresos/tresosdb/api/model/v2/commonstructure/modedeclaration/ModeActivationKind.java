/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** When a mode switch event fires. */
public enum ModeActivationKind {
	/** ARXML ON-ENTRY */
	@Arxml("ON-ENTRY")
	ONENTRY,
	/** ARXML ON-EXIT */
	@Arxml("ON-EXIT")
	ONEXIT,
	/** ARXML ON-TRANSITION */
	@Arxml("ON-TRANSITION")
	ONTRANSITION
}
