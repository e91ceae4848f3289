/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR ModeSwitchInterface (ARXML element MODE-SWITCH-INTERFACE). */
public interface IModeSwitchInterface extends IPortInterface {

	/** @return the mode group */
	IModeDeclarationGroupPrototype getModeGroup();
}
