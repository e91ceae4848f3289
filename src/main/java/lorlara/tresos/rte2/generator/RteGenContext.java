package lorlara.tresos.rte2.generator;

import lorlara.tresos.generator.api.generator.GeneratorWriter;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.generator.ng.api.ant.JetEngine;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one generator run shared by the file generators and the templates: the
 * intermediate model, the host's generation context, and what is being generated now (partition,
 * component instance, BSW module instance, output file).
 */
public class RteGenContext {

  private final JavaGenContext m_javaGenContext;
  private final IntermediateModel m_imModel;
  private Partition m_partition;
  private AtomicSoftwareComponentInstance m_atomicSoftwareComponentInstance;
  private BswModuleInstance m_bswModuleInstance;
  /**
   * Starts as an empty list, so getBsnps returns null only if null is set.
   */
  private List<BswSchedulerNamePrefix> m_bsnps = new ArrayList<>();
  private String m_outputFileName;
  private GeneratorWriter m_writer;
  /**
   * Empty until a template sets a comment. Like m_header, it keeps the last value set by any
   * template.
   */
  private String m_headerComment = "";
  private boolean m_header;

  /**
   * @param javaGenContext the host's generation context
   * @param imModel the intermediate model to generate from
   */
  public RteGenContext(final JavaGenContext javaGenContext, final IntermediateModel imModel) {
    // Both arguments are required; every getter relies on them.
    Assert.assertNotNull("javaGenContext", javaGenContext);
    Assert.assertNotNull("imModel", imModel);
    m_javaGenContext = javaGenContext;
    m_imModel = imModel;
  }

  /** @return the host's generation context */
  public JavaGenContext getJavaGenContext() {
    return m_javaGenContext;
  }

  /** @return the engine that runs the text templates */
  public JetEngine getJetEngine() {
    return m_javaGenContext.jet;
  }

  /** @return the intermediate model */
  public IntermediateModel getImModel() {
    return m_imModel;
  }

  /** @return the ECU configuration of the model */
  public EcuCDataModelAccessor getEcucAccessor() {
    return m_imModel.getEcucAccessor();
  }

  /** @return the generation phase of the model */
  public GenerationPhase getGenerationPhase() {
    return m_imModel.getGenerationPhase();
  }

  /** @return true if the contract phase headers are generated */
  public boolean isContractPhase() {
    return GenerationPhase.RTE_CONTRACT.equals(getGenerationPhase());
  }

  /** @return the partition whose files are generated now */
  public Partition getPartition() {
    return m_partition;
  }

  /** @param partition the partition whose files are generated now */
  public void setPartition(final Partition partition) {
    m_partition = partition;
  }

  /** @return the component instance whose files are generated now */
  public AtomicSoftwareComponentInstance getAtomicSoftwareComponentInstance() {
    return m_atomicSoftwareComponentInstance;
  }

  /** @param instance the component instance whose files are generated now */
  public void setAtomicSoftwareComponentInstance(final AtomicSoftwareComponentInstance instance) {
    m_atomicSoftwareComponentInstance = instance;
  }

  /** @return the BSW module instance whose files are generated now */
  public BswModuleInstance getBswModuleInstance() {
    return m_bswModuleInstance;
  }

  /** @param bswModuleInstance the BSW module instance whose files are generated now */
  public void setBswModuleInstance(final BswModuleInstance bswModuleInstance) {
    m_bswModuleInstance = bswModuleInstance;
  }

  /** @return the BSW scheduler name prefixes whose files are generated now */
  public List<BswSchedulerNamePrefix> getBsnps() {
    return m_bsnps;
  }

  /** @param bsnps the BSW scheduler name prefixes whose files are generated now */
  public void setBsnps(final List<BswSchedulerNamePrefix> bsnps) {
    m_bsnps = bsnps;
  }

  /** @return the path (relative to the output folder) of the file a template writes */
  public String getOutputFileName() {
    return m_outputFileName;
  }

  /**
   * Sets the file the next template writes and opens its writer; a writer still open for the
   * previous file is closed.
   *
   * @param outputFileName path relative to the output folder
   * @throws IOException if the file cannot be created
   */
  public void setOutputFileName(final String outputFileName) throws IOException {
    // The writer of the previous file is closed before the next one is opened, so a context holds
    // at most one open writer.
    if (m_writer != null) {
      m_writer.close();
    }
    m_outputFileName = outputFileName;
    // The writer is opened eagerly, so a file that cannot be created fails here instead of in a
    // template.
    m_writer = m_javaGenContext.gen.getWriter(outputFileName);
  }

  /** @return the writer of the current output file */
  public GeneratorWriter getWriter() {
    return m_writer;
  }

  /** @return the comment the file header of the current template describes its file with */
  public String getHeaderComment() {
    return m_headerComment;
  }

  /** @param headerComment the comment the file header describes its file with */
  public void setHeaderComment(final String headerComment) {
    m_headerComment = headerComment;
  }

  /** @return true if the current template writes a C header (include guard in the file header) */
  public boolean isHeader() {
    return m_header;
  }

  /** @param header true if the current template writes a C header */
  public void setHeader(final boolean header) {
    // The flag stays set across templates until the next call, so every template that writes a
    // file must set it.
    m_header = header;
  }
}
