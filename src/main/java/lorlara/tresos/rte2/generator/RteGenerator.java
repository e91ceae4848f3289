package lorlara.tresos.rte2.generator;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.GeneratorWriter;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generated.templates.Rte_BufferAllocation_txt_Template;
import lorlara.tresos.rte2.generated.templates.Rte_IrvAllocation_txt_Template;
import lorlara.tresos.rte2.generated.templates.Rte_h_Template;
import lorlara.tresos.rte2.generator.modules.rte.ComponentTemplateCFile;
import lorlara.tresos.rte2.generator.modules.rte.OsStubUserHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteBufferHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteCallbackHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentHookHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentTypeHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentsSharedHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteConfigHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteDataHandleTypeHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteDefinesHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteHookHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainCFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteNvMDataHeader;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitionCFile;
import lorlara.tresos.rte2.generator.modules.rte.RtePartitioningHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteSmcDataPartitionCFile;
import lorlara.tresos.rte2.generator.modules.rte.RteSmcDataPartitionHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteSmcHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteTypesHeaderFile;
import lorlara.tresos.rte2.generator.modules.rte.RteUserDefinedExclusiveAreaHeader;
import lorlara.tresos.rte2.generator.modules.rte.SchMHeader;
import lorlara.tresos.rte2.generator.modules.rte.SchMModuleHookHeader;
import lorlara.tresos.rte2.generator.modules.rte.SchMTypeHeaderFile;
import lorlara.tresos.rte2.jaxb.IDCounterSingleton;
import lorlara.tresos.rte2.jaxb.RteSchemaOutputResolver;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.SmcBuffers;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.oscomconfig.RteSvcAsRequestOperation;
import lorlara.tresos.rte2.util.CodeIndent;

import eb.tresos.os.svcneeds.OsPushOperation;
import eb.tresos.svclib.api.legacy.SvcAsLegacyBackend;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class RteGenerator extends AbstractRteGenerator implements ICodeGenerator2 {
  private static final String CONFIGURE_OS_PARAMETER = "rte.configureOs";
  private static final String CONFIGURE_OS_OPTION_ECUC = "ecuc";

  @Override
  protected AbstractRteGenerator.GENERATOR getCurrent() {
    return AbstractRteGenerator.GENERATOR.RTE;
  }

  @Override
  public void generate(CodeGeneratorContext context) {

    try {

      // A null model, or a model without a generation context, ends generation silently with no
      // message added here.
      IntermediateModel imModel = prepareModel(context);
      if (imModel == null || imModel.getRteGenContext() == null) {
        return;
      }

      // Perform checks on partition related configuration
      checkInterPartitionCommunicationDisabled(context, imModel);

      // perform some checks
      if (!TargetDepBaseTypePropertiesAccessor.isAvailable(imModel.getEcucAccessor().getRteConfigurationNode())) {
        // A missing base type information is only reported. Generation still goes on.
        context.addMessage(RteOperationStatus.FAILED_TO_FIND_BASETYPES_INFORMATION());
      }

      if (IntermediateModel.isRteDebug() || imModel.getEcucAccessor().rte.isRteDataModelExportEnabled()) {
        serializeToXML(imModel, context);
      }

      /*
       * PHASE 1a: Generate the core RTE files.
       * If a wrong file location was specified or any other documented error occurs return without
       * continuing with later generation steps.
       */
      if (!generateCoreRteParts(context, imModel))
        return;

      RteGenContext rteGenContext = imModel.getRteGenContext();

      /*
       * PHASE 1b: Generate contents in FULL, RTE_ONLY phase
       * If a wrong file location was specified or any other documented error occurs return without
       * continuing with later generation steps.
       */
      if ((GenerationPhase.FULL.equals(rteGenContext.getGenerationPhase()) ||
          GenerationPhase.RTE_ONLY.equals(rteGenContext.getGenerationPhase())) &&
          !generateRteParts(context, imModel)) {
        return;
      }

      /*
       * PHASE 2: Generate BSW Scheduler header files
       * If a wrong file location was specified or any other documented error occurs return without
       * continuing with later generation steps.
       */
      if ((GenerationPhase.FULL.equals(rteGenContext.getGenerationPhase()) ||
          GenerationPhase.BSW_SCHED_ONLY.equals(rteGenContext.getGenerationPhase())) &&
          !generateBswSchedulerParts(context, imModel)) {
        return;
      }

      if (IntermediateModel.isRteDebug()) {
        doSanityChecks(imModel);
      }

      // The CSV is written only after every requested phase has succeeded. Any earlier phase
      // failure returns before this point.
      createBufferSizeCsvFile(context, imModel);

      /*
       * Configure the legacy OS via the SvcAs legacy backend (if requested).
       * At this point everything was generated successfully.
       */
      if (isConfigureLegacyOs()) {
        List<AbstractSvcRequestOperation> providers = new ArrayList<>();
        providers.add(new OsPushOperation());
        List<AbstractSvcRequestOperation> requesters = new ArrayList<>();
        requesters.add(new RteSvcAsRequestOperation());

        // The OS push operation acts as provider and the RTE request operation as requester. Every
        // status the backend returns is forwarded to the generator.
        List<APIOperationStatus> svcStatus = SvcAsLegacyBackend.doRun(context, providers, requesters);

        /* Add status messages of operations to generator */
        for (APIOperationStatus status : svcStatus) {
          context.addMessage(status);
        }
      }
    } catch (RuntimeException e) {
      // In debug mode the exception is printed and rethrown so the caller sees it. Otherwise it is
      // turned into a fatal error message attached to the generator status.
      if (IntermediateModel.isRteDebug()) {
        e.printStackTrace();
        throw e;
      } else {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        showFatalErrorMessage(status, e);
        context.addMessage(status);
      }
      return;
    } finally {
      // Always runs, also after an early return or an exception, so the intermediate model
      // instance does not carry over into the next generator run.
      IntermediateModel.resetInstance();
    }
  }

  private void createBufferSizeCsvFile(CodeGeneratorContext context, IntermediateModel imModel) {
    try (GeneratorWriter writer =
        imModel.getRteGenContext().getJavaGenContext().gen
            .getWriter(context.getOutputPath().getAbsolutePath() + "/doc/" + "BuffersSize.csv")) {
      // With no named partition the middle field is empty, so the header becomes
      // "BufferName,,Category,size (in Bytes)" and the replace collapses the ",," to give three
      // columns. With a partition column it has four.
      writer.write((String.join(",", "BufferName",
          hasPartitionColumn(imModel.getPartitions()) ? "Partition" : "", "Category",
                                "size (in Bytes)")).replace(",,", ",") + "\n");
      // Partitions with no buffers are skipped. Rows appear in partition order and then in each
      // partition's buffer order.
      imModel.getPartitions().stream()
          .filter(partition -> !partition.getBuffers().isEmpty())
          .forEachOrdered(partition -> partition.getBuffers()
              .forEach(buffer -> writeBufferData(writer, buffer,
                                                 hasPartitionColumn(imModel.getPartitions()))));
    } catch (IOException ex) {
      // A CSV write failure is only reported. It does not stop the rest of generate(), which has
      // already produced all code files by this point.
      context.addMessage(RteOperationStatus.FAILED_TO_CREATE_CSV_FILE(ex.getMessage()));
    }
  }

  private void writeBufferData(final GeneratorWriter writer, final AbstractBuffer buffer,
                               final boolean hasPartitionColumn) {
    // This uses the same ",," collapse as the header, so each row keeps the header's column count.
    // A buffer whose own name or partition name is empty also loses a field, which shifts the
    // remaining values one column to the left.
    writer.write((String.join(",", buffer.getName(),
        getPartitionName(hasPartitionColumn, buffer.getPartition().getName()),
        buffer.getVariable().isConst() ? "CONST" : "VAR",
        Integer.toString(buffer.getImplementationDataType().getSizeOf()))).replace(",,", ",")
        + "\n");
  }

  private String getPartitionName(final boolean hasPartitionColumn, final String partitionName) {
    return hasPartitionColumn ? partitionName : "";
  }

  private boolean hasPartitionColumn(final Collection<Partition> partitions) {
    // A partition column is written only when at least one partition has a non-blank name. If
    // every name is empty or whitespace, the column is left out of both the header and the rows.
    return partitions.stream().anyMatch(partition -> !partition.getName().trim().isEmpty());
  }

  private void doSanityChecks(IntermediateModel imModel) {
    // All assumptions checked by checkRuntimeExecutionHistory() should be true at this point
    // in processing
    for (AbstractSingleIpChannel ipChannel : imModel.getIpChannelValues()) {
      // The execution history of each channel is checked once for every core index, from 0 to
      // numCores - 1.
      for (long core = 0; core < imModel.getEcucAccessor().os.getNumCores(); core++) {
        ipChannel.checkRuntimeExecutionHistory(core);
      }
    }
  }

  /**
   * Generate the core RTE files required for the partitions defined.
   *
   * @param context the current code generator context
   * @param imModel the intermediate model for the generator
   * @return true, if no errors occurred during generation; otherwise false
   */
  private boolean generateCoreRteParts(final CodeGeneratorContext context,
                                       final IntermediateModel imModel) {
    // Main header/source, partitioning header and SMC data files exist only when there are two or
    // more partitions. A single partition gets only the per-partition files.
    boolean multiplePartitionsDefined = (imModel.getPartitions().size() > 1);
    boolean coreGenerationSuccessful = true;
    RteGenContext rteGenContext = imModel.getRteGenContext();
    SmcBuffers smcBuffers = imModel.getSmcBuffers();

    try {
      // Generate Rte.h
      rteGenContext.setOutputFileName("include/" + "Rte.h");
      generateTemplate(Rte_h_Template.class, rteGenContext);

      // Generate the RTE types header
      new RteTypesHeaderFile(rteGenContext.getJavaGenContext(),
          rteGenContext.getGenerationPhase()).generate();

      // Generate the RTE configuration header
      new RteConfigHeader(rteGenContext).generate();

      // Generate the OS stub header
      if (IntermediateModel.isRteDebug()) {
        new OsStubUserHeaderFile(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();
      }

      if (multiplePartitionsDefined) {
        // Generate the main RTE header
        new RteMainHeaderFile(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();

        // Generate the main RTE source file
        new RteMainCFile(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();
      }

      /*
       * ------------------------------------------------
       * For each partition defined a minimum set of RTE
       * files will be generated.
       * ------------------------------------------------
       */
      for (Partition partition : imModel.getPartitions()) {
        // Generators that take their data from the context read the current partition, so it has
        // to be set before each partition's files are built.
        rteGenContext.setPartition(partition);

        // Generate the partition header
        new RteMainPartitionHeader(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase(), partition).generate();

        // Generate the partition source file
        new RtePartitionCFile(rteGenContext.getJavaGenContext(), partition,
            rteGenContext.getGenerationPhase()).generate();

        // Generate the partition internal header
        new RteInternHeaderFile(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase(), partition).generate();

        // if Com, LdCom or DET usage is configured
        if (imModel.getEcucAccessor().isComConfigured() ||
            imModel.getEcucAccessor().isLdComConfigured() ||
            imModel.getEcucAccessor().rte.isDetUsageEnabled()) {
          // Generate the partition defines header
          new RteDefinesHeader(rteGenContext.getJavaGenContext(),
              rteGenContext.getGenerationPhase(), partition).generate();
        }
      }

      // Generate the RTE hook header, after the partition files: building their code registers
      // the task hooks
      new RteHookHeader(rteGenContext).generate();

      // In the RTE_CONTRACT phase the shared components header is skipped.
      if (!GenerationPhase.RTE_CONTRACT.equals(rteGenContext.getGenerationPhase())) {
        // Generate the shared components header
        new RteComponentsSharedHeader(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();
      }

      if (multiplePartitionsDefined) {
        // Generate the partitioning header
        new RtePartitioningHeader(rteGenContext, rteGenContext.getGenerationPhase()).generate();
      }

      // If multiple partitions are defined and SMCs are present
      // Generate Smc data source files
      if (multiplePartitionsDefined && imModel.hasSmcChannels()) {
        for (Pair<String, String> partitionIdAndNamesList : smcBuffers.getAllPartitionIdLists()) {
          // Generate Rte_Smc_DataX.c, X = partitionIdAndNamesList.getLast()
          String filePath = "src/" + "Rte_Smc_Data" + partitionIdAndNamesList.getLast() + ".c";
          new RteSmcDataPartitionCFile(filePath, rteGenContext.getJavaGenContext(),
              rteGenContext.getGenerationPhase(), partitionIdAndNamesList).generate();
          // Generate the matching Smc data header
          new RteSmcDataPartitionHeader(smcBuffers, rteGenContext.getJavaGenContext(),
              rteGenContext.getGenerationPhase(), partitionIdAndNamesList).generate();
        }

        // Generate the Smc header
        new RteSmcHeader(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();
      }

      // If user defined EAs are configured generate their header
      if (imModel.isUserDefinedEAConfigured()) {
        new RteUserDefinedExclusiveAreaHeader(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();
      }

      if (imModel.getEcucAccessor().rte.isRteRipsSupportEnabled()) {
        new RteDataHandleTypeHeaderFile(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();
        new RteBufferHeaderFile(rteGenContext.getJavaGenContext(),
            rteGenContext.getGenerationPhase()).generate();

      }
    } catch (IOException ex) {
      context.addMessage(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
      coreGenerationSuccessful = false;
    }

    // Any IOException stops the remaining files of this phase. Files written before the exception
    // stay, and false tells generate() to stop.
    return coreGenerationSuccessful;
  }

  /**
   * Generate the RTE files required for the partitions defined
   * that are not required in the RTE_CONTRACT phase.
   *
   * @param context the current code generator context
   * @param imModel the generator's intermediate model
   * @return true, if no errors occurred during generation; otherwise false
   */
  private boolean generateRteParts(final CodeGeneratorContext context,
                                   final IntermediateModel imModel) {
    boolean codeGenerationSuccessful = true;
    RteGenContext rteGenContext = imModel.getRteGenContext();

    try {
      // Generate the callback header
      new RteCallbackHeaderFile(rteGenContext.getJavaGenContext(),
          rteGenContext.getGenerationPhase()).generate();

      // Generate Rte_NvMData.h
      rteGenContext.setOutputFileName("include/" + "Rte_NvMData.h");
      new RteNvMDataHeader(rteGenContext.getJavaGenContext(),
          rteGenContext.getGenerationPhase()).generate();

      /*
       * ------------------------------------------------------------------------
       * For each component type referenced by an atomic component instance
       * the RTE generates a hook header and, unless it is an Nv component,
       * the component header, type header and component template source file.
       * ------------------------------------------------------------------------
       */
      Set<String> processedComponentTypes = new LinkedHashSet<>();
      for (Partition partition : imModel.getPartitions()) {
        rteGenContext.setPartition(partition);

        for (AtomicSoftwareComponentInstance aSCI : partition.getAtomicComponentInstances()) {
          // take this SWC only into account if we have not the same type referenced already
          if (!processedComponentTypes.contains(aSCI.getComponentTypeRef())) {
            processedComponentTypes.add(aSCI.getComponentTypeRef());
            // The instance set here is the one that context-based generators read for this
            // component type.
            rteGenContext.setAtomicSoftwareComponentInstance(aSCI);
            new RteComponentHookHeader(rteGenContext.getJavaGenContext(),
                rteGenContext.getGenerationPhase(), aSCI).generate();

            // Nv components only get the hook header
            if (!(aSCI instanceof NvSoftwareComponentInstance)) {
              new RteComponentHeader(rteGenContext.getJavaGenContext(),
                  rteGenContext.getGenerationPhase(), aSCI).generate();
              new RteComponentTypeHeader(rteGenContext.getJavaGenContext(),
                  rteGenContext.getGenerationPhase(), aSCI).generate();
              new ComponentTemplateCFile(rteGenContext.getJavaGenContext(),
                  rteGenContext.getGenerationPhase(), aSCI).generate();
            }
          }
        }
      }

      // Generate RteBufferAllocationInfo.txt
      rteGenContext.setOutputFileName("doc/" + "RteBufferAllocationInfo.txt");
      generateTemplate(Rte_BufferAllocation_txt_Template.class, rteGenContext);

      // This reuses the same context writer mechanism. The previous file was closed by
      // generateTemplate, so the name must be set again before the next template.
      rteGenContext.setOutputFileName("doc/" + "RteIrvAllocationInfo.txt");
      generateTemplate(Rte_IrvAllocation_txt_Template.class, rteGenContext);
    } catch (IOException ex) {
      context.addMessage(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
      codeGenerationSuccessful = false;
    }

    return codeGenerationSuccessful;
  }

  /**
   * Generate the BSW scheduler files required for the model.
   *
   * @param context the current code generator context
   * @param imModel the generator's intermediate model
   * @return true, if no errors occurred during generation; otherwise false
   */
  private boolean generateBswSchedulerParts(final CodeGeneratorContext context,
                                            final IntermediateModel imModel) {
    boolean codeGenerationSuccessful = true;
    RteGenContext rteGenContext = imModel.getRteGenContext();

    try {
      // Prepare the set of bsnps to be processed
      // group bsnps per module
      LinkedHashMap<String, List<BswSchedulerNamePrefix>> fileNames2bsnps =
          imModel.getPartitions().stream()
              .flatMap(p -> p.getBswModuleInstances().stream())
              .flatMap(mi -> mi.getBsnps().stream())
              .collect(Collectors.groupingBy(bsnp -> bsnp.getName()
                  + bsnp.getBswModuleInstance().getPostfix(),
                  LinkedHashMap::new, Collectors.mapping(Function.identity(),
                      Collectors.toList())));

      for (Map.Entry<String, List<BswSchedulerNamePrefix>> fileName2bsnps : fileNames2bsnps.entrySet()) {
        // for file name we use bsnp name + module postfix
        String fileNamePrefix = "SchM_" + fileName2bsnps.getKey();

        // The partition and module instance of the first bsnp in the group stand for the whole
        // group, while all of the group's bsnps are passed on.
        rteGenContext.setPartition(fileName2bsnps.getValue().iterator().next().
            getBswModuleInstance().getPartition());
        rteGenContext.setBswModuleInstance(fileName2bsnps.getValue().iterator().next()
            .getBswModuleInstance()); // only the instance of the first is now used
        rteGenContext.setBsnps(fileName2bsnps.getValue());

        // Generate SchM_WdgM_0_Type.h
        new SchMTypeHeaderFile(fileNamePrefix, rteGenContext).generate();

        // Generate SchM_WdgM_Hook.h
        new SchMModuleHookHeader(fileNamePrefix, rteGenContext,
            rteGenContext.getPartition() != null ? rteGenContext.getPartition().getName() : "")
            .generate();

        // Generate SchM_WdgM_0.h
        new SchMHeader("include", fileNamePrefix, rteGenContext,
            fileName2bsnps.getValue()).generate();
      }
    } catch (IOException ex) {
      context.addMessage(RteOperationStatus.FAILED_TO_OPEN_OUTFILE_FILE(ex.getMessage()));
      codeGenerationSuccessful = false;
    }

    return codeGenerationSuccessful;
  }

  /**
   * Generate the given template into the current output file of the context.
   *
   * @param template the JET template class to generate
   * @param rteGenContext the RTE generation context holding the output writer
   */
  public static void generateTemplate(final Class<?> template, final RteGenContext rteGenContext) {
    // The template output is indented first. When review instructions are enabled, the HTML
    // highlighting text is removed before it is written.
    StringBuffer output = new StringBuffer();
    rteGenContext.getJetEngine().generate(template, output);
    CharSequence indentedOutput = CodeIndent.indent(output, rteGenContext.getJavaGenContext().gen);
    rteGenContext.getWriter()
        .append(IntermediateModel.getInstance().getEcucAccessor().rte
            .isGenerateRteFreedomFromInterferenceReviewInstructions() ?
            CodeHTMLMarkup.removeHtmlHighLightingTextFromExpression(indentedOutput) : indentedOutput);
    // The writer is closed after each template, so every call needs a fresh output file name set
    // beforehand.
    rteGenContext.getWriter().close();
  }

  /**
   * Check whether Inter-Partition Communication is disabled although multiple partitions are
   * configured. If such a case occurs a warning will be displayed.
   *
   * @param context the current code generator context
   * @param imModel the generator's intermediate model
   */
  private void checkInterPartitionCommunicationDisabled(final CodeGeneratorContext context,
                                                        final IntermediateModel imModel) {
    RteEcuCAccessor.InterPartitionCommunication currentIpcMethod = imModel.getEcucAccessor().rte.
        getInterPartitionCommunication();

    // This is only a warning message. Generation continues even with several partitions and the
    // inter-partition communication method set to Disabled.
    if (imModel.getPartitions().size() > 1 &&
        currentIpcMethod.equals(RteEcuCAccessor.InterPartitionCommunication.Disabled)) {
      context.addMessage(RteOperationStatus.PARTITIONING_INTER_PARTITION_COMMUNICATION_DISABLED());
    }
  }

  // Retrieve and return property that controls whether legacy backend is used or not
  private boolean isConfigureLegacyOs() {
    boolean configureOs = false;
    // Any value other than "ecuc", or no property at all, leaves the legacy OS configuration off.
    if (System.getProperty(CONFIGURE_OS_PARAMETER) != null &&
        CONFIGURE_OS_OPTION_ECUC.equals(System.getProperty(CONFIGURE_OS_PARAMETER))) {
      configureOs = true;
    }
    return configureOs;
  }

  @Override
  public String getDefaultMode() {
    return "generate"; //$NON-NLS-1$
  }

  @Override
  public String[] getAvailableModes(final ParameterSet parameters) {
    return new String[] {
                   "generate", //$NON-NLS-1$
                   "verify", } //$NON-NLS-1$
    ;
  }

  /**
   * This method serializes the model to XML. The generated XML file can be
   * used to compare actual and expected file content.
   *
   * @param model the intermediate model to serialize
   * @param context the current code generator context
   */
  private void serializeToXML(IntermediateModel model, CodeGeneratorContext context) {
    try {
      // Initialize IDCounterSingleton and JAXB context
      IDCounterSingleton.init();
      JAXBContext jaxbContext = JAXBContext.newInstance(IntermediateModel.class);

      // Create marshaller for model serialization
      Marshaller mar = jaxbContext.createMarshaller();
      mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

      // In debug mode name the XML file after the grandparent folder of the output path.
      // If not store it with a simple constant name.
      String modelName = null;
      // In debug mode the file is named after the grandparent of the output path. For output path
      // /a/proj/out this gives "proj_model.xml". Without a grandparent, the constant name is used.
      if (IntermediateModel.isRteDebug()) {
        File outputParent = context.getOutputPath().getParentFile();
        if (outputParent != null && outputParent.getParentFile() != null) {
          modelName = outputParent.getParentFile().getName() + "_model.xml";
        }
      }
      if (modelName == null) {
        modelName = "RteDataModel.xml";
      }
      // reference the generated schema file
      mar.setProperty(Marshaller.JAXB_NO_NAMESPACE_SCHEMA_LOCATION, "RteModel.xsd");
      File outputDir = new File(context.getOutputPath(), "doc");
      // create folder if not already existing
      outputDir.mkdirs();
      mar.marshal(model, new File(outputDir, modelName));

      // Generate XML Schema definition from IntermediateModel class
      File schemaFile = new File(outputDir, "RteModel.xsd");
      jaxbContext.generateSchema(new RteSchemaOutputResolver(schemaFile));
    } catch (Exception e) {
      // Any export failure is reported as a child status carrying the stack trace, and generation
      // continues.
      APIOperationStatus status = APIOperationStatus.getOkStatus();
      OperationStatus childStatus = status.addStatus(RteOperationStatus.RTE_DATA_MODEL_EXPORT_FAILURE());
      childStatus.setStackTrace(e.getStackTrace());
      context.addMessage(status);
    } finally {
      // Free IDCounterSingleton object
      IDCounterSingleton.clear();
    }
  }
}
