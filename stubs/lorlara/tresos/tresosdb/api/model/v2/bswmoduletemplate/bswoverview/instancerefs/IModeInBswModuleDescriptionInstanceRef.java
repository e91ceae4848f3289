/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclaration;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

/** AUTOSAR ModeInBswModuleDescriptionInstanceRef (ARXML element MODE-IN-BSW-MODULE-DESCRIPTION-INSTANCE-REF). */
public interface IModeInBswModuleDescriptionInstanceRef extends IEntity {

	/** @return the context mode declaration group */
	IModeDeclarationGroupPrototype getContextModeDeclarationGroup();

	/** @return the target mode */
	IModeDeclaration getTargetMode();
}
