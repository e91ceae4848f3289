// Stand-in for the host tool's API: lorlara.tresos.lib2.util.Files.
package lorlara.tresos.lib2.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class Files {

    private Files() {
    }

    /**
     * Creates a new empty temporary file that is deleted when the VM exits.
     *
     * @param prefix start of the file name
     * @return the created file
     * @throws IOException if the file cannot be created
     */
    public static File getTempFile(final String prefix) throws IOException {
        final File file = File.createTempFile(prefix, ".tmp");
        file.deleteOnExit();
        return file;
    }
}
