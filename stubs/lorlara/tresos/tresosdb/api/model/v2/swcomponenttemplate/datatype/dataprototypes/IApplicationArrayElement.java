/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeSemanticsEnum;

/** AUTOSAR ApplicationArrayElement (ARXML element APPLICATION-ARRAY-ELEMENT). */
public interface IApplicationArrayElement extends IApplicationCompositeElementDataPrototype {

	/** @return the array size handling */
	ArraySizeHandlingEnum getArraySizeHandling();

	/** @return the array size semantics */
	ArraySizeSemanticsEnum getArraySizeSemantics();

	/** @return the max number of elements */
	Long getMaxNumberOfElements();
}
