/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;

/** AUTOSAR NvBlockSwComponentType (ARXML element NV-BLOCK-SW-COMPONENT-TYPE). */
public interface INvBlockSwComponentType extends IAtomicSwComponentType {

	/** @return the nv block descriptors */
	Map<String, ? extends INvBlockDescriptor> getNvBlockDescriptors();
}
