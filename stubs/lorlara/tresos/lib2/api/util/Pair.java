// Stand-in for the host tool's API: lorlara.tresos.lib2.api.util.Pair.
package lorlara.tresos.lib2.api.util;

import java.util.Objects;

/**
 * An immutable pair of two values; equal when both values are equal.
 *
 * @param <F> type of the first value
 * @param <L> type of the last value
 */
public class Pair<F, L> {
    private final F m_first;
    private final L m_last;

    /**
     * @param first the first value
     * @param last the last value
     */
    public Pair(final F first, final L last) {
        m_first = first;
        m_last = last;
    }

    /** @return the first value */
    public F getFirst() {
        return m_first;
    }

    /** @return the last value */
    public L getLast() {
        return m_last;
    }

    /** @return the last (second) value, the same as {@link #getLast()} */
    public L getSecond() {
        return m_last;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(m_first, other.m_first) && Objects.equals(m_last, other.m_last);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_first, m_last);
    }

    @Override
    public String toString() {
        return "(" + m_first + ", " + m_last + ")";
    }
}
