package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The port data structure (Rte_PDS_&lt;component type&gt;_&lt;infix&gt;) of the ports of one
 * interface and direction of a component type: its members are the API function pointers of such
 * a port, and each port is an instance of it in the port API section of the component data
 * structure.
 */
public class PortDataStructure extends StructureImplementationDataType {

	private final String m_interfaceInfix;

	/**
	 * Instances keep the order in which they were added, and that is the order getInstances
	 * returns.
	 */
	private final List<CStructure> m_instances = new ArrayList<>();

	/**
	 * @param interfaceInfix
	 *            the infix identifying the interface and direction of the ports, e.g. "If1_P"
	 */
	public PortDataStructure(ComponentDataStructure componentDataStructure, String interfaceInfix) {
		// For example, component type "Swc" and infix "If1_P" give the type name
		// "Rte_PDS_Swc_If1_P".
		super("Rte_PDS_" + componentDataStructure.getComponentTypeName() + "_" + interfaceInfix);
		Assert.assertNotNull("interfaceInfix", interfaceInfix);
		m_interfaceInfix = interfaceInfix;
	}

	public String getInterfaceInfix() {
		return m_interfaceInfix;
	}

	/** Registers the port API section entry of a port as an instance of this structure. */
	public void addInstance(CStructure instance) {
		m_instances.add(instance);
	}

	/** @return the port API section entries of this structure, in the order they were added */
	public List<CStructure> getInstances() {
		// This is a read-only view, not a copy, so instances added later also show up in it.
		return Collections.unmodifiableList(m_instances);
	}
}
