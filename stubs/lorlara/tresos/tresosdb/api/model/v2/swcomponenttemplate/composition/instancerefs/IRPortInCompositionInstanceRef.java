/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

/** AUTOSAR RPortInCompositionInstanceRef (ARXML element R-PORT-IN-COMPOSITION-INSTANCE-REF). */
public interface IRPortInCompositionInstanceRef extends IEntity {

	/** @return the context component */
	ISwComponentPrototype getContextComponent();

	/** @return the target r port */
	IAbstractRequiredPortPrototype getTargetRPort();
}
