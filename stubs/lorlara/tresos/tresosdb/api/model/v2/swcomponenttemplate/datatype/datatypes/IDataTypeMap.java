/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

/** AUTOSAR DataTypeMap (ARXML element DATA-TYPE-MAP). */
public interface IDataTypeMap extends IEntity {

	/** @return the application data type */
	IApplicationDataType getApplicationDataType();

	/** @return the implementation data type */
	IImplementationDataType getImplementationDataType();
}
