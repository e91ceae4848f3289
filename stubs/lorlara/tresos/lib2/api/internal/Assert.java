// Stand-in for the host tool's API: lorlara.tresos.lib2.api.internal.Assert (precondition checks).
package lorlara.tresos.lib2.api.internal;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Precondition checks. Each failed check throws an {@link AssertionFailedException}.
 */
public final class Assert {

    private Assert() {
    }

    /** Thrown when an assertion fails. */
    public static class AssertionFailedException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /** @param message what failed */
        public AssertionFailedException(final String message) {
            super(message);
        }
    }

    /** Fails when {@code value} is null; {@code name} names the checked value. */
    public static void assertNotNull(final String name, final Object value) {
        if (value == null) {
            throw new AssertionFailedException("null argument: " + name);
        }
    }

    /** Fails when {@code value} is null or empty (string, collection, map or array). */
    public static void assertNotEmpty(final String name, final Object value) {
        assertNotNull(name, value);
        final boolean empty;
        if (value instanceof CharSequence) {
            empty = ((CharSequence) value).length() == 0;
        } else if (value instanceof Collection) {
            empty = ((Collection<?>) value).isEmpty();
        } else if (value instanceof Map) {
            empty = ((Map<?, ?>) value).isEmpty();
        } else if (value instanceof Object[]) {
            empty = ((Object[]) value).length == 0;
        } else {
            empty = false;
        }
        if (empty) {
            throw new AssertionFailedException("empty argument: " + name);
        }
    }

    /** Fails when {@code condition} is false. */
    public static void assertTrue(final String message, final boolean condition) {
        if (!condition) {
            throw new AssertionFailedException("assertion failed: " + message);
        }
    }

    /** Fails when {@code condition} is true. */
    public static void assertFalse(final String message, final boolean condition) {
        assertTrue(message, !condition);
    }

    /** Fails when {@code expected} and {@code actual} are not equal. */
    public static void assertEquals(final String message, final Object expected, final Object actual) {
        if (!Objects.equals(expected, actual)) {
            throw new AssertionFailedException("assertion failed: " + message + " (expected <" + expected
                + "> but was <" + actual + ">)");
        }
    }

    /** Fails when {@code value} is null or not an instance of {@code type}. */
    public static void assertType(final String name, final Object value, final Class<?> type) {
        assertNotNull(name, value);
        if (!type.isInstance(value)) {
            throw new AssertionFailedException("wrong type: " + name + " is " + value.getClass().getName()
                + ", expected " + type.getName());
        }
    }
}
