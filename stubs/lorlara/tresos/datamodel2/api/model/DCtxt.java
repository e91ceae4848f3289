// Stand-in for the host tool's API: lorlara.tresos.datamodel2.api.model.DCtxt (a node of the ECU configuration).
package lorlara.tresos.datamodel2.api.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * One node of the ECU configuration: the configuration itself, a module configuration, a list of
 * containers of one definition, a container, a parameter or reference, or one value of a
 * parameter or reference.
 * <p>
 * Paths are relative, '/'-separated steps: a container short name, a definition name (of a
 * container list, parameter or reference), '*' for every child, '..' for the parent, each step
 * optionally filtered by a predicate {@code [Child='value']}. Sub-containers of one definition
 * sit in a list node named after the definition ("OsTask/T1/OsTaskPriority"); when such a list
 * holds a single container, a name not found in the list is looked up in that container
 * ("OsOS/OsNumberOfCores"). Values of a parameter or reference are its children ("OsTaskResourceRef/*");
 * the parameter node itself reads as its first value. {@code ASPath:/Pkg/Module/Container} is an
 * absolute path; {@code as:modconf('Os')} selects the module configurations of a module; '|'
 * joins results. Reference values read as "ASPath:" followed by the referenced path.
 */
public class DCtxt {

    /** Kind of a node. */
    enum Kind {
        CONFIGURATION, MODULE, LIST, CONTAINER, PARAMETER, REFERENCE, VALUE
    }

    private static final String AS_PATH_PREFIX = "ASPath:";

    /** Reads parameter values. */
    public final Var var = new Var();
    /** Evaluates paths. */
    public final XPath xpath = new XPath();
    /** Reads references. */
    public final Ref ref = new Ref();
    /** Reads containers. */
    public final Ctr ctr = new Ctr();
    /** Access options. */
    public final Opt opt = new Opt();
    /** Node state. */
    public final Any any = new Any();

    private final Kind m_kind;
    private final String m_name;
    private final String m_definition;
    private final DCtxt m_parent;
    private final Map<String, DCtxt> m_children = new LinkedHashMap<>();
    private final String m_value;
    private final String m_asPath;
    /* value of an instance reference only: the AUTOSAR paths of its context elements */
    private List<String> m_context = Collections.emptyList();
    /* configuration node only */
    private Object m_autosarModelRoot;
    private final Map<String, DCtxt> m_byAsPath;
    private boolean m_existingNodesOnly;

    private DCtxt(final Kind kind, final String name, final String definition, final DCtxt parent, final String value,
                  final String asPath) {
        m_kind = kind;
        m_name = name;
        m_definition = definition;
        m_parent = parent;
        m_value = value;
        m_asPath = asPath;
        m_byAsPath = kind == Kind.CONFIGURATION ? new LinkedHashMap<>() : null;
        if (parent != null) {
            parent.m_children.put(name, this);
        }
        if (asPath != null) {
            getTop().m_byAsPath.put(asPath, this);
        }
    }

    /**
     * Loads an ECU configuration from ECUC values ARXML files (ECUC-MODULE-CONFIGURATION-VALUES with
     * containers, parameter and reference values). Module configurations with the same path in
     * several files are merged.
     *
     * @param files the ARXML files
     * @return the configuration node holding every module configuration
     * @throws IOException if a file cannot be read or parsed
     */
    public static DCtxt loadConfiguration(final File... files) throws IOException {
        final DCtxt configuration = new DCtxt(Kind.CONFIGURATION, "", null, null, null, null);
        for (final File file : files) {
            EcucValuesReader.read(file, configuration);
        }
        return configuration;
    }

    /* ---- building (used by the reader) ---- */

    DCtxt addModule(final String shortName, final String definition, final String asPath) {
        final DCtxt existing = getTop().m_byAsPath.get(asPath);
        if (existing != null) {
            return existing;
        }
        return new DCtxt(Kind.MODULE, shortName, definition, this, null, asPath);
    }

    DCtxt addContainer(final String shortName, final String definition) {
        DCtxt list = m_children.get(definition);
        if (list == null) {
            list = new DCtxt(Kind.LIST, definition, definition, this, null, null);
        }
        final DCtxt existing = list.m_children.get(shortName);
        if (existing != null) {
            return existing;
        }
        return new DCtxt(Kind.CONTAINER, shortName, definition, list, null, m_asPath + "/" + shortName);
    }

    void addValue(final String definition, final String value, final boolean reference) {
        addValue(definition, value, reference, Collections.emptyList());
    }

    void addValue(final String definition, final String value, final boolean reference, final List<String> context) {
        DCtxt parameter = m_children.get(definition);
        if (parameter == null) {
            parameter = new DCtxt(reference ? Kind.REFERENCE : Kind.PARAMETER, definition, definition, this, null, null);
        }
        final String stored = reference && value != null ? AS_PATH_PREFIX + value : value;
        new DCtxt(Kind.VALUE, Integer.toString(parameter.m_children.size()), definition, parameter, stored, null).m_context = context;
    }

    /* ---- node ---- */

    /** @return the short name of a module or container, the definition name of a list, parameter or reference, the index of a value */
    public String getName() {
        return m_name;
    }

    /** @return the short name of a module or container; the same as {@link #getName()} */
    public String getShortName() {
        return m_name;
    }

    /** @return the child nodes, in document order */
    public List<DCtxt> getChildren() {
        return new ArrayList<>(m_children.values());
    }

    /** @return the short name of the node's definition (null for the configuration node) */
    public String getDefinitionName() {
        return m_definition;
    }

    /** @return the parent node, null for the configuration node */
    public DCtxt getParent() {
        return m_parent;
    }

    /** @return this node (a node always resolves to itself) */
    public DCtxt get() {
        return this;
    }

    /** @return the first node the path selects, or null */
    public DCtxt get(final String path) {
        return xpath.get(path);
    }

    /** @return true: every node of a loaded configuration exists */
    public boolean isExisting() {
        return true;
    }

    /** @return true when the path selects an existing node */
    public boolean isExisting(final String path) {
        return get(path) != null;
    }

    /** @return the node's path ("/Os/Os/T1", "/Os/Os/T1/OsTaskPriority") */
    public String getPath() {
        if (m_asPath != null) {
            return m_asPath;
        }
        if (m_parent == null) {
            return "";
        }
        return m_kind == Kind.LIST ? m_parent.getPath() : m_parent.getPath() + "/" + m_name;
    }

    /**
     * @param format "ASPath" for the AUTOSAR path with its "ASPath:" prefix, anything else for {@link #getPath()}
     * @return the node's path in that format
     */
    public String getPath(final String format) {
        return "ASPath".equals(format) ? AS_PATH_PREFIX + getPath() : getPath();
    }

    /**
     * @param format "ASPath" for the AUTOSAR path, anything else for {@link #getPath()}
     * @return the node's path without a type prefix ("/Os/Os/T1")
     */
    public String getPathWithoutType(final String format) {
        return getPath();
    }

    /** @return the AUTOSAR model root kept beside this configuration, or null */
    public Object getAutosarModelRoot() {
        return getTop().m_autosarModelRoot;
    }

    /** @param root the AUTOSAR model root kept beside this configuration */
    public void setAutosarModelRoot(final Object root) {
        getTop().m_autosarModelRoot = root;
    }

    @Override
    public String toString() {
        return getPath() + (m_value != null ? "=" + m_value : "");
    }

    private DCtxt getTop() {
        DCtxt node = this;
        while (node.m_parent != null) {
            node = node.m_parent;
        }
        return node;
    }

    private String getOwnValue() {
        if (m_kind == Kind.VALUE) {
            return m_value;
        }
        if (m_kind == Kind.PARAMETER || m_kind == Kind.REFERENCE) {
            return m_children.isEmpty() ? null : m_children.values().iterator().next().m_value;
        }
        return null;
    }

    private boolean isReference() {
        return m_kind == Kind.REFERENCE || m_kind == Kind.VALUE && m_parent.m_kind == Kind.REFERENCE;
    }

    private DCtxt require(final String path) {
        final DCtxt node = get(path);
        if (node == null) {
            throw new NoSuchElementException("No configuration node '" + path + "' below " + getPath());
        }
        return node;
    }

    private DCtxt resolveAsPath(final String asPath) {
        final String path = asPath.startsWith(AS_PATH_PREFIX) ? asPath.substring(AS_PATH_PREFIX.length()) : asPath;
        return getTop().m_byAsPath.get(path);
    }

    /* ---- path evaluation ---- */

    private List<DCtxt> evaluate(final String expression) {
        final Set<DCtxt> result = new LinkedHashSet<>();
        for (final String alternative : split(expression.trim(), '|')) {
            evaluatePath(alternative.trim(), result);
        }
        return new ArrayList<>(result);
    }

    private void evaluatePath(final String path, final Set<DCtxt> result) {
        List<DCtxt> current = Collections.singletonList(this);
        String rest = path;
        if (rest.startsWith(AS_PATH_PREFIX)) {
            final DCtxt node = resolveAsPath(rest);
            if (node != null) {
                result.add(node);
            }
            return;
        }
        if (rest.startsWith("as:modconf(")) {
            final int close = rest.indexOf(')');
            final String module = unquote(rest.substring("as:modconf(".length(), close));
            current = new ArrayList<>();
            for (final DCtxt candidate : getTop().m_children.values()) {
                if (module.equals(candidate.m_definition)) {
                    current.add(candidate);
                }
            }
            rest = rest.substring(close + 1);
            if (rest.startsWith("/")) {
                rest = rest.substring(1);
            }
        }
        if (!rest.isEmpty()) {
            for (final String step : split(rest, '/')) {
                final List<DCtxt> next = new ArrayList<>();
                for (final DCtxt node : current) {
                    node.evaluateStep(step, next);
                }
                current = next;
            }
        }
        result.addAll(current);
    }

    private void evaluateStep(final String step, final List<DCtxt> out) {
        final int bracket = step.indexOf('[');
        final String name = (bracket < 0 ? step : step.substring(0, bracket)).trim();
        final List<DCtxt> candidates = new ArrayList<>();
        if ("*".equals(name)) {
            candidates.addAll(m_children.values());
        } else if ("..".equals(name)) {
            if (m_parent != null) {
                candidates.add(m_parent);
            }
        } else if (".".equals(name) || name.isEmpty()) {
            candidates.add(this);
        } else if (m_children.containsKey(name)) {
            candidates.add(m_children.get(name));
        } else if (m_kind == Kind.LIST && m_children.size() == 1) {
            m_children.values().iterator().next().evaluateStep(name, candidates);
        }
        for (final DCtxt candidate : candidates) {
            if (bracket < 0 || candidate.matches(step.substring(bracket + 1, step.lastIndexOf(']')))) {
                out.add(candidate);
            }
        }
    }

    private boolean matches(final String predicate) {
        final int equals = indexOutsideQuotes(predicate, '=');
        if (equals < 0) {
            return !evaluate(predicate).isEmpty();
        }
        final boolean negated = equals > 0 && predicate.charAt(equals - 1) == '!';
        final String path = predicate.substring(0, negated ? equals - 1 : equals).trim();
        final String literal = unquote(predicate.substring(equals + 1).trim());
        boolean found = false;
        for (final DCtxt node : evaluate(path)) {
            if (node.m_kind == Kind.PARAMETER || node.m_kind == Kind.REFERENCE) {
                for (final DCtxt value : node.m_children.values()) {
                    found |= literal.equals(value.m_value);
                }
            } else {
                found |= literal.equals(node.getOwnValue());
            }
        }
        return found != negated;
    }

    private static String unquote(final String text) {
        final String trimmed = text.trim();
        if (trimmed.length() >= 2 && (trimmed.charAt(0) == '\'' || trimmed.charAt(0) == '"')) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }

    private static int indexOutsideQuotes(final String text, final char wanted) {
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == wanted) {
                return i;
            }
        }
        return -1;
    }

    /** Splits at separators that are neither quoted nor inside brackets or parentheses. */
    private static List<String> split(final String text, final char separator) {
        final List<String> parts = new ArrayList<>();
        int depth = 0;
        char quote = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '[' || c == '(') {
                depth++;
            } else if (c == ']' || c == ')') {
                depth--;
            } else if (c == separator && depth == 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /* ---- facets ---- */

    /** Reads parameter values of this node or of the node a path selects. */
    public class Var {
        /** @return the value of this node (the first one of a parameter), null if it has none */
        public String getValue() {
            return getOwnValue();
        }

        /** @return the value at the path, null if the path selects nothing */
        public String getValue(final String path) {
            final DCtxt node = get(path);
            return node == null ? null : node.getOwnValue();
        }

        /** @return the value of this node as text */
        public String getString() {
            return getOwnValue();
        }

        /** @return the value at the path as text, null if the path selects nothing */
        public String getString(final String path) {
            return getValue(path);
        }

        /** @return the value of this node as integer (decimal, or hexadecimal with 0x) */
        public long getInt() {
            return parseInt(getOwnValue());
        }

        /** @return the integer value at the path; fails if the path selects nothing */
        public long getInt(final String path) {
            return require(path).var.getInt();
        }

        /** @return the value of this node as floating point number */
        public double getFloat() {
            return parseFloat(getOwnValue());
        }

        /** @return the floating point value at the path; fails if the path selects nothing */
        public double getFloat(final String path) {
            return require(path).var.getFloat();
        }

        /** @return true when the value of this node is "true" or "1" */
        public boolean getBool() {
            final String value = getOwnValue();
            return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
        }

        /** @return the boolean value at the path; fails if the path selects nothing */
        public boolean getBool(final String path) {
            return require(path).var.getBool();
        }

        private long parseInt(final String value) {
            if (value == null) {
                throw new NumberFormatException("No value at " + getPath());
            }
            return Long.decode(value.trim());
        }

        private double parseFloat(final String value) {
            if (value == null) {
                throw new NumberFormatException("No value at " + getPath());
            }
            final String text = value.trim();
            if ("INF".equalsIgnoreCase(text)) {
                return Double.POSITIVE_INFINITY;
            }
            if ("-INF".equalsIgnoreCase(text)) {
                return Double.NEGATIVE_INFINITY;
            }
            return Double.parseDouble(text);
        }
    }

    /** Evaluates paths relative to this node. */
    public class XPath {
        /** @return every node the expression selects, in document order, without duplicates */
        public List<DCtxt> getAll(final String expression) {
            return evaluate(expression);
        }

        /** @return the first node the expression selects, or null */
        public DCtxt get(final String expression) {
            final List<DCtxt> all = evaluate(expression);
            return all.isEmpty() ? null : all.get(0);
        }
    }

    /** Reads references of this node or of the node a path selects. */
    public class Ref {
        /** @return true when this node is a reference or a value of one */
        public boolean isRef() {
            return isReference();
        }

        /** @return the reference value ("ASPath:/..."), null if none */
        public String getValue() {
            return getOwnValue();
        }

        /** @return the reference value at the path, null if the path selects nothing */
        public String getValue(final String path) {
            return var.getValue(path);
        }

        /** @return the reference node at the path, or null */
        public DCtxt get(final String path) {
            return DCtxt.this.get(path);
        }

        /**
         * @return the AUTOSAR paths of the context elements of this instance reference (of its first
         *         value), outermost first; empty for a plain reference
         */
        public List<String> getContext() {
            final DCtxt value = m_kind == Kind.REFERENCE && !m_children.isEmpty() ? m_children.values().iterator().next() : DCtxt.this;
            return value.m_context;
        }

        /** @return the configuration node this reference points to, null if unset or outside the configuration */
        public DCtxt getRef() {
            final String value = getOwnValue();
            return value == null || !isReference() ? null : resolveAsPath(value);
        }

        /** @return the configuration node the reference at the path points to, or null */
        public DCtxt getRef(final String path) {
            final DCtxt node = DCtxt.this.get(path);
            return node == null ? null : node.ref.getRef();
        }

        /** @return the configuration node this reference points to, or null */
        public DCtxt toRef() {
            return getRef();
        }

        /** @return the values (entries) of the reference at the path; empty if it is missing */
        public List<DCtxt> getEntries(final String path) {
            final DCtxt node = DCtxt.this.get(path);
            return node == null ? new ArrayList<>() : new ArrayList<>(node.m_children.values());
        }

        /**
         * Adds a value to the reference of that definition of this container, the reference
         * added first if it is missing.
         *
         * @param definition the definition name of the reference
         * @param target the container the added value points to
         */
        public void add(final String definition, final DCtxt target) {
            addValue(definition, target.getPath(), true);
        }

        /** @return the nodes the values of the reference at the path point to, unresolved ones left out */
        public List<DCtxt> getRefs(final String path) {
            final List<DCtxt> targets = new ArrayList<>();
            for (final DCtxt entry : getEntries(path)) {
                final DCtxt target = entry.ref.getRef();
                if (target != null) {
                    targets.add(target);
                }
            }
            return targets;
        }
    }

    /** Reads sub-containers. */
    public class Ctr {
        /** @return the container list or container at the path, or null */
        public DCtxt get(final String path) {
            return DCtxt.this.get(path);
        }

        /** @return the containers of this container list */
        public List<DCtxt> getEntries() {
            return getChildren();
        }

        /**
         * @param definition the definition name of the container list of this node
         * @param shortName the short name of the container
         * @return the container of that short name in the list, added (with the list) if it is missing
         */
        public DCtxt add(final String definition, final String shortName) {
            return addContainer(shortName, definition);
        }

        /** @return the containers of the list at the path (a definition name); empty if it is missing */
        public List<DCtxt> getEntries(final String path) {
            final DCtxt node = DCtxt.this.get(path);
            return node == null ? new ArrayList<>() : new ArrayList<>(node.m_children.values());
        }
    }

    /** Options for accessing this node. */
    public class Opt {
        /**
         * Restricts lookups from this node to existing nodes. A loaded configuration holds existing
         * nodes only, so lookups give the same result either way.
         */
        public void setExistingNodesOnly(final boolean existingNodesOnly) {
            m_existingNodesOnly = existingNodesOnly;
        }
    }

    /** State of this node. */
    public class Any {
        /** @return true when the node exists (a loaded node is enabled when it is present) */
        public boolean isEnabled() {
            return isExisting();
        }
    }
}
