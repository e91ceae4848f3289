/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents;

import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.ModeActivationKind;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeInAtomicSwcInstanceRef;

/** AUTOSAR SwcModeSwitchEvent (ARXML element SWC-MODE-SWITCH-EVENT). */
public interface ISwcModeSwitchEvent extends IRTEEvent {

	/** @return the activation */
	ModeActivationKind getActivation();

	/** @return the modes */
	Set<IRModeInAtomicSwcInstanceRef> getModes();
}
