/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;

/** AUTOSAR RModeInAtomicSwcInstanceRef (ARXML element R-MODE-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IRModeInAtomicSwcInstanceRef extends IEntity {

	/** @return the context mode declaration group prototype */
	IModeDeclarationGroupPrototype getContextModeDeclarationGroupPrototype();

	/** @return the context port */
	IAbstractRequiredPortPrototype getContextPort();

	/** @return the target mode declaration */
	IModeDeclaration getTargetModeDeclaration();
}
