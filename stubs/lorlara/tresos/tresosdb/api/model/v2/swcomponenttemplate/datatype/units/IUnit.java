/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.units;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR Unit (ARXML element UNIT). */
public interface IUnit extends IIdentifiable {

	/** @return the factor si to unit */
	double getFactorSiToUnit();

	/** @return the offset si to unit */
	double getOffsetSiToUnit();
}
