/*
 * Builds Rte_Type.h, which includes Rte.h and the model's type header files and then adds type
 * definitions. The constructor adds them in a fixed order: the mode-disabling-dependency type,
 * implementation data types, enhanced mode variable types and parameter data group types, then
 * per-instance memory types, data handle types, port data structures, component data structures,
 * client/server types, queue types and task event mask types. Because of this order, the forward
 * typedef of a component structure declared ahead comes before its port data structures and before
 * the full definition. Several passes drop repeated definitions, using a LinkedHashSet keyed by
 * name or by definition text.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureType;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariableType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class RteTypesHeaderFile extends RteCHeader {

  public RteTypesHeaderFile(
    String folder,
    JavaGenContext javaGenContext,
    GenerationPhase genPhase) {
    super(
      folder,
      "Rte_Type.h",
      "This file contains Rte type definitions",
      javaGenContext,
      genPhase,
      "");
    addInclusions();
    addTypeDefinitions();
    addDatatypes();
    addPerInstanceMemoryTypes();
    addDataHandleTypes();
    addPortDataStructureTypes();
    addComponentDataStructureTypes();
    addClientServerTypes();
    addQueueTypes();
    addRteInternalEventBufferTypes();
  }

  /**
   * Convenience constructor that puts the file in the "include" folder.
   */
  public RteTypesHeaderFile(JavaGenContext javaGenContext, GenerationPhase genPhase) {
    this("include", javaGenContext, genPhase);
  }

  private void addInclusions() {
    addIncludeDirective("Rte.h");
    for (String typeHeaderFile : IntermediateModel.getInstance().getTypeHeaderFiles()) {
      addIncludeDirective(typeHeaderFile);
    }
  }

  private void addTypeDefinitions() {
    // When the model has no mode-disabling-dependency type, this returns null and nothing is
    // added.
    ModeDisablingDependencyType mddType = IntermediateModel.getInstance().getModeDisablingDependencyType();
    if (mddType != null) {
      addType(mddType);
    }
  }

  private void addDatatypes() {
    Set<String> typeDefinitionsSet = new LinkedHashSet<String>();
    for (AbstractImplementationDataType implDataType : ImplementationDataTypes.getInstance().values()) {
      // Because of short-circuit evaluation, a name is recorded only for types that request a
      // definition. The first such type with a given name is emitted, and later types with the
      // same name are skipped.
      if (implDataType.isCreateTypeDefinition() && typeDefinitionsSet.add(implDataType.getName())) {
        addTypeWithDoubleDeclProtection(implDataType);
      }
    }
    for (EnhancedModeVariableType enhancedModeVariable : IntermediateModel.getInstance().getEnhancedModeVariableTypes()) {
      addType(enhancedModeVariable);
    }
    // Parameter data group types are emitted only in the FULL and RTE_ONLY phases; any other phase
    // leaves them out.
    if (GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase)) {
      for (PrmDataGroupType prmDataGroupType : IntermediateModel.getInstance().getPrmDataGroupTypes().values()) {
        addType(prmDataGroupType);
      }
    }
  }

  private void addPerInstanceMemoryTypes() {
    Set<String> generatedTypeDefs = new LinkedHashSet<>();

    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (CTypedPerInstanceMemory pim : partition.getCtypedPerInstanceMemories()) {
        // Duplicates are detected by the definition text across all partitions, so identical
        // typedefs from two partitions are emitted once.
        if (!generatedTypeDefs.contains(pim.getRteTypeDefinition())) {
          addType(pim.getRteTypeDefinition());
          generatedTypeDefs.add(pim.getRteTypeDefinition());
        }
      }
    }
  }

  private void addDataHandleTypes() {
    Set<String> doubleGenerationPreventer = new LinkedHashSet<>();

    for (DataHandleType dht : IntermediateModel.getInstance().getDataHandleTypes()) {
      // add returns false for a name already seen, so only the first data handle type with each
      // name is emitted.
      if (doubleGenerationPreventer.add(dht.getName())) {
        addType(dht);
      }
    }
  }

  private void addPortDataStructureTypes() {
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      Collection<ComponentDataStructure> componentDataStructures = partition.getComponentDataStructures().values();
      for (ComponentDataStructure cds : componentDataStructures) {
        if (cds.isDeclaredAhead()) {
          // A structure named "Rte_CDS_A" yields "typedef struct Rte_CDS_A Rte_CDS_A;". This comes
          // before that structure's port data structures, and its full definition follows in the
          // next pass.
          addType("typedef struct " + cds.getName() + " " + cds.getName() + ";");
        }
        for (PortDataStructure pds : cds.getPortDataStructures().values()) {
          addType(pds);
        }
      }
    }
  }

  private void addComponentDataStructureTypes() {
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      Collection<ComponentDataStructure> componentDataStructures = partition.getComponentDataStructures().values();
      for (ComponentDataStructure cds : componentDataStructures) {
        // A structure declared ahead is defined under its tag only.
        addType(cds.isDeclaredAhead() ? cds.getReferencedType() : cds);
      }
    }
  }

  /**
   * The request types of the servers' queues and of the clients' request buffers, the queue types
   * holding them and the client data structure types pointing to the request buffers.
   */
  private void addClientServerTypes() {
    // This becomes true if any partition has client request data types, so the state macros below
    // are added at most once.
    boolean clientRequests = false;
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      partition.getClientRequestDataTypes().forEach(this::addType);
      partition.getServerInvocationQueueTypes().forEach(this::addType);
      partition.getClientDataStructureTypes().forEach(this::addType);
      clientRequests |= !partition.getClientRequestDataTypes().isEmpty();
      // The timestamp of a client data structure is an Os TickType.
      if (partition.getClientDataStructureTypes().stream().anyMatch(ClientDataStructureType::hasTimestamp)) {
        // This check runs for each partition, so the include may be requested more than once.
        addIncludeDirective("Os.h");
      }
    }
    // The states a client request passes through (its rteState).
    if (clientRequests) {
      addMacro(new CDefineMacro(IRteDefines.RTE_CLIENT_REQUEST_READY));
      addMacro(new CDefineMacro(IRteDefines.RTE_CLIENT_REQUEST_PENDING));
      addMacro(new CDefineMacro(IRteDefines.RTE_CLIENT_REQUEST_FINISHED));
    }
  }

  /** The types of the receive queues of queued data and of the mode receive queues. */
  private void addQueueTypes() {
    for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
      partition.getReceiveQueueTypes().forEach(this::addType);
      // For mode receive queues it is the queue's data type that is added, not the queue itself.
      partition.getModeReceiveQueues().forEach(queue -> addType(queue.getDataType()));
    }
  }

  private void addRteInternalEventBufferTypes() {
    // Tasks from all partitions are gathered into a LinkedHashSet, so a task that appears in
    // several partitions contributes its event mask type once, in the order it is first seen.
    for (
      OsTask osTask : IntermediateModel.getInstance().getPartitions().stream()
        .flatMap(partition -> partition.getOsTasks().stream())
        .filter(task -> task.isEventBufferRequired())
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
      addType(osTask.getEventMaskType());
    }
  }
}
