// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.compatibility.asr40.CompatibilityHelpers.
package eb.tresos.swcutils.api.compatibility.asr40;

import java.util.LinkedHashSet;
import java.util.Set;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;

/**
 * Helpers for messages about AUTOSAR 4 model elements.
 */
public final class CompatibilityHelpers {
    private static final String DEFAULT_SEPARATOR = ", ";

    private CompatibilityHelpers() {
    }

    /**
     * The origins (files) an element was read from: its own and those of its aggregated children,
     * each once, in order.
     *
     * @param entity a model element
     * @param separator put between two origins; null for ", "
     * @return the joined origins, "" for an element without origin
     */
    public static String getOrigins(final Object entity, final String separator) {
        final Set<String> origins = new LinkedHashSet<>();
        collectOrigins(entity, origins);
        return String.join(separator != null ? separator : DEFAULT_SEPARATOR, origins);
    }

    private static void collectOrigins(final Object entity, final Set<String> origins) {
        if (entity instanceof IClassEntity) {
            final IClassEntity classEntity = (IClassEntity) entity;
            if (classEntity.getOrigin() != null && !classEntity.getOrigin().isEmpty()) {
                origins.add(classEntity.getOrigin());
            }
            for (final IClassEntity child : classEntity.modelGetChilds()) {
                collectOrigins(child, origins);
            }
        }
    }
}
