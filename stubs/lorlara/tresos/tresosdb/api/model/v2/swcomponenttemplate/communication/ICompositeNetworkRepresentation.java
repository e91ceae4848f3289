/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;

/** AUTOSAR CompositeNetworkRepresentation (ARXML element COMPOSITE-NETWORK-REPRESENTATION). */
public interface ICompositeNetworkRepresentation extends IEntity {

	/** @return the leaf element */
	IApplicationCompositeElementInPortInterfaceInstanceRef getLeafElement();

	/** @return the network representation */
	ISwDataDefProps getNetworkRepresentation();
}
