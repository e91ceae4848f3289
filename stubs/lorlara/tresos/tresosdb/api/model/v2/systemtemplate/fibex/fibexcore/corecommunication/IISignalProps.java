/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;

/** AUTOSAR ISignalProps (ARXML element I-SIGNAL-PROPS). */
public interface IISignalProps extends IEntity {

	/** @return the handle out of range */
	HandleOutOfRangeEnum getHandleOutOfRange();
}
