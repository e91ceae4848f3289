/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

/** AUTOSAR ReceiverComSpec (ARXML element RECEIVER-COM-SPEC). */
public interface IReceiverComSpec extends IRPortComSpec {

	/** @return the composite network representations */
	List<ICompositeNetworkRepresentation> getCompositeNetworkRepresentations();

	/** @return the data element */
	IAutosarDataPrototype getDataElement();

	/** @return the handle out of range */
	HandleOutOfRangeEnum getHandleOutOfRange();

	/** @return the network representation */
	ISwDataDefProps getNetworkRepresentation();
}
