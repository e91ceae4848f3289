/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A constant (element CONSTANT-SPECIFICATION). */
public interface IConstantSpecification extends IIdentifiable {

	/** @return the value of the constant */
	IValueSpecification getValueSpec();
}
