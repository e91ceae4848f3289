/*
 * Groups the module entities of one BSW module instance under a scheduler name prefix, kept in
 * insertion order. Lookups filter the entities by concrete subtype (schedulable or called) and
 * match the underlying database entity by reference identity. The SchM API functions of all
 * entities are merged into one map keyed by C name, and the exclusive area functions are selected
 * from that merged map. Through JAXB annotations the name becomes an attribute and each entity is
 * written under the element name of its concrete class.
 */
package lorlara.tresos.rte2.model.swcbswinstance.bsw;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.IXmlNames;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswInterruptInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswSchedulableInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModuleEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * The scheduler name prefix of a BSW module instance: the module entities sharing it get their
 * SchM APIs named after it.
 */
public class BswSchedulerNamePrefix {

	/**
	 * The owning module instance, fixed at construction and never null.
	 */
	private final BswModuleInstance m_bswModuleInstance;

	@XmlAttribute(name = "name")
	private final String m_name;

	@XmlElementWrapper(name = "moduleEntities")
	@XmlElements({
		// Each concrete entity class gets its own element name, so the mixed set is written with
		// the kind of each entity visible.
		@XmlElement(name = IXmlNames.BSW_CALLED_INSTANCE, type = BswCalledInstance.class),
		@XmlElement(name = IXmlNames.BSW_INTERRUPT_INSTANCE, type = BswInterruptInstance.class),
		@XmlElement(name = IXmlNames.BSW_SCHEDULABLE_INSTANCE, type = BswSchedulableInstance.class)
	})
	private final Set<AbstractBswModuleEntity> m_bswModuleEntities = new LinkedHashSet<>();

	/**
	 * Both arguments are asserted non-null, so getName and getBswModuleInstance never return null.
	 */
	public BswSchedulerNamePrefix(BswModuleInstance bswModuleInstance, String name) {
		Assert.assertNotNull("bswModuleInstance", bswModuleInstance);
		Assert.assertNotNull("name", name);
		m_bswModuleInstance = bswModuleInstance;
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public BswModuleInstance getBswModuleInstance() {
		return m_bswModuleInstance;
	}

	public void addBswModuleEntity(AbstractBswModuleEntity bswModuleEntity) {
		// A set, so adding an entity that is already present changes nothing and does not alter
		// its position.
		m_bswModuleEntities.add(bswModuleEntity);
	}

	public Set<AbstractBswModuleEntity> getBswModuleEntitys() {
		return Collections.unmodifiableSet(m_bswModuleEntities);
	}

	/** Same as {@link #getBswModuleEntitys()}: the executable entities of this prefix. */
	public Set<AbstractBswModuleEntity> getExecutableEntities() {
		return getBswModuleEntitys();
	}

	public Set<BswSchedulableInstance> getSchedulableInstances() {
		// A new ordered set is built on each call; changes to it do not affect this prefix.
		return m_bswModuleEntities.stream().filter(e -> e instanceof BswSchedulableInstance)
				.map(e -> (BswSchedulableInstance) e).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return the schedulable instance of the given entity, or null if it is not in this prefix */
	public BswSchedulableInstance getBswSchedulableEntity(IBswModuleEntity schedulableEntity) {
		// Rebuilds the schedulable set and scans it linearly, comparing the wrapped entity by
		// reference rather than by equals.
		return getSchedulableInstances().stream().filter(e -> e.getBswModuleEntity() == schedulableEntity)
				.findFirst().orElse(null);
	}

	public Optional<BswCalledInstance> getCalledInstance(IBswModuleEntity calledEntity) {
		// Like getBswSchedulableEntity but for called instances, with an empty Optional instead of
		// null when nothing matches; the match is by reference as well.
		return m_bswModuleEntities.stream().filter(e -> e instanceof BswCalledInstance)
				.map(e -> (BswCalledInstance) e).filter(e -> e.getBswModuleEntity() == calledEntity).findFirst();
	}

	/**
	 * The SchM API functions of all entities of this prefix by their C name (API and name, e.g.
	 * Exit_EA); an API used by several entities is listed once.
	 */
	public Map<String, AbstractSchMAPIFunction> getSchMAPIFunctions() {
		// Insertion-ordered, so functions appear in entity order and, within an entity, in the
		// order its getAPIFunctions yields them.
		Map<String, AbstractSchMAPIFunction> result = new LinkedHashMap<>();
		for (AbstractBswModuleEntity entity : m_bswModuleEntities) {
			for (AbstractSchMAPIFunction function : entity.getAPIFunctions()) {
				// putIfAbsent keeps the function of the first entity that produced a key; a later
				// function with the same API and name is dropped even if it is a different object.
				result.putIfAbsent(function.getAPIName() + "_" + function.getName(), function);
			}
		}
		return result;
	}

	public Set<AbstractSchMExclusiveAreaAPIFunction> getSchMExclusiveAreaAPIFunctions() {
		// Works on the merged map, so the result is already deduplicated by C name and ordered by
		// first appearance.
		return getSchMAPIFunctions().values().stream().filter(f -> f instanceof AbstractSchMExclusiveAreaAPIFunction)
				.map(f -> (AbstractSchMExclusiveAreaAPIFunction) f).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	@Override
	public String toString() {
		// Only the prefix name, without the module instance.
		return m_name;
	}
}
