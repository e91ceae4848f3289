/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR BswModeSwitchedAckEvent (ARXML element BSW-MODE-SWITCHED-ACK-EVENT). */
public interface IBswModeSwitchedAckEvent extends IBswEvent {

	/** @return the mode group */
	IModeDeclarationGroupPrototype getModeGroup();
}
