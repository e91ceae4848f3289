/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A mode declaration group (element MODE-DECLARATION-GROUP). */
public interface IModeDeclarationGroup extends IIdentifiable {
}
