/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units.IUnit;

/** AUTOSAR CompuMethod (ARXML element COMPU-METHOD). */
public interface ICompuMethod extends IIdentifiable {

	/** @return the compu internal to phys */
	ICompu getCompuInternalToPhys();

	/** @return the unit */
	IUnit getUnit();
}
