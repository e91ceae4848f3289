/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import java.util.Map;

/** An implementation data type (element IMPLEMENTATION-DATA-TYPE). */
public interface IImplementationDataType extends IAutosarDataType {

	/**
	 * @param key "AdminDataSd.&lt;SDG GID&gt;&lt;n&gt;.&lt;SD GID&gt;&lt;n&gt;": the n-th SD of that GID in the n-th SDG of that GID
	 * @return the value of the special data, or null
	 */
	String getCustomAttribute(String key);

	/** @return the sub-elements by short name */
	Map<String, ? extends IImplementationDataTypeElement> getSubElements();

	/** @return the type emitter, or null */
	String getTypeEmitter();
}
