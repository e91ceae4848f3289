/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;

/** AUTOSAR ModeRequestTypeMap (ARXML element MODE-REQUEST-TYPE-MAP). */
public interface IModeRequestTypeMap extends IEntity {

	/** @return the mode group */
	IModeDeclarationGroup getModeGroup();

	/** @return the implementation data type */
	IImplementationDataType getImplementationDataType();
}
