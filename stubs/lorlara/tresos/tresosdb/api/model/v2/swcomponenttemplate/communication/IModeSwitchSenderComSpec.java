/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR ModeSwitchSenderComSpec (ARXML element MODE-SWITCH-SENDER-COM-SPEC). */
public interface IModeSwitchSenderComSpec extends IPPortComSpec {

	/** @return the enhanced mode api */
	boolean getEnhancedModeApi();

	/** @return the mode group */
	IModeDeclarationGroupPrototype getModeGroup();

	/** @return the mode switched ack */
	IModeSwitchedAckRequest getModeSwitchedAck();

	/** @return the queue length */
	long getQueueLength();
}
