/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;

/** AUTOSAR AssemblySwConnector (ARXML element ASSEMBLY-SW-CONNECTOR). */
public interface IAssemblySwConnector extends ISwConnector {

	/** @return the provider */
	IPPortInCompositionInstanceRef getProvider();

	/** @return the requester */
	IRPortInCompositionInstanceRef getRequester();
}
