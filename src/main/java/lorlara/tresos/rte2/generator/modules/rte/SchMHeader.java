/*
 * Builds a basic-software scheduler header from a list of scheduler name prefixes. It writes the
 * file fileNameBase + ".h", includes fileNameBase + "Type.h" and each module instance's plugin
 * inclusions, and adds exclusive-area and activation-reason macros. It then declares the internal
 * prototypes of the SchM API functions: the ones not shared across partitions are grouped under
 * their partition's section name, and the shared exclusive-area ones have no section. Last it
 * declares the prototypes of the executable entities, each paired with an RTE_SCHM_SWCBSW_ define.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SchMHeader extends RteCHeader {

  private static final String HEADER_COMMENT =
    "This file is the Module Interlink Header which contains the declarations relevant for that instance of a basic software module.";

  private final List<BswSchedulerNamePrefix> m_bsnps;

  public SchMHeader(String folder, String fileNameBase, RteGenContext rteGenContext, List<BswSchedulerNamePrefix> bsnps) {
    super(folder, fileNameBase + ".h", HEADER_COMMENT, rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "");

    // This field must be set before the helper calls below, because addMacros reads it.
    m_bsnps = bsnps;

    // For fileNameBase "SchM_Foo" the header is SchM_Foo.h and it includes SchM_FooType.h.
    addIncludeDirective(fileNameBase + "Type.h");
    // Inclusions are added in prefix order; no duplicate check is made here.
    bsnps.stream().map(bsnp -> bsnp.getBswModuleInstance()).flatMap(bsw -> bsw.getParticipatingRipsPluginInclusions().stream()).forEachOrdered(include -> addIncludeDirective(include));
    addMacros();
    addExternalFunctionDeclarations(rteGenContext.getImModel());
  }

  private void addMacros() {
    // The exclusive-area macros of every prefix come first, and all the activation-reason macros
    // follow.
    m_bsnps.forEach(bsnp -> addMacros(bsnp.getBswModuleInstance().getSchMExclusiveAreaAPIMacrosASR31()));
    m_bsnps.forEach(bsnp -> bsnp.getExecutableEntities().forEach(modEntity -> addMacros(modEntity.getActivationReasonMacros())));
  }

  private void addExternalFunctionDeclarations(IntermediateModel im) {
    // Grouping into a LinkedHashMap keeps partitions in the order they first appear among the
    // prefixes, and each list keeps its prefixes in their original order.
    LinkedHashMap<Partition, List<BswSchedulerNamePrefix>> bsnpsPerPartition =
      m_bsnps.stream().collect(Collectors.groupingBy(bsnp -> bsnp.getBswModuleInstance().getPartition(), LinkedHashMap::new, Collectors.mapping(Function.identity(), Collectors.toList())));

    for (Partition partition : bsnpsPerPartition.keySet()) {
      String partitionMemSecName = partition.getName().toUpperCase();
      for (AbstractSchMAPIFunction apiFunc : getApiFunctionsOfBsnps(bsnpsPerPartition.get(partition))) {
        // Functions shared across partitions are skipped here and declared in the next loop
        // without a section name.
        if (!apiFunc.isSharedAcrossPartitions()) {
          m_extSmcFuncDeclSection.addFunction(apiFunc.getInternalFunctionPrototype(), partitionMemSecName);
        }
      }
    }

    for (AbstractSchMExclusiveAreaAPIFunction eaFunc : im.getSchMEaApiFunctions()) {
      // The model's exclusive-area functions are walked in model order, keeping those that are
      // shared and also belong to one of these prefixes. The prefix function list is rebuilt on
      // every iteration.
      if (eaFunc.isSharedAcrossPartitions() && getApiFunctionsOfBsnps(m_bsnps).contains(eaFunc)) {
        m_extSmcFuncDeclSection.addFunction(eaFunc.getInternalFunctionPrototype(), "");
      }
    }

    List<AbstractBswModuleEntity> resolvedBswModuleEntity = new LinkedList<>();
    // The executable entities of all prefixes come first, in prefix order.
    m_bsnps.stream().flatMap(b -> b.getExecutableEntities().stream()).forEachOrdered(b -> resolvedBswModuleEntity.add(b));
    // Then comes one executable for each require-port operation instance that has a direct call
    // and a connected inter-partition operation instance: the direct-call executable of that
    // connected instance.
    m_bsnps.stream().flatMap(b -> b.getBswModuleInstance().getRequirePortInstances().stream()).flatMap(b -> b.getOperationInstances().stream())
      .filter(b -> b.getDirectCall() != DirectCallType.NONE && b.getConnectedInterPartitionOperationInstance() != null).forEachOrdered(
        bswRoi -> resolvedBswModuleEntity.add(bswRoi.getConnectedInterPartitionOperationInstance().getDirectCallExecutableInstance()));

    for (AbstractBswModuleEntity executableInstance : resolvedBswModuleEntity) {
      // The define name is built from the upper-cased entry point, so entry point "Foo_Main" gives
      // RTE_SCHM_SWCBSW_FOO_MAIN.
      m_extSmcFuncDeclSection.addFunction(executableInstance.getFunctionPrototype(), "", new CExternalDefine("RTE_SCHM_SWCBSW_" + executableInstance.getEntryPoint().toUpperCase()));
    }

  }

  private List<AbstractSchMAPIFunction> getApiFunctionsOfBsnps(List<BswSchedulerNamePrefix> bsnps) {
    // Flattens the values of each prefix's SchM API function map into one list, in prefix order.
    return bsnps.stream().flatMap(b -> b.getSchMAPIFunctions().values().stream()).collect(Collectors.toList());
  }
}
