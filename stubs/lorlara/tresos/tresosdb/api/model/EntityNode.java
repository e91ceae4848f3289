/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one implementation of every model interface: an ARXML element (tag, attributes, text,
 * child elements) that answers the calls of the typed interfaces through {@link Proxy}.
 * A getter {@code getFooBar()} reads the role element FOO-BAR (or the reference FOO-BAR-REF /
 * FOO-BAR-TREF, resolved by its path), setters and adders write them, so the same tree is
 * read from ARXML, answers the project's calls and is written back as ARXML.
 */
public final class EntityNode implements InvocationHandler {
	private static final String ROOT_PACKAGE = "lorlara.tresos.tresosdb.api.model.v2";
	/** Roles whose references are type references (-TREF). */
	private static final Set<String> TREF_ROLES = Set.of("TYPE", "PROVIDED-INTERFACE", "REQUIRED-INTERFACE");
	/** Element types whose content ARXML puts into a -VARIANTS/-CONDITIONAL wrapper. */
	private static final Set<String> VARIANT_TYPES = Set.of("SW-DATA-DEF-PROPS");
	/** The first elements of an identifiable, in ARXML order. */
	private static final List<String> HEADER_TAGS = List.of("SHORT-NAME", "SHORT-NAME-FRAGMENTS", "LONG-NAME", "DESC",
			"CATEGORY", "ADMIN-DATA");
	/** The children after the header of elements the project writes, in ARXML order. */
	private static final Map<String, List<String>> CHILD_TAGS = Map.of(
			"BSW-MODULE-DESCRIPTION", List.of("MODULE-ID", "PROVIDED-ENTRYS", "OUTGOING-CALLBACKS", "INTERNAL-BEHAVIORS"),
			"BSW-MODULE-ENTRY", List.of("SERVICE-ID", "IS-REENTRANT", "IS-SYNCHRONOUS", "CALL-TYPE", "EXECUTION-CONTEXT",
					"SW-SERVICE-IMPL-POLICY", "RETURN-TYPE", "ARGUMENTS"),
			"BSW-IMPLEMENTATION", List.of("CODE-DESCRIPTORS", "MC-SUPPORT", "PROGRAMMING-LANGUAGE", "RESOURCE-CONSUMPTION",
					"SW-VERSION", "VENDOR-ID", "AR-RELEASE-VERSION", "BEHAVIOR-REF"));
	private static final Pattern INDEXED_GID = Pattern.compile("(.*?)(\\d+)");

	String m_tag;
	Class<? extends IEntity> m_type;
	final Map<String, String> m_attributes = new LinkedHashMap<>();
	String m_text;
	final List<EntityNode> m_children = new ArrayList<>();
	EntityNode m_parent;
	/** Target of a reference set from Java; null for references read as paths. */
	EntityNode m_target;
	/** Last element a reference path was resolved to. */
	private EntityNode m_resolved;
	/** Variant wrapper name (e.g. SW-DATA-DEF-PROPS) the content was read from or is written into. */
	String m_variants;
	/** Database of a root element. */
	TresosDB m_db;
	/** File the element was read from. */
	String m_origin;
	private final Set<Class<?>> m_extraTypes = new LinkedHashSet<>();
	private IEntity m_proxy;

	EntityNode(String tag) {
		m_tag = tag;
	}

	// ---------------------------------------------------------------- creation and access

	/**
	 * Creates a detached element of the given interface.
	 * @param type      the model interface
	 * @param shortName the short name, or null for an element without one
	 * @return the new element
	 */
	public static <T extends IEntity> T create(Class<T> type, String shortName) {
		final EntityNode node = new EntityNode(tagOf(type));
		node.m_type = type;
		if (VARIANT_TYPES.contains(node.m_tag)) {
			node.m_variants = node.m_tag;
		}
		if (shortName != null) {
			node.setText("SHORT-NAME", shortName);
		}
		return type.cast(node.proxy(type));
	}

	/**
	 * @param entity an entity made by this stand-in
	 * @return its element
	 */
	public static EntityNode of(Object entity) {
		return (EntityNode) Proxy.getInvocationHandler(entity);
	}

	/** @return the entity answering for this element (typed by its element tag or role) */
	public IEntity proxy() {
		return proxy(null);
	}

	IEntity proxy(Class<?> requested) {
		if (m_type == null) {
			m_type = typeOf(m_tag);
		}
		if (m_type == null && requested != null && IEntity.class.isAssignableFrom(requested)) {
			m_type = requested.asSubclass(IEntity.class);
		}
		if (m_type == null && m_parent != null && isIdentifiable()) {
			m_type = m_parent.roleType(m_tag);
		}
		if (m_type == null) {
			m_type = child("SHORT-NAME") != null ? IIdentifiable.class : IEntity.class;
		}
		if (requested != null && requested.isInterface() && m_proxy != null && !requested.isInstance(m_proxy)) {
			m_extraTypes.add(requested);
			m_proxy = null;
		}
		if (m_proxy == null) {
			final Set<Class<?>> types = new LinkedHashSet<>();
			types.add(m_type);
			types.addAll(m_extraTypes);
			types.add(IClassEntity.class);
			m_proxy = (IEntity) Proxy.newProxyInstance(EntityNode.class.getClassLoader(), types.toArray(new Class<?>[0]), this);
		}
		return m_proxy;
	}

	/** @return the interface of this element */
	public Class<? extends IEntity> type() {
		proxy();
		return m_type;
	}

	/** @return the element tag */
	public String getTag() {
		return m_tag;
	}

	/** @return the attributes (DEST, UUID, xmlns, ...) */
	public Map<String, String> getAttributes() {
		return m_attributes;
	}

	/** @return true for a reference element */
	public boolean isReference() {
		return isRef();
	}

	/** @return the path a reference element points to */
	public String getReferencePath() {
		return refPath();
	}

	/** @return the element a reference element points to, or null if its path is not in the model */
	public EntityNode getReferenced() {
		return resolve();
	}

	/** @return the element holding this one, or null */
	public EntityNode getParent() {
		return m_parent;
	}

	/** @return the children, in document order */
	public List<EntityNode> getChildren() {
		return m_children;
	}

	/** @return the short name, or null */
	public String shortName() {
		final EntityNode sn = child("SHORT-NAME");
		return sn != null ? sn.m_text : null;
	}

	boolean isIdentifiable() {
		return child("SHORT-NAME") != null;
	}

	/** @return true for a reference (FOO-REF / FOO-TREF holding a path) */
	boolean isRef() {
		return m_target != null || ((m_tag.endsWith("-REF") || m_tag.endsWith("-TREF"))
				&& m_children.isEmpty() && m_type == null);
	}

	private boolean isLeaf() {
		return m_children.isEmpty() && m_type == null && m_target == null;
	}

	EntityNode child(String tag) {
		for (final EntityNode c : m_children) {
			if (c.m_tag.equals(tag)) {
				return c;
			}
		}
		return null;
	}

	void append(EntityNode child) {
		child.m_parent = this;
		m_children.add(child);
	}

	/** Adds a child written from Java: at its place in ARXML order where {@link #CHILD_TAGS} knows it, else last. */
	private void place(EntityNode child) {
		final List<String> order = CHILD_TAGS.getOrDefault(m_tag, List.of());
		final int rank = order.indexOf(child.m_tag);
		int index = m_children.size();
		while (rank >= 0 && index > 0 && order.indexOf(m_children.get(index - 1).m_tag) > rank) {
			index--;
		}
		child.m_parent = this;
		m_children.add(index, child);
	}

	void detach() {
		if (m_parent != null) {
			m_parent.m_children.remove(this);
			m_parent = null;
		}
	}

	private void setText(String tag, String text) {
		EntityNode c = child(tag);
		if (c == null) {
			c = new EntityNode(tag);
			if (HEADER_TAGS.contains(tag) && isIdentifiable()) {
				insertHeader(c);
			} else {
				place(c);
			}
		}
		c.m_text = text;
	}

	/** Adds a child of the identifiable header (SHORT-NAME ... ADMIN-DATA) at its place in ARXML order. */
	private void insertHeader(EntityNode child) {
		final int rank = HEADER_TAGS.indexOf(child.m_tag);
		int index = 0;
		while (index < m_children.size() && HEADER_TAGS.contains(m_children.get(index).m_tag)
				&& HEADER_TAGS.indexOf(m_children.get(index).m_tag) < rank) {
			index++;
		}
		child.m_parent = this;
		m_children.add(index, child);
	}

	/**
	 * @return the database of the tree this element is in; a model root read without one gets a
	 *         database of its own, a detached part of a model has none (null)
	 */
	private TresosDB database() {
		final EntityNode root = root();
		if (root.m_db == null && "AUTOSAR".equals(root.m_tag)) {
			TresosDB.newTresosDB(TresosDBFactory.getInstance()).importModel(root.proxy());
		}
		return root.m_db;
	}

	/** @return the top element of the tree this element is in */
	public EntityNode root() {
		EntityNode n = this;
		while (n.m_parent != null) {
			n = n.m_parent;
		}
		return n;
	}

	/** @return the AUTOSAR path (/Pkg/Sub/Name) built from the short names of this element and its ancestors */
	public String path() {
		final StringBuilder sb = new StringBuilder();
		for (EntityNode n = this; n != null; n = n.m_parent) {
			final String sn = n.shortName();
			if (sn != null) {
				sb.insert(0, sn).insert(0, '/');
			}
		}
		return sb.toString();
	}

	/** @return the path a reference points to */
	String refPath() {
		return m_target != null ? m_target.path() : m_text;
	}

	/** @return the element a reference points to, or null if its path is not in the model */
	EntityNode resolve() {
		if (m_target != null) {
			return m_target;
		}
		if (m_text == null) {
			return null;
		}
		final String path = m_text.trim();
		final EntityNode root = root();
		if (m_resolved == null || m_resolved.root() != root || !path.equals(m_resolved.path())) {
			m_resolved = root.find(path);
		}
		return m_resolved;
	}

	/** @return the identifiable elements right below this one (looking through role and list elements) */
	List<EntityNode> identifiableChildren() {
		final List<EntityNode> result = new ArrayList<>();
		for (final EntityNode c : m_children) {
			if (c.isIdentifiable()) {
				result.add(c);
			} else if (!c.m_children.isEmpty()) {
				result.addAll(c.identifiableChildren());
			}
		}
		return result;
	}

	/**
	 * @param path an absolute AUTOSAR path
	 * @return the element below this root with that path, or null
	 */
	EntityNode find(String path) {
		EntityNode n = this;
		for (final String segment : path.split("/")) {
			if (segment.isEmpty()) {
				continue;
			}
			EntityNode next = null;
			for (final EntityNode c : n.identifiableChildren()) {
				if (segment.equals(c.shortName())) {
					next = c;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			n = next;
		}
		return n;
	}

	/** Adds to result every element below this one whose interface is the given type. */
	void collect(Class<?> type, Collection<IEntity> result) {
		for (final EntityNode c : m_children) {
			if (!c.isLeaf() && !c.isRef()) {
				if ((c.m_type != null || typeOf(c.m_tag) != null) && type.isAssignableFrom(c.type())) {
					result.add(c.proxy());
				}
				c.collect(type, result);
			}
		}
	}

	/** @return a deep copy, detached */
	EntityNode copy() {
		final EntityNode n = new EntityNode(m_tag);
		n.m_type = m_type;
		n.m_attributes.putAll(m_attributes);
		n.m_text = m_text;
		n.m_target = m_target;
		n.m_variants = m_variants;
		n.m_origin = m_origin;
		for (final EntityNode c : m_children) {
			n.append(c.copy());
		}
		return n;
	}

	private boolean isA(Class<?> type) {
		return type == null || Object.class == type || IClassEntity.class == type || type.isAssignableFrom(type())
				|| m_extraTypes.contains(type);
	}

	// ---------------------------------------------------------------- names

	/**
	 * @param type a model interface
	 * @return its ARXML tag: {@link Arxml} or the simple name without the leading I, split at
	 *         camel case (IPPortPrototype is P-PORT-PROTOTYPE)
	 */
	public static String tagOf(Class<?> type) {
		final Arxml a = type.getAnnotation(Arxml.class);
		if (a != null) {
			return a.value();
		}
		String name = type.getSimpleName();
		if (name.length() > 1 && name.charAt(0) == 'I' && Character.isUpperCase(name.charAt(1))) {
			name = name.substring(1);
		}
		return tagOfName(name);
	}

	/**
	 * @param camel a camel-case name (e.g. ArPackages, SWCType)
	 * @return the ARXML form (AR-PACKAGES, SWC-TYPE)
	 */
	public static String tagOfName(String camel) {
		return camel.replaceAll("([a-z0-9])([A-Z])", "$1-$2")
				.replaceAll("([A-Z])([A-Z][a-z])", "$1-$2")
				.toUpperCase();
	}

	/** @return the Java bean name of an ARXML name (AUTOSAR-DATA-PROTOTYPE-REF is autosarDataPrototype) */
	static String beanName(String tag) {
		final String base = tag.replaceAll("-(T|I)?REFS?$", "");
		final StringBuilder sb = new StringBuilder();
		for (final String part : base.toLowerCase().split("-")) {
			sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
		}
		return sb.toString();
	}

	/** @return the forms a plural ARXML name may have come from (PORTS: PORT, ENTRIES: ENTRY) */
	private static List<String> singulars(String plural) {
		final List<String> result = new ArrayList<>();
		if (plural.endsWith("IES")) {
			result.add(plural.substring(0, plural.length() - 3) + "Y");
		}
		if (plural.endsWith("ES")) {
			result.add(plural.substring(0, plural.length() - 2));
		}
		if (plural.endsWith("S")) {
			result.add(plural.substring(0, plural.length() - 1));
		}
		return result;
	}

	/** @return the plural forms a name may take (Port: Ports, Entry: Entries, Class: Classes; likewise in upper case) */
	private static List<String> plurals(String singular) {
		final boolean upper = Character.isUpperCase(singular.charAt(singular.length() - 1));
		final List<String> result = new ArrayList<>();
		if (singular.endsWith(upper ? "Y" : "y")) {
			result.add(singular.substring(0, singular.length() - 1) + (upper ? "IES" : "ies"));
		}
		result.add(singular + (upper ? "S" : "s"));
		result.add(singular + (upper ? "ES" : "es"));
		return result;
	}

	/**
	 * @param tag an ARXML element tag
	 * @return the model interface of that name, or null
	 */
	static Class<? extends IEntity> typeOf(String tag) {
		return TypeRegistry.TYPES_BY_TAG.get(tag);
	}

	/** The model interfaces by ARXML tag, found once on first use. */
	private static final class TypeRegistry {
		static final Map<String, Class<? extends IEntity>> TYPES_BY_TAG = new LinkedHashMap<>();

		static {
			for (final Class<? extends IEntity> type : scanTypes()) {
				TYPES_BY_TAG.put(tagOf(type), type);
			}
		}
	}

	/** Finds every model interface in the packages below {@link #ROOT_PACKAGE} on the class path. */
	private static List<Class<? extends IEntity>> scanTypes() {
		final List<String> classNames = new ArrayList<>();
		final String resource = ROOT_PACKAGE.replace('.', '/');
		try {
			final Enumeration<URL> urls = EntityNode.class.getClassLoader().getResources(resource);
			while (urls.hasMoreElements()) {
				final URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					scanDirectory(new File(url.toURI()), ROOT_PACKAGE, classNames);
				} else if ("jar".equals(url.getProtocol())) {
					final JarURLConnection connection = (JarURLConnection) url.openConnection();
					connection.setUseCaches(false);
					try (JarFile jar = connection.getJarFile()) {
						for (final Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							final String name = e.nextElement().getName();
							if (name.startsWith(resource + "/") && name.endsWith(".class") && !name.contains("$")) {
								classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
							}
						}
					}
				}
			}
		} catch (IOException | java.net.URISyntaxException ex) {
			throw new IllegalStateException("cannot list the model interfaces", ex);
		}
		final List<Class<? extends IEntity>> result = new ArrayList<>();
		for (final String className : classNames) {
			try {
				final Class<?> c = Class.forName(className, false, EntityNode.class.getClassLoader());
				if (c.isInterface() && IEntity.class.isAssignableFrom(c)) {
					result.add(c.asSubclass(IEntity.class));
				}
			} catch (ClassNotFoundException | LinkageError ex) {
				// not a loadable model interface
			}
		}
		return result;
	}

	private static void scanDirectory(File dir, String pkg, List<String> classNames) {
		final File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (final File f : files) {
			if (f.isDirectory()) {
				scanDirectory(f, pkg + "." + f.getName(), classNames);
			} else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
				classNames.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}

	// ---------------------------------------------------------------- proxy calls

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.isDefault()) {
			return InvocationHandler.invokeDefault(proxy, method, args);
		}
		final String name = method.getName();
		final int argc = args == null ? 0 : args.length;
		switch (name) {
		case "equals":
			return argc == 1 && proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return m_tag + (isIdentifiable() ? " " + path() : "");
		case "dbGetTresosDB":
			return database();
		case "dbGetFactory":
			return TresosDBFactory.getInstance();
		case "modelGetReferenceNames":
			return referenceNames();
		case "modelGetReferences":
			return references((String) args[0]);
		case "modelGetChilds":
			return childEntities();
		case "getOrigin":
			return origin();
		case "getCustomAttribute":
			final EntityNode sd = specialData((String) args[0], false);
			return sd != null ? sd.m_text : null;
		case "setCustomAttribute":
			specialData((String) args[0], true).m_text = (String) args[1];
			return null;
		default:
			break;
		}
		if (argc == 0 && name.startsWith("get") && name.length() > 3) {
			return get(method, role(method, name.substring(3)));
		}
		if (argc == 0 && name.startsWith("is") && name.length() > 2) {
			final String role = role(method, name.substring(2));
			return get(method, child(role) == null && child("IS-" + role) != null ? "IS-" + role : role);
		}
		if (argc == 1 && name.startsWith("set") && name.length() > 3) {
			set(method, name.substring(3), args[0]);
			return null;
		}
		if (argc == 1 && name.startsWith("add") && name.length() > 3) {
			add(name.substring(3), args[0], method);
			return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
		}
		if (argc == 1 && name.startsWith("remove") && name.length() > 6) {
			final boolean removed = remove(name.substring(6), (IEntity) args[0], method);
			return method.getReturnType() == boolean.class ? Boolean.valueOf(removed) : null;
		}
		throw new UnsupportedOperationException(method.toString());
	}

	/** @return the role element a method reads or writes: {@link Arxml} on it, else its name */
	private static String role(Method method, String property) {
		final Arxml a = method.getAnnotation(Arxml.class);
		return a != null ? a.value() : tagOfName(property);
	}

	/** @return the model interface the getter of a role of this element returns (RETURN-TYPE: ISwServiceArg), or null */
	private Class<? extends IEntity> roleType(String role) {
		final String bean = beanName(role);
		final String property = Character.toUpperCase(bean.charAt(0)) + bean.substring(1);
		final Method getter = getter("get" + property);
		return getter != null && IEntity.class.isAssignableFrom(getter.getReturnType()) && role(getter, property).equals(role)
				? getter.getReturnType().asSubclass(IEntity.class) : null;
	}

	/** @return the getter of the given name on the interfaces of this element, or null */
	private Method getter(String name) {
		final Set<Class<?>> types = new LinkedHashSet<>();
		types.add(type());
		types.addAll(m_extraTypes);
		for (final Class<?> t : types) {
			try {
				return t.getMethod(name);
			} catch (NoSuchMethodException ex) {
				// look at the next interface
			}
		}
		return null;
	}

	private Object get(Method method, String role) {
		final Class<?> raw = method.getReturnType();
		final Type generic = method.getGenericReturnType();
		if (Map.class.isAssignableFrom(raw)) {
			final Class<?> elem = typeArgument(generic, 1);
			final Map<String, IEntity> result = new LinkedHashMap<>();
			for (final EntityNode n : items(role, elem)) {
				result.put(n.shortName(), n.proxy(elem));
			}
			return result;
		}
		if (Collection.class.isAssignableFrom(raw)) {
			final Class<?> elem = typeArgument(generic, 0);
			final Collection<Object> result = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
			if (elem != null && !IEntity.class.isAssignableFrom(elem)) {
				for (final EntityNode n : scalarItems(role)) {
					result.add(convert(n.isRef() ? n.refPath() : n.m_text, elem));
				}
			} else {
				for (final EntityNode n : items(role, elem)) {
					result.add(n.proxy(elem));
				}
			}
			return result;
		}
		if (IEntity.class.isAssignableFrom(raw) || IClassEntity.class == raw) {
			return single(role, raw);
		}
		EntityNode c = child(role);
		if (c == null) {
			return convert(attribute(role), raw);
		}
		return convert(c.isRef() ? c.refPath() : c.m_text, raw);
	}

	/** Reads an attribute addressed as ELEMENT-ATTRIBUTE (LOWER-LIMIT-INTERVAL-TYPE is INTERVAL-TYPE of LOWER-LIMIT). */
	private String attribute(String role) {
		for (final EntityNode c : m_children) {
			if (role.startsWith(c.m_tag + "-")) {
				final String value = c.m_attributes.get(role.substring(c.m_tag.length() + 1));
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	private static Class<?> typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			final Type[] args = ((ParameterizedType) type).getActualTypeArguments();
			if (index < args.length) {
				Type arg = args[index];
				if (arg instanceof WildcardType) {
					arg = ((WildcardType) arg).getUpperBounds()[0];
				}
				if (arg instanceof ParameterizedType) {
					arg = ((ParameterizedType) arg).getRawType();
				}
				if (arg instanceof Class) {
					return (Class<?>) arg;
				}
			}
		}
		return null;
	}

	/** @return the elements of a list role: items of the role element, else of its -REFS or -IREFS list */
	private List<EntityNode> items(String role, Class<?> elem) {
		final List<EntityNode> result = new ArrayList<>();
		final Set<String> refLists = new LinkedHashSet<>();
		final Set<String> irefLists = new LinkedHashSet<>();
		final Set<String> direct = new LinkedHashSet<>();
		for (final String s : singulars(role)) {
			refLists.add(s + "-REFS");
			refLists.add(s + "-TREFS");
			irefLists.add(s + "-IREFS");
			direct.add(s + "-REF");
			direct.add(s + "-TREF");
		}
		for (final EntityNode c : m_children) {
			if (c.m_tag.equals(role) || refLists.contains(c.m_tag)) {
				for (final EntityNode i : c.m_children) {
					// a reference in its -REF-CONDITIONAL wrapper, as add writes it, is read as the reference
					final EntityNode r = i.m_tag.endsWith("-REF-CONDITIONAL") && !i.isA(elem) && i.m_children.size() == 1
							? i.m_children.get(0) : i;
					final EntityNode t = r.isRef() ? r.resolve() : r;
					if (t != null && t.isA(elem)) {
						result.add(t);
					}
				}
			} else if (irefLists.contains(c.m_tag)) {
				// instance references (MODE-IREFS/MODE-IREF) are untyped elements of the list
				for (final EntityNode i : c.m_children) {
					if ((i.m_type == null && typeOf(i.m_tag) == null) || i.isA(elem)) {
						result.add(i);
					}
				}
			} else if (direct.contains(c.m_tag)) {
				final EntityNode t = c.resolve();
				if (t != null && t.isA(elem)) {
					result.add(t);
				}
			} else if (singulars(role).contains(c.m_tag) && !c.isLeaf()
					&& ((c.m_type == null && typeOf(c.m_tag) == null) || c.isA(elem))) {
				result.add(c);
			}
		}
		return result;
	}

	/** @return the text elements of a list of values: items of the role element, else repeated singular elements */
	private List<EntityNode> scalarItems(String role) {
		final EntityNode wrapper = child(role);
		if (wrapper != null && !wrapper.m_children.isEmpty()) {
			return wrapper.m_children;
		}
		final List<EntityNode> result = new ArrayList<>();
		final List<String> singulars = singulars(role);
		for (final EntityNode c : m_children) {
			if (singulars.contains(c.m_tag)) {
				result.add(c);
			}
		}
		return result;
	}

	private Object single(String role, Class<?> type) {
		for (final String tag : new String[] {role, role + "-REF", role + "-TREF", role + "-IREF"}) {
			final EntityNode c = child(tag);
			if (c != null && c.isRef()) {
				final EntityNode t = c.resolve();
				return t != null && t.isA(type) ? t.proxy(type) : null;
			}
			if (c != null) {
				return unwrap(c, type).proxy(type);
			}
		}
		for (final String plural : plurals(role)) {
			final List<EntityNode> l = items(plural, type);
			if (!l.isEmpty()) {
				return l.get(0).proxy(type);
			}
		}
		if (role.equals(tagOf(type))) {
			// a getter named after the type of an enclosing element reads that element
			for (EntityNode a = m_parent; a != null; a = a.m_parent) {
				if ((a.m_type != null || typeOf(a.m_tag) != null) && type.isAssignableFrom(a.type())) {
					return a.proxy(type);
				}
			}
		}
		return null;
	}

	/** @return the element of a role: the role element, or the one typed element it wraps */
	private static EntityNode unwrap(EntityNode roleNode, Class<?> type) {
		if (roleNode.m_type != null && type.isAssignableFrom(roleNode.m_type)) {
			return roleNode;
		}
		if (roleNode.m_children.size() == 1) {
			final EntityNode only = roleNode.m_children.get(0);
			final Class<?> t = only.m_type != null ? only.m_type : typeOf(only.m_tag);
			if (t != null && type.isAssignableFrom(t)) {
				return only;
			}
		}
		return roleNode;
	}

	private void set(Method method, String property, Object value) {
		final String role = role(method, property);
		final String[] tags = {role, role + "-REF", role + "-TREF", role + "-IREF"};
		if (value == null) {
			boolean removed = false;
			for (final String tag : tags) {
				final EntityNode c = child(tag);
				if (c != null) {
					c.detach();
					removed = true;
				}
			}
			if (!removed && isParentRole(role)) {
				detach();
			}
			return;
		}
		if (value instanceof IEntity) {
			EntityNode v = of(value);
			final EntityNode ref = child(role + "-REF") != null ? child(role + "-REF") : child(role + "-TREF");
			if (ref != null && v.isIdentifiable()) {
				setReference(ref, v);
				return;
			}
			for (final String tag : tags) {
				final EntityNode c = child(tag);
				if (c != null) {
					c.detach();
				}
			}
			if (v.m_parent != null && v.isIdentifiable()) {
				final EntityNode r = new EntityNode(role + (TREF_ROLES.contains(role) ? "-TREF" : "-REF"));
				setReference(r, v);
				place(r);
				return;
			}
			if (v.m_parent != null) {
				v = v.copy();
			}
			final Method getter = getter("get" + property);
			final Class<?> declared = getter != null ? getter.getReturnType() : null;
			if (v.m_tag.equals(role) || declared == null || declared == v.type()) {
				v.m_tag = role;
				place(v);
			} else {
				final EntityNode wrapper = new EntityNode(role);
				place(wrapper);
				wrapper.append(v);
			}
			return;
		}
		final EntityNode c = child(role);
		if (c == null && attribute(role) != null) {
			for (final EntityNode a : m_children) {
				if (role.startsWith(a.m_tag + "-") && a.m_attributes.containsKey(role.substring(a.m_tag.length() + 1))) {
					a.m_attributes.put(role.substring(a.m_tag.length() + 1), literal(value));
				}
			}
			return;
		}
		setText(role, literal(value));
	}

	private static void setReference(EntityNode ref, EntityNode target) {
		ref.m_target = target;
		ref.m_text = null;
		ref.m_attributes.put("DEST", target.m_type != null ? tagOf(target.m_type) : target.m_tag);
	}

	/** @return true if the role names the type of the element that holds this one (setAUTOSAR(null) on a package) */
	private boolean isParentRole(String role) {
		for (EntityNode a = m_parent; a != null; a = a.m_parent) {
			if (a.m_type != null || typeOf(a.m_tag) != null) {
				return role.equals(a.m_tag) || role.equals(tagOf(a.type()));
			}
		}
		return false;
	}

	/** @return the role of the list an adder or remover works on */
	private String listRole(String property, Method method) {
		final Arxml a = method.getAnnotation(Arxml.class);
		if (a != null) {
			return a.value();
		}
		for (final String plural : plurals(property)) {
			final Method getter = getter("get" + plural);
			if (getter != null) {
				return role(getter, plural);
			}
		}
		// ARXML forms plurals by appending S (ENTITYS, ACCESSS)
		return tagOfName(property) + "S";
	}

	private void add(String property, Object value, Method method) {
		final String role = listRole(property, method);
		if (!(value instanceof IEntity)) {
			final EntityNode item = new EntityNode(tagOfName(property));
			item.m_text = literal(value);
			listElement(role).append(item);
			return;
		}
		EntityNode v = of(value);
		if (v.m_parent != null && v.isIdentifiable()) {
			// a reference in a list role: ROLE/<TYPE>-REF-CONDITIONAL/<TYPE>-REF, as ARXML has it
			final String type = tagOf(method.getParameterTypes()[0]);
			final EntityNode conditional = new EntityNode(type + "-REF-CONDITIONAL");
			final EntityNode r = new EntityNode(type + "-REF");
			setReference(r, v);
			conditional.append(r);
			listElement(role).append(conditional);
			return;
		}
		if (v.m_parent != null) {
			v = v.copy();
		}
		if (typeOf(tagOf(v.type())) == v.type()) {
			v.m_tag = tagOf(v.type());
		}
		listElement(role).append(v);
	}

	private EntityNode listElement(String role) {
		EntityNode wrapper = child(role);
		if (wrapper == null) {
			wrapper = new EntityNode(role);
			place(wrapper);
		}
		return wrapper;
	}

	/**
	 * Finds (or makes) special data of the admin data: key "AdminDataSd.&lt;GID&gt;&lt;n&gt;...&lt;GID&gt;&lt;n&gt;"
	 * names the n-th SDG of each GID down to the n-th SD of the last GID.
	 */
	private EntityNode specialData(String key, boolean create) {
		final String[] steps = key.split("\\.");
		if (steps.length < 2 || !"AdminDataSd".equals(steps[0])) {
			throw new IllegalArgumentException("no special data key: " + key);
		}
		EntityNode adminData = child("ADMIN-DATA");
		if (adminData == null) {
			if (!create) {
				return null;
			}
			adminData = new EntityNode("ADMIN-DATA");
			insertHeader(adminData);
		}
		EntityNode node = adminData.child("SDGS");
		if (node == null) {
			if (!create) {
				return null;
			}
			node = adminData.listElement("SDGS");
		}
		for (int i = 1; i < steps.length; i++) {
			final String tag = i == steps.length - 1 ? "SD" : "SDG";
			final Matcher m = INDEXED_GID.matcher(steps[i]);
			if (!m.matches()) {
				throw new IllegalArgumentException("no index in " + steps[i] + " of " + key);
			}
			int n = Integer.parseInt(m.group(2));
			EntityNode found = null;
			for (final EntityNode c : node.m_children) {
				if (c.m_tag.equals(tag) && m.group(1).equals(c.m_attributes.get("GID")) && n-- == 0) {
					found = c;
					break;
				}
			}
			if (found == null) {
				if (!create) {
					return null;
				}
				for (; n >= 0; n--) {
					found = new EntityNode(tag);
					found.m_attributes.put("GID", m.group(1));
					node.append(found);
				}
			}
			node = found;
		}
		return node;
	}

	private boolean remove(String property, IEntity value, Method method) {
		final EntityNode v = of(value);
		final String role = listRole(property, method);
		final String singular = tagOfName(property);
		for (final EntityNode c : m_children) {
			if (c.m_tag.equals(role) || c.m_tag.equals(singular + "-REFS") || c.m_tag.equals(singular + "-TREFS")) {
				for (final EntityNode i : c.m_children) {
					if (i == v || (i.isRef() && i.resolve() == v)) {
						i.detach();
						return true;
					}
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- values

	/** @return the ARXML text of a value (enum constants by {@link Arxml} or name) */
	static String literal(Object value) {
		if (value instanceof Enum) {
			final Enum<?> e = (Enum<?>) value;
			try {
				final Arxml a = e.getDeclaringClass().getField(e.name()).getAnnotation(Arxml.class);
				return a != null ? a.value() : e.name();
			} catch (NoSuchFieldException ex) {
				return e.name();
			}
		}
		return String.valueOf(value);
	}

	/** @return the ARXML text converted to the type a getter returns */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static Object convert(String text, Class<?> type) {
		if (text == null) {
			if (type == boolean.class) {
				return Boolean.FALSE;
			}
			if (type.isPrimitive()) {
				return convert("0", type);
			}
			return null;
		}
		final String t = text.trim();
		if (type == String.class || type == Object.class) {
			return text;
		}
		if (type == Boolean.class || type == boolean.class) {
			return Boolean.valueOf("true".equalsIgnoreCase(t) || "1".equals(t));
		}
		if (type == Numerical.class || Number.class == type) {
			return Numerical.valueOf(t);
		}
		if (type == Long.class || type == long.class) {
			return Numerical.valueOf(t).longValue();
		}
		if (type == Integer.class || type == int.class) {
			return Numerical.valueOf(t).intValue();
		}
		if (type == Short.class || type == short.class) {
			return Numerical.valueOf(t).shortValue();
		}
		if (type == Double.class || type == double.class) {
			return Numerical.valueOf(t).doubleValue();
		}
		if (type == Float.class || type == float.class) {
			return Numerical.valueOf(t).floatValue();
		}
		if (type == BigInteger.class) {
			return Numerical.valueOf(t).bigDecimalValue().toBigInteger();
		}
		if (type == BigDecimal.class) {
			return Numerical.valueOf(t).bigDecimalValue();
		}
		if (type.isEnum()) {
			final String key = t.replace("-", "").replace("_", "");
			for (final Object constant : type.getEnumConstants()) {
				final Enum<?> e = (Enum<?>) constant;
				if (literal(e).equals(t) || e.name().replace("_", "").equalsIgnoreCase(key)) {
					return e;
				}
			}
			return null;
		}
		throw new UnsupportedOperationException("no conversion of ARXML text to " + type.getName());
	}

	// ---------------------------------------------------------------- class model view

	private Set<String> referenceNames() {
		final Set<String> names = new LinkedHashSet<>();
		for (final EntityNode c : m_children) {
			if (c.isRef()) {
				names.add(beanName(c.m_tag));
			} else if (c.m_tag.endsWith("-REFS") || c.m_tag.endsWith("-TREFS")) {
				names.add(beanName(c.m_tag));
			}
		}
		return names;
	}

	private List<IClassEntity> references(String name) {
		final List<IClassEntity> result = new ArrayList<>();
		for (final EntityNode c : m_children) {
			if (!beanName(c.m_tag).equals(name)) {
				continue;
			}
			if (c.isRef()) {
				final EntityNode t = c.resolve();
				if (t != null) {
					result.add((IClassEntity) t.proxy());
				}
			} else if (c.m_tag.endsWith("-REFS") || c.m_tag.endsWith("-TREFS")) {
				for (final EntityNode i : c.m_children) {
					final EntityNode t = i.resolve();
					if (t != null) {
						result.add((IClassEntity) t.proxy());
					}
				}
			}
		}
		return result;
	}

	private List<IClassEntity> childEntities() {
		final List<IClassEntity> result = new ArrayList<>();
		for (final EntityNode c : m_children) {
			if (!c.isLeaf() && !c.isRef()) {
				result.add((IClassEntity) c.proxy());
			}
		}
		return result;
	}

	private String origin() {
		for (EntityNode n = this; n != null; n = n.m_parent) {
			if (n.m_origin != null) {
				return n.m_origin;
			}
		}
		return path();
	}
}
