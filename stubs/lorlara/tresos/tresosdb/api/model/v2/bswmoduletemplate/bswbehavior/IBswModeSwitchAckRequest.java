/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR BswModeSwitchAckRequest (ARXML element BSW-MODE-SWITCH-ACK-REQUEST). */
public interface IBswModeSwitchAckRequest extends IEntity {
}
