/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;

/** Properties of a pointer target (element SW-POINTER-TARGET-PROPS). */
public interface ISwPointerTargetProps extends IEntity {

	/** @return the signature of a function pointer target (FUNCTION-POINTER-SIGNATURE-REF), or null */
	IBswModuleEntry getFunctionPointerSignature();

	/** @return the properties of the target */
	ISwDataDefProps getSwDataDefProps();

	/** @return the category of the target (e.g. "VALUE", "FUNCTION_REFERENCE") */
	String getTargetCategory();
}
