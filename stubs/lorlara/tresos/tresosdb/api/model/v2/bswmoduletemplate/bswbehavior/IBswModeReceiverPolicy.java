/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR BswModeReceiverPolicy (ARXML element BSW-MODE-RECEIVER-POLICY). */
public interface IBswModeReceiverPolicy extends IEntity {

	/** @return the required mode group */
	IModeDeclarationGroupPrototype getRequiredModeGroup();

	/** @return the enhanced mode api */
	boolean getEnhancedModeApi();

	/** @return the supports asynchronous mode switch */
	boolean getSupportsAsynchronousModeSwitch();
}
