/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;

/** AUTOSAR PModeGroupInAtomicSwcInstanceRef (ARXML element P-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF). */
public interface IPModeGroupInAtomicSwcInstanceRef extends IModeGroupInAtomicSwcInstanceRef {

	/** @return the context p port */
	IAbstractProvidedPortPrototype getContextPPort();

	/** @return the target mode group */
	IModeDeclarationGroupPrototype getTargetModeGroup();
}
