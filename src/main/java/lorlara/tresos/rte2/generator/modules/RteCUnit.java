package lorlara.tresos.rte2.generator.modules;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.files.CUnitStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class to dynamically store all content for generation of c root file(s)
 */
public class RteCUnit extends AbstractRteCFile
{
    private final CUnitStatements m_inclusionSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_macrosSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_intFuncDeclSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_intVarDefSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_intConstDefSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_extFuncDefSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_intFuncDefSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_extConstDeclSection = new CUnitStatements(m_partitionMemSecName);
    private final CUnitStatements m_extVarDefSection = new CUnitStatements(m_partitionMemSecName);

    /** LinkedHashSet will get deterministic generation */
    private final Set<String> m_inclusionMacros = new LinkedHashSet<>();
    private final Map<SECTION, List<CVariable>> m_intConstMap    = new LinkedHashMap<>();
    private final Map<SECTION, List<CVariable>>  m_extConstMap   = new LinkedHashMap<>();
    private final Map<SECTION, List<CVariable>>  m_intVariableMap = new LinkedHashMap<>();
    private final Map<SECTION, List<CVariable>>  m_extVariableMap = new LinkedHashMap<>();
    private List<CVariable> m_intConstList = new ArrayList<>();
    private List<CVariable> m_extConstList = new ArrayList<>();
    private List<CVariable> m_intVariableList = new ArrayList<>();
    private List<CVariable> m_extVariableList = new ArrayList<>();
    private SECTION m_previousIntConstSection;
    private SECTION m_previousExtConstSection;
    private SECTION m_previousIntVarSection;
    private SECTION m_previousExtVarSection;


    /** Do we disable using memory section symbols (true=disabled) */
    private boolean disableMemorySection = false;

    /** Cache of all partition variables of the intermediate model, used by the sanity check */
    private final Set<CVariable> m_imModelVariables = new LinkedHashSet<CVariable>();
    private boolean m_generated = false;

    /**
     * Sections of the Rte generator.
     */
    public static enum SECTION {
        BUFFER, 
        CDS, 
        IHD, 
        CRDI, 
        SIQI, 
        THEQI, 
        CDSD, 
        DAV, 
        FLAG, 
        DHVINIT, 
        CDSPTR, 
        ORSC, 
        DET, 
        TASKCHAIN, 
        ALIVETIMEOUT, 
        GENERIC, 
        SMC, 
        IRVHANDLE, 
        EXECOUNTER, 
        RECEIVEQUEUEDEFINITIONS, 
        LDCOMTPCBK, 
        MODEQUEUE, 
        MODECOUNTERS,
        NVROM,
        DIRTYFLAG,
        TRANSFORMERVAR,
        MODESYNCFLAG,
        PRMREFTAB
    }

    /**
     * Constructor
     * 
     * @param filePath relative file path and name without file extension
     * @param headerComment header comment of file
     * @param javaGenContext java generation context
     * @param genPhase generation phase
     * @param partitionMemSecName partition memory section name
     */
    public RteCUnit(String filePath, String headerComment, JavaGenContext javaGenContext, GenerationPhase genPhase, String partitionMemSecName)
    {
        super(filePath, javaGenContext, genPhase, partitionMemSecName);

        addHeaderInformation(headerComment);
    }

    /**
     * Generate the file via StringBuilder
     * 
     * @return stringBuilder of file
     */
    @Override
    public StringBuilder toStringBuilder()
    {
        // Building runs only once because it appends into m_rootStatements; a second call would
        // append every section and the footer again, so later calls return the text already built.
        if (!m_generated) 
        {
            // Sections are written in a fixed order: includes, macros, internal function
            // declarations, constants and variables, then function definitions. The declarations
            // come before the definitions that may call them. Empty sections get no heading.
            if (!m_inclusionSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Includes"));
                m_rootStatements.appendsn(m_inclusionSection);
            }

            if (!m_macrosSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Macros"));
                m_rootStatements.appendsn(m_macrosSection);
            }

            if (!m_intFuncDeclSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Declaration of functions with internal linkage"));
                m_rootStatements.appendsn(m_intFuncDeclSection);
                
            }
            // The variables are moved into their output section only now, so every variable added
            // before the first build is included. Each list is sorted by the memory section
            // comparator, and the lists are visited in insertion order.
            for (List<CVariable> consts : m_intConstMap.values()) 
            {
                consts.sort(m_memorySectionComparator);
                for (CVariable constVar : consts) 
                {
                    m_intConstDefSection.addGlobalVariable(constVar);
                }
            }
            if (!m_intConstDefSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Definition of constants with internal linkage"));
                m_rootStatements.appendsn(m_intConstDefSection);
            }
            
            // These are static variables: same handling as the internal constants, in insertion
            // order of the lists.
            for (List<CVariable> intVariables : m_intVariableMap.values()) {
                intVariables.sort(m_memorySectionComparator);
                for (CVariable cVariable : intVariables) {
                    m_intVarDefSection.addGlobalVariable(cVariable);
                }
            }
            if (!m_intVarDefSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Definition of variables with internal linkage"));
                m_rootStatements.appendsn(m_intVarDefSection);
            }

            // These are const, non-static variables. They are written with the heading
            // "Definition", even though the field name says declaration section.
            for (List<CVariable> extConstants : m_extConstMap.values()) 
            {
                extConstants.sort(m_memorySectionComparator);
                for (CVariable cVariable : extConstants) {
                    m_extConstDeclSection.addGlobalVariable(cVariable);
                }
            }
            if (!m_extConstDeclSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Definition of constants with external linkage"));
                m_rootStatements.appendsn(m_extConstDeclSection);
            }
            
            // These are non-const, non-static variables.
            for (List<CVariable> extVariableList : m_extVariableMap.values()) 
            {
                extVariableList.sort(m_memorySectionComparator);
                for (CVariable cVariable : extVariableList) {
                    m_extVarDefSection.addGlobalVariable(cVariable);        
                }
            }
            if (!m_extVarDefSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Definition of variables with external linkage"));
                m_rootStatements.appendsn(m_extVarDefSection);  
            }

            // The CODE start/stop markers bracket all external function definitions unless memory
            // sections are disabled. For example, with partition name "_P1" the marker is
            // RTE_START_SEC_P1_CODE.
            if (!m_extFuncDefSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Definition of functions with external linkage"));
                if (!disableMemorySection) {
                    m_rootStatements.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_" + "CODE");
                }

                m_rootStatements.appendsn(m_extFuncDefSection);
                if (!disableMemorySection) {
                    m_rootStatements.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_" + "CODE");
                }
            }

            // These start/stop CODE markers are written unless memory sections are disabled.
            if (!m_intFuncDefSection.isEmpty()) {
                m_rootStatements.addComment(sectionComment("Definition of functions with internal linkage"));
                if (!disableMemorySection) {
                    m_rootStatements.addMemorySection("RTE_START_SEC" + m_partitionMemSecName + "_" + "CODE");
                }
                m_rootStatements.appendsn(m_intFuncDefSection);
                if (!disableMemorySection) {
                    m_rootStatements.addMemorySection("RTE_STOP_SEC" + m_partitionMemSecName + "_" + "CODE");
                }
            }
            // This blank line and the footer come only after all sections.
            m_rootStatements.appendln();

            addFooter();
            m_generated = true;
        }
        return super.toStringBuilder();
    }

    /**
     * @param filename
     */
    public void addIncludeDirective(String filename) {
        // Set.add returns false for a filename already seen, so each include is written once, in
        // first-added order.
        if (m_inclusionMacros.add(filename)) {
            m_inclusionSection.addIncludeDirective(filename);
        }
    }

    /**
     * add variable declaration
     * 
     * @param variable variable
     * @param section memory section
     */
    public void addGlobalVariable(CVariable variable, SECTION section)
    {
        if (variable != null) {
            // Const-and-static is tested first, so a static const variable goes to the internal
            // constants and never to the internal variables. These four branches cover every
            // combination of the two flags.
            if (variable.isConst() && variable.isStatic()) {
                // Consecutive variables with the same section share one list. A change of section
                // switches to the list of that section, created on its first use, so the order in
                // which sections were first added is preserved per category.
                m_intConstList = createOrReuseLastCVariableList(m_intConstList, m_intConstMap, m_previousIntConstSection, section);
                m_intConstList.add(variable);
                m_previousIntConstSection = section;
            } 
            else if (variable.isStatic()) {
                m_intVariableList = createOrReuseLastCVariableList(m_intVariableList, m_intVariableMap, m_previousIntVarSection, section);
                m_intVariableList.add(variable);
                m_previousIntVarSection = section;
            } 
            else if (variable.isConst()) {
                m_extConstList = createOrReuseLastCVariableList(m_extConstList, m_extConstMap, m_previousExtConstSection, section);
                m_extConstList.add(variable);
                m_previousExtConstSection = section;
            } 
            else {
                m_extVariableList = createOrReuseLastCVariableList(m_extVariableList, m_extVariableMap, m_previousExtVarSection, section);
                m_extVariableList.add(variable);  
                m_previousExtVarSection = section;
            }

            // This check runs only in debug mode. It throws when the variable is unknown to the
            // intermediate model.
            if (IntermediateModel.isRteDebug()) {
                doSanityCheck(variable);
            }
        }
    }
    
    /**
     * This method is used to evaluate if a new CVariableList is needed or an existing one can be reused.
     * An empty list is registered in the passed map under the given section.
     * The list to use is returned by the method. 
     * 
     * @param variableList current variable list
     * @param variableMap  map the list to use is registered in
     * @param previousSection previous section used in the passed variable list
     * @param section section to be used for new variable
     * @return the variable list to use
     */
    private List<CVariable> createOrReuseLastCVariableList(List<CVariable> variableList, Map<SECTION, List<CVariable>> variableMap, SECTION previousSection, SECTION section)
    {
        // The list is switched only when the section changes after an earlier call. On the first
        // call previousSection is null and the current list is kept.
        if ((previousSection != null) && !previousSection.equals(section)) {
            variableList = variableMap.getOrDefault(section, new ArrayList<>());
        }
        
        // Only a list that is still empty is put into the map, so a reused list that is already
        // filled is not put again.
        if (variableList.isEmpty()) {           
            variableMap.put(section, variableList);
        }
        return variableList;
    }

    /**
     * add function declaration
     * 
     * @param func
     */
    public void addFunctionDeclaration(CFunctionPrototype<?> func) 
    {
        if (func != null) {
            m_intFuncDeclSection.addFunctionDeclaration(func);
        }
    }

    /**
     * add function declaration and definition
     * 
     * @param funcBlock
     */
    public void addFunctionDeclarationAndDefinition(CFunctionBlock funcBlock)
    {
        if (funcBlock != null) {
            addFunctionDeclaration(funcBlock.getFunctionPrototype());
            addFunctionDefinition(funcBlock);
        }
    }
    
    /**
     * add function definition
     * 
     * @param func
     * @return {@link CUnitStatements}
     */   
    public CUnitStatements addFunctionDefinition(CFunctionBlock func)
    {
        if (func != null) {
            // Static prototypes go to the internal definitions and all others to the external
            // ones. Each call returns the section it wrote into.
            if (func.getFunctionPrototype().isStatic()) {
                return m_intFuncDefSection.addFunctionDefinition(func);
            }
            else {
                return m_extFuncDefSection.addFunctionDefinition(func);
            }
        }
        // A null block adds nothing and returns null, so callers that chain on the result must
        // check for it.
        return null;
    }

    /**
     * @return m_inclusionSection
     */
    protected CUnitStatements getInclusionSection() {
        return m_inclusionSection;
    }

    /**
     * @return m_macrosSection
     */
    protected CUnitStatements getMacroSection() {
        return m_macrosSection;
    }

    /**
     * @return m_intFuncDefSection
     */
    protected CUnitStatements getInternalFunctionDefinitionSection() {
        return m_intFuncDefSection;
    }

    /**
     * @return m_extFuncDefSection
     */
    protected CUnitStatements getExternalFunctionDefinitionSection() {
        return m_extFuncDefSection;
    }

    /**
     * Set disableMemorySection
     * @param disableMemorySection
     */
    protected void setDisableMemorySection(boolean disableMemorySection) {
        this.disableMemorySection = disableMemorySection;
    }

    /**
     * @return CUnitStatements m_intVarDefSection
     */
    protected CUnitStatements getInternalVariableDefinitionSection() {
        return m_intVarDefSection;
    }
    
    /**
     * Sanity check - so we do not forget anything here
     * 
     * @param variable
     */
    private void doSanityCheck(CVariable variable)
    {
        // This throws IllegalStateException when a variable written here is missing from the
        // partition variables collected from the intermediate model.
        if (!getIntermediateModelVariables().contains(variable)) {
            throw new IllegalStateException( "The variable" + variable.getName() + " is added " +
                    "in the RteCUnit generated files, but not added in the list of all variables " +
                    "needed for the generation of Memory Section done by the BswmdGenerator " +
                    "in Rte_Bswmd.arxml  ");
        }
    }
    
    /**
     * @return set of all partition variables of the intermediate model
     */
    private Set<CVariable> getIntermediateModelVariables()
    {
        // The cache is filled on first use. If every partition yields no variables it stays empty,
        // so the model is queried again on each call.
        if (m_imModelVariables.isEmpty()) {
            // Collect the variables of all partitions
            for (Partition p : IntermediateModel.getInstance().getPartitions()) 
            {
                m_imModelVariables.addAll( p.getPartitionVariables() );
            }
        }
        return m_imModelVariables;
    }
}
