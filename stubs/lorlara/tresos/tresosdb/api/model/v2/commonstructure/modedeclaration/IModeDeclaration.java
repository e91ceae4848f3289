/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A mode (element MODE-DECLARATION). */
public interface IModeDeclaration extends IIdentifiable {

	/** @return the mode declaration group that holds this mode */
	@Arxml("MODE-DECLARATION-GROUP")
	IModeDeclarationGroup getModeDeclarationGroupOfModeDeclaration();

	/** @return the numerical value of the mode, or null */
	Long getValue();
}
