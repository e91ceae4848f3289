/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.ISwcInternalBehavior;

/** AUTOSAR AtomicSwComponentType (ARXML element ATOMIC-SW-COMPONENT-TYPE). */
public interface IAtomicSwComponentType extends ISwComponentType {

	/** @return the internal behavior */
	@Arxml("INTERNAL-BEHAVIORS")
	ISwcInternalBehavior getInternalBehavior();
}
