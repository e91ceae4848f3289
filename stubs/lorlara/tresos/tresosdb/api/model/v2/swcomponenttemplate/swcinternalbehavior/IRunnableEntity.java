/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IParameterAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeAccessPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallResultPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IExternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

/** AUTOSAR RunnableEntity (ARXML element RUNNABLE-ENTITY). */
public interface IRunnableEntity extends IExecutableEntity {

	/** @return the parameter accesss */
	Map<String, ? extends IParameterAccess> getParameterAccesss();

	/** @return the read local variables */
	Map<String, ? extends IVariableAccess> getReadLocalVariables();

	/** @return the written local variables */
	Map<String, ? extends IVariableAccess> getWrittenLocalVariables();

	/** @return the asynchronous server call result points */
	Map<String, ? extends IAsynchronousServerCallResultPoint> getAsynchronousServerCallResultPoints();

	/** @return the mode switch points */
	Map<String, ? extends IModeSwitchPoint> getModeSwitchPoints();

	/** @return the mode access points */
	List<IModeAccessPoint> getModeAccessPoints();

	/** @return the can enter exclusive areas */
	List<IExclusiveArea> getCanEnterExclusiveAreas();

	/** @return the runs inside exclusive areas */
	List<IExclusiveArea> getRunsInsideExclusiveAreas();

	/** @return the data read accesss */
	Map<String, ? extends IVariableAccess> getDataReadAccesss();

	/** @return the internal triggering points */
	Map<String, ? extends IInternalTriggeringPoint> getInternalTriggeringPoints();

	/** @return the can be invoked concurrently */
	Boolean getCanBeInvokedConcurrently();

	/** @return the data receive point by arguments */
	Map<String, ? extends IVariableAccess> getDataReceivePointByArguments();

	/** @return the data send points */
	Map<String, ? extends IVariableAccess> getDataSendPoints();

	/** @return the sw addr method */
	ISwAddrMethod getSwAddrMethod();

	/** @return the symbol */
	String getSymbol();

	/** @return the server call points */
	Map<String, ? extends IServerCallPoint> getServerCallPoints();

	/** @return the external triggering points */
	List<IExternalTriggeringPoint> getExternalTriggeringPoints();

	/** @return the wait points */
	Map<String, ? extends IWaitPoint> getWaitPoints();

	/** @return the data write accesss */
	Map<String, ? extends IVariableAccess> getDataWriteAccesss();

	/** @return the internal behavior that holds this element */
	ISwcInternalBehavior getSwcInternalBehavior();

	/** @return the RTE events of the owning behavior that start this runnable */
	default List<IRTEEvent> getTriggeredByEvents() {
		final ISwcInternalBehavior behavior = getSwcInternalBehavior();
		final List<IRTEEvent> events = new ArrayList<>();
		if (behavior != null) {
			for (final IRTEEvent event : behavior.getEvents().values()) {
				if (event.getStartOnEvent() == this) {
					events.add(event);
				}
			}
		}
		return events;
	}
}
