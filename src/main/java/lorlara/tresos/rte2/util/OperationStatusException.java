package lorlara.tresos.rte2.util;

import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * Aborts the processing of one model element because of a configuration problem. The status
 * describing the problem travels with the exception so that the catching allocator can add it
 * to its own status and go on with the next element.
 */
public class OperationStatusException extends Exception {

    private static final long serialVersionUID = 1L;

    private final APIOperationStatus m_status;

    /**
     * @param status the status describing why processing was aborted
     */
    public OperationStatusException(final APIOperationStatus status) {
        // The status must not be null: its message becomes the exception message.
        super(status.getMessage());
        m_status = status;
    }

    /**
     * @return the status describing why processing was aborted
     */
    public APIOperationStatus getStatus() {
        // This is the status passed to the constructor, for the catching allocator to add to its
        // own status.
        return m_status;
    }
}
