package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generated.templates.Rte_h_Template;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.rte2.generator.modules.rte.ComponentTemplateCFile;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentTypeHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteTypesHeaderFile;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.preprocessor.APIAndRunnableAllocator;
import lorlara.tresos.rte2.preprocessor.BufferQueueIPChannelAllocator;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Generates the contract phase files of software component descriptions without an ECU
 * configuration: the component header and component type header of each atomic component type and
 * its component template. It builds the intermediate model and runs the generator classes of the
 * RTE in the RTE_CONTRACT phase.
 */
public class RteContractGenerator {

  /**
   * Checks the component descriptions before generation. The files of a component type are named
   * after its short name, so two atomic component types with the same short name are an error.
   */
  public void verify(final IAUTOSAR autosarRoot, final APIOperationStatus status) {
    // Keeps the first component type seen for each short name. With three types of the same name,
    // two findings are added, each against the first.
    final Map<String, IAtomicSwComponentType> componentTypesByName = new LinkedHashMap<>();
    for (final IEntity entity : DataModelAccess.getEntitiesByType(autosarRoot, IAtomicSwComponentType.class)) {
      final IAtomicSwComponentType componentType = (IAtomicSwComponentType) entity;
      // putIfAbsent returns the earlier entry and leaves it in the map.
      final IAtomicSwComponentType other = componentTypesByName.putIfAbsent(componentType.getShortName(), componentType);
      if (other != null) {
        status.addStatus(RteOperationStatus.CONTRACT_PHASE_DUPLICATE_COMPONENT_TYPE_NAME(componentType.getShortName(),
            DataModelAccess.getASPath(other), DataModelAccess.getASPath(componentType)));
      }
    }
  }

  /**
   * Builds the model of all atomic component types of the AUTOSAR model and writes, for each
   * component type, its headers into headerPath and its component template into sourcePath.
   *
   * @param autosarRoot root of the component descriptions
   * @param status receives the findings; CONTRACT_PHASE_FAILED is added when the model has errors
   * @param isTemplateMerge true to keep the user code of existing component templates
   * @param ecuId id of the ECU; null in the contract phase, which has none
   * @param baseTypePropertiesAccessor properties (sizes, alignment) of the base types
   * @param headerPath folder of the headers
   * @param sourcePath folder of the component templates
   */
  public void generateContractPhase(final IAUTOSAR autosarRoot, final APIOperationStatus status,
      final boolean isTemplateMerge, final String ecuId,
      final AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor, final File headerPath,
      final File sourcePath) {
    // The finally block resets the shared model on every exit, including the early return and
    // exceptions, so the next run starts from an empty model.
    try {
      // There is no ECU configuration: every ECU configuration setting reads as its default.
      final EcuCDataModelAccessor ecucAccessor = new EcuCDataModelAccessor(null, null, null);
      // Created before the allocators, which are given no model argument.
      final IntermediateModel imModel = IntermediateModel.create(ecucAccessor, GenerationPhase.RTE_CONTRACT);
      imModel.setContractPhaseTemplateMerge(isTemplateMerge);

      // The allocators run in this order; all but the buffer allocator report into status.
      new DataTypesAllocator(autosarRoot, baseTypePropertiesAccessor, ecuId).allocate(status);
      new ContractComponentInstanceAllocator(autosarRoot, ecuId).allocate(status);
      new APIAndRunnableAllocator(autosarRoot, ecuId).allocate(status);
      // This allocator takes the phase and no status, so the check below sees no findings from it.
      new BufferQueueIPChannelAllocator(autosarRoot, ecuId).allocate(GenerationPhase.RTE_CONTRACT);
      // Any error in status, including one added before this call, stops the run before a file is
      // written; CONTRACT_PHASE_FAILED is added last.
      if (!status.isOk()) {
        status.addStatus(RteOperationStatus.CONTRACT_PHASE_FAILED());
        return;
      }
      // Runs after all allocators and before any file is generated.
      allocateComponentDataStructures(imModel);

      generateFiles(imModel, status, headerPath, sourcePath);
    } finally {
      IntermediateModel.resetInstance();
    }
  }

  /**
   * Completes the component data structures: the entries of the APIs of all instances, the handles
   * of their per-instance memories, then the instances of the structures. The memories have no
   * buffers in this phase, so the partition learns them here, for their types in Rte_Type.h.
   */
  private static void allocateComponentDataStructures(final IntermediateModel imModel) {
    // Per partition: API section entries and the collection of both kinds of memories for every
    // instance come first, so the handles below see all memories of the partition.
    for (final Partition partition : imModel.getPartitions()) {
      for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
        swci.getRteAPIFunctions().values().forEach(AbstractAPIFunction::allocateSectionEntry);
        swci.getCTypedPerInstanceMemorys().values().forEach(partition::addPerInstanceMemory);
        swci.getArTypedPerInstanceMemorys().values().forEach(partition::addPerInstanceMemory);
      }
      partition.getPerInstanceMemories()
          .forEach(pim -> pim.getAtomicSoftwareComponentInstance().getComponentDataStructure().addPimHandlesSectionEntry(pim));
      // The return value is dropped; the call is made for the structure instance it creates.
      partition.getAtomicComponentInstances().forEach(AtomicSoftwareComponentInstance::getComponentDataStructureInstance);
    }
  }

  private void generateFiles(final IntermediateModel imModel, final APIOperationStatus status, final File headerPath,
      final File sourcePath) {
    try {
      // Absolute folders are given to the files, so the output folder of the run is only a fallback.
      final CodeGeneratorContext context = new CodeGeneratorContext(headerPath, DCtxt.loadConfiguration());
      final JavaGenContext javaGenContext = new JavaGenContext(context);
      final RteGenContext rteGenContext = new RteGenContext(javaGenContext, imModel);
      imModel.setRteGenContext(rteGenContext);
      // The templates read the RTE context under this key, so it is set before any file is
      // generated.
      context.getVariables().put("rte.genContext", rteGenContext);

      final String headerFolder = headerPath.getAbsolutePath();
      final String sourceFolder = sourcePath.getAbsolutePath();
      // Rte_Type.h and Rte.h are written once per run, not per component type.
      new RteTypesHeaderFile(headerFolder, javaGenContext, GenerationPhase.RTE_CONTRACT).generate();
      // The output file name is set explicitly because generateTemplate writes to it.
      rteGenContext.setOutputFileName(new File(headerPath, "Rte.h").getPath());
      RteGenerator.generateTemplate(Rte_h_Template.class, rteGenContext);
      // One set of files per component type, even when several instances of it exist.
      final Set<String> processedComponentTypes = new LinkedHashSet<>();
      for (final Partition partition : imModel.getPartitions()) {
        // The partition is set before its instances so the component files see it.
        rteGenContext.setPartition(partition);
        for (final AtomicSoftwareComponentInstance aSCI : partition.getAtomicComponentInstances()) {
          // NvM component instances get no files. The set is keyed by component type, so the first
          // instance of a type, in partition order, is the one its files come from.
          if (!(aSCI instanceof NvSoftwareComponentInstance) && processedComponentTypes.add(aSCI.getComponentTypeRef())) {
            rteGenContext.setAtomicSoftwareComponentInstance(aSCI);
            new RteComponentHeader(headerFolder, javaGenContext, GenerationPhase.RTE_CONTRACT, aSCI).generate();
            new RteComponentTypeHeader(headerFolder, javaGenContext, GenerationPhase.RTE_CONTRACT, aSCI).generate();
            new ComponentTemplateCFile(sourceFolder, javaGenContext, GenerationPhase.RTE_CONTRACT, aSCI).generate();
          }
        }
      }
      // Messages the generator classes reported to the run belong to the contract phase status.
      for (final OperationStatus message : context.getMessages()) {
        status.addStatus(message);
      }
    } catch (final IOException ex) {
      // One unopenable file stops all remaining files; files already written stay.
      status.addStatus(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
    }
  }
}
