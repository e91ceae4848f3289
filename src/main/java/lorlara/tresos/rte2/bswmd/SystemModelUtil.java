package lorlara.tresos.rte2.bswmd;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Helpers on trees of the system model (the AUTOSAR model database).
 */
public final class SystemModelUtil {

	private SystemModelUtil() {
	}

	/**
	 * Compares two model trees by content: same element types, same plain values (short names,
	 * numbers, texts, enumerations), references to the same paths and pairwise equal children in
	 * the same order. Where an element comes from is not compared.
	 *
	 * @param first the root of the first tree
	 * @param second the root of the second tree
	 * @return true if both trees have the same content
	 */
	public static boolean compareTree(final IEntity first, final IEntity second) {
		// Covers the same element passed twice and both roots being null.
		if (first == second) {
			return true;
		}
		// Only one side is null here, so the trees differ.
		if (first == null || second == null) {
			return false;
		}
		// Set.equals ignores order, so the same interfaces in another declaration order still
		// match.
		final Set<Class<?>> modelTypes = getModelTypes(first);
		if (!modelTypes.equals(getModelTypes(second))) {
			return false;
		}
		// The getters come from the first element's types, which are known to be equal to the
		// second's.
		for (final Method getter : getValueGetters(modelTypes)) {
			if (!Objects.equals(getValue(getter, first), getValue(getter, second))) {
				return false;
			}
		}
		// Also reached when only one side has the class-model view; then references and children
		// are not looked at.
		if (!(first instanceof IClassEntity) || !(second instanceof IClassEntity)) {
			// Without the class-model view only the plain values can be compared.
			return true;
		}
		final IClassEntity firstClass = (IClassEntity) first;
		final IClassEntity secondClass = (IClassEntity) second;
		if (!firstClass.modelGetReferenceNames().equals(secondClass.modelGetReferenceNames())) {
			return false;
		}
		// Paths are compared in order, so two references to the same path count as equal even if
		// the elements come from different places.
		for (final String referenceName : firstClass.modelGetReferenceNames()) {
			if (!getPaths(firstClass.modelGetReferences(referenceName))
					.equals(getPaths(secondClass.modelGetReferences(referenceName)))) {
				return false;
			}
		}
		final List<IClassEntity> firstChildren = firstClass.modelGetChilds();
		final List<IClassEntity> secondChildren = secondClass.modelGetChilds();
		// The size check keeps the index loop below inside both lists.
		if (firstChildren.size() != secondChildren.size()) {
			return false;
		}
		for (int i = 0; i < firstChildren.size(); i++) {
			// Recursion goes one level per tree level; children must be in the same order to
			// match.
			if (!compareTree((IEntity) firstChildren.get(i), (IEntity) secondChildren.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The model interfaces (those extending IEntity) the element implements. */
	private static Set<Class<?>> getModelTypes(final IEntity entity) {
		final Set<Class<?>> types = new LinkedHashSet<>();
		// getInterfaces returns only the interfaces declared directly by the runtime class, not
		// those of its superclasses.
		for (final Class<?> type : entity.getClass().getInterfaces()) {
			if (IEntity.class.isAssignableFrom(type)) {
				types.add(type);
			}
		}
		return types;
	}

	/** The getters of the model interfaces that return plain values, not model elements. */
	private static List<Method> getValueGetters(final Set<Class<?>> modelTypes) {
		final List<Method> getters = new ArrayList<>();
		for (final Class<?> type : modelTypes) {
			for (final Method method : type.getMethods()) {
				final String name = method.getName();
				// Parameterless non-default getters only; anything returning a model element is
				// left to the reference and child comparison.
				if (method.getParameterCount() == 0 && !method.isDefault()
						&& (name.startsWith("get") || name.startsWith("is"))
						&& !name.startsWith("dbGet") && isPlainValue(method.getReturnType())) {
					getters.add(method);
				}
			}
		}
		return getters;
	}

	private static boolean isPlainValue(final Class<?> type) {
		// Boolean is listed on its own because it is no Number; Character and other wrappers do
		// not count as plain values.
		return type.isPrimitive() || type.isEnum() || String.class.equals(type) || Boolean.class.equals(type)
				|| Number.class.isAssignableFrom(type);
	}

	private static Object getValue(final Method getter, final IEntity entity) {
		try {
			// A failing getter aborts the comparison with IllegalStateException instead of being
			// taken as a difference.
			return getter.invoke(entity);
		} catch (final IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException("Cannot read " + getter.getName() + " of " + entity, e);
		}
	}

	/** The paths of the referenced elements, in order. */
	private static List<String> getPaths(final List<IClassEntity> references) {
		final List<String> paths = new ArrayList<>();
		for (final IClassEntity reference : references) {
			paths.add(DataModelAccess.getASPath((IEntity) reference));
		}
		return paths;
	}
}
