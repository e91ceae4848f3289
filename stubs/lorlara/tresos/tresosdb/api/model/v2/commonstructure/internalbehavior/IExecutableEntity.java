/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;

import java.util.List;
import java.util.Map;

/** An executable entity (element EXECUTABLE-ENTITY). */
public interface IExecutableEntity extends IIdentifiable {

	/** @return the activation reasons, in order */
	List<IExecutableEntityActivationReason> getActivationReasons();

	/** @return the minimum start interval in seconds, or null */
	Double getMinimumStartInterval();

	/** @return the server call points by short name */
	Map<String, ? extends IServerCallPoint> getServerCallPoints();

	/** @return the RTE events that start this entity (none for entities that are no runnables) */
	List<? extends IRTEEvent> getTriggeredByEvents();

	/** @return the wait points by short name */
	Map<String, ? extends IWaitPoint> getWaitPoints();
}
