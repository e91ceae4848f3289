/*
 * Client of an asynchronous call. The server-finished event is its async server-call-returns
 * event. For the RESULT API, the task is chosen from the result side before falling back to the
 * stored client task.
 */
package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.INonBlockingResultAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.events.AsynchronousServerCallReturnsEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

@SuppressWarnings("checkstyle:DesignForExtension")
public class AsynchronousClient
extends AbstractClient {

    public AsynchronousClient(AbstractROperationInstance<?, ?, ?> operationInstance) {
        super(operationInstance);
    }
    
    /**
     * Null until set. While it is null, generateRelease appends nothing and blocking-result task
     * lookup falls back to the stored task.
     */
    private AsynchronousServerCallReturnsEventInstance m_asyncServerCallReturnsEventInstance = null;
    
    public AsynchronousServerCallReturnsEventInstance getAsyncServerCallReturnsEventInstance() {
        return m_asyncServerCallReturnsEventInstance;
    }
    
    public void setAsyncServerCallReturnsEventInstance(AsynchronousServerCallReturnsEventInstance asyncServerCallReturnsEventInstance) {
        m_asyncServerCallReturnsEventInstance = asyncServerCallReturnsEventInstance;
    }
    
    @Override
    public AsynchronousServerCallReturnsEventInstance getServerFinishedEventInstance() {
        return getAsyncServerCallReturnsEventInstance();
    }
    
    @Override
    public OsTask getClientTask(CSApiFunction csApi) {
        // for the result API the task is taken from the result side
        if (csApi == CSApiFunction.RESULT) {
            AbstractAPIFunction resultAPIFunction = getOperationInstance().getResultAPIFunction();
            // A blocking result API waits for the returns event, so the task comes from that
            // event.
            if (resultAPIFunction instanceof ResultBlockingAPIFunction) {
                AsynchronousServerCallReturnsEventInstance serverCallReturnsEvent = getAsyncServerCallReturnsEventInstance();
                if (serverCallReturnsEvent != null) {
                    return serverCallReturnsEvent.getOneOsTask();
                }
            } else if (resultAPIFunction instanceof INonBlockingResultAPIFunction) {
                // Takes the first executable that calls this client, in insertion order, and maps
                // its executable entity to the result executable instance.
                AbstractExecutableInstance callExec = getExecutableInstances().iterator().next();
                AbstractExecutableInstance resultRunnable = ((INonBlockingResultAPIFunction)resultAPIFunction).getCallExecutableEntitysAndResultExecutableInstances().get(callExec.getExecutableEntity());
                if (resultRunnable != null && !resultRunnable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All).isEmpty()) {
                    // Uses the first mapped task of the result runnable, considering all event
                    // mappings.
                    return resultRunnable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All).iterator().next();
                }
            }
        }
        // Reached for CALL, for an unrecognised result API, or when no result-side task was found.
        return super.getClientTask(csApi);
    }

}
