/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR SwServiceArg (ARXML element SW-SERVICE-ARG). */
public interface ISwServiceArg extends IIdentifiable {

	/** @return the sw data def props */
	ISwDataDefProps getSwDataDefProps();
}
