/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A mode declaration group prototype (element MODE-DECLARATION-GROUP-PROTOTYPE). */
public interface IModeDeclarationGroupPrototype extends IIdentifiable {

	/** @return the mode declaration group (TYPE-TREF) */
	IModeDeclarationGroup getType();
}
