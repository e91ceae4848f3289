// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.helpers.GeneralHelpers.
package eb.tresos.swcutils.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import lorlara.tresos.tresosdb.api.model.types.Numerical;

/**
 * Small general helpers: null-safe collection operations, unions, numbers and names.
 */
public final class GeneralHelpers {
    private static final int NANOS_PER_SECOND_DIGITS = 9;

    private GeneralHelpers() {
    }

    /**
     * Adds the element unless it is null.
     *
     * @return true when the collection changed
     */
    public static <T> boolean nullSafeAdd(final Collection<? super T> collection, final T element) {
        return element != null && collection.add(element);
    }

    /** @return true when both are null or both are equal */
    public static boolean nullSafeEquals(final Object first, final Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** @return a set holding only the element, or an empty set for null */
    public static <T> Set<T> nullSafeSingleton(final T element) {
        return element == null ? Collections.<T>emptySet() : Collections.singleton(element);
    }

    /** @return the non-null values, in order */
    @SafeVarargs
    public static <T> List<T> nullFilteredList(final T... values) {
        final List<T> result = new ArrayList<>();
        for (final T value : values) {
            nullSafeAdd(result, value);
        }
        return result;
    }

    /** @return a new insertion-ordered set with the elements of both collections, first before second */
    public static <T> Set<T> unionSet(final Collection<? extends T> first, final Collection<? extends T> second) {
        final Set<T> result = new LinkedHashSet<>(first);
        result.addAll(second);
        return result;
    }

    /**
     * @return a new insertion-ordered set with the elements of all collections, in order; the
     *         element type is the one the caller expects
     */
    @SuppressWarnings("unchecked")
    public static <T> Set<T> unionSet(final Collection<?>... collections) {
        final Set<T> result = new LinkedHashSet<>();
        for (final Collection<?> collection : collections) {
            result.addAll((Collection<? extends T>) collection);
        }
        return result;
    }

    /** @return an iterable over the first and then the second collection, without copying them */
    public static <T> Iterable<T> lightweightIterable(final Collection<? extends T> first,
                                                      final Collection<? extends T> second) {
        final List<Collection<? extends T>> collections = new ArrayList<>();
        collections.add(first);
        collections.add(second);
        return () -> new Iterator<T>() {
            private int m_index = 0;
            private Iterator<? extends T> m_current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!m_current.hasNext() && m_index < collections.size()) {
                    m_current = collections.get(m_index++).iterator();
                }
                return m_current.hasNext();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return m_current.next();
            }
        };
    }

    /** @return the elements grouped by their key, keys and elements in encounter order */
    public static <K, T> Map<K, Collection<T>> groupCollectionElements(final Collection<T> elements,
                                                                       final Function<? super T, ? extends K> key) {
        final Map<K, Collection<T>> groups = new LinkedHashMap<>();
        for (final T element : elements) {
            groups.computeIfAbsent(key.apply(element), k -> new ArrayList<>()).add(element);
        }
        return groups;
    }

    /** Appends the text when the condition holds; @return the builder */
    public static StringBuilder appendIf(final StringBuilder builder, final boolean condition, final CharSequence text) {
        if (condition) {
            builder.append(text);
        }
        return builder;
    }

    /** @return the text with its first letter in upper case */
    public static String capitalizeFirstLetter(final String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** @return the number of bytes needed for the bits (rounded up) */
    public static int getRequiredBytes(final int bits) {
        return (bits + 7) / 8;
    }

    /** @return the number of bytes needed for the bits (rounded up) */
    public static long getRequiredBytes(final long bits) {
        return (bits + 7) / 8;
    }

    /** @return the smallest standard size of 8, 16, 32 or 64 bits holding the bits; larger sizes rounded up to whole bytes */
    public static long getSuitableBitSize(final long bits) {
        for (long size = 8; size <= 64; size *= 2) {
            if (bits <= size) {
                return size;
            }
        }
        return getRequiredBytes(bits) * 8;
    }

    /** @return the least common multiple; 0 when either is 0 */
    public static long lcm(final long first, final long second) {
        if (first == 0 || second == 0) {
            return 0;
        }
        final long a = Math.abs(first);
        final long b = Math.abs(second);
        return a / gcd(a, b) * b;
    }

    private static long gcd(final long first, final long second) {
        long a = first;
        long b = second;
        while (b != 0) {
            final long t = a % b;
            a = b;
            b = t;
        }
        return a;
    }

    /** @return the seconds in nanoseconds, rounded to the nearest one */
    public static long toNanos(final double seconds) {
        return BigDecimal.valueOf(seconds).movePointRight(NANOS_PER_SECOND_DIGITS).setScale(0, RoundingMode.HALF_UP)
            .longValueExact();
    }

    /** @return the nanoseconds in seconds */
    public static double toSeconds(final long nanos) {
        return BigDecimal.valueOf(nanos).movePointLeft(NANOS_PER_SECOND_DIGITS).doubleValue();
    }

    /** @return the limit text of a constraint or compu scale as number; null if it is null or no number */
    public static Numerical parseLimit(final String limit) {
        if (limit == null) {
            return null;
        }
        try {
            return Numerical.valueOf(limit);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /** @return the MD5 digest of the text as 32 lower case hexadecimal digits, usable in C identifiers */
    public static String toMd5Name(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder name = new StringBuilder();
            for (final byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
