/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A rule of a data constraint (element DATA-CONSTR-RULE). */
public interface IDataConstrRule extends IEntity {

	/** @return the internal constraints, or null */
	IInternalConstrs getInternalConstrs();

	/** @return the physical constraints, or null */
	IPhysConstrs getPhysConstrs();
}
