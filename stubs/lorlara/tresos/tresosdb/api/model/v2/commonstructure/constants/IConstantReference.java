/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

/** A reference to a constant (element CONSTANT-REFERENCE). */
public interface IConstantReference extends IValueSpecification {

	/** @return the referenced constant (CONSTANT-REF) */
	IConstantSpecification getConstant();
}
