/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPModeGroupInAtomicSwcInstanceRef;

/** AUTOSAR ModeSwitchPoint (ARXML element MODE-SWITCH-POINT). */
public interface IModeSwitchPoint extends IIdentifiable {

	/** @return the mode group */
	IPModeGroupInAtomicSwcInstanceRef getModeGroup();
}
