// Stand-in for the host tool's API: lorlara.tresos.datamodel2.api.model.Location (where a model is stored).
package lorlara.tresos.datamodel2.api.model;

import java.io.File;

/**
 * A file holding a model and its format, e.g. "sysd:4.0.3" for an AUTOSAR 4.0.3 system
 * description (ARXML).
 */
public class Location {
    /** Format of AUTOSAR XML files; a version may follow after a colon. */
    public static final String SYSD_FORMAT = "sysd";

    private final File m_file;
    private final String m_format;

    /** @param file an AUTOSAR XML file */
    public Location(final File file) {
        this(file, SYSD_FORMAT);
    }

    /**
     * @param file the file
     * @param format the format ("sysd" or "sysd:VERSION")
     */
    public Location(final File file, final String format) {
        m_file = file;
        m_format = format;
    }

    /** @return the file */
    public File getFile() {
        return m_file;
    }

    /** @return the format */
    public String getFormat() {
        return m_format;
    }

    @Override
    public String toString() {
        return m_file + " (" + m_format + ")";
    }
}
