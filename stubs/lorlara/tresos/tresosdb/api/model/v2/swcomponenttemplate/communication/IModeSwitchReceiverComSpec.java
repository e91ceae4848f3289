/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR ModeSwitchReceiverComSpec (ARXML element MODE-SWITCH-RECEIVER-COM-SPEC). */
public interface IModeSwitchReceiverComSpec extends IRPortComSpec {

	/** @return the enhanced mode api */
	boolean getEnhancedModeApi();

	/** @return the mode group */
	IModeDeclarationGroupPrototype getModeGroup();

	/** @return the supports asynchronous mode switch */
	boolean getSupportsAsynchronousModeSwitch();
}
