/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;

/** AUTOSAR ApplicationRecordDataType (ARXML element APPLICATION-RECORD-DATA-TYPE). */
public interface IApplicationRecordDataType extends IApplicationDataType {

	/** @return the elements */
	Map<String, ? extends IApplicationRecordElement> getElements();
}
