/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;

/** AUTOSAR RModeGroupInAtomicSwcInstanceRef (ARXML element R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IRModeGroupInAtomicSwcInstanceRef extends IModeGroupInAtomicSwcInstanceRef {

	/** @return the context r port */
	IAbstractRequiredPortPrototype getContextRPort();

	/** @return the target mode group */
	IModeDeclarationGroupPrototype getTargetModeGroup();
}
