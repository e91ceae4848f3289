/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.util.List;

/** An executable entity (element EXECUTABLE-ENTITY). */
public interface IExecutableEntity extends IIdentifiable {

	/** @return the activation reasons, in order */
	List<IExecutableEntityActivationReason> getActivationReasons();

	/** @return the minimum start interval in seconds, or null */
	Double getMinimumStartInterval();
}
