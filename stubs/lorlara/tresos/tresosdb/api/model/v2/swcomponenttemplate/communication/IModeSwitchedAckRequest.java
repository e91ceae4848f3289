/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR ModeSwitchedAckRequest (ARXML element MODE-SWITCHED-ACK-REQUEST). */
public interface IModeSwitchedAckRequest extends IEntity {
}
