package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base for implicit write APIs; the variable data instance is always a PVariableDataInstance, so
 * the narrowing casts in the getters hold.
 */
public abstract class AbstractIWriteAPIFunction extends AbstractImplicitSRAPIFunction
{

	public AbstractIWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name,
			PVariableDataInstance pvdi)
	{
		super(swci, name, pvdi);
	}

	@Override
	public PVariableDataInstance getVariableDataInstance()
	{
		return (PVariableDataInstance) super.getVariableDataInstance();
	}

	@Override
	public void allocateOsObjects()
	{
		// not needed
	}

	@Override
	public SwcPPortInstance getPortInstance()
	{
		return (SwcPPortInstance) super.getPortInstance();
	}

	/**
	 * 
	 * @param arguments arguments used to access the instance handle
	 * @return set containing all dirty flag assignments, which must be executed on an iwrite
	 *         operation
	 */
	private Set<ICValue> getDirtyFlagAssignmentsAfterSettingToTrue(Arguments arguments)
	{
		// A LinkedHashSet drops a dirty flag that several connected receivers share, so each flag
		// is assigned once and in discovery order.
		LinkedHashSet<CVariable> dirtyFlagsToSet = new LinkedHashSet<>();		
		
		String dirtyFlagName;
		// The port dirty flag wins over the data element dirty flag; only one local flag is ever
		// set, even when both exist.
		if (getPortInstance().getProvidePortDirtyFlag() != null)
		{
			dirtyFlagName = getPortInstance().getDFSectionEntryName();
		}
		else if (getVariableDataInstance().getProvideDataElementDirtyFlag() != null)
		{
			dirtyFlagName = getVariableDataInstance().getDFSectionEntryName();
		}
		else
		{
			dirtyFlagName = null;
		}

		// A local flag is reached through the instance handle's pointer entry, which
		// allocateSectionEntryInit set to the flag's address.
		if (dirtyFlagName != null)
		{
			// port or data element is mapped to a local dirty flag. Get local dirty flag from cds.
			dirtyFlagsToSet.add(((CPointer)getInstanceHandle(arguments).getElement(dirtyFlagName)).followRef());
		}
		else
		{
			// Get dirty flags of all connected nvm blocks.
			for (RVariableDataInstance rvdi : getVariableDataInstance().getConnectedVariableDataInstances())
			{
				// Receivers without an NvRAM block, or whose block has no dirty flag, add nothing;
				// with no flags at all the result is empty.
				NvRamBlock nvRamBlock = rvdi.getNvRamBlock();
				if (nvRamBlock != null && nvRamBlock.getDirtyFlag() != null)
					dirtyFlagsToSet.add(nvRamBlock.getDirtyFlag());
			}
		}

		return dirtyFlagsToSet.stream()
		                      .map(df -> df.assignValue(CDefine.TRUE))
		                      .collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/**
	 * Returns the dirty flag assignments which must be executed for a write operation.
	 * 
	 * <p>
	 * If a port or data element dirty flag exists, exactly this dirty flag in the instance handle
	 * will be set to the value TRUE. Otherwise the dirty flag of each connected nv block will be
	 * set to the value TRUE.
	 * </p>
	 * 
	 * @param macroArguments the macro arguments
	 * @return dirty flag assignments for use in a macro
	 */
	protected ICValue setDirtyFlagsToTrueForMacro(Arguments macroArguments)
	{
		// Joins the assignments with the comma operator, e.g. a=TRUE, b=TRUE; returns null when
		// there is nothing to set, so callers must handle null.
		ICValue assignedDirtyFlags = null;
		for (ICValue dirtyFlagToSet : getDirtyFlagAssignmentsAfterSettingToTrue(macroArguments))
		{
			assignedDirtyFlags = assignedDirtyFlags == null ? dirtyFlagToSet :
			                     assignedDirtyFlags.comma(dirtyFlagToSet);
		}
		return assignedDirtyFlags;
	}

	/**
	 * Returns the dirty flag assignments which must be executed for a write operation.
	 * 
	 * <p>
	 * If a port or data element dirty flag exists, exactly this dirty flag in the instance handle
	 * will be set to the value TRUE. Otherwise the dirty flag of each connected nv block will be
	 * set to the value TRUE.
	 * </p>
	 * 
	 * @param functionArguments the function arguments
	 * @return dirty flag assignments for use in a function body
	 */
	protected CStatements setDirtyFlagsToTrueForFunction(Arguments functionArguments)
	{
		// Each assignment becomes its own statement; with no dirty flags an empty statement list
		// is returned.
		CStatements statements = new CStatements();
		for (ICValue dirtyFlagToSet : getDirtyFlagAssignmentsAfterSettingToTrue(functionArguments))
		{
			statements.appendsn(dirtyFlagToSet);
		}
		return statements;
	}

	/**
	 * Adds dirty flag section entries to the component data structure for the port and data
	 * element dirty flags, if present.
	 */
	@Override
	public void allocateSectionEntry()
	{
		// The data handle entry comes first; the dirty flag entries are added after it, one per
		// flag that exists.
		super.allocateSectionEntry();

		ComponentDataStructure cds = getAtomicSoftwareComponentInstance()
				.getComponentDataStructure();
		CPrimitiveVariable portDirtyFlag = getPortInstance().getProvidePortDirtyFlag();
		CPrimitiveVariable dataElementDirtyFlag = getVariableDataInstance()
				.getProvideDataElementDirtyFlag();

		if (portDirtyFlag != null)
		{
			cds.addDirtyFlagSectionEntry(getPortInstance().getDFSectionEntryName());
		}
		if (dataElementDirtyFlag != null)
		{
			cds.addDirtyFlagSectionEntry(getVariableDataInstance().getDFSectionEntryName());
		}
	}

	@Override
	public void allocateSectionEntryInit()
	{
		// Must run after allocateSectionEntry, since the entries looked up by name here are only
		// created there.
		super.allocateSectionEntryInit();

		ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance()
				.getComponentDataStructureInstance();
		CPrimitiveVariable portDirtyFlag = getPortInstance().getProvidePortDirtyFlag();
		if (portDirtyFlag != null)
		{
			// assign the port dirty flag to the cds instance entry
			CVariable cdsInstanceEntry = instance.getElement(getPortInstance().getDFSectionEntryName());
			cdsInstanceEntry.setInitValue(portDirtyFlag.getAddress());
		}
		CPrimitiveVariable dataElementDirtyFlag = getVariableDataInstance()
				.getProvideDataElementDirtyFlag();
		if (dataElementDirtyFlag != null)
		{
			// assign the data element dirty flag to the cds instance entry
			CVariable cdsInstanceEntry = instance
					.getElement(getVariableDataInstance().getDFSectionEntryName());
			cdsInstanceEntry.setInitValue(dataElementDirtyFlag.getAddress());
		}
	}

}
