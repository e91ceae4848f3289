/*
 * Models the Component Data Structure of one atomic component type as a C structure type. Callers
 * register entries section by section: data handles, PIM, IRV handles, calibration, exclusive
 * areas, port API, IRV API, triggers and dirty flags. Each add method wraps the input in a pointer
 * or function-pointer member and returns it. getInstance then lays the members out in a fixed
 * section order and wraps the result in a ComponentDataStructureInstance. Port data structures are
 * kept by name so that several ports can share one.
 */
package lorlara.tresos.rte2.model.cds;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractExplicitExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.irv.AbstractExplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents the modeling of the Component Data Structure (CDS).
 */
public class ComponentDataStructure extends StructureImplementationDataType {

	/**
	 * Gives the short name used in the type name and returned by getComponentTypeName.
	 */
	private final IAtomicSwComponentType m_swComponentType;

	/**
	 * The type name is "Rte_CDS_" followed by the component type short name. For example, a type
	 * named Foo yields Rte_CDS_Foo. With multiple instantiation the structure carries that name as
	 * its tag too, so the port data structures, written before it, can point to it.
	 */
	public ComponentDataStructure(IAtomicSwComponentType swComponentType) {
		super("Rte_CDS_" + swComponentType.getShortName(), new StructureImplementationDataType(
				isSupportsMultipleInstantiation(swComponentType) ? "Rte_CDS_" + swComponentType.getShortName() : "",
				(Comparator<CVariable>) null), false);
		m_swComponentType = swComponentType;
	}

	/**
	 * A missing internal behavior or a null flag both count as false; Boolean.TRUE.equals avoids
	 * unboxing a null.
	 */
	private static boolean isSupportsMultipleInstantiation(IAtomicSwComponentType swComponentType) {
		return swComponentType.getInternalBehavior() != null
				&& Boolean.TRUE.equals(swComponentType.getInternalBehavior().getSupportsMultipleInstantiation());
	}

	/**
	 * @return true if the structure has a tag, declared ahead as "typedef struct Rte_CDS_Foo Rte_CDS_Foo;"
	 */
	public boolean isDeclaredAhead() {
		// The tag is the empty string when the component does not support multiple instantiation,
		// so this returns false then.
		return !getReferencedType().getName().isEmpty();
	}

	/**
	 * Keyed by name in insertion order; addOrGetPortDataStructure is the only place that fills it.
	 */
	private final Map<String, PortDataStructure> m_portDataStructures = new LinkedHashMap<>();

	/**
	 * Each set holds one section's members; the set drops a member equal to one already added, and
	 * the order here does not decide layout, since addElements sorts each section.
	 */
	private final Set<CVariable> m_pimHandlesSectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_dataHandlesSectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_irvHandlesSectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_irvAPISectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_portAPISectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_eaAPISectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_calprmSectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_irTriggerSectionElements = new LinkedHashSet<>();
	private final Set<CVariable> m_dirtyFlagSectionElements = new LinkedHashSet<>();
	private final CVariable m_vendorSpecificSection = null;
	/**
	 * Member name of the uint8 placeholder added when no section has entries;
	 * ComponentDataStructureInstance finds it by this same name to give it a zero initializer.
	 */
	public final static String DUMMY = "Rte_Dummy";

	/**
	 * The call order here fixes the section order in the generated struct. An empty section adds
	 * nothing, not even its header comment.
	 */
	private void addElements() {
		addElements(m_dataHandlesSectionElements, "/* Data Handles section */\n", null);
		addElements(m_pimHandlesSectionElements, "/* PIM handles section */\n", null);
		addElements(m_irvHandlesSectionElements, "/* Inter runnable variable section */\n", null);
		addElements(m_calprmSectionElements, "/* Calibration parameters handles section */\n", null);
		addElements(m_eaAPISectionElements, "/* Exclusive areas handles section */\n", null);
		addElements(m_portAPISectionElements, "/* Port API section */\n", getPortDataStructureComparator());
		addElements(m_irvAPISectionElements, "/* Inter Runnable Variable API Section */\n", null);
		addElements(m_irTriggerSectionElements, "/* Inter Runnable Trigger API Section */\n", null);
		addElements(m_dirtyFlagSectionElements, "/* Dirty Flags Section */\n", null);

		// Ensures the generated C structure has at least one member.
		if (isEmpty()) {
			addElement(DUMMY, ImplementationDataTypes.getInstance().getUint8());
		}
	}

	/**
	 * Members are laid out first, so the instance built next sees the complete structure.
	 */
	public ComponentDataStructureInstance getInstance(AtomicSoftwareComponentInstance swci) {
		addElements();
		return new ComponentDataStructureInstance(swci, this);
	}

	public String getComponentTypeName() {
		return m_swComponentType.getShortName();
	}

	public Map<String, PortDataStructure> getPortDataStructures() {
		return m_portDataStructures;
	}

	public PortDataStructure addOrGetPortDataStructure(String name) {
		Assert.assertNotNull("name", name);
		// A repeated name returns the existing object, so ports that share a name share one port
		// data structure.
		return m_portDataStructures.computeIfAbsent(name, ctor -> new PortDataStructure(this, name));
	}

	public CVariable addPimHandlesSectionEntry(AbstractPerInstanceMemory perInstanceMemory) {
		Assert.assertNotNull("perInstanceMemory", perInstanceMemory);
		// A pointer to the PIM's implementation type, named by the PIM's CDS type name.
		CVariable element = new PointerImplementationDataType(perInstanceMemory.getImplementationDataType(),
				false).createCVariable(perInstanceMemory.getCdsTypeName(), null, CScope.TYPEDEF);
		m_pimHandlesSectionElements.add(element);
		return element;
	}

	public CVariable addDataHandlesSectionEntry(String name, IDataTypePair dataTypes,
			DataHandleType.DataHandleTypeSpecs dataHandleTypeSpecs) {
		Assert.assertNotNull("name", name);
		DataHandleType type = new DataHandleType(dataTypes.getDataType(), dataTypes.getApplDataType(),
				dataHandleTypeSpecs);
		// The handle type is also registered with the intermediate model singleton before the
		// pointer member is made from it.
		IntermediateModel.getInstance().addDataHandleType(type);
		CVariable element = new PointerImplementationDataType(type, false).createCVariable(name,
				null, CScope.TYPEDEF);
		m_dataHandlesSectionElements.add(element);
		return element;
	}

	public CVariable addDirtyFlagSectionEntry(String name) {
		// Each dirty flag is a pointer to the boolean type.
		CVariable element = new PointerImplementationDataType(ImplementationDataTypes.getInstance()
				.getBoolean(), false).createCVariable(name, null, CScope.TYPEDEF);
		m_dirtyFlagSectionElements.add(element);
		return element;
	}

	public CVariable addIrvHandlesSectionEntry(String name, CVariable irvHandleVariable) {
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("irvHandleVariable", irvHandleVariable);
		// The pointer targets the data type of the given IRV handle variable.
		CVariable element = new PointerImplementationDataType(irvHandleVariable.getDataType(), false)
				.createCVariable(name, null, CScope.TYPEDEF);
		m_irvHandlesSectionElements.add(element);
		return element;
	}

	public CVariable addIrvAPISectionEntry(AbstractExplicitIrvAPIFunction apiFunction, String name) {
		Assert.assertNotNull("apiFunction", apiFunction);
		Assert.assertNotNull("apiFunction.getInterRunnableVariable()",
				apiFunction.getInterRunnableVariable());
		Assert.assertNotEmpty("name", name);
		// A pointer typed by the API function's internal prototype, as with the exclusive-area,
		// calibration and trigger entries.
		CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
				.createCVariable(name, null, CScope.TYPEDEF);
		m_irvAPISectionElements.add(element);
		return element;
	}

	public CVariable addPortAPISectionEntry(AbstractPortInstance portInstance,
			PortDataStructure portDataStructure) {
		Assert.assertNotNull("portInstance", portInstance);
		Assert.assertNotNull("portInstance.getName()", portInstance.getName());
		// Unlike other sections this member is a const structure of the port data structure type,
		// not a pointer.
		CVariable element = portDataStructure.createCVariable(portInstance.getName(),
				EnumSet.of(CVariable.Options.CONST), CScope.TYPEDEF);
		// Set.add returns false for an equal member, so a repeated entry is not registered as an
		// instance a second time.
		if (m_portAPISectionElements.add(element)) {
			portDataStructure.addInstance((CStructure) element);
		}
		return element;
	}

	public CVariable addEaAPISectionEntry(String name,
			AbstractExplicitExclusiveAreaAPIFunction apiFunction) {
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("apiFunction", apiFunction);
		CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
				.createCVariable(name, null, CScope.TYPEDEF);
		m_eaAPISectionElements.add(element);
		return element;
	}

	public CVariable addCalprmSectionEntry(CDataAPIFunction apiFunction, String name) {
		Assert.assertNotNull("apiFunction", apiFunction);
		Assert.assertNotEmpty("name", name);
		CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
				.createCVariable(name, null, CScope.TYPEDEF);
		m_calprmSectionElements.add(element);
		return element;
	}

	public CVariable addIrTriggerAPISectionEntry(String name, RteIrTriggerAPIFunction apiFunction) {
		CVariable element = apiFunction.getInternalFunctionPrototype().getPointerDataType()
				.createCVariable(name, null, CScope.TYPEDEF);
		m_irTriggerSectionElements.add(element);
		return element;
	}

	/**
	 * Also checks the port data structure map, which contributes no members itself.
	 */
	public boolean isEmpty() {
		return m_calprmSectionElements.isEmpty() && m_dataHandlesSectionElements.isEmpty()
				&& m_eaAPISectionElements.isEmpty() && m_irvAPISectionElements.isEmpty()
				&& m_irvHandlesSectionElements.isEmpty() && m_pimHandlesSectionElements.isEmpty()
				&& m_portAPISectionElements.isEmpty() && m_portDataStructures.isEmpty()
				&& m_irTriggerSectionElements.isEmpty() && m_dirtyFlagSectionElements.isEmpty();
	}

	private Comparator<CVariable> getPortDataStructureComparator() {
		// Orders port members by type name first, then by member name. For example, p2 of type
		// Rte_PDS_A comes before p1 of type Rte_PDS_B.
		Comparator<CVariable> pdsComparator = (o1, o2) -> {
			// A null second operand sorts the first one ahead.
			if (o2 == null) {
				return -1;
			}
			int nameCompare = o1.getDataType().getName().compareTo(o2.getDataType().getName());
			return nameCompare == 0 ? o1.getName().compareTo(o2.getName()) : nameCompare;
		};
		return pdsComparator;
	}

	private void addElements(Set<CVariable> elements, String comment, Comparator<CVariable> comparator) {
		// Copied into a list because a set cannot be sorted in place; with a null comparator
		// Collections.sort uses natural ordering.
		List<CVariable> sorted = new ArrayList<>(elements);
		Collections.sort(sorted, comparator);
		boolean isFirst = true;
		for (CVariable element : sorted) {
			// Only the first sorted member carries the section comment, so each header is written
			// once, above its section.
			if (isFirst) {
				element.setComment(comment);
				isFirst = false;
			}
			addElement(element);
		}
	}

}
