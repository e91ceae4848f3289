/*
 * Buffer that backs one per-instance memory of an atomic component instance, placed in that
 * instance's partition. Construction links both sides: the memory is given this buffer, and it is
 * registered with the partition. The buffer copies the memory's init value and allows only
 * intra-partition access. Its name is the NV RAM location symbol from the ECUC configuration when
 * the memory's service dependency maps to one, and is built from the component and memory names
 * otherwise.
 */
package lorlara.tresos.rte2.model.api.pim;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteNvMDataHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.Map;

public class PerInstanceMemoryBuffer extends AbstractShareableBuffer {

  private final AbstractPerInstanceMemory perInstanceMemory;

  public PerInstanceMemoryBuffer(
      final AbstractPerInstanceMemory _perInstanceMemory
  ) {
    super(
        calculateBufferName(_perInstanceMemory),
        _perInstanceMemory.getImplementationDataType(),
        _perInstanceMemory.getEffectiveSwDataDefProps(),
        _perInstanceMemory.getAtomicSoftwareComponentInstance().getPartition()
    );
    Assert.assertNotNull( "perInstanceMemory", _perInstanceMemory );

    _perInstanceMemory.setPerInstanceMemoryBuffer(this);
    perInstanceMemory = _perInstanceMemory;
    // The partition knows the memories it implements (e.g. for the C-typed memory types).
    getPartition().addPerInstanceMemory(_perInstanceMemory);

    setInitValue(_perInstanceMemory.getInitValue());
    setAccessibility(IAccessibleBuffer.Accessibility.IntraPartition);
  }

  /**
   * Looks up the memory's service dependency ref in the NV RAM symbol map of the component
   * instance. Example: instance "SwcA" and memory "Counter" with no entry give
   * "Rte_Pim_SwcA_Counter"; a mapped symbol is used unchanged.
   */
  private static String calculateBufferName(final AbstractPerInstanceMemory _pim) {
    final AtomicSoftwareComponentInstance swci = _pim.getAtomicSoftwareComponentInstance();
    final Map<String, String> nvBlocks = IntermediateModel.getInstance().getEcucAccessor().rte.getBlockNeedsRamLocationSymbol(swci.getSoftwareComponentInstanceRef());

    final String pimNvRamName = nvBlocks.get( _pim.getSwcServiceDependencyRef() );
    return pimNvRamName != null ? pimNvRamName : "Rte_Pim_" + swci.getName() + "_" + _pim.getName();
  }

  @Override
  protected RteInitializationStrategy getDefaultRteInitializationStrategy() {
    return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_AT_DATA_DECLARATION;
  }

  /**
   * The order of checks matters: a memory mapped to NV RAM is declared in the NvM data header even
   * when its component also needs a component data structure entry.
   */
  @Override
  public Class<?> getDeclaredFile() {
    if(perInstanceMemory.isMappedToNvRam()) {
      return RteNvMDataHeader.class;
    }
    // The handle in the component data structure instance takes its address ahead of its definition.
    if (perInstanceMemory.getAtomicSoftwareComponentInstance().isCdsEntryRequired()) {
      return RteInternHeaderFile.class;
    }

    return super.getDeclaredFile();
  }

  @Override
  public AbstractBuffer.BufferType getBufferType() {
    return AbstractBuffer.BufferType.RTE;
  }

  @Override
  protected String getDefaultRteInitializationPolicy() {
    // No default initialization policy is defined for this buffer, so this returns null.
    return null;
  }
}
