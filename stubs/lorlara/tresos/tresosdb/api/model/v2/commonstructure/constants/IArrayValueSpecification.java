/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import java.util.List;

/** An array value specification (element ARRAY-VALUE-SPECIFICATION). */
public interface IArrayValueSpecification extends ICompositeValueSpecification {

	/** @return the values of the array elements, in order */
	List<IValueSpecification> getElements();
}
