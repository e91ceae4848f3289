/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import java.util.Map;

/** An implementation data type (element IMPLEMENTATION-DATA-TYPE). */
public interface IImplementationDataType extends IAutosarDataType {

	/** @return the sub-elements by short name */
	Map<String, ? extends IImplementationDataTypeElement> getSubElements();

	/** @return the type emitter, or null */
	String getTypeEmitter();
}
