/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;

/** AUTOSAR CompositionSwComponentType (ARXML element COMPOSITION-SW-COMPONENT-TYPE). */
public interface ICompositionSwComponentType extends ISwComponentType {

	/** @return the connectors */
	Map<String, ? extends ISwConnector> getConnectors();

	/** @param component the component to add */
	void addComponent(ISwComponentPrototype component);

	/** @return the components */
	Map<String, ? extends ISwComponentPrototype> getComponents();
}
