// Stand-in for the host tool's API: lorlara.tresos.lib2.util.StringUtils.
package lorlara.tresos.lib2.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the string forms of the items, in iteration order, with the separator between them.
     *
     * @param items the items to join
     * @param separator put between two items
     * @return the joined text, "" for no items
     */
    public static String join(final Iterable<?> items, final String separator) {
        final StringBuilder out = new StringBuilder();
        boolean first = true;
        for (final Object item : items) {
            if (!first) {
                out.append(separator);
            }
            out.append(item);
            first = false;
        }
        return out.toString();
    }
}
