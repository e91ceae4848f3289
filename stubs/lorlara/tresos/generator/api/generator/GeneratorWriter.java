// Stand-in for the host tool's API: lorlara.tresos.generator.api.generator.GeneratorWriter.
package lorlara.tresos.generator.api.generator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes one generated file; creating it makes the file and its missing folders.
 */
public class GeneratorWriter extends PrintWriter {
    private final File m_file;

    /**
     * Creates (or truncates) the file, creating missing parent folders first.
     *
     * @param file the file to write
     * @throws IOException if the file or a folder cannot be created
     */
    public GeneratorWriter(final File file) throws IOException {
        super(new OutputStreamWriter(Files.newOutputStream(createParents(file).toPath()), StandardCharsets.UTF_8));
        m_file = file;
    }

    private static File createParents(final File file) throws IOException {
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        return file;
    }

    /** @return the file being written */
    public File getFile() {
        return m_file;
    }
}
