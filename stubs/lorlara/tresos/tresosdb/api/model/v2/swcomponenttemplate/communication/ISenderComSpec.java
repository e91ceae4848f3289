/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

/** AUTOSAR SenderComSpec (ARXML element SENDER-COM-SPEC). */
public interface ISenderComSpec extends IPPortComSpec {

	/** @return the composite network representations */
	List<ICompositeNetworkRepresentation> getCompositeNetworkRepresentations();

	/** @return the data element */
	IAutosarDataPrototype getDataElement();

	/** @return the init value */
	IValueSpecification getInitValue();

	/** @return the network representation */
	ISwDataDefProps getNetworkRepresentation();

	/** @return the transmission acknowledge */
	ITransmissionAcknowledgementRequest getTransmissionAcknowledge();
}
