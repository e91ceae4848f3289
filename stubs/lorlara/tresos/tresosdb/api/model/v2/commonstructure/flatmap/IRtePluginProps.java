/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR RtePluginProps of a flat instance (ARXML element RTE-PLUGIN-PROPS). */
public interface IRtePluginProps extends IEntity {

	/** @return the path of the ECUC container of the associated RTE plug-in (ASSOCIATED-RTE-PLUGIN-REF), or null */
	String getAssociatedRtePluginRef();
}
