/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeSemanticsEnum;

import java.util.Map;

/** An element of an implementation data type (element IMPLEMENTATION-DATA-TYPE-ELEMENT). */
public interface IImplementationDataTypeElement extends IIdentifiable {

	/** @return the array size, or null */
	Long getArraySize();

	/** @return how the size of a variable array is handled, or null */
	ArraySizeHandlingEnum getArraySizeHandling();

	/** @return whether the array size is fixed or variable, or null */
	ArraySizeSemanticsEnum getArraySizeSemantics();

	/** @return true if the element is optional (IS-OPTIONAL; false when not given) */
	boolean getIsOptional();

	/** @return the implementation data type this element belongs to */
	IImplementationDataType getImplementationDataType();

	/** @return the sub-elements by short name */
	Map<String, ? extends IImplementationDataTypeElement> getSubElements();

	/** @return the data definition properties, or null */
	ISwDataDefProps getSwDataDefProps();
}
