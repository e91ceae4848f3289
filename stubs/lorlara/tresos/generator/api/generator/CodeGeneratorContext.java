// Stand-in for the host tool's API: lorlara.tresos.generator.api.generator.CodeGeneratorContext.
package lorlara.tresos.generator.api.generator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.util.OperationStatus;

/**
 * The host's side of one generator run: the ECU configuration, the output folder, the run's
 * variables and the messages the generator reports.
 * <p>
 * Every module configuration of the configuration is known by its path ("/Os/Os"); its module id
 * is the name of its module definition ("Os"). The variable "generateConfigs" holds the module
 * ids to generate, by default every module id of the configuration.
 */
public class CodeGeneratorContext {
    /** Name of the variable holding the set of module ids to generate. */
    public static final String GENERATE_CONFIGS = "generateConfigs";

    private final File m_outputPath;
    private final DCtxt m_configuration;
    private final Map<String, Object> m_variables = new LinkedHashMap<>();
    private final List<OperationStatus> m_messages = new ArrayList<>();

    /**
     * @param outputPath folder the generated files go to
     * @param configuration the configuration node (see {@link DCtxt#loadConfiguration(File...)})
     */
    public CodeGeneratorContext(final File outputPath, final DCtxt configuration) {
        m_outputPath = outputPath;
        m_configuration = configuration;
        final Set<String> moduleIds = new LinkedHashSet<>();
        for (final DCtxt module : configuration.xpath.getAll("*")) {
            moduleIds.add(module.getDefinitionName());
        }
        m_variables.put(GENERATE_CONFIGS, moduleIds);
    }

    /** @return the folder the generated files go to */
    public File getOutputPath() {
        return m_outputPath;
    }

    /** @return the configuration node, which also holds the AUTOSAR model root */
    public DCtxt getDCtxtVariable() {
        return m_configuration;
    }

    /** @return the ids of the modules named {@code moduleName} that have a configuration */
    public Set<String> getModuleIds(final String moduleName) {
        final Set<String> ids = new LinkedHashSet<>();
        for (final DCtxt module : m_configuration.xpath.getAll("*")) {
            if (moduleName.equals(module.getDefinitionName())) {
                ids.add(module.getDefinitionName());
            }
        }
        return ids;
    }

    /** @return the paths of the module configurations of the module id */
    public Set<String> getModuleConfigurations(final String moduleId) {
        final Set<String> names = new LinkedHashSet<>();
        for (final DCtxt module : m_configuration.xpath.getAll("*")) {
            if (moduleId.equals(module.getDefinitionName())) {
                names.add(module.getPath());
            }
        }
        return names;
    }

    /** @return the module configuration with that path, or null */
    public DCtxt getModuleConfigurationDCtxtVariable(final String moduleConfigurationName) {
        for (final DCtxt module : m_configuration.xpath.getAll("*")) {
            if (module.getPath().equals(moduleConfigurationName)) {
                return module;
            }
        }
        return null;
    }

    /** @return the run's variables (modifiable) */
    public Map<String, Object> getVariables() {
        return m_variables;
    }

    /**
     * @param name name of the variable
     * @param type the expected type
     * @param defaultValue returned when the variable is unset or of another type
     * @return the variable's value
     */
    public <T> T getVariable(final String name, final Class<T> type, final T defaultValue) {
        final Object value = m_variables.get(name);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    /**
     * Opens a writer for a generated file. A relative path is taken below the output folder.
     *
     * @param path the file's path
     * @return the writer; the file and its folders are created
     * @throws IOException if the file cannot be created
     */
    public GeneratorWriter getWriter(final String path) throws IOException {
        final File file = new File(path);
        return new GeneratorWriter(file.isAbsolute() ? file : new File(m_outputPath, path));
    }

    /** Reports a message (a status with its children) of the run. */
    public void addMessage(final OperationStatus status) {
        m_messages.add(status);
    }

    /** @return the reported messages, in order */
    public List<OperationStatus> getMessages() {
        return Collections.unmodifiableList(m_messages);
    }
}
