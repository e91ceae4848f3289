package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.datatypes.AbstractDataType;
import lorlara.tresos.rte2.model.datatypes.Range;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generates the type header Rte_&lt;component type&gt;_Type.h of a component type: the enumeration
 * constants, range limits, invalid values and mode declarations of the data types and mode groups
 * the component uses, and the types of its mode declaration groups. The enumeration constants,
 * ranges and invalid values sit inside #ifndef RTE_CORE, so only a software component sees them;
 * the mode declarations and types, which the RTE code uses too, are guarded each by its name.
 */
public class RteComponentTypeHeader extends RteCHeader {

  /**
   * This becomes the comment on every #ifndef RTE_CORE guard that addSubSection opens.
   */
  private static final String RTE_CORE_COMMENT = "if included by software component";

  private final AtomicSoftwareComponentInstance m_swci;

  public RteComponentTypeHeader(final String folder, final JavaGenContext javaGenContext,
      final GenerationPhase genPhase, final AtomicSoftwareComponentInstance aSCI) {
    // A component type Foo gives Rte_Foo_Type.h in the given folder.
    super(folder, String.format("%s%s_Type.h", "Rte_", aSCI.getComponentTypeName()),
        String.format("This file contains Rte type declarations for component type %s", aSCI.getComponentTypeName()),
        javaGenContext, genPhase, "");
    m_swci = aSCI;
    addIncludeDirective("Rte_Type.h");
    // The called order fixes the order of the subsections: enums, ranges, invalid values, modes.
    addEnumConstants();
    addRangeDefines();
    addInvalidValues();
    addModeDeclarations();
    addModeDeclarationGroupTypes();
  }

  public RteComponentTypeHeader(final JavaGenContext javaGenContext, final GenerationPhase genPhase,
      final AtomicSoftwareComponentInstance aSCI) {
    this("include", javaGenContext, genPhase, aSCI);
  }

  /** Adds a subsection with its heading to the given section and returns its RTE_CORE guard. */
  private CIfEndifMacro addSubSection(final CFileStatements section, final String heading) {
    // Each subsection has its own RTE_CORE guard, placed after its heading comment. Defines
    // appended to the returned guard land between its #ifndef and #endif.
    final CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
    rteCoreMacro.setComment(RTE_CORE_COMMENT);
    addPlainSubSection(section, heading).addMacro(rteCoreMacro);
    return rteCoreMacro;
  }

  /** Adds a subsection with its heading, seen by the RTE code too, to the given section. */
  private CFileStatements addPlainSubSection(final CFileStatements section, final String heading) {
    final CFileStatements subSection = new CFileStatements();
    subSection.addComment(subSectionComment(heading));
    section.appendsn(subSection);
    return subSection;
  }

  private void addEnumConstants() {
    final CIfEndifMacro rteCoreMacro = addSubSection(m_macrosSection, "enumeration constants");
    m_swci.getEnumerationLiterals().values()
        .forEach(literal -> rteCoreMacro.appendsn(literal.generateDefinition(true)));
  }

  private void addRangeDefines() {
    final CIfEndifMacro rteCoreMacro = addSubSection(m_macrosSection, "range definitions");
    for (final Range range : m_swci.getRanges().values()) {
      // A range named R gives R_LowerLimit and R_UpperLimit, both inside the RTE_CORE guard.
      rteCoreMacro.appendsn(new CDefineMacro(range.getName() + "_LowerLimit", new CPrimitiveValue(range.getLowerLimit())));
      rteCoreMacro.appendsn(new CDefineMacro(range.getName() + "_UpperLimit", new CPrimitiveValue(range.getUpperLimit())));
    }
  }

  private void addInvalidValues() {
    final CIfEndifMacro rteCoreMacro = addSubSection(m_macrosSection, "invalid values");
    for (final AbstractDataType datatype : m_swci.getProcessedDataTypes()) {
      // Types without an invalid value get no InvalidValue_ define.
      final CValue invalidValue = datatype.getInvalidValue(m_swci, APIOperationStatus.getOkStatus());
      if (invalidValue != null) {
        rteCoreMacro.appendsn(new CDefineMacro("InvalidValue_" + datatype.getName(), invalidValue));
      }
    }
  }

  private void addModeDeclarations() {
    // These defines sit outside RTE_CORE, so a source that defines RTE_CORE still sees them.
    final CFileStatements subSection = addPlainSubSection(m_macrosSection, "mode declarations");
    for (final ModeDeclarationDefineSet modeDeclDefineSet : m_swci.getExternalModeDeclarationDefineSets().values()) {
      // For each define set, the transition define comes first, then the mode defines in their
      // sorted order.
      subSection.appendsn(modeDeclDefineSet.getModeTransitionDefine().generateDefinition(true));
      modeDeclDefineSet.getSortedModeDeclarationDefines()
          .forEach(define -> subSection.appendsn(define.generateDefinition(true)));
    }
  }

  private void addModeDeclarationGroupTypes() {
    final CFileStatements subSection = addPlainSubSection(m_typeDeclSection, "mode declaration group types");
    // Group instances of different ports can share a group, whose type is declared once.
    final Set<String> modeTypes = new LinkedHashSet<>();
    // A port without a mode group yields null. The set keeps that null only once, which is why it
    // is skipped below. Provide ports come before require ports.
    for (final AbstractModeDeclarationGroupInstance mdgi : Stream.concat(
        m_swci.getProvidePortInstances().stream().map(pi -> pi.getModeDeclarationGroupInstance()),
        m_swci.getRequirePortInstances().stream().map(pi -> pi.getModeDeclarationGroupInstance()))
        .collect(Collectors.toCollection(LinkedHashSet::new))) {
      if (mdgi != null) {
        final String modeType = "Rte_ModeType_" + mdgi.getModeDeclarationGroupName();
        final String modeTypeDefine = "RTE_MODETYPE_" + mdgi.getModeDeclarationGroupName();
        // Deduplication is by type name, not by group instance, so two instances of one group give
        // one typedef.
        if (modeTypes.add(modeType)) {
          // The guard lets several type headers with the same mode type be included together.
          final CIfEndifMacro modeTypeGuard = new CIfEndifMacro(new CIfNotDefMacro(modeTypeDefine));
          subSection.appendsn(modeTypeGuard);
          // For group G this gives #ifndef RTE_MODETYPE_G, #define RTE_MODETYPE_G and the typedef
          // of Rte_ModeType_G.
          modeTypeGuard.appendsn(new CDefineMacro(modeTypeDefine));
          modeTypeGuard.addType(mdgi.getDatatype().createTypeReference(modeType));
        }
      }
    }
  }
}
