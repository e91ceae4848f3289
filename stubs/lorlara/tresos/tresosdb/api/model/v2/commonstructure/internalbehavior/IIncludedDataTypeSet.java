/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import java.util.List;

/** A set of data types an internal behavior includes (element INCLUDED-DATA-TYPE-SET). */
public interface IIncludedDataTypeSet extends IEntity {

	/** @return the included data types (DATA-TYPE-REFS), in order */
	List<IAutosarDataType> getDataTypes();

	/** @return the prefix of the literals, or null */
	String getLiteralPrefix();
}
