/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** An event of an internal behavior (element ABSTRACT-EVENT). */
public interface IAbstractEvent extends IIdentifiable {

	/** @return the activation reason the event sets (ACTIVATION-REASON-REPRESENTATION-REF), or null */
	IExecutableEntityActivationReason getActivationReasonRepresentation();
}
