/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

import lorlara.tresos.datamodel2.api.model.DCtxt;

import java.util.LinkedHashSet;
import java.util.Set;

/** Path and type based access to the AUTOSAR model. */
public final class DataModelAccess {
	private static final String AS_PATH_PREFIX = "ASPath:";

	private DataModelAccess() {
	}

	/**
	 * @param entity a model element
	 * @return its AUTOSAR path ("/Pkg/Sub/Name"), built from the short names of it and its ancestors
	 */
	public static String getASPath(IEntity entity) {
		return EntityNode.of(entity).path();
	}

	/**
	 * @param root   an element of the model to search (its tree's root is searched)
	 * @param asPath an AUTOSAR path
	 * @return the element with that path, or null
	 */
	public static IEntity getEntityByASPath(IEntity root, String asPath) {
		if (asPath == null) {
			return null;
		}
		final EntityNode found = EntityNode.of(root).root().find(asPath);
		return found != null ? found.proxy() : null;
	}

	/**
	 * @param root the element below which to search
	 * @param type a model interface
	 * @return every element below the root that is of the type, in document order
	 */
	public static Set<IEntity> getEntitiesByType(IEntity root, Class<?> type) {
		final Set<IEntity> result = new LinkedHashSet<>();
		EntityNode.of(root).collect(type, result);
		return result;
	}

	/**
	 * @param reference a reference of the ECU configuration (value "ASPath:/Pkg/Name")
	 * @return the element of the AUTOSAR model kept with the configuration that the value names,
	 *         or null
	 */
	public static IEntity getReferencedEntity(DCtxt reference) {
		final String value = reference.ref.getValue();
		final Object root = reference.getAutosarModelRoot();
		if (value == null || !(root instanceof IEntity)) {
			return null;
		}
		final String path = value.startsWith(AS_PATH_PREFIX) ? value.substring(AS_PATH_PREFIX.length()) : value;
		return getEntityByASPath((IEntity) root, path);
	}

	/**
	 * @param type    the interface of the root element (IAUTOSAR)
	 * @param context a node of the ECU configuration
	 * @return the AUTOSAR model root kept with the configuration of that node, or null
	 */
	public static IEntity getRootFromAutosarModel(Class<? extends IEntity> type, DCtxt context) {
		final Object root = context.getAutosarModelRoot();
		return type.isInstance(root) ? type.cast(root) : null;
	}
}
