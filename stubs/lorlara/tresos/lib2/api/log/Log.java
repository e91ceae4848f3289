// Stand-in for the host tool's API: lorlara.tresos.lib2.api.log.Log (the tool's log).
package lorlara.tresos.lib2.api.log;

import java.util.logging.Level;
import java.util.logging.Logger;

import lorlara.tresos.lib2.util.OperationStatus;

/**
 * Writes statuses and exceptions to the tool's log.
 */
public final class Log {
    private static final Logger LOGGER = Logger.getLogger("lorlara.tresos");

    private Log() {
    }

    /** Logs a status with all its children, at the level of its severity. */
    public static void log(final OperationStatus status) {
        final Level level;
        switch (status.getSeverity()) {
        case ERROR:
            level = Level.SEVERE;
            break;
        case WARNING:
            level = Level.WARNING;
            break;
        default:
            level = Level.INFO;
            break;
        }
        LOGGER.log(level, status.toString());
    }

    /** Logs an exception with its stack trace. */
    public static void log(final Throwable throwable) {
        LOGGER.log(Level.SEVERE, throwable.getMessage(), throwable);
    }
}
