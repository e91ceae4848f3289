// Stand-in for the Xfrm module's service-needs API: eb.tresos.xfrm.svcneeds.XfrmMapping.
package eb.tresos.xfrm.svcneeds;

import java.util.Objects;

/**
 * The transformer implementations a module needs from an Xfrm module.
 */
public class XfrmMapping {
    /**
     * One needed transformer function; entries are ordered and told apart by their name.
     */
    public static class XfrmMappingEntry implements Comparable<XfrmMappingEntry> {
        private final String m_name;

        /** @param name the name of the transformer function */
        public XfrmMappingEntry(final String name) {
            m_name = name;
        }

        /** @return the name of the transformer function */
        public String getName() {
            return m_name;
        }

        @Override
        public int compareTo(final XfrmMappingEntry other) {
            return m_name.compareTo(other.m_name);
        }

        @Override
        public boolean equals(final Object obj) {
            return obj instanceof XfrmMappingEntry && Objects.equals(m_name, ((XfrmMappingEntry) obj).m_name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(m_name);
        }
    }
}
