package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.EADataConsistencyMechanismType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Generates Rte_UserDefinedEA.h, which declares the user callouts that enter and exit the
 * exclusive areas protected by user callouts. The user provides the callouts.
 */
public class RteUserDefinedExclusiveAreaHeader extends RteCHeader {

  /** Name of the user-defined exclusive area header. */
  public static final String FILE_NAME = "Rte_UserDefinedEA.h";

  public RteUserDefinedExclusiveAreaHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase) {
    super("include", FILE_NAME, "This file contains the declarations of the user defined exclusive area callouts",
        javaGenContext, genPhase, "");
    addIncludeDirective("Std_Types.h");
    addCalloutDeclarations();
  }

  /**
   * Visits every exclusive area of every instance in every partition, so a callout appears in the
   * order its first exclusive area is reached.
   */
  private void addCalloutDeclarations() {
    // A callout pair configured for several exclusive areas is declared once.
    final Set<String> declared = new LinkedHashSet<>();
    for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
      for (final AbstractSwcBswInstance instance : partition.getSwcBswInstances()) {
        for (final ExclusiveArea ea : instance.getExclusiveAreas()) {
          final Pair<String, String> callouts = ea.getUserCalloutEnterAndExitPair();
          // Both conditions are needed. A callout pair on an exclusive area with another mechanism
          // declares nothing, and a user-callout area without a pair is skipped.
          if (EADataConsistencyMechanismType.USERCALLOUTCONSISTENCY.equals(ea.getDataConsistencyMechanism())
              && callouts != null) {
            // Enter and exit share one set, so a name used as enter callout in one area and exit
            // callout in another is still declared once.
            addCallout(callouts.getFirst(), declared);
            addCallout(callouts.getLast(), declared);
          }
        }
      }
    }
  }

  /**
   * A null name is skipped, so a pair with only one callout still declares the other one.
   */
  private void addCallout(final String name, final Set<String> declared) {
    if (name != null && declared.add(name)) {
      // The callouts are application code, so they stay out of the RTE's code section.
      m_extSmcFuncDeclSection.addExternalFunctionDeclaration(CFunctionPrototype.Builder.create(name)
          .setCodeSection(MemoryClass.RTE_APPL_CODE.name()).build());
    }
  }
}
