package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CError;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.contractphase.merge.ComponentTemplateTagParser;
import lorlara.tresos.rte2.contractphase.merge.tags.IRunnableEntityTag;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.modules.RteCUnit;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.pim.CTypedPerInstanceMemory;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortDataStructure;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The contract file for each component type in the basic architecture, which can be copied to the application, 
 * and extended later to include implementations for the contained runnables. 
 * The files will contain the RTE API usage examples.
 */
public class ComponentTemplateCFile extends RteCUnit
{
    /** Reference to Atomic Software Component Instance of this file/component*/
    private final AtomicSoftwareComponentInstance m_swci;

    /** Boolean telling us if we enable the template contract merge phase*/
    private boolean m_templateMergeEnabled = false;
    
    /**
     *  Runnable Entity tags that are scanned at the beginning and then used for the merging decision in the end
     *  Will be kept as we collect the Ids/Tags and compare with Double Prevention set for closing them
     */
    private final Set<IRunnableEntityTag> m_runnableEntityTags;

    /**
     * Constructor
     * 
     * @param javaGenContext java generation context
     * @param genPhase generation phase
     * @param swci software component instance
     */
    public ComponentTemplateCFile(JavaGenContext javaGenContext, GenerationPhase genPhase, AtomicSoftwareComponentInstance swci)
    {
        // This defaults the output folder to src_appl.
        this("src_appl", javaGenContext, genPhase, swci);
    }

    /**
     * Constructor
     * 
     * @param folder file folder
     * @param javaGenContext java generation context
     * @param genPhase generation phase
     * @param swci software component instance
     */
    public ComponentTemplateCFile(String folder, JavaGenContext javaGenContext, GenerationPhase genPhase, AtomicSoftwareComponentInstance swci)
    {
        // File path, header comment and partition memory section name
        super(folder + File.separatorChar  + swci.getComponentTypeName() + "_Template.c", "This file contains an Rte component template / example code", javaGenContext, genPhase, swci.getPartition().getName().toUpperCase());
        m_swci = swci;
        m_runnableEntityTags = new LinkedHashSet<>();

        // Enabled  if Template Merge is requested in Rte during contract phase  
        m_templateMergeEnabled = IntermediateModel.getInstance().isContractPhaseTemplateMerge();
        // Checking if merge phase should be actually done and in case YES parse the file & store tags
        if (GenerationPhase.RTE_CONTRACT.equals(genPhase) && m_templateMergeEnabled) 
        {
            ComponentTemplateTagParser parser = null;
            try {
                // The existing template is read from the relative path of the file to be
                // generated, so it resolves against the current working directory.
                File srcFile = new File(this.m_relativeFilePath);
                // A missing file leaves parser null, which turns merging off below, but this is
                // not logged as a failure.
                if (srcFile.exists()) 
                {
                    try (FileInputStream fis = new FileInputStream(srcFile)) 
                    {
                        parser = new ComponentTemplateTagParser(fis, this.m_relativeFilePath);
                        m_runnableEntityTags.addAll(parser.getRunnableEntityTags());
                    } 
                }
            } catch (Exception e) {
                // existing template could not be read or parsed
                Log.log(RteOperationStatus.CONTRACT_PHASE_TEMPLATE_MERGE_PARSER_INIT_FAIL(m_relativeFilePath));
            }
            // If parsing failed or there was no file, merging is disabled. Then every runnable
            // gets generated template code, and no tag is reported as lost.
            if (parser == null) {
                m_templateMergeEnabled = false;
            }
        }
        // The runnable tags must be parsed before the skeletons are added, because
        // addRunnableEntitySkeletons reads m_runnableEntityTags.
        addIncludeDirective("Rte_" + swci.getComponentTypeName() + ".h");
        addExternalDefinitions();
        addRunnableEntitySkeletons();
        addRunnableIndependentAPI();
        // This only affects the CODE markers around the external definitions; the component
        // template is written without them.
        setDisableMemorySection(true);
    }

    /**
     * add external definitions
     */
    private void addExternalDefinitions()
    {
        boolean firstFound = true; 

        for (RunnableInstance ri : m_swci.getRunnables()) 
        {
            // Only in the contract phase are runnables with a module entity mapping declared here,
            // under one explanatory comment.
            if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase) && ri.getMappedModuleEntityInstance() != null)
            {
                if (firstFound) 
                {
                    getExternalFunctionDefinitionSection().addComment("The Entry Point Prototype in case a SwcBswRunnableMapping exists for the runnable, is found in " +
                            "the Module Interlink Header file (AUTOSAR RfC 79717)  ");
                }
                firstFound = false;

                getExternalFunctionDefinitionSection().addFunctionDeclaration(ri.getMappedModuleEntityInstance().getFunctionPrototype());
            }
        }
    }

    /**
     * add runnable entity skeletons
     */
    private void addRunnableEntitySkeletons()
    {
        // Holds the Merged Tag ids -> used to decide runnable entity tags to be discarded
        Set<IRunnableEntityTag> doublePrevention = new LinkedHashSet<>();
        getExternalFunctionDefinitionSection().addComment("------------------------[runnable entity skeletons]------------------------");
        for (RunnableInstance ri : m_swci.getRunnables())
        {
            String entryPoint = ri.getEntryPoint();
            boolean runnableModified = false;
            String runnableContent = "";

            if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase)) {
                // A tag is claimed by the first runnable whose entry point matches its name.
                // Claimed tags are skipped for later runnables, so each tag is used at most once.
                // If several tags match, the content of the last modified one wins.
                if (m_templateMergeEnabled && m_runnableEntityTags.size() != 0) 
                {
                    for (IRunnableEntityTag runnableTag : m_runnableEntityTags) 
                    {
                        if (!doublePrevention.contains(runnableTag)){ 
                            if (runnableTag.getRunnableEntityName().equals(entryPoint)) 
                            {
                                doublePrevention.add(runnableTag);
                                if (runnableTag.isModified()) 
                                {
                                    runnableModified = true;
                                    runnableContent = runnableTag.getUserCode();
                                }
                            }
                        }
                    }
                }
                // The tag comment must come right before the body so that the parser can find the
                // runnable on the next merge.
                getExternalFunctionDefinitionSection().addComment("TAG BEGIN_RUNNABLE " + entryPoint + " MODIFIED=" + Boolean.toString(runnableModified).toUpperCase());
            }
            CStatements functionBodyStatements;
            // Modified runnables keep the merged user code, all others get the generated template code
            if (runnableModified) 
            {
                // Modified user code replaces the generated template body completely, as a single
                // appended text.
                functionBodyStatements = new CFileStatements();
                ((CFileStatements) functionBodyStatements).appendln(runnableContent);
            } else 
            {
                // The memory section, prefix and include prefix below are set on the object
                // returned by getTemplateCode, not on a copy made here.
                functionBodyStatements = ri.getTemplateCode();
            }

            ISwAddrMethod swAddrMethod = ri.getSwAddrMethod();
            if (swAddrMethod != null) 
            {
                functionBodyStatements.setMemorySection(swAddrMethod.getShortName());                               
            }
            functionBodyStatements.setPrefix(m_swci.getComponentTypeName());
            functionBodyStatements.setIncludePrefix(m_swci.getComponentTypeName());


            CFileStatements runnableDefintions = new CFileStatements();
            runnableDefintions.addCStatements(functionBodyStatements);

            getExternalFunctionDefinitionSection().appendsn(runnableDefintions);
            // Every BEGIN tag in the contract phase gets a matching END tag, whether or not the
            // body was merged.
            if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase)) 
            {
                // closing statement always present
                getExternalFunctionDefinitionSection().addComment("TAG END_RUNNABLE " + entryPoint);
            }
        }

        // Report user code of runnables that no longer exist
        if (GenerationPhase.RTE_CONTRACT.equals(m_genPhase) && m_templateMergeEnabled)
        {
            // Remaining tags belong to runnables that were not merged
            m_runnableEntityTags.removeAll(doublePrevention);

            // Tags that no runnable claimed are reported as a C #error only if they were modified
            // and hold non-empty user code. Unmodified or empty ones are dropped silently.
            if (m_runnableEntityTags.size() > 0) 
            {
                for (IRunnableEntityTag runnable : m_runnableEntityTags) 
                {
                    // no need for empty errors
                    if (runnable.isModified() && !"".equals(runnable.getUserCode())) 
                    {
                        getExternalFunctionDefinitionSection().appendln(new CError("The runnable entity " + runnable.getRunnableEntityName() + " could not be merged, since it does not exist any longer. The associated user code sections have been discarded. This error has been generated to notify you about this."));
                    }
                }     
            }
        }
    }

    /**
     * add runnable independent API
     */
    private void addRunnableIndependentAPI()
    {
        // The comment is added to the section first and filled in afterwards, so the lines
        // appended later still appear in it.
        CMultilineComment comment = new CMultilineComment(false, false);
        getExternalFunctionDefinitionSection().addComment(comment);
        comment.appendln("------------------------[runnable-independent API]-------------------------");
        comment.appendln();
        comment.appendln("Copy and paste the following API to those runnable entity functions where");
        comment.appendln("you want to use them.");
        comment.appendln();
        // [port handle API]
        comment.appendln("------------------------[port handle API]----------------------------------");
        for (ComponentDataStructure cds : m_swci.getPartition().getComponentDataStructures().values()) {
            // The port handle API is listed only for component data structures of this component
            // type in the same partition.
            if (cds.getComponentTypeName().equals(m_swci.getComponentTypeName())) {
                for (PortDataStructure pds : cds.getPortDataStructures().values()) {
                    String portIfType = pds.getInterfaceInfix();
                    // Multiple-instantiation components take the instance handle inst as the API
                    // argument, and single-instance components take none.
                    if (m_swci.isSupportsMultipleInstantiation()) {
                        comment.appendln("Rte_PortHandle_" + portIfType + " portHandles = Rte_Ports_" + portIfType + "(inst);");
                        comment.appendln("uint8 portHandleCount = Rte_NPorts_" + portIfType + "(inst);");
                    } else {
                        comment.appendln("Rte_PortHandle_" + portIfType + " portHandles = Rte_Ports_" + portIfType + "();");
                        comment.appendln("uint8 portHandleCount = Rte_NPorts_" + portIfType + "();");
                    }
                }
            }
        }

        // [per instance memory API]
        comment.appendln("------------------------[per instance memory API]--------------------------");
        for (CTypedPerInstanceMemory pim : m_swci.getCTypedPerInstanceMemorys().values()) {
            if (m_swci.isSupportsMultipleInstantiation()) {
                comment.appendln(pim.getImplementationDataType().getName() + " pim = Rte_Pim_" + pim.getName() + "(inst);");
            } else {
                comment.appendln(pim.getImplementationDataType().getName() + " pim = Rte_Pim_" + pim.getName() + "();");
            }
        }
    }
}
