/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IModeGroupInAtomicSwcInstanceRef;

/** AUTOSAR ModeAccessPoint (ARXML element MODE-ACCESS-POINT). */
public interface IModeAccessPoint extends IEntity {

	/** @return the mode group: a P- or R-MODE-GROUP-IN-ATOMIC-SWC-INSTANCE-REF */
	IModeGroupInAtomicSwcInstanceRef getModeGroup();
}
