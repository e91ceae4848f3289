/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;

/** AUTOSAR PortAPIOption (ARXML element PORT-API-OPTION). */
public interface IPortAPIOption extends IEntity {

	/** @return the port */
	IPortPrototype getPort();

	/** @return the enable take address */
	boolean getEnableTakeAddress();

	/** @return the error handling */
	DataTransformationErrorHandlingEnum getErrorHandling();

	/** @return the indirect api */
	boolean getIndirectAPI();

	/** @return the port arg values */
	List<IPortDefinedArgumentValue> getPortArgValues();

	/** @return the transformer status forwarding */
	DataTransformationStatusForwardingEnum getTransformerStatusForwarding();
}
