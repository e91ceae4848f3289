package lorlara.tresos.rte2.helpers.swdatadefpropsresolver;

import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Resolves the effective sw-data-def-props of a data instance. The properties are taken from, in
 * descending priority: the flat instance descriptor, the data prototype, its application data
 * type and its implementation data type (with the types it refers to). Each property comes from
 * the first of these that defines it.
 */
public class SwDataDefPropsResolver {

	private static final String TYPE_REFERENCE = "TYPE_REFERENCE";

	/** The properties of all sources, highest priority first. */
	private final List<ISwDataDefProps> m_layers = new ArrayList<>();

	/**
	 * @param applicationType the application data type, may be null
	 * @param implementationType the implementation data type or element, may be null
	 * @param prototype the data prototype, may be null
	 * @param flatInstanceDescriptor the flat map entry of the instance, may be null
	 */
	public SwDataDefPropsResolver(IApplicationDataType applicationType, HybridImplementationDataType implementationType,
			IAutosarDataPrototype prototype, IFlatInstanceDescriptor flatInstanceDescriptor) {
		// The order of the addLayer calls sets the priority, because the first layer holding a
		// property wins. Keep the order: flat descriptor, prototype, application type,
		// implementation type.
		addLayer(flatInstanceDescriptor != null ? flatInstanceDescriptor.getSwDataDefProps() : null);
		addLayer(prototype != null ? prototype.getSwDataDefProps() : null);
		addLayer(applicationType != null ? applicationType.getSwDataDefProps() : null);
		if (implementationType != null) {
			// For an element, its own properties come first. The referenced type chain is followed
			// only when the element's category is TYPE_REFERENCE.
			final IImplementationDataTypeElement element = implementationType.getImplementationDataTypeElement();
			if (element != null) {
				addLayer(element.getSwDataDefProps());
				if (TYPE_REFERENCE.equals(element.getCategory()) && element.getSwDataDefProps() != null) {
					addImplementationTypeLayers(element.getSwDataDefProps().getImplementationDataType());
				}
			} else {
				// For a whole type, its properties are added, followed by those of every type it
				// refers to.
				addImplementationTypeLayers(implementationType.getImplementationDataType());
			}
		}
	}

	/**
	 * @param flatInstanceDescriptor the flat map entry of the instance, may be null
	 * @param prototype the data prototype
	 * @param instance the component or module instance, whose data type mappings give the
	 *        implementation data type of an application data type
	 */
	public SwDataDefPropsResolver(IFlatInstanceDescriptor flatInstanceDescriptor, IAutosarDataPrototype prototype,
			AbstractSwcBswInstance instance) {
		// The prototype must not be null here, because its type is read before the other
		// constructor runs.
		this(applicationTypeOf(prototype), implementationTypeOf(prototype, instance), prototype, flatInstanceDescriptor);
	}

	/** Copies the given properties. */
	private SwDataDefPropsResolver(ISwDataDefProps props) {
		addLayer(props);
	}

	private static IApplicationDataType applicationTypeOf(IAutosarDataPrototype prototype) {
		return prototype.getType() instanceof IApplicationDataType ? (IApplicationDataType) prototype.getType() : null;
	}

	private static HybridImplementationDataType implementationTypeOf(IAutosarDataPrototype prototype, AbstractSwcBswInstance instance) {
		final IAutosarDataType type = prototype.getType();
		if (type instanceof IImplementationDataType) {
			return new HybridImplementationDataType((IImplementationDataType) type);
		}
		// The first map for the type wins, taken in iteration order of sets and maps. Without a
		// mapping the result is null, and only the prototype and application layers remain.
		if (type instanceof IApplicationDataType && instance != null && instance.getDataTypeMappings() != null) {
			for (IDataTypeMappingSet mappingSet : instance.getDataTypeMappings()) {
				for (IDataTypeMap map : mappingSet.getDataTypeMaps()) {
					if (type.equals(map.getApplicationDataType()) && map.getImplementationDataType() != null) {
						return new HybridImplementationDataType(map.getImplementationDataType());
					}
				}
			}
		}
		return null;
	}

	private void addImplementationTypeLayers(IImplementationDataType type) {
		IImplementationDataType current = type;
		while (current != null) {
			final ISwDataDefProps props = current.getSwDataDefProps();
			addLayer(props);
			// The chain goes on only while the category is TYPE_REFERENCE and properties exist. A
			// type without properties ends it.
			current = TYPE_REFERENCE.equals(current.getCategory()) && props != null ? props.getImplementationDataType() : null;
		}
	}

	private void addLayer(ISwDataDefProps props) {
		if (props != null) {
			m_layers.add(props);
		}
	}

	/**
	 * Returns the value of the highest-priority layer that defines the property, or null if none
	 * does.
	 */
	private <T> T resolve(Function<ISwDataDefProps, T> property) {
		for (ISwDataDefProps layer : m_layers) {
			final T value = property.apply(layer);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/**
	 * @return new sw-data-def-props holding the effective value of each property, empty if no
	 *         source has sw-data-def-props
	 */
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		// Properties no layer defines stay null. Only the eight properties set below are carried
		// over.
		final ISwDataDefProps effective = TresosDBFactory.getInstance().createSwDataDefProps();
		effective.setBaseType(resolve(ISwDataDefProps::getBaseType));
		effective.setCompuMethod(resolve(ISwDataDefProps::getCompuMethod));
		effective.setDataConstr(resolve(ISwDataDefProps::getDataConstr));
		effective.setUnit(resolve(ISwDataDefProps::getUnit));
		effective.setSwAddrMethod(resolve(ISwDataDefProps::getSwAddrMethod));
		effective.setSwCalibrationAccess(resolve(ISwDataDefProps::getSwCalibrationAccess));
		effective.setSwImplPolicy(resolve(ISwDataDefProps::getSwImplPolicy));
		effective.setSwAlignment(resolve(ISwDataDefProps::getSwAlignment));
		return effective;
	}

	/**
	 * @param props effective sw-data-def-props, may be null
	 * @param swAddrMethod the software address method to apply
	 * @return new sw-data-def-props equal to the given ones except for the software address method;
	 *         the given ones if the method is the same
	 */
	public static ISwDataDefProps withSwAddrMethod(ISwDataDefProps props, ISwAddrMethod swAddrMethod) {
		// Objects.equals treats two null methods as equal, so the given instance is returned
		// unchanged.
		if (props == null || Objects.equals(props.getSwAddrMethod(), swAddrMethod)) {
			return props;
		}
		// The copy keeps only the eight resolved properties, and the given properties are left
		// unmodified.
		final ISwDataDefProps result = new SwDataDefPropsResolver(props).getEffectiveSwDataDefProps();
		result.setSwAddrMethod(swAddrMethod);
		return result;
	}
}
