/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR TransmissionAcknowledgementRequest (ARXML element TRANSMISSION-ACKNOWLEDGEMENT-REQUEST). */
public interface ITransmissionAcknowledgementRequest extends IEntity {

	/** @return the timeout */
	Double getTimeout();
}
