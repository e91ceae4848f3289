// Stand-in for the host tool's API: lorlara.tresos.datamodel2.api.model.RCtxt (a model read from and saved to a location).
package lorlara.tresos.datamodel2.api.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.ArxmlIO;
import lorlara.tresos.tresosdb.api.model.IEntity;

/**
 * A model bound to a location: {@link #load} reads it, {@link #save} writes it (or a part of it)
 * to the current location. Problems go to the given status as error children.
 */
public final class RCtxt {
    /** Save option: comma-separated AUTOSAR paths of the elements to write (all when absent). */
    public static final String OPTION_EXPORT_PATHS = "exportPaths";

    private Location m_location;
    private IEntity m_model;

    private RCtxt(final Location location) {
        m_location = location;
    }

    /**
     * @param location where the model is stored
     * @return a context for the model there, not loaded yet
     */
    public static RCtxt create(final Location location) {
        return new RCtxt(location);
    }

    /** @param location the location the next {@link #save} writes to */
    public void setLocation(final Location location) {
        m_location = location;
    }

    /**
     * Reads the model from the current location.
     *
     * @param monitor progress monitor (may be null)
     * @param options load options (may be null; none are used)
     * @param status receives an error when the model cannot be read
     */
    public void load(final IProgressMonitor monitor, final Map<String, String> options, final APIOperationStatus status) {
        if (!checkFormat(status)) {
            return;
        }
        try {
            m_model = ArxmlIO.read(m_location.getFile());
        } catch (final IOException e) {
            status.addStatus(APIOperationStatus.createErrorStatus("MODEL_LOAD_FAILED", "Cannot load {0}: {1}",
                m_location.getFile(), e.getMessage()));
        }
    }

    /**
     * Writes the loaded model to the current location.
     *
     * @param monitor progress monitor (may be null)
     * @param options save options (may be null); see {@link #OPTION_EXPORT_PATHS}
     * @param status receives an error when nothing is loaded or the file cannot be written
     */
    public void save(final IProgressMonitor monitor, final Map<String, String> options, final APIOperationStatus status) {
        if (!checkFormat(status)) {
            return;
        }
        if (m_model == null) {
            status.addStatus(APIOperationStatus.createErrorStatus("MODEL_NOT_LOADED", "No model loaded to save to {0}",
                m_location.getFile()));
            return;
        }
        List<String> exportPaths = null;
        final String paths = options != null ? options.get(OPTION_EXPORT_PATHS) : null;
        if (paths != null) {
            exportPaths = new ArrayList<>();
            for (final String path : paths.split(",")) {
                if (!path.trim().isEmpty()) {
                    exportPaths.add(path.trim());
                }
            }
        }
        try {
            ArxmlIO.write(m_model, m_location.getFile(), exportPaths);
        } catch (final IOException e) {
            status.addStatus(APIOperationStatus.createErrorStatus("MODEL_SAVE_FAILED", "Cannot save {0}: {1}",
                m_location.getFile(), e.getMessage()));
        }
    }

    private boolean checkFormat(final APIOperationStatus status) {
        final String format = m_location.getFormat();
        if (format == null || format.equals(Location.SYSD_FORMAT) || format.startsWith(Location.SYSD_FORMAT + ":")) {
            return true;
        }
        status.addStatus(APIOperationStatus.createErrorStatus("UNSUPPORTED_MODEL_FORMAT", "Unsupported model format {0} of {1}",
            format, m_location.getFile()));
        return false;
    }
}
