// Stand-in for the host tool's API: lorlara.tresos.lib2.util.OperationStatus (result of an operation).
package lorlara.tresos.lib2.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The result of an operation: a severity, an optional id, a message with arguments, an optional
 * stack trace and child statuses. The severity of a status is the highest of its own and its
 * children's.
 */
public class OperationStatus {

    /** Severity of a status, in ascending order. */
    public enum Severity {
        /** Nothing to report. */
        OK,
        /** An information. */
        INFO,
        /** A warning: the operation went on. */
        WARNING,
        /** An error: the operation failed. */
        ERROR
    }

    private final Severity m_severity;
    private final String m_id;
    private final String m_message;
    private final Object[] m_arguments;
    private final List<OperationStatus> m_children = new ArrayList<>();
    private StackTraceElement[] m_stackTrace;

    /**
     * @param severity own severity of the status
     * @param id identifier of the message (may be null)
     * @param message message text; {0}, {1}... are replaced by the arguments
     * @param arguments the message arguments
     */
    public OperationStatus(final Severity severity, final String id, final String message, final Object... arguments) {
        m_severity = severity;
        m_id = id;
        m_message = message;
        m_arguments = arguments == null ? new Object[0] : arguments.clone();
    }

    /**
     * Adds a child status.
     *
     * @param child the status to add
     * @return the added child
     */
    public OperationStatus addStatus(final OperationStatus child) {
        if (child != null) {
            m_children.add(child);
        }
        return child;
    }

    /** @return the child statuses, in the order they were added */
    public List<OperationStatus> getChildren() {
        return Collections.unmodifiableList(m_children);
    }

    /** @return the highest severity of this status and all its children */
    public Severity getSeverity() {
        Severity severity = m_severity;
        for (final OperationStatus child : m_children) {
            final Severity childSeverity = child.getSeverity();
            if (childSeverity.compareTo(severity) > 0) {
                severity = childSeverity;
            }
        }
        return severity;
    }

    /** @return true when neither this status nor any child holds an error */
    public boolean isOk() {
        return getSeverity() != Severity.ERROR;
    }

    /** @return the identifier of the message, or null */
    public String getId() {
        return m_id;
    }

    /** @return the message with its arguments filled in */
    public String getMessage() {
        if (m_message == null) {
            return "";
        }
        return m_arguments.length == 0 ? m_message : MessageFormat.format(m_message, m_arguments);
    }

    /** @param stackTrace the stack trace to attach (e.g. of the exception that caused the status) */
    public void setStackTrace(final StackTraceElement[] stackTrace) {
        m_stackTrace = stackTrace == null ? null : stackTrace.clone();
    }

    @Override
    public String toString() {
        final StringBuilder out = new StringBuilder();
        appendTo(out, "");
        return out.toString();
    }

    private void appendTo(final StringBuilder out, final String indent) {
        out.append(indent).append(m_severity);
        if (m_id != null) {
            out.append(' ').append(m_id);
        }
        out.append(": ").append(getMessage()).append('\n');
        if (m_stackTrace != null) {
            for (final StackTraceElement element : m_stackTrace) {
                out.append(indent).append("    at ").append(element).append('\n');
            }
        }
        for (final OperationStatus child : m_children) {
            child.appendTo(out, indent + "  ");
        }
    }
}
