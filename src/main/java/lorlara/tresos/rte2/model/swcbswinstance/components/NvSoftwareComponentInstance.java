/*
 * Builds an atomic instance for an NV block component type. For each block descriptor of the type,
 * the constructor creates a RAM block, registers it as a buffer of the partition, and keys it by
 * the descriptor's RAM data prototype. When the descriptor has a ROM parameter, the constructor
 * also creates a ROM block tied to that RAM block. Both maps are returned as the live objects.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.nvm.NvRomBlock;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.log.TresosDBException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation.ISwcImplementation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NvSoftwareComponentInstance provides information about NV Memory
 * service components.
 */
public class NvSoftwareComponentInstance extends
		AtomicSoftwareComponentInstance {

	/**
	 * Both maps keep the descriptors' iteration order.
	 */
	private final Map<IVariableDataPrototype, NvRamBlock> m_nvRamBlocks = new LinkedHashMap<IVariableDataPrototype, NvRamBlock>();
	private final Map<IParameterDataPrototype, NvRomBlock> m_nvRomBlocks = new LinkedHashMap<IParameterDataPrototype, NvRomBlock>();

	public Map<IVariableDataPrototype, NvRamBlock> getNvRamBlocks() {
		return m_nvRamBlocks;
	}

	public Map<IParameterDataPrototype, NvRomBlock> getNvRomBlocks() {
		return m_nvRomBlocks;
	}

	/**
	 * NvSoftwareComponentInstance's constructor
	 * 
	 * @param partition
	 *            the partition which this SWC belongs to
	 * @param swComponentPrototype
	 *            the swComponent Prototype
	 * @param nvSwcType
	 *            the NV Memory service component type corresponding to this SWC
	 * @param swciNames
	 *            the instance name counters per component type name
	 */
	public NvSoftwareComponentInstance(Partition partition,
			ISwComponentPrototype swComponentPrototype,
			INvBlockSwComponentType nvSwcType,
			Map<String, Integer> swciNames) throws OperationStatusException {
		// The partition must be non-null whenever the type has block descriptors, since each RAM
		// block is added to it as a buffer.
		super(partition, swComponentPrototype, nvSwcType, swciNames);
		for (INvBlockDescriptor blockDescriptor : nvSwcType.getNvBlockDescriptors().values()) {
			NvRamBlock ramBlock = new NvRamBlock(blockDescriptor, this);
			partition.addBuffer(ramBlock);
			// Descriptors sharing a RAM prototype each add a buffer to the partition, but the
			// later one replaces the earlier one in this map.
			m_nvRamBlocks.put(blockDescriptor.getRamBlock(), ramBlock);
			IParameterDataPrototype romBlock = blockDescriptor.getRomBlock();
			if (romBlock != null) {
				// Each ROM block receives the RAM block created in the same iteration, pairing the
				// two.
				NvRomBlock romBlockNew = new NvRomBlock(blockDescriptor, this, romBlock, ramBlock);
				m_nvRomBlocks.put(romBlock, romBlockNew);
			}
		}
	}
	
	/**
	 * Delegates unchanged to the superclass implementation.
	 */
	@Override
	protected ISwcImplementation getConfiguredSwcImplementation()
			throws TresosDBException, OperationStatusException {
		return super.getConfiguredSwcImplementation();
	}
	
}
