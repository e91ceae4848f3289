// Stand-in for the host tool's API: lorlara.tresos.lib2.util.InvalidOperationException.
package lorlara.tresos.lib2.util;

/**
 * Thrown when an operation is not allowed in the current state.
 */
public class InvalidOperationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** @param message why the operation is not allowed */
    public InvalidOperationException(final String message) {
        super(message);
    }
}
