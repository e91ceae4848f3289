/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs.IModeInBswModuleDescriptionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;

/** AUTOSAR BswModeSwitchEvent (ARXML element BSW-MODE-SWITCH-EVENT). */
public interface IBswModeSwitchEvent extends IBswEvent {

	/** @return the activation */
	ModeActivationKind getActivation();

	/** @return the modes */
	Set<IModeInBswModuleDescriptionInstanceRef> getModes();
}
