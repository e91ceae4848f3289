// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils.
package eb.tresos.swcutils.api.asr40;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;

/**
 * Helpers on events, runnables and the tasks they are mapped to. An instance caches the server
 * call points of the model it was asked about.
 */
public class EventRunnableTaskUtils {

    /** Category of an executable entity as AUTOSAR defines it. */
    public enum ExecutableCategoryType {
        /** Category 1A: no wait points, only implicit access. */
        CAT1A,
        /** Category 1B: no wait points, explicit (non-blocking) access or calls. */
        CAT1B,
        /** Category 2: at least one wait point. */
        CAT2
    }

    /** Why the server runnable of an operation invoked event needs a task of its own. */
    public enum TaskMappingRequiredType {
        /** It can be called directly. */
        NOT_REQUIRED,
        /** The server runnable calls servers asynchronously itself. */
        REQUIRED_ASYNC_CALL_POINT,
        /** The server runnable has wait points. */
        REQUIRED_WAITPOINT,
        /** A client calls the operation through an asynchronous server call point. */
        REQUIRED_CALLED_ASYNCHRONOUSLY,
        /** The operation is called from another ECU (known from the system mapping, not from the event). */
        INTER_ECU
    }

    /** Server call points of each model, by model database. */
    private final Map<TresosDB, List<IServerCallPoint>> m_callPoints = new IdentityHashMap<>();

    /**
     * A runnable with wait points is CAT2; one with server call points, external triggering
     * points, data send points or explicit data receive points is CAT1B; any other runnable is
     * CAT1A. Other executable entities (BSW module entities) never wait and are CAT1B.
     *
     * @param executableEntity the executable entity
     * @return its category
     */
    public static ExecutableCategoryType getExecutableCategory(final IExecutableEntity executableEntity) {
        if (!(executableEntity instanceof IRunnableEntity)) {
            return ExecutableCategoryType.CAT1B;
        }
        final IRunnableEntity runnable = (IRunnableEntity) executableEntity;
        if (!runnable.getWaitPoints().isEmpty()) {
            return ExecutableCategoryType.CAT2;
        }
        if (!runnable.getServerCallPoints().isEmpty() || !runnable.getExternalTriggeringPoints().isEmpty()
            || !runnable.getDataSendPoints().isEmpty() || !runnable.getDataReceivePointByArguments().isEmpty()) {
            return ExecutableCategoryType.CAT1B;
        }
        return ExecutableCategoryType.CAT1A;
    }

    /**
     * Decides from the server side whether the runnable started by the event must run in a task:
     * when it calls servers asynchronously itself, when it has wait points, or when any client of
     * the model calls the invoked operation through an asynchronous server call point.
     *
     * @param event the operation invoked event
     * @param serverComponent the component prototype providing the operation
     * @return the first reason found, or NOT_REQUIRED
     */
    public TaskMappingRequiredType getTaskMappingRequiredForOperationInvokedEvent(final IOperationInvokedEvent event,
                                                                                  final ISwComponentPrototype serverComponent) {
        final IRunnableEntity server = event.getStartOnEvent();
        if (server != null) {
            for (final IServerCallPoint callPoint : server.getServerCallPoints().values()) {
                if (callPoint instanceof IAsynchronousServerCallPoint) {
                    return TaskMappingRequiredType.REQUIRED_ASYNC_CALL_POINT;
                }
            }
            if (!server.getWaitPoints().isEmpty()) {
                return TaskMappingRequiredType.REQUIRED_WAITPOINT;
            }
        }
        final IClientServerOperation operation =
            event.getOperation() != null ? event.getOperation().getTargetProvidedOperation() : null;
        if (operation != null) {
            for (final IServerCallPoint callPoint : getCallPoints(event.dbGetTresosDB())) {
                if (callPoint instanceof IAsynchronousServerCallPoint && callPoint.getOperation() != null
                    && callPoint.getOperation().getTargetRequiredOperation() == operation) {
                    return TaskMappingRequiredType.REQUIRED_CALLED_ASYNCHRONOUSLY;
                }
            }
        }
        return TaskMappingRequiredType.NOT_REQUIRED;
    }

    private List<IServerCallPoint> getCallPoints(final TresosDB db) {
        if (db == null) {
            return new ArrayList<>();
        }
        return m_callPoints.computeIfAbsent(db, d -> {
            final List<IServerCallPoint> callPoints = new ArrayList<>();
            collectCallPoints(d.load(IAUTOSAR.class), callPoints);
            return callPoints;
        });
    }

    private static void collectCallPoints(final Object entity, final List<IServerCallPoint> callPoints) {
        if (entity instanceof IServerCallPoint) {
            callPoints.add((IServerCallPoint) entity);
        }
        if (entity instanceof IClassEntity) {
            for (final IClassEntity child : ((IClassEntity) entity).modelGetChilds()) {
                collectCallPoints(child, callPoints);
            }
        }
    }
}
