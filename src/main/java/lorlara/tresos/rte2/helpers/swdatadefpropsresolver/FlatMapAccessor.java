package lorlara.tresos.rte2.helpers.swdatadefpropsresolver;

import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref.IAnyInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Access to the ECU flat map: finds the flat instance descriptor (which gives the measurement and
 * calibration name) of a data prototype, exclusive area or other element instantiated in a
 * software component or BSW module instance.
 */
public class FlatMapAccessor {

	/** The descriptors of the model by the instance they describe; built on the first search. */
	private Map<InstanceKey, IFlatInstanceDescriptor> m_descriptors;

	/**
	 * @param target the instantiated element (e.g. a variable data prototype)
	 * @param instance the component or module instance it is instantiated in
	 * @return the flat instance descriptor of the instance, or null if the flat map has none
	 */
	public IFlatInstanceDescriptor find(IEntity target, AbstractSwcBswInstance instance) {
		// Only software component instances add a prototype to the key. The key matches only
		// descriptors whose context list equals this one-element list in content and order. BSW
		// module instances match descriptors whose context is empty.
		final List<ISwComponentPrototype> context = instance instanceof AbstractSoftwareComponentInstance
				? Collections.singletonList(((AbstractSoftwareComponentInstance<?>) instance).getSoftwareComponentInstance())
				: Collections.emptyList();
		return getDescriptors(target).get(new InstanceKey(target, context));
	}

	/**
	 * @param target the instantiated element (e.g. a parameter data prototype of a port)
	 * @param port the port instance the element belongs to
	 * @return the flat instance descriptor of the instance, or null if the flat map has none
	 */
	public IFlatInstanceDescriptor find(IEntity target, IPortInstance port) {
		return find(target, port.getParent());
	}

	/**
	 * The entity serves only to reach the database on the first call; later calls ignore it.
	 */
	private Map<InstanceKey, IFlatInstanceDescriptor> getDescriptors(IEntity anyEntity) {
		// The map is built once per accessor and then reused, so descriptors added to the model
		// afterwards are not found.
		if (m_descriptors == null) {
			m_descriptors = new LinkedHashMap<>();
			// The map is created before loading. Without a database or root it therefore stays
			// empty and cached, and every find returns null.
			final IAUTOSAR root = anyEntity.dbGetTresosDB() != null ? anyEntity.dbGetTresosDB().load(IAUTOSAR.class) : null;
			if (root != null) {
				for (IEntity entity : DataModelAccess.getEntitiesByType(root, IFlatInstanceDescriptor.class)) {
					final IFlatInstanceDescriptor fid = (IFlatInstanceDescriptor) entity;
					final IAnyInstanceRef ref = fid.getEcuExtractReference();
					// Descriptors without a reference target cannot be keyed and are skipped.
					if (ref != null && ref.getTarget() != null) {
						// The first descriptor of an instance wins.
						m_descriptors.putIfAbsent(new InstanceKey(ref.getTarget(), ref.getContextElementSwComponentPrototypes()), fid);
					}
				}
			}
		}
		return m_descriptors;
	}

	/** An instantiated element with the component prototypes it is instantiated in. */
	private static final class InstanceKey {
		private final IEntity m_target;
		private final List<ISwComponentPrototype> m_context;

		private InstanceKey(IEntity target, List<ISwComponentPrototype> context) {
			m_target = target;
			m_context = context;
		}

		/**
		 * The hash must agree with equals: both use the target and the whole context list, and
		 * list order matters.
		 */
		@Override
		public int hashCode() {
			return Objects.hash(m_target, m_context);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof InstanceKey))
				return false;
			final InstanceKey other = (InstanceKey) obj;
			return m_target.equals(other.m_target) && m_context.equals(other.m_context);
		}
	}
}
