/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.util.Map;

/** A mode declaration group (element MODE-DECLARATION-GROUP). */
public interface IModeDeclarationGroup extends IIdentifiable {

	/** @return the initial mode (INITIAL-MODE-REF), or null */
	IModeDeclaration getInitialMode();

	/** @return the modes by short name */
	Map<String, ? extends IModeDeclaration> getModeDeclarations();

	/** @return the value that stands for a mode transition, or null */
	Long getOnTransitionValue();
}
