/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A mapping of an application to an implementation constant (element CONSTANT-SPECIFICATION-MAPPING). */
public interface IConstantSpecificationMapping extends IEntity {

	/** @return the application constant */
	IConstantSpecification getApplConstant();

	/** @return the implementation constant */
	IConstantSpecification getImplConstant();
}
