/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.util.List;

/** A data constraint (element DATA-CONSTR). */
public interface IDataConstr extends IIdentifiable {

	/** @return the rules, in order */
	List<IDataConstrRule> getDataConstrRules();
}
