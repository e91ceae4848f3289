/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR PerInstanceMemory (ARXML element PER-INSTANCE-MEMORY). */
public interface IPerInstanceMemory extends IIdentifiable {

	/** @return the sw data def props */
	ISwDataDefProps getSwDataDefProps();

	/** @return the type */
	String getType();

	/** @return the type definition */
	String getTypeDefinition();
}
