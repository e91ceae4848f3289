// Stand-in for the maker's service library API: eb.tresos.svclib.api.event.SingleValue.
package eb.tresos.svclib.api.event;

import java.util.Objects;

/**
 * One textual value of a service need (a name, a number, an enumeration literal).
 */
public class SingleValue {
    private final String m_value;

    /** @param value the value */
    public SingleValue(final String value) {
        m_value = value;
    }

    /** @return the value */
    public String getValue() {
        return m_value;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof SingleValue && Objects.equals(m_value, ((SingleValue) obj).m_value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_value);
    }

    @Override
    public String toString() {
        return m_value;
    }
}
