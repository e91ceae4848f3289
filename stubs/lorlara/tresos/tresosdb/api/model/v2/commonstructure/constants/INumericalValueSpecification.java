/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

/** A numerical value specification (element NUMERICAL-VALUE-SPECIFICATION). */
public interface INumericalValueSpecification extends IValueSpecification {

	/** @return the value as written in the model */
	String getValue();
}
