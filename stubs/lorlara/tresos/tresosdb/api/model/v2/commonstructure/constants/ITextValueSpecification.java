/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

/** A text value specification (element TEXT-VALUE-SPECIFICATION). */
public interface ITextValueSpecification extends IValueSpecification {

	/** @return the text */
	String getValue();
}
