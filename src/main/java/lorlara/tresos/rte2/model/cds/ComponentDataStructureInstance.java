package lorlara.tresos.rte2.model.cds;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.EnumSet;

/**
 * This class represents one instance of a Component Data Structure (CDS). For a CDS two cases have to be
 * considered: first the instance corresponds the concrete software component type of the
 * AtomicSoftwareComponentInstance to which it is linked (for the case the instance name equals the type
 * name), second the instance is linked to a concrete software component type in (multi instantiation case
 * the instance name is different to the type name)
 *
 */
public class ComponentDataStructureInstance extends CStructure {
	public ComponentDataStructureInstance(AtomicSoftwareComponentInstance swci, ComponentDataStructure cds) {
		// The name is "Rte_Instance_" plus the instance name when multiple instantiation is
		// supported, or else the component type name. This means a single-instance type yields
		// exactly one Rte_Instance_<Type>.
		super(cds, "Rte_Instance_"
				+ (swci.isSupportsMultipleInstantiation() ? swci.getName() : swci.getComponentTypeName()),
				null, EnumSet.of(CVariable.Options.CONST), CScope.GLOBAL);
		// An empty CDS contains only the dummy uint8 member, which is given an explicit zero
		// initialiser with a comment. This relies on getInstance having added the dummy before
		// this constructor runs.
		if (cds.isEmpty()) {
			CPrimitiveVariable dummy = (CPrimitiveVariable) getElement(ComponentDataStructure.DUMMY);
			CPrimitiveValue zeroValue = dummy.getDataType().getZeroInitializationValue();
			zeroValue.setComment("/* dummy entry */\n");
			getElement(ComponentDataStructure.DUMMY).setInitValue(zeroValue);
		}
	}

	public CStructure getPortDataStructure(String name) {
		return (CStructure) getElement(name);
	}
}
