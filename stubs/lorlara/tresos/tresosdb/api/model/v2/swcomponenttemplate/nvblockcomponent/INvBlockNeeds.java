/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR NvBlockNeeds (ARXML element NV-BLOCK-NEEDS). */
public interface INvBlockNeeds extends IIdentifiable {

	/** @return the store at shutdown */
	Boolean getStoreAtShutdown();
}
