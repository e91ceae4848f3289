/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref.IAnyInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** An instance of the flat map (element FLAT-INSTANCE-DESCRIPTOR). */
public interface IFlatInstanceDescriptor extends IIdentifiable {

	/** @return the instance in the ECU extract (ECU-EXTRACT-REFERENCE-IREF), or null */
	IAnyInstanceRef getEcuExtractReference();

	/** @return the data definition properties of the instance, or null */
	ISwDataDefProps getSwDataDefProps();

	/** @return the RTE plug-in properties of the instance (RTE-PLUGIN-PROPS), or null */
	IRtePluginProps getRtePluginProps();
}
