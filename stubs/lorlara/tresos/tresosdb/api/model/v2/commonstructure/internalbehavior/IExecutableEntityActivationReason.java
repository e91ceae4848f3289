/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** An activation reason of an executable entity (element EXECUTABLE-ENTITY-ACTIVATION-REASON). */
public interface IExecutableEntityActivationReason extends IIdentifiable {

	/** @return the bit of the reason in the activation vector */
	Long getBitPosition();

	/** @return the symbol of the reason */
	String getSymbol();
}
