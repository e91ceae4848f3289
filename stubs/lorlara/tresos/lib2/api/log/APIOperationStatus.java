// Stand-in for the host tool's API: lorlara.tresos.lib2.api.log.APIOperationStatus.
package lorlara.tresos.lib2.api.log;

import lorlara.tresos.lib2.util.OperationStatus;

/**
 * The status type of the host's public API. {@link #getOkStatus()} gives an empty status that
 * collects child statuses.
 */
public class APIOperationStatus extends OperationStatus {

    /**
     * @param severity own severity of the status
     * @param id identifier of the message (may be null)
     * @param message message text; {0}, {1}... are replaced by the arguments
     * @param arguments the message arguments
     */
    public APIOperationStatus(final Severity severity, final String id, final String message, final Object... arguments) {
        super(severity, id, message, arguments);
    }

    /** @return a new OK status without children */
    public static APIOperationStatus getOkStatus() {
        return new APIOperationStatus(Severity.OK, null, "OK");
    }

    /** @return a new error status with the given id, message and arguments */
    public static APIOperationStatus createErrorStatus(final String id, final String message, final Object... arguments) {
        return new APIOperationStatus(Severity.ERROR, id, message, arguments);
    }

    /** @return a new warning status with the given id, message and arguments */
    public static APIOperationStatus createWarningStatus(final String id, final String message, final Object... arguments) {
        return new APIOperationStatus(Severity.WARNING, id, message, arguments);
    }

    /** @return a new information status with the given id, message and arguments */
    public static APIOperationStatus createInfoStatus(final String id, final String message, final Object... arguments) {
        return new APIOperationStatus(Severity.INFO, id, message, arguments);
    }
}
