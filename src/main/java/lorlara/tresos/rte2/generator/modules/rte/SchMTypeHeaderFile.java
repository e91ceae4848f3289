/*
 * Builds the C header "<fileNameBase>Type.h", which holds the type-related preprocessor content of
 * one basic software module instance. The constructor adds the Rte_Type.h include, then the
 * macros, then the type definitions. The macro area is filled in this order: enumeration
 * constants, range limits, invalid values, mode declarations. Each section is a commented
 * CFileStatements block whose content sits inside "#ifndef RTE_CORE", so it is only seen when the
 * header is included by the module and not by the RTE core. All data comes from the
 * BswModuleInstance taken from the generation context.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.datatypes.AbstractDataType;
import lorlara.tresos.rte2.model.datatypes.Range;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SchMTypeHeaderFile extends RteCHeader {
	/**
	 * Set once in the constructor before any add method runs; every section reads its data from
	 * it.
	 */
	private final BswModuleInstance bswmi;
	
    public SchMTypeHeaderFile(String fileNameBase, RteGenContext rteGenContext) {
        super("include", fileNameBase + "Type.h", "This file is the Module Interlink Types Header which contains the data types relevant "
                + "for the instance of a basic software module.", rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "");
        bswmi = rteGenContext.getBswModuleInstance();
        addInclusions();
        addMacros();
        addTypeDefinitions();
    }

    private void addInclusions() {
    	addIncludeDirective("Rte_Type.h");
    }

    private void addMacros() {
        addEnumConstants();
        addRangeDefines();
        addInvalidValues();
        addModeDeclarations();
    }
    
    private void addEnumConstants() {
		CFileStatements enumSection = new CFileStatements();
		enumSection.addComment(subSectionComment("enumeration constants"));
		// The section is attached to the macro area first and is filled afterwards through
		// rteCoreMacro.
		m_macrosSection.appendsn(enumSection);
		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by basic software module");
		enumSection.addMacro(rteCoreMacro); 		
		// Each enumeration literal of the instance contributes its own generated definition, in
		// the order the literal map returns them.
		bswmi.getEnumerationLiterals().values().forEach(literal->rteCoreMacro.appendsn(literal.generateDefinition(true)));   
    }

	private void addModeDeclarations(){
		CFileStatements modeDeclarationSection = new CFileStatements();
		modeDeclarationSection.addComment(subSectionComment("mode declarations"));
		m_macrosSection.appendsn(modeDeclarationSection);
		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by basic software module");
		modeDeclarationSection.addMacro(rteCoreMacro);
		// For each external mode declaration define set, the mode transition define is written
		// before the sorted mode declaration defines, so each group's defines stay together.
		for(ModeDeclarationDefineSet modeDeclDefineSet: bswmi.getExternalModeDeclarationDefineSets().values()) {
			rteCoreMacro.appendsn(modeDeclDefineSet.getModeTransitionDefine().generateDefinition(true));
       		modeDeclDefineSet.getSortedModeDeclarationDefines().forEach(define->rteCoreMacro.appendsn(define.generateDefinition(true)));			
		}
	}
	
	private void addRangeDefines() {
		CFileStatements rangeDefSection = new CFileStatements();
		rangeDefSection.addComment(subSectionComment("range definitions"));
		m_macrosSection.appendsn(rangeDefSection);
		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by basic software module");
		rangeDefSection.addMacro(rteCoreMacro);
    	// Each range yields two defines built from its name; for example, a range "Speed" gives
    	// Speed_LowerLimit and Speed_UpperLimit, holding the range's lower and upper values.
    	for (Range range: bswmi.getRanges().values()) {
    		rteCoreMacro.appendsn(new CDefineMacro(range.getName()+"_LowerLimit",new CPrimitiveValue(range.getLowerLimit())));
    		rteCoreMacro.appendsn(new CDefineMacro(range.getName()+"_UpperLimit",new CPrimitiveValue(range.getUpperLimit())));
    	}
	}

	private void addInvalidValues() {
		CFileStatements invalidValueSection = new CFileStatements();
		invalidValueSection.addComment(subSectionComment("invalid values"));
		m_macrosSection.appendsn(invalidValueSection);
		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by basic software module");
		invalidValueSection.addMacro(rteCoreMacro);
		for (AbstractDataType datatype : bswmi.getProcessedDataTypes()) {
			// The invalid value is looked up with an OK status object; a data type without one
			// returns null and gets no "InvalidValue_<type name>" define.
			CValue invalidValue = datatype.getInvalidValue(bswmi, APIOperationStatus.getOkStatus());
			if(invalidValue != null) {
				rteCoreMacro.appendsn(new CDefineMacro("InvalidValue_" + datatype.getName(), invalidValue));
			}
		}
	}

    private void addTypeDefinitions() {
    	// Mode group types go into the type declaration section rather than the macro area.
    	CFileStatements modeTypeSection = new CFileStatements();
    	modeTypeSection.addComment(subSectionComment("mode declaration group types"));
        m_typeDeclSection.appendsn(modeTypeSection);
		CIfEndifMacro rteCoreMacro = new CIfEndifMacro(new CIfNotDefMacro("RTE_CORE"));
		rteCoreMacro.setComment("if included by basic software module");
		modeTypeSection.addMacro(rteCoreMacro);
        Set<String> modeDeclarationGroupTypeSet = new LinkedHashSet<>(); 
        // Takes the mode declaration group instances of the provide ports first and then the
        // require ports, collected into a LinkedHashSet so that equal instances appear once in
        // first-seen order.
        for(AbstractModeDeclarationGroupInstance modeDeclarationGroupInstance :Stream.concat(bswmi.getProvidePortInstances().stream()
				.map(pi ->pi.getModeDeclarationGroupInstance()), bswmi.getRequirePortInstances().stream()
				.map(pi ->pi.getModeDeclarationGroupInstance()))
				.collect(Collectors.toCollection(LinkedHashSet::new))){
			// Ports that carry no mode declaration group give null and are skipped.
			if(modeDeclarationGroupInstance != null) {
        		String modeType = "Rte_ModeType_"+modeDeclarationGroupInstance.getModeDeclarationGroupName();
        		String modeTypeDefineString = "RTE_MODETYPE_"+modeDeclarationGroupInstance.getModeDeclarationGroupName();
        		// A second check by generated type name, because distinct instances can share a
        		// group name; add returns false for a repeat, so each type is emitted once.
        		if(modeDeclarationGroupTypeSet.add(modeType))  {
        			// Wraps the type in "#ifndef RTE_MODETYPE_<group>" followed by its #define.
        			// For example, group "EcuMode" gives Rte_ModeType_EcuMode guarded by
        			// RTE_MODETYPE_EcuMode, so a header that has already defined that guard
        			// prevents a second typedef.
        			CIfEndifMacro modeTypeDefine = new CIfEndifMacro(new CIfNotDefMacro(modeTypeDefineString));
        			rteCoreMacro.appendsn(modeTypeDefine);
        			modeTypeDefine.appendsn(new CDefineMacro(modeTypeDefineString));
        			modeTypeDefine.addType(modeDeclarationGroupInstance.getDatatype().createTypeReference(modeType));
        		}
            }
        }
    }
}
