/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR BswModeSenderPolicy (ARXML element BSW-MODE-SENDER-POLICY). */
public interface IBswModeSenderPolicy extends IEntity {

	/** @return the provided mode group */
	IModeDeclarationGroupPrototype getProvidedModeGroup();

	/** @return the ack request */
	IBswModeSwitchAckRequest getAckRequest();

	/** @return the enhanced mode api */
	boolean getEnhancedModeApi();

	/** @return the queue length */
	long getQueueLength();
}
