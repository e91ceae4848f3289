/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

/** AUTOSAR PPortInCompositionInstanceRef (ARXML element P-PORT-IN-COMPOSITION-INSTANCE-REF). */
public interface IPPortInCompositionInstanceRef extends IEntity {

	/** @return the context component */
	ISwComponentPrototype getContextComponent();

	/** @return the target p port */
	IAbstractProvidedPortPrototype getTargetPPort();
}
