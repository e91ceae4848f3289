/*
 * Builds an AUTOSAR basic-software module description for the Rte and SchM services from the
 * generator's intermediate model, stores it in the model database and writes it to
 * Rte_Bswmd.arxml. generate first checks that the Rte module is configured and requested, then
 * prepares the intermediate model. It then builds two detached package trees: module entries and
 * internal behavior under AUTOSAR_Rte, and the implementation with its file artifacts,
 * memory-section resource consumption and measurement support under EB_Rte. The new trees replace
 * the root packages of the same names unless both compare equal, and root packages starting with
 * EB_Rte_TxDxM are detached. Two per-run sets collect the entities the export must include and
 * guard the recursive reference walk, so every helper that fills them must run after generate
 * resets them.
 */
package lorlara.tresos.rte2.bswmd;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.datamodel2.api.model.Location;
import lorlara.tresos.datamodel2.api.model.RCtxt;
import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.generator.api.generator.ICodeGenerator2;
import lorlara.tresos.generator.api.generator.ParameterSet;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.Files;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.generator.AbstractRteGenerator;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractLifecycleAPI;
import lorlara.tresos.rte2.model.api.lifecycle.AbstractPartitionLifecycleAPI;
import lorlara.tresos.rte2.model.callbacks.AbstractCallback;
import lorlara.tresos.rte2.model.com.transformers.InvSRXfrmChainFunc;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.ITresosDBFactory;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.BswCallType;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.BswExecutionContext;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.MemoryAllocationKeywordPolicyType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ProgramminglanguageEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcSupportData;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.IResourceConsumption;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage.IMemorySection;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.SwServiceImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ArgumentDirectionEnum;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.HybridImplementationDataType;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generator of kind BSWMD. It offers a single mode, "generate", which is also the default. All
 * output goes through generate, which reports runtime failures as messages on the context instead
 * of throwing them.
 */
public class BswmdGenerator extends AbstractRteGenerator implements ICodeGenerator2 {
	/**
	 * Custom attribute keys for trace-hook entries. SRCTYPE holds the declared type of an
	 * argument's C variable, DATATYPE holds the declared type of its raw C variable, and
	 * FUNCTION_ARGUMENTS holds the generated argument list, or an empty string when the hook has
	 * no arguments.
	 */
	public static final String SDG_DLT_ARGUMENT_SRCTYPE = "AdminDataSd.DLT0.ArgumentSrcDatatype0";
	public static final String SDG_DLT_ARGUMENT_DATATYPE = "AdminDataSd.DLT0.ArgumentDatatype0";
	public static final String SDG_DLT_FUNCTION_ARGUMENTS = "AdminDataSd.DLT0.FunctionArguments0";
	/**
	 * Reference names whose targets are neither added to the export set nor followed by
	 * retrieveRequiredExportEntitiesFromGivenEntity. The static block fills it with two names.
	 */
	public static final Set<String> NO_BSWMD_EXPORT_ENTITIES_NAMES = new LinkedHashSet<>(4);
	/**
	 * Matches "_ASIL_" plus one letter from A to D, but only when no letter or digit follows it.
	 * "P1_VAR_ASIL_B_8" yields "_ASIL_B", while "X_ASIL_BC" yields no match. Callers append the
	 * match to swAddrMethod keys such as "CODE", and use its last letter for the "safetyAsil"
	 * option.
	 */
	private static final Pattern PATTERN_ASIL_CATEGORY = Pattern.compile("_ASIL_[ABCD](?![A-Z]|[a-z]|[0-9])"); 
	/**
	 * Finds the first "_LOCAL" anywhere in a name, with no boundary check on either side.
	 */
	private static final Pattern PATTERN_CORE_SCOPE_LOCAL = Pattern.compile("_LOCAL");
	/**
	 * Entities whose AUTOSAR paths are exported, kept in insertion order. createOrGetMemSection
	 * adds swAddrMethods, the reference walk adds data-definition references, and generate adds
	 * the two root packages last. exportBswmd reads the database of the first element.
	 */
	private Set<IEntity> m_bswmdExportReferencedEntities;
	/**
	 * Entities the reference walk has already entered. It stops cycles and repeated walks of
	 * shared subtrees within one generation run.
	 */
	private Set<IEntity> m_bswmdExportVisitedEntities;
	
	static {
		NO_BSWMD_EXPORT_ENTITIES_NAMES.add("autosarDataPrototype"); //$NON-NLS-1$
		NO_BSWMD_EXPORT_ENTITIES_NAMES.add("mcDataInstance"); //$NON-NLS-1$
	}

	@Override
	protected AbstractRteGenerator.GENERATOR getCurrent() {
		return AbstractRteGenerator.GENERATOR.BSWMD;
	}
	
	/**
	 * True only when the context variable "generateConfigs" names the module, either as "Rte" or
	 * by its module id string, and the Rte module configuration exists. The variable is cast
	 * without checking, so it must be a Set of strings. For example, {"Rte"} with an existing
	 * configuration gives true, while {"Os"} gives false whatever the configuration says.
	 */
	private boolean isRteEnabled(CodeGeneratorContext context) {
		DCtxt rteConfig = EcuCDataModelAccessor.getModuleConfig("Rte", context); //$NON-NLS-1$
		@SuppressWarnings("unchecked")
		Set<String> enabledModules = (Set<String>) context.getVariables().get("generateConfigs"); //$NON-NLS-1$
		
		boolean rteHasBeenInvokedModuleName = enabledModules.contains("Rte"); //$NON-NLS-1$
		boolean rteHasBeenInvokedModuleId = enabledModules.contains("Rte_TS_TxDxM6I10R0");  //$NON-NLS-1$ 
		boolean generate = (rteHasBeenInvokedModuleName || rteHasBeenInvokedModuleId)
							&& (rteConfig != null && rteConfig.isExisting());
		
		return generate;
	}
	
	@Override
	public void verifySystemModel(final CodeGeneratorContext context, APIOperationStatus status) {
		// When the Rte is not enabled, verification is skipped entirely and no status is added.
		if (!isRteEnabled(context)) {
			return;
		}
		super.verifySystemModel(context, status);
	}


	/**
	 * Runs the whole build-compare-replace-export sequence. Each step depends on the sets reset at
	 * its start, and any RuntimeException from any step ends generation through the catch at the
	 * bottom.
	 */
	public void generate(final CodeGeneratorContext context) {
		
		if (!isRteEnabled(context)) {
			return;
		}
			
		try {
			
			// prepareModel is inherited. A null model, or a model without a generation context,
			// ends the run with neither output nor message.
			IntermediateModel imModel = prepareModel(context);
			
			if (imModel == null || imModel.getRteGenContext() == null) {
				return;
			}
			
			// The sets are recreated on every run so that entities from an earlier run are not
			// exported again. They must exist before addResourceConsumption and addMcSupport,
			// which add to them.
			m_bswmdExportReferencedEntities = new LinkedHashSet<>();
			m_bswmdExportVisitedEntities = new LinkedHashSet<>();

			/* $Root */
			IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class, context.getDCtxtVariable());
			// The root is cast to IAUTOSAR, and its factory creates every new element. The new
			// packages stay detached from the root until the replace step near the end, which lets
			// compareTree check them against the current packages first.
			IAUTOSAR autosarRoot = (IAUTOSAR) rootEntity;
			TresosDBFactory tdbFactory = (TresosDBFactory) autosarRoot.dbGetFactory();

			/* $Root/AUTOSAR_Rte */
			IARPackage pkgRte = tdbFactory.createARPackage("AUTOSAR_Rte"); //$NON-NLS-1$
			
			/* $Root/AUTOSAR_Rte/BswModuleDescriptions */
			IARPackage pkgBswmds = tdbFactory.createARPackage("BswModuleDescriptions"); //$NON-NLS-1$
			pkgRte.addArPackage(pkgBswmds);
			
			/* $Root/AUTOSAR_Rte/BswModuleDescriptions/Rte */
			IBswModuleDescription bswmd = tdbFactory.createBswModuleDescription("Rte"); //$NON-NLS-1$
			pkgBswmds.addBswModuleDescription(bswmd);
			// Module id 2 and, further down, vendor id 1 are fixed values written into every
			// description.
			bswmd.setModuleId(2L); // hardcoded
			
			/* $Root/AUTOSAR_Rte/BswModuleDescriptions/Rte/InternalBehavior_0 */
			IBswInternalBehavior intBehavior = tdbFactory.createBswInternalBehavior("InternalBehavior_0"); //$NON-NLS-1$
			bswmd.addInternalBehavior(intBehavior);
			
			/* $Root/EB_Rte */
			IARPackage pkgModule = tdbFactory.createARPackage("EB_Rte"); //$NON-NLS-1$
			
			/* $Root/EB_Rte/Implementations */
			IARPackage pkgImplementations = tdbFactory.createARPackage("Implementations"); //$NON-NLS-1$
			pkgModule.addArPackage(pkgImplementations);
			
			/* $Root/EB_Rte/Implementations/BswImplementation_0 */
			IBswImplementation implementation = tdbFactory.createBswImplementation("BswImplementation_0"); //$NON-NLS-1$
			pkgImplementations.addImplementation(implementation);
			// The implementation points at the same internal behavior that addModuleEntries fills
			// with one called entity per lifecycle entry.
			implementation.setBehavior(intBehavior);
			
			// Adds the BswModuleEntrys package to pkgRte. It must run after intBehavior is
			// attached to bswmd, because the entries are registered on both.
			addModuleEntries(imModel, pkgRte, bswmd, intBehavior, autosarRoot, tdbFactory);
				
			/* $Root/EB_Rte/Implementations/BswImplementation_0/Files */
			ICode codeFiles = tdbFactory.createCode("Files"); //$NON-NLS-1$
			implementation.addCodeDescriptor(codeFiles);
			
			// Three artifact descriptors are written: one header with category SWHDR and two make
			// files with category SWMAKE. The same variable is reused for each new object.
			IAutosarEngineeringObject engObjHeaders = tdbFactory.createAutosarEngineeringObject();
			codeFiles.addArtifactDescriptor(engObjHeaders);
			engObjHeaders.setShortLabel("Autosar::include::Rte_Version.h"); //$NON-NLS-1$
			engObjHeaders.setCategory("SWHDR"); //$NON-NLS-1$
		
			engObjHeaders = tdbFactory.createAutosarEngineeringObject();
			codeFiles.addArtifactDescriptor(engObjHeaders);
			engObjHeaders.setShortLabel("make::Rte_defs.mak"); //$NON-NLS-1$
			engObjHeaders.setCategory("SWMAKE"); //$NON-NLS-1$
		
			engObjHeaders = tdbFactory.createAutosarEngineeringObject();
			codeFiles.addArtifactDescriptor(engObjHeaders);
			engObjHeaders.setShortLabel("make::Rte_rules.mak"); //$NON-NLS-1$
			engObjHeaders.setCategory("SWMAKE"); //$NON-NLS-1$
		
			implementation.setProgrammingLanguage(ProgramminglanguageEnum.C);
			final String swVersion = "6.10.9"; //$NON-NLS-1$
			implementation.setSwVersion(swVersion);
			implementation.setVendorId(1L); // hardcoded
			implementation.setArReleaseVersion("4.0.3"); //$NON-NLS-1$
		
			// Resource consumption comes before MC support, but both only add entities to the
			// export set. Their order changes only the order of export paths, not which paths are
			// exported.
			addResourceConsumption(imModel, implementation, autosarRoot, tdbFactory);
			
			addMcSupport(imModel, implementation, tdbFactory);
			
			// Existing root packages are read before any change, so pkgRteExisting and
			// pkgModuleExisting refer to the packages from the previous state of the model.
			Map<String,? extends IARPackage> rootPackages = autosarRoot.getArPackages();
			IARPackage pkgRteExisting = rootPackages.get("AUTOSAR_Rte"); //$NON-NLS-1$
			IARPackage pkgModuleExisting = rootPackages.get("EB_Rte"); //$NON-NLS-1$
			
			/* Collect obsolete packages */
			List<IARPackage> obsoletePkgs = new ArrayList<>();
			// Any root package whose name starts with "EB_Rte_TxDxM" is collected for removal.
			// Detaching is done in a second pass, after the scan over the names has finished.
			for (String pkgName : rootPackages.keySet()) {
				if (pkgName.startsWith("EB_Rte_TxDxM") && !"EB_Rte".equals(pkgName)) { //$NON-NLS-1$
					obsoletePkgs.add(rootPackages.get(pkgName));
				}
			}
			/* delete obsolete packages */
			if (obsoletePkgs.size() > 0) {
				TresosDB tresosDB = rootEntity.dbGetTresosDB();
				// Packages are detached by clearing their AUTOSAR parent inside one transaction.
				// The finally block commits even if a runtime exception stops the loop partway,
				// and the exception then reaches the catch in generate.
				tresosDB.beginTransaction();
				try {
					for (IARPackage obsoletePkg: obsoletePkgs) {
						obsoletePkg.setAUTOSAR(null);
					}
				} finally {
					tresosDB.commitTransaction();
				}
			}
			
			// Both existing packages are kept only if both exist and both trees compare equal to
			// the new ones. The new detached trees are then dropped and the database is left as it
			// is. Otherwise both old packages are detached and both new ones attached, even when
			// only one of them differs; for example, an equal AUTOSAR_Rte with a changed EB_Rte
			// still replaces both.
			if (pkgRteExisting != null && pkgModuleExisting != null && 
					SystemModelUtil.compareTree(pkgRteExisting, pkgRte) && 
					SystemModelUtil.compareTree(pkgModuleExisting, pkgModule)) {
				pkgRte = pkgRteExisting;
				pkgModule = pkgModuleExisting;
			} else {
				TresosDB tresosDB = rootEntity.dbGetTresosDB();
				tresosDB.beginTransaction();
				try {
					if (pkgRteExisting != null) {
						pkgRteExisting.setAUTOSAR(null);
					}
					autosarRoot.addArPackage(pkgRte);
					if (pkgModuleExisting != null) {
						pkgModuleExisting.setAUTOSAR(null);
					}
					autosarRoot.addArPackage(pkgModule);
				} finally {
					tresosDB.commitTransaction();
				}
			}
			
			// The two roots are added after everything the helpers collected, so the export covers
			// these trees plus referenced entities outside them, such as swAddrMethods.
			m_bswmdExportReferencedEntities.add(pkgRte);
			m_bswmdExportReferencedEntities.add(pkgModule);
						
			// A failed export becomes an IllegalStateException. The catch below turns it into a
			// fatal message, like any other runtime error from this method.
			if (!exportBswmd(imModel, context, m_bswmdExportReferencedEntities)) {
				throw new IllegalStateException("Export of Rte_Bswmd.arxml failed"); //$NON-NLS-1$
			}
			
		} catch (RuntimeException e) {
			// The status starts as OK and is passed to showFatalErrorMessage before being added to
			// the context. Generation therefore reports the error rather than throwing it to the
			// caller.
			APIOperationStatus status = APIOperationStatus.getOkStatus();
			showFatalErrorMessage(status, e);
			context.addMessage(status);
		}
	}

	/**
	 * Always adds trace-hook entries. The RTE_ONLY and FULL phases add Rte_Start, Rte_Stop and
	 * per-partition entries. The BSW_SCHED_ONLY and FULL phases add SchM_Init, SchM_Deinit and
	 * SchM_GetVersionInfo. Any other phase gets trace entries only.
	 */
	private void addModuleEntries(IntermediateModel imModel, IARPackage pkgRte, IBswModuleDescription bswmd, IBswInternalBehavior intBehavior, IAUTOSAR autosarRoot,
			TresosDBFactory tdbFactory) {
		/* $Root/AUTOSAR_Rte/BswModuleEntrys */
		IARPackage pkgModuleEntries = tdbFactory.createARPackage("BswModuleEntrys"); //$NON-NLS-1$
		pkgRte.addArPackage(pkgModuleEntries);
		
		addTraceFunctionEntries(imModel, bswmd, tdbFactory, pkgModuleEntries);
		
		GenerationPhase generationPhase = imModel.getRteGenContext().getGenerationPhase();
		if (GenerationPhase.RTE_ONLY.equals(generationPhase) || GenerationPhase.FULL.equals(generationPhase)) {
			// Every Rte_* entry, including the partition entries, needs Std_ReturnType from
			// AUTOSAR_Std. If that type is missing, none of them is created.
			IImplementationDataType stdReturnType = getStandardType(autosarRoot, "Std_ReturnType"); //$NON-NLS-1$
			if (stdReturnType != null) {
				IBswModuleEntry rteStartApi = addLifecycleApiFunctionEntry(bswmd, intBehavior,tdbFactory, pkgModuleEntries, "Rte_Start"); //$NON-NLS-1$
				ISwServiceArg argReturnType = createStdReturnTypeArgument(tdbFactory, stdReturnType);
				rteStartApi.setReturnType(argReturnType);
					
				IBswModuleEntry rteStopApi = addLifecycleApiFunctionEntry(bswmd, intBehavior,tdbFactory, pkgModuleEntries, "Rte_Stop"); //$NON-NLS-1$
				argReturnType = createStdReturnTypeArgument(tdbFactory, stdReturnType);
				rteStopApi.setReturnType(argReturnType);
					
				
				// Partition entries appear only when there are at least two partitions. Partition
				// names are appended with no separator. For partitions "_P1" and "_P2", where only
				// "_P2" can be restarted, the result is Rte_PartitionTerminated_P1,
				// Rte_PartitionTerminated_P2, Rte_PartitionRestarting_P2 and
				// Rte_RestartPartition_P2. Of these, only the restart entry gets a return type.
				if (imModel.getPartitions().size() > 1) {
					for (Partition partition : imModel.getPartitions()) {
						addLifecycleApiFunctionEntry(bswmd, intBehavior,tdbFactory, pkgModuleEntries, "Rte_PartitionTerminated" + partition.getName()); //$NON-NLS-1$
										
						if (partition.isCanBeRestarted()) {
							addLifecycleApiFunctionEntry(bswmd, intBehavior,tdbFactory, pkgModuleEntries, "Rte_PartitionRestarting" + partition.getName()); //$NON-NLS-1$
								
							IBswModuleEntry rteRestartApi = addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "Rte_RestartPartition" + partition.getName()); //$NON-NLS-1$
							// Each entry gets its own newly created return-type argument rather
							// than a shared one.
							argReturnType = createStdReturnTypeArgument(tdbFactory, stdReturnType);
							rteRestartApi.setReturnType(argReturnType);
						}
					}
				}
			}
		}
		
		if (GenerationPhase.BSW_SCHED_ONLY.equals(generationPhase) || GenerationPhase.FULL.equals(generationPhase)) {
			// SchM_Init and SchM_Deinit need no standard type and are added whenever the phase
			// matches. SchM_GetVersionInfo is added only when Std_VersionInfoType exists, with a
			// single OUT argument named "versioninfo" typed by it.
			addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "SchM_Init"); //$NON-NLS-1$
			addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "SchM_Deinit"); //$NON-NLS-1$
			IImplementationDataType stdVersionInfoType = getStandardType(autosarRoot, "Std_VersionInfoType"); //$NON-NLS-1$
			if (stdVersionInfoType != null) {
				IBswModuleEntry versionInfoApi = addLifecycleApiFunctionEntry(bswmd, intBehavior, tdbFactory, pkgModuleEntries, "SchM_GetVersionInfo");				 //$NON-NLS-1$
				ISwServiceArg argVersionInfo = tdbFactory.createSwServiceArg("versioninfo"); //$NON-NLS-1$
				argVersionInfo.setDirection(ArgumentDirectionEnum.OUT);
				ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
				swDataDefProps.setImplementationDataType(stdVersionInfoType);
				argVersionInfo.setSwDataDefProps(swDataDefProps);
				versionInfoApi.addArgument(argVersionInfo);
			}
		}
	}

	/**
	 * Builds an OUT service argument named "returnType" whose data-definition properties reference
	 * the given implementation data type.
	 */
	private ISwServiceArg createStdReturnTypeArgument(TresosDBFactory tdbFactory, IImplementationDataType stdReturnType) {
		ISwServiceArg argReturnType;
		argReturnType = tdbFactory.createSwServiceArg("returnType"); //$NON-NLS-1$
		argReturnType.setDirection(ArgumentDirectionEnum.OUT);
		ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
		swDataDefProps.setImplementationDataType(stdReturnType);
		argReturnType.setSwDataDefProps(swDataDefProps);
		return argReturnType;
	}

	/**
	 * Searches only the direct data types of AUTOSAR_Std/ImplementationDataTypes in the root. It
	 * returns the first implementation data type whose short name matches exactly. Other kinds of
	 * data type with that name are skipped, and null is returned when a package is missing or
	 * nothing matches.
	 */
	private IImplementationDataType getStandardType(IAUTOSAR autosarRoot, String name) {
		IARPackage pkgAsStd = autosarRoot.getArPackages().get("AUTOSAR_Std"); //$NON-NLS-1$
		if (pkgAsStd != null) {
			final IARPackage pkgImplDTs = pkgAsStd.getArPackages().get("ImplementationDataTypes"); //$NON-NLS-1$
			if (pkgImplDTs != null) {
				for (IAutosarDataType asDT: pkgImplDTs.getAutosarDataTypes().values()) {
					if (asDT instanceof IImplementationDataType && name.equals(asDT.getShortName())) {
						return (IImplementationDataType)asDT;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates an entry that is non-reentrant, synchronous, of regular call type, runs in task
	 * context and uses the standard implementation policy. It registers the entry as provided by
	 * the module and adds a called entity of the same short name to the internal behavior,
	 * implementing it with a minimum start interval of 0. The entry is returned so callers can
	 * attach a return type or arguments afterwards.
	 */
	private IBswModuleEntry addLifecycleApiFunctionEntry(IBswModuleDescription bswmd, IBswInternalBehavior intBehavior,
				TresosDBFactory tdbFactory, IARPackage pkgModuleEntries, String functionName) {
		IBswModuleEntry bswModEntry = tdbFactory.createBswModuleEntry(functionName);
		pkgModuleEntries.addBswModuleEntry(bswModEntry);
		bswModEntry.setIsReentrant(false);
		bswModEntry.setIsSynchronous(true);
		bswModEntry.setCallType(BswCallType.REGULAR);
		bswModEntry.setExecutionContext(BswExecutionContext.TASK);
		bswModEntry.setSwServiceImplPolicy(SwServiceImplPolicyEnum.STANDARD);
		bswmd.addProvidedEntry(bswModEntry);
		
		IBswCalledEntity calledEntity = tdbFactory.createBswCalledEntity(bswModEntry.getShortName());
		intBehavior.addEntity(calledEntity);
		calledEntity.setMinimumStartInterval(0.0);
		calledEntity.setImplementedEntry(bswModEntry);

 		return bswModEntry;
	}

	/**
	 * Does nothing unless measurement support is enabled, in which case the implementation gets no
	 * MC support at all. Otherwise it walks each partition's atomic component instances:
	 * per-instance memories, inter-runnable variables, local parameters, port data, and NV RAM and
	 * ROM blocks for NV components. It then walks the provide ports of the model's parameter
	 * component instances.
	 */
	private void addMcSupport(IntermediateModel imModel, IBswImplementation implementation, TresosDBFactory tdbFactory) {
		if (!imModel.getEcucAccessor().rte.isMeasurementSupportEnabled()) {
			return;
		}
		IMcSupportData mcSupportData = tdbFactory.create(IMcSupportData.class);
		implementation.setMcSupport(mcSupportData);
		
		for (Partition partition : imModel.getPartitions()) {
			for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
				
				addMeasurables(swci.getArTypedPerInstanceMemorys().values(), tdbFactory, mcSupportData);
				addMeasurables(swci.getExplicitInterRunnableVariables(), tdbFactory, mcSupportData);
				addMeasurables(swci.getImplicitInterRunnableVariables(), tdbFactory, mcSupportData);
				addMeasurables(swci.getLocalParameterDataInstances(), tdbFactory, mcSupportData);
				
				// Data from provide ports and require ports is pooled into sets, so an instance
				// reached through several ports is passed only once. addMeasurables removes
				// duplicate descriptors only within a single call.
				Set<AbstractVariableDataInstance<?>> vdis = new LinkedHashSet<>();
				Set<AbstractParameterDataInstance> pdis = new LinkedHashSet<>();
				
				for (SwcPPortInstance ppi : swci.getProvidePortInstances()) {
					vdis.addAll(ppi.getVariableDataInstances());
					pdis.addAll(ppi.getParameterDataInstances());
				}
				for (SwcRPortInstance rpi : swci.getRequirePortInstances()) {
					vdis.addAll(rpi.getVariableDataInstances());
					pdis.addAll(rpi.getParameterDataInstances());
				}
				addMeasurables(vdis, tdbFactory, mcSupportData);
				addMeasurables(pdis, tdbFactory, mcSupportData);
				
				if (swci instanceof NvSoftwareComponentInstance) {
					NvSoftwareComponentInstance nvSwci = (NvSoftwareComponentInstance)swci;
					addMeasurables(nvSwci.getNvRamBlocks().values(), tdbFactory, mcSupportData);
					addMeasurables(nvSwci.getNvRomBlocks().values(), tdbFactory, mcSupportData);
				}
			}
		}
		// Parameter component instances come from the whole model, not from a partition, and only
		// their provide ports are read.
		for (ParameterComponentInstance pci : imModel.getParameterComponentInstances()) {
			Set<AbstractParameterDataInstance> pdis = new LinkedHashSet<>();
			for (SwcPPortInstance ppi : pci.getProvidePortInstances()) {
				pdis.addAll(ppi.getParameterDataInstances());
			}
			addMeasurables(pdis, tdbFactory, mcSupportData);
		}
	}

	/**
	 * Creates one MC data instance per distinct flat instance descriptor, named after the
	 * descriptor's short name. PARAMETER measurables go to the parameter list and all others to
	 * the variable list. The set of processed descriptors is local to one call, so a descriptor
	 * that appears in two separate calls yields two instances.
	 */
	private void addMeasurables(Collection<? extends IMeasurable> measurables, 
			TresosDBFactory tdbFactory, IMcSupportData mcSupportData) {
		Set<IFlatInstanceDescriptor> processedFIDs = new LinkedHashSet<>();
		for (IMeasurable measurable : measurables) {
			final MeasurementBufferInstance mBuffer = measurable.getMeasurementBuffer();
			final IFlatInstanceDescriptor fid;
			// Skips measurables with no buffer, no descriptor, or a descriptor already handled in
			// this call. The descriptor is assigned inside the condition only after the buffer has
			// been checked for null.
			if (mBuffer == null || (fid = mBuffer.getFlatInstanceDescriptor()) == null || !processedFIDs.add(fid)) {
				continue;
			}
			final IMcDataInstance mcDataInstance = tdbFactory.createMcDataInstance(fid.getShortName());
			if (IMeasurable.INSTANCE_TYPE.PARAMETER == measurable.getInstanceType()) {
				mcSupportData.addMcParameterInstance(mcDataInstance);
			} else {
				mcSupportData.addMcVariableInstance(mcDataInstance);
			}
			mcDataInstance.setFlatMapEntry(fid);
			// The effective properties lose their implementation policy and alignment before they
			// become the resulting properties. Their references are then walked for export.
			setResultingProperties(mcDataInstance,filterForMcDataInstance(mBuffer.getEffectiveSwDataDefProps()));
			// Every measurable gets a symbol except a variable data instance whose explicit or
			// implicit sender-receiver buffer handling is managed by the plugin. A legacy buffer
			// uses its qualified name, and any other buffer uses the string form of its C
			// variable.
			if (!(measurable instanceof AbstractVariableDataInstance) || 
					(!((AbstractVariableDataInstance<?>)measurable).isExplicitSenderReceiverBufferHandlingManagedByRipsPlugin() 
							&&
					 !((AbstractVariableDataInstance<?>)measurable).isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin())) {
				mcDataInstance.setSymbol(mBuffer.isLegacy() ? mBuffer.getQualifiedName() : mBuffer.getVariable().toString());
			}
			setMcDataInstanceCategory(mBuffer, mcDataInstance);
			// Uses the first context component prototype of the descriptor's ECU extract
			// reference. An empty collection makes next() throw, which ends generation through
			// generate's catch.
			ISwComponentPrototype component = fid.getEcuExtractReference().getContextElementSwComponentPrototypes().iterator().next();
			ISwComponentType componentType = component.getType();
			final Set<? extends IDataTypeMappingSet> dataTypeMappingSet;
			// The mapping sets are used in addSubElements to find the implementation type behind
			// an application data type. An atomic component supplies its internal behavior's
			// mappings, or an empty set when it has no behavior; a parameter component supplies
			// its own mappings.
			if (componentType instanceof IAtomicSwComponentType) {
				if (((IAtomicSwComponentType)componentType).getInternalBehavior() != null) {
					dataTypeMappingSet = ((IAtomicSwComponentType)componentType).getInternalBehavior().getDataTypeMappings();
				} else {
					dataTypeMappingSet = Collections.emptySet();
				}
			} else if (componentType instanceof IParameterSwComponentType){
				dataTypeMappingSet = ((IParameterSwComponentType)componentType).getDataTypeMappings();
			} else {
				dataTypeMappingSet = null;  //error
			}
			IAutosarDataPrototype adp = fid.getEcuExtractReference().getTargetAutosarDataPrototype();
			// Sub-elements are derived from the buffer's type, with the descriptor's target data
			// prototype passed along for property resolution.
			addSubElements(mBuffer.getType(), mcDataInstance, dataTypeMappingSet, tdbFactory, adp);
		}
	}
	
	/**
	 * Sets the category only when the buffer type has one. An application type keeps its own
	 * category, and an implementation type's category is resolved by DataTypeUtils. A type of any
	 * other kind gets a null category.
	 */
	private void setMcDataInstanceCategory(MeasurementBufferInstance mBuffer, final IMcDataInstance mcDataInstance) {
		if (mBuffer.getType().getCategory() != null) {
			String resultingCategory = null;
			if (mBuffer.getType() instanceof IApplicationDataType) {
				resultingCategory = mBuffer.getType().getCategory();
			} else if (mBuffer.getType() instanceof IImplementationDataType) {
				resultingCategory = DataTypeUtils.resolveCategoryOfImplementationDataType((IImplementationDataType) mBuffer.getType());
			}
			mcDataInstance.setCategory(resultingCategory);
		}
	}

	/**
	 * Dispatches on the type kind. An application type is mapped to its implementation type, and
	 * both structures are walked side by side. An implementation type or element is walked by its
	 * implementation structure alone. Any other type adds no sub-elements.
	 */
	private void addSubElements(IIdentifiable type, IMcDataInstance mcDataInstance, Set<? extends IDataTypeMappingSet> dataTypeMappingSet, TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {
		if (type instanceof IApplicationDataType) {
			IImplementationDataType implType = DataTypeUtils.getImplementationDataType((IApplicationDataType)type, dataTypeMappingSet);
			HybridImplementationDataType hIdt = new HybridImplementationDataType(implType);
			addApplicationSubElements((IApplicationDataType)type, hIdt.getHybridSubElements(), mcDataInstance, tdbFactory, adp);
		} else if (type instanceof IImplementationDataType) {
			addImplementationSubElements(new HybridImplementationDataType((IImplementationDataType)type), mcDataInstance, tdbFactory, adp);
		} else if (type instanceof IImplementationDataTypeElement) {
			addImplementationSubElements(new HybridImplementationDataType((IImplementationDataTypeElement)type), mcDataInstance, tdbFactory, adp);
		}
	}
	
	/**
	 * Recursive. Arrays get their size when it is known. Each struct, union or array gets one
	 * sub-instance per hybrid sub-element, named by that element's short name. Only members of a
	 * non-array parent get a symbol. For example, struct {a; b[4]} yields members a and b, both
	 * with symbols; b gets array size 4, and b's element child gets no symbol.
	 */
	private void addImplementationSubElements(HybridImplementationDataType type, IMcDataInstance mcDataInstance, TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {
		final boolean isArray = type.isArray();
		if (isArray) {
			final Long arraySize = type.getArraySize();
			if (arraySize != null) {
				mcDataInstance.setArraySize(arraySize);
			}
		}
		if (type.isStructureUnionOrArray()) {
			for (final HybridImplementationDataType idte : type.getHybridSubElements()) {
				final IMcDataInstance subDataInstance = tdbFactory.createMcDataInstance(idte.getShortName());
				mcDataInstance.addSubElement(subDataInstance);
				setResultingProperties(null, adp, idte, subDataInstance);
				if (!isArray) {
					subDataInstance.setSymbol(idte.getShortName());
				}
				subDataInstance.setCategory(idte.getCategory());
				addImplementationSubElements(idte, subDataInstance, tdbFactory, adp);
			}
		}
	}
	
	/**
	 * An application array yields one sub-instance for its element, with the array size taken from
	 * the maximum number of elements. An application record pairs each record element, in order,
	 * with the next implementation sub-element. There must be at least as many implementation
	 * sub-elements as record elements; otherwise next() throws.
	 */
	private void addApplicationSubElements(IApplicationDataType applType, List<HybridImplementationDataType> implSubElements, IMcDataInstance mcDataInstance, TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {
		if (applType instanceof IApplicationArrayDataType) {
			IApplicationArrayDataType applArrayDataType = (IApplicationArrayDataType)applType;
			IApplicationArrayElement arrayElement = applArrayDataType.getElement();
			mcDataInstance.setArraySize(arrayElement.getMaxNumberOfElements());
			final HybridImplementationDataType idte;
			final Iterator<HybridImplementationDataType> idtElemIter = implSubElements.iterator();
			// A variable-size array, linear or square, whose implementation has more than one
			// member is laid out as a size member followed by the data. So the first member is
			// skipped, and the first sub-element of the second member is used as the array
			// element. For {Size, data[10]}, Size is skipped and data's element is used.
			if (implSubElements.size() > 1 && (DataTypeUtils.isVSALinear(applArrayDataType) || DataTypeUtils.isVSASquare(applArrayDataType))) {
				idtElemIter.next(); // { Size,  data[10]  } or { Size,  { data[10] }  }
				idte = idtElemIter.next().getHybridSubElements().iterator().next();
			} else {
				idte = idtElemIter.next();
			}
			addApplicationSubElement(arrayElement, idte, mcDataInstance, tdbFactory, adp);
		} else if (applType instanceof IApplicationRecordDataType) {
			IApplicationRecordDataType recDt = (IApplicationRecordDataType)applType;
			Iterator<HybridImplementationDataType> it = implSubElements.iterator();
			for (IApplicationRecordElement re : recDt.getElements().values()) {
				HybridImplementationDataType idte = it.next();
				IMcDataInstance subDataInstance = addApplicationSubElement(re, idte, mcDataInstance, tdbFactory, adp);
				// Record members get the implementation element's short name as their symbol. The
				// array element created above gets none.
				subDataInstance.setSymbol(idte.getShortName());
			}
		}
	}

	/**
	 * Names the sub-instance after the application element, not the implementation element. It
	 * recurses only for record or array application types, passing the implementation element's
	 * own sub-elements so the two trees stay aligned one level deeper.
	 */
	private IMcDataInstance addApplicationSubElement(IApplicationCompositeElementDataPrototype applElement,
			HybridImplementationDataType idte, final IMcDataInstance mcDataInstance, TresosDBFactory tdbFactory, IAutosarDataPrototype adp) {
		IMcDataInstance subDataInstance = tdbFactory.createMcDataInstance(applElement.getShortName());
		mcDataInstance.addSubElement(subDataInstance);
		IApplicationDataType applType = applElement.getType(); 
		setResultingProperties(applType, adp, idte, subDataInstance);
		// Takes the category from the element's type when it has one, and falls back to the
		// element's own category only when there is no type.
		subDataInstance.setCategory(getResultingCategory(applElement));
		if (applType instanceof IApplicationRecordDataType || applType instanceof IApplicationArrayDataType) {
			addApplicationSubElements(applType, idte.getHybridSubElements(), subDataInstance, tdbFactory, adp);
		}
		return subDataInstance;
	}

	/**
	 * The resolver combines the application type, the implementation element and the target data
	 * prototype into effective properties. applType is null on implementation-only paths.
	 */
	private void setResultingProperties(IApplicationDataType applType, IAutosarDataPrototype adp, HybridImplementationDataType idte, IMcDataInstance subDataInstance) {
		SwDataDefPropsResolver resolver = new SwDataDefPropsResolver(applType, idte, adp, null);
		setResultingProperties(subDataInstance, filterForMcDataInstance(resolver.getEffectiveSwDataDefProps()));
	}
	
	/**
	 * Every resulting property set is also walked, so the entities it references are added to the
	 * export set.
	 */
	private void setResultingProperties(IMcDataInstance mcDataInstance, ISwDataDefProps swDataDefProps) {
		mcDataInstance.setResultingProperties(swDataDefProps);
		retrieveRequiredExportEntitiesFromGivenEntity(swDataDefProps);
	}

	/**
	 * Recursive walk. For a class entity, each reference whose name is not excluded is added to
	 * the export set and walked in turn; then every child is walked. Children themselves are not
	 * added to the export set, only what they reference. An entity that is not a class entity is
	 * only marked as visited.
	 */
	private void retrieveRequiredExportEntitiesFromGivenEntity(IEntity entity) {
		// A false result from add means the entity was already entered, which ends recursion on
		// cycles and shared subtrees.
		if (!m_bswmdExportVisitedEntities.add(entity)) {
			return;
		}
		if (entity instanceof IClassEntity) {
			for (final String refName : ((IClassEntity)entity).modelGetReferenceNames()) {
				if (!NO_BSWMD_EXPORT_ENTITIES_NAMES.contains(refName)) { // some references are not allowed to be exported
					for (final IClassEntity ref : ((IClassEntity)entity).modelGetReferences(refName)) {
						GeneralHelpers.nullSafeAdd(m_bswmdExportReferencedEntities, (IEntity)ref);
						retrieveRequiredExportEntitiesFromGivenEntity((IEntity)ref);
					}
				}
			}
			((IClassEntity)entity).modelGetChilds().forEach(child -> {retrieveRequiredExportEntitiesFromGivenEntity((IEntity)child);});
		}
	}
	
	/**
	 * Clears both properties on the object passed in and returns that same object, so the caller's
	 * properties are changed in place.
	 */
	private ISwDataDefProps filterForMcDataInstance(ISwDataDefProps effectiveSwDataDefProps) {
		effectiveSwDataDefProps.setSwImplPolicy(null);
		effectiveSwDataDefProps.setSwAlignment(null);
		return effectiveSwDataDefProps;
	}
	
	
	/**
	 * Returns false on any failure rather than throwing. mkdir creates only the last directory
	 * level, so the parent output path must already exist. The file is always named
	 * Rte_Bswmd.arxml inside the configured BSWMD output directory.
	 */
	private boolean exportBswmd(IntermediateModel imModel, final CodeGeneratorContext context, Set<IEntity> includes) {
		final File outputPath = context.getOutputPath();
		
		final File swcdPath = new File(outputPath, imModel.getEcucAccessor().rte.getBswmdOutputDirectory());
		if (!swcdPath.exists() && !swcdPath.mkdir()) {
			return false;
		}
		
		final File bswmdFile = new File(swcdPath, "Rte_Bswmd.arxml"); //$NON-NLS-1$
		// Prepare export
		final StringBuilder exportPaths = new StringBuilder();
		// Joins the AUTOSAR paths of all includes with commas, in insertion order and with no
		// trailing comma. Two entries give first path, comma, second path.
		for (IEntity include : includes) {
			if (exportPaths.length() > 0) {
				exportPaths.append(',');
			}
			exportPaths.append(DataModelAccess.getASPath(include));
		}
		
		final Map<String,String> exportOptions = new LinkedHashMap<>();
		exportOptions.put("exportPaths", exportPaths.toString()); //$NON-NLS-1$
		
		// The database comes from the first include. generate always adds at least the two root
		// packages, so the set is not empty here.
		TresosDB sysModel = includes.iterator().next().dbGetTresosDB();
		
		// When the database has no backing file, the whole model root is first saved to a
		// temporary file, so that RCtxt can load it from a location.
		File dbFile = sysModel.getDbFile();
		if (dbFile == null) {
			try {
				dbFile = Files.getTempFile("EBTCP588"); //$NON-NLS-1$
			} catch (final IOException ex) {
				return false;
			}
			IEntity rootEntity = DataModelAccess.getRootFromAutosarModel(sysModel.getFactory().getRootEntityType(),context.getDCtxtVariable());
			sysModel.save(dbFile, rootEntity);
		}
		
		// The model is loaded from the database file, its location is switched to the output file
		// with the "sysd:4.0.3" format, and it is saved with the exportPaths option built above. A
		// failed load ends with false before any save.
		RCtxt rCtxt = RCtxt.create(new Location(dbFile));
		APIOperationStatus status = APIOperationStatus.getOkStatus();
		rCtxt.load(null, null, status);
		if (!status.isOk()) {
			return false;
		}
		final Location bswmdLoc = new Location(bswmdFile, "sysd:4.0.3"); //$NON-NLS-1$
		rCtxt.setLocation(bswmdLoc);
		rCtxt.save(null, exportOptions, status);
		
		return status.isOk();
	}

	/**
	 * Always attaches a ResourceConsumption. Memory sections are added only when
	 * AUTOSAR_MemMap/SwAddrMethods exists in the root. The order is: partition-independent
	 * sections, then four allocators per partition, then inter-partition channels. Because a
	 * section is configured only when first created, the earliest caller of a given name decides
	 * its settings.
	 */
	private void addResourceConsumption(IntermediateModel model, IBswImplementation implementation,
			IAUTOSAR autosarRoot, ITresosDBFactory tdbFactory) {
		IResourceConsumption resConsumption = tdbFactory.create(IResourceConsumption.class, "ResourceConsumption"); //$NON-NLS-1$
		implementation.setResourceConsumption(resConsumption);
		IARPackage pkgMemMap = autosarRoot.getArPackages().get("AUTOSAR_MemMap"); //$NON-NLS-1$
		if (pkgMemMap != null) {
			IARPackage pkgSwAddrMethods = pkgMemMap.getArPackages().get("SwAddrMethods"); //$NON-NLS-1$
			if (pkgSwAddrMethods != null) {
				Map<String,? extends ISwAddrMethod> swAddrMethods = pkgSwAddrMethods.getSwAddrMethods();
				allocatePartitionIndependentMemorySections(tdbFactory, resConsumption, swAddrMethods, model);

				for (Partition partition : model.getPartitions()) {
					allocateMemorySectionForGlobalVariablesAndConstants(tdbFactory, resConsumption, partition, swAddrMethods);
					allocateParameterBuffersMemorySection(tdbFactory, resConsumption, partition, swAddrMethods, model);
					allocateMemorySectionForFunctions(tdbFactory, resConsumption, swAddrMethods, partition);
					allocateFixedMemorySections(tdbFactory, resConsumption, swAddrMethods, partition);
				}
				allocateIpChannelMemorySection(tdbFactory, resConsumption, swAddrMethods, model);
			}
		}
	}

	/**
	 * Runs once per partition over the same model-wide buffer variables. Each partition's name
	 * therefore yields its own section names. distinct drops repeated C variables while keeping
	 * their order.
	 */
	private void allocateParameterBuffersMemorySection(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
			Partition partition, Map<String, ? extends ISwAddrMethod> swAddrMethods, IntermediateModel model) {
		model.getParameterBuffers()
			.stream()
			.map(prmBuffer -> prmBuffer.getVariable())
			.distinct()
			.forEachOrdered(
					cVariable -> { setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods,
									cVariable, partition.getName()); });
	}

	/**
	 * Runs only for shared-memory or mixed inter-partition communication. It covers channels from
	 * both the group map and the channel values, as combined by lightweightIterable. Source
	 * variables are prefixed with the channel's source partition names, and destination variables
	 * with its destination partition names.
	 */
	private void allocateIpChannelMemorySection(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
			Map<String, ? extends ISwAddrMethod> swAddrMethods, IntermediateModel model) {
		RteEcuCAccessor.InterPartitionCommunication comm = model.getEcucAccessor().rte.getInterPartitionCommunication();
		if (comm.equals(RteEcuCAccessor.InterPartitionCommunication.SharedMemory)
				|| comm.equals(RteEcuCAccessor.InterPartitionCommunication.Mixed)) {
			for (AbstractIPChannel ipChannel : GeneralHelpers.lightweightIterable(model.getIpChannelGroups().values(), 
					model.getIpChannelValues())) {
				String srcPartitionNames = ipChannel.getSrcPartitionNames();
				String destPartitionNames = ipChannel.getDestPartitionNames();
				for (final CVariable cVariable : ipChannel.getSrcSmcVariables()) {
					setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable,
							srcPartitionNames);

				}
				for (final CVariable cVariable : ipChannel.getDestSmcVariables()) {
					setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable,
							destPartitionNames);

				}
			}
		}
	}

	private void allocateMemorySectionForGlobalVariablesAndConstants(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
			Partition partition, Map<String, ? extends ISwAddrMethod> swAddrMethods) {
		Set<CVariable> cVariables = partition.getPartitionVariables();
		for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
			if (!asci.isSupportsMultipleInstantiation()) {
				// The partition name is upper-cased, one leading underscore is removed, and "_" is
				// appended unless the name is empty. "_p1_ASIL_B" gives "P1_ASIL_B_", safety
				// "_ASIL_B", key "CONST_ASIL_B" and section "P1_ASIL_B_CONST_UNSPECIFIED". An
				// empty partition name gives key "CONST" and section "CONST_UNSPECIFIED".
				String name = partition.getName().toUpperCase().replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
				name = !name.isEmpty() ? name + '_' : name; 
				String safetyLevel = getSafetyLevelToMemorySection(name);
				// create explicitly cvars memory section
				if (swAddrMethods.containsKey("CONST" + safetyLevel)) { //$NON-NLS-1$
					// Every single-instance component triggers this, but createOrGetMemSection
					// returns the existing section after the first one, so only the alignment is
					// set again.
					IMemorySection memSection = createOrGetMemSection(tdbFactory, resConsumption, name + "CONST" + "_" + "UNSPECIFIED", //$NON-NLS-1$ //$NON-NLS-2$
							swAddrMethods.get("CONST" + safetyLevel)); //$NON-NLS-1$
					memSection.setAlignment("UNSPECIFIED"); //$NON-NLS-1$
				}
			}
		}
		final String partitionName = partition.getName();
        // Null variables are dropped before naming, and their order is kept.
        Set<CVariable> variablesCleanSet = cVariables.stream()
                .filter(var -> var != null).collect(Collectors.toCollection(LinkedHashSet::new));
        
 		for (final CVariable cVariable : variablesCleanSet) {
 		    setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods, cVariable,
 					partitionName);
 					
		}
	}

	/**
	 * Only the "generate" mode exists, whatever the parameters are.
	 */
	public String[] getAvailableModes(ParameterSet params) {
		return new String[] { "generate" }; //$NON-NLS-1$
	}


	public String getDefaultMode() {
		return "generate"; //$NON-NLS-1$
	}
	
	/**
	 * Each configured trace function name that has a hook function in the model becomes a TRACE
	 * callback entry, registered as an outgoing callback. Names without a hook are skipped
	 * silently. Unlike lifecycle entries, no called entity is created.
	 */
	private void addTraceFunctionEntries(IntermediateModel imModel, IBswModuleDescription bswmd, TresosDBFactory tdbFactory, IARPackage pkgModuleEntries) {
		RteEcuCAccessor ecuCAccessor = imModel.getRteGenContext().getEcucAccessor().rte;
		for (String hookFunctionName: ecuCAccessor.getVfbTraceFunctions()) {
			TraceHookFunction hookFunction = imModel.getTraceHookFunctions().get(hookFunctionName);
			if (hookFunction != null) {
				IBswModuleEntry bswModEntry = tdbFactory.createBswModuleEntry(hookFunctionName);
				pkgModuleEntries.addBswModuleEntry(bswModEntry);
				bswModEntry.setCategory("TRACE"); //$NON-NLS-1$
				bswModEntry.setCallType(BswCallType.CALLBACK);
				bswModEntry.setExecutionContext(BswExecutionContext.TASK);
				bswModEntry.setSwServiceImplPolicy(SwServiceImplPolicyEnum.STANDARD);
				bswModEntry.setIsReentrant(false);
				bswModEntry.setIsSynchronous(true);
				createArguments(bswModEntry, hookFunction, tdbFactory);
				bswmd.addOutgoingCallback(bswModEntry);
			}
		}
	}
	
	/**
	 * With arguments, the function-arguments attribute holds the generated list, and each argument
	 * becomes a TYPE_REFERENCE service argument named after its raw C variable. The direction is
	 * mapped by constant name through valueOf, so it must match an ArgumentDirectionEnum constant
	 * or valueOf throws.
	 */
	private void createArguments(IBswModuleEntry bswModEntry, TraceHookFunction hookFunction, TresosDBFactory tdbFactory) {
		if (hookFunction.getArguments().size() > 0) {
			bswModEntry.setCustomAttribute(SDG_DLT_FUNCTION_ARGUMENTS, hookFunction.getArguments().generateArgumentList());
			for (Argument arg: hookFunction.getArguments().values()) {
				ISwServiceArg argument = tdbFactory.createSwServiceArg(arg.getRawCVariable().getName());
				argument.setCategory("TYPE_REFERENCE"); //$NON-NLS-1$
				argument.setCustomAttribute(SDG_DLT_ARGUMENT_SRCTYPE, arg.getCVariable().generateVariableDeclaration().getType().toString());
				argument.setCustomAttribute(SDG_DLT_ARGUMENT_DATATYPE, arg.getRawCVariable().generateVariableDeclaration().getType().toString());
				argument.setDirection(ArgumentDirectionEnum.valueOf(arg.getDirection().toString()));
				bswModEntry.addArgument(argument);
				createDatatypeRefForArgument(tdbFactory, arg, argument);
			}
		} else {
			bswModEntry.setCustomAttribute(SDG_DLT_FUNCTION_ARGUMENTS, ""); //$NON-NLS-1$
		}
	}

	/**
	 * An RTE-instance argument is typed by the void pointer's source type. Any other argument
	 * follows referenced data types until one has a source type or the chain ends. Only an
	 * implementation data type or a base type produces properties; otherwise the argument has
	 * none. For a chain A to B to C where only C has a source, C's source is used.
	 */
	private void createDatatypeRefForArgument(TresosDBFactory tdbFactory, Argument arg, ISwServiceArg argument) {
		IIdentifiable srcType = null;
		if (arg.isRteInstance()) {
			AbstractImplementationDataType voidPtr = ImplementationDataTypes.getInstance().getVoidPtr();
			if (voidPtr != null) {
 				srcType = voidPtr.getSrcType();
			}
		} else {
			AbstractImplementationDataType dataType = arg.getCVariable().getDataType();
			while (dataType.getReferencedType() != null && dataType.getSrcType() == null)
			{
				dataType = dataType.getReferencedType();
			}
			 srcType = dataType.getSrcType();
		}
		
		if (srcType instanceof IImplementationDataType) {
			ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
			swDataDefProps.setImplementationDataType((IImplementationDataType)srcType);
			 argument.setSwDataDefProps(swDataDefProps);
		} else if (srcType instanceof ISwBaseType) {
			ISwDataDefProps swDataDefProps = tdbFactory.createSwDataDefProps();
			swDataDefProps.setBaseType((ISwBaseType)srcType);
			argument.setSwDataDefProps(swDataDefProps);
		}
	}
	

	/**
	 * The type's category takes priority, and the element's own category is used only when there
	 * is no type.
	 */
	private static String getResultingCategory(IApplicationCompositeElementDataPrototype ace) {
		if (ace.getType() != null) {
			return ace.getType().getCategory();
		}
		return ace.getCategory();
	}


	/**
	 * Names follow partition upper-case plus "_" plus section, with one leading underscore
	 * stripped. Runnables use their own swAddrMethod or fall back to CODE plus safety level.
	 * Lifecycle APIs use only that fallback. API functions and function blocks get a section only
	 * when a swAddrMethod's short name equals the full section name.
	 */
	private void allocateMemorySectionForFunctions(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
			Map<String, ? extends ISwAddrMethod> swAddrMethods, Partition partition) {
		Set<AbstractAPIFunction> apiFunctions = new LinkedHashSet<>();
		String memorySectionName = ""; //$NON-NLS-1$
		Set<CFunctionBlock> cFunctionBlocks = new LinkedHashSet<>();
		for (AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
			Set<RunnableInstance> runnables = asci.getRunnables();
			for (RunnableInstance ri : runnables) {
				// Partition "p1" with section "CODE" gives "P1_CODE". Partition "_p1" gives
				// "_P1_CODE", which becomes "P1_CODE". An empty partition name gives "_CODE",
				// which becomes "CODE".
				memorySectionName =  (partition.getName().toUpperCase() + "_" + ri.getFunctionPrototype().getMemorySection()).replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
				ISwAddrMethod swAddrMethod = ri.getSwAddrMethod();
				if (swAddrMethod != null) {
					createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
				} else {
					String safetyLevel = getSafetyLevelToMemorySection(memorySectionName);
					if (swAddrMethods.containsKey("CODE" + safetyLevel)) { //$NON-NLS-1$
						swAddrMethod = swAddrMethods.get("CODE" + safetyLevel); //$NON-NLS-1$
						createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
					}
				}
			}
			
			// API functions are pooled in a set across all instances, so a function shared by
			// several instances is handled once.
			apiFunctions.addAll(asci.getRteAPIFunctions().values());
		}
		
		for (BswModuleInstance bswmi : partition.getBswModuleInstances()) {
			for (BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
				apiFunctions.addAll(bsnp.getSchMAPIFunctions().values());
			}
		}
		
		Set<AbstractPartitionLifecycleAPI> lifecycleAPIs = partition.getLifecycleAPIs();
		for (AbstractPartitionLifecycleAPI lifecycleAPI : lifecycleAPIs) {
			memorySectionName = (partition.getName().toUpperCase() + "_" + lifecycleAPI.getMemorySection()).replaceFirst("^_", "");//$NON-NLS-1$ //$NON-NLS-2$
			String safetyLevel = getSafetyLevelToMemorySection(memorySectionName);
			if (swAddrMethods.containsKey("CODE" + safetyLevel)) { //$NON-NLS-1$
				ISwAddrMethod swAddrMethod = swAddrMethods.get("CODE" + safetyLevel); //$NON-NLS-1$
				createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
			}
		}
		
		for (AbstractAPIFunction apiFunction : apiFunctions) {
			memorySectionName = (partition.getName().toUpperCase() + "_" + apiFunction.getInternalFunctionPrototype().getMemorySection()).replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
			ISwAddrMethod swAddrMethod = null;
			// The whole section name is the lookup key, so "P1_CODE" must itself be a swAddrMethod
			// short name; otherwise no section is created.
			if (swAddrMethods.containsKey(memorySectionName)) {
				swAddrMethod = swAddrMethods.get(memorySectionName);
				createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
			}
		}
		
		// Only generated tasks contribute function blocks. Interrupts, callbacks and transformer
		// functions contribute unconditionally.
		for (OsTask task : partition.getOsTasks()) {
			if (task.isGenerated()) {
				cFunctionBlocks.add(task.getCFunctionBlock());
			}
		}

		for (OsInterrupt interrupt : partition.getInterrupts()) {
			cFunctionBlocks.add(interrupt.getCFunctionBlock());
		}

		for (AbstractCallback callback : partition.getCallbacks()) {
			cFunctionBlocks.add(callback.getFunctionBlock());
		}
		
		for (InvSRXfrmChainFunc transformerChainFunction : partition.getRetransformerFunctions()) {
			cFunctionBlocks.add(transformerChainFunction.getFunctionBlock());
		}
		
		for (CFunctionBlock functionBlock : cFunctionBlocks) {
			memorySectionName = (partition.getName().toUpperCase() + "_" + functionBlock.getMemorySection()).replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
			ISwAddrMethod swAddrMethod = null;
			if (swAddrMethods.containsKey(memorySectionName)) {
				swAddrMethod = swAddrMethods.get(memorySectionName);
				createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
			}
		}
	}

	/**
	 * Builds the partition prefix in the same way as for constants. It adds APPL_CODE when the
	 * partition has at least one runnable and a CODE method exists, and adds VAR_UNSPECIFIED and
	 * CONST_UNSPECIFIED when their methods exist, each with alignment UNSPECIFIED.
	 */
	private void allocateFixedMemorySections(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
			Map<String, ? extends ISwAddrMethod> swAddrMethods, Partition partition) {
		
		String name = partition.getName().toUpperCase().replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
		name = !name.isEmpty() ? name + '_' : name; 
		List<RunnableInstance> riList = new ArrayList<>();
		partition.getAtomicComponentInstances().forEach(asci -> riList.addAll(asci.getRunnables()));
		String safetyLevel = getSafetyLevelToMemorySection(name);
		if (!riList.isEmpty() && swAddrMethods.containsKey("CODE" + safetyLevel)) { //$NON-NLS-1$
			ISwAddrMethod swAddrMethodCODE = swAddrMethods.get("CODE" + safetyLevel); //$NON-NLS-1$
			createOrGetMemSection(tdbFactory, resConsumption, name + "APPL_CODE", swAddrMethodCODE); //$NON-NLS-1$
		}
		
		if (swAddrMethods.containsKey("VAR" + safetyLevel)) { //$NON-NLS-1$
			ISwAddrMethod swAddrMethodVAR = swAddrMethods.get("VAR" + safetyLevel); //$NON-NLS-1$
			IMemorySection memSection = createOrGetMemSection(tdbFactory, resConsumption, name + "VAR" + "_" + "UNSPECIFIED", //$NON-NLS-1$ //$NON-NLS-2$
					swAddrMethodVAR);
			memSection.setAlignment("UNSPECIFIED"); //$NON-NLS-1$
		}
		
		if (swAddrMethods.containsKey("CONST" + safetyLevel)) { //$NON-NLS-1$
			ISwAddrMethod swAddrMethodVAR = swAddrMethods.get("CONST" + safetyLevel); //$NON-NLS-1$
			IMemorySection memSection = createOrGetMemSection(tdbFactory, resConsumption, name + "CONST" + "_" + "UNSPECIFIED", //$NON-NLS-1$ //$NON-NLS-2$
					swAddrMethodVAR);
			memSection.setAlignment("UNSPECIFIED"); //$NON-NLS-1$
		}

	}

	/**
	 * Model-level lifecycle APIs use their section name without a partition prefix, with one
	 * leading underscore stripped. Parameter variables and parameter-buffer variables are pooled,
	 * made distinct and given an empty partition name, so their names carry no partition part.
	 */
	private void allocatePartitionIndependentMemorySections(ITresosDBFactory tdbFactory, IResourceConsumption resConsumption,
			Map<String, ? extends ISwAddrMethod> swAddrMethods, IntermediateModel model) {
		Set<AbstractLifecycleAPI> lifecycleAPIs = model.getLifecycleAPIs();
		for (AbstractLifecycleAPI lifecycleAPI : lifecycleAPIs) {
			
			String memorySectionName = lifecycleAPI.getMemorySection().replaceFirst("^_", "");//$NON-NLS-1$ //$NON-NLS-2$
			String safetyLevel = getSafetyLevelToMemorySection(memorySectionName);
			if (swAddrMethods.containsKey("CODE" + safetyLevel)) { //$NON-NLS-1$
				ISwAddrMethod swAddrMethod = swAddrMethods.get("CODE" + safetyLevel); //$NON-NLS-1$
				createOrGetMemSection(tdbFactory, resConsumption, memorySectionName, swAddrMethod);
			}
		}
		
 		Stream.concat(model.getParameterVariables().stream(), model.getParameterBuffers().stream().map(prmBuff -> prmBuff.getVariable()))
			.distinct()
			.forEachOrdered(
					cVariable -> { setMemorySectionToResConsumption(tdbFactory, resConsumption, swAddrMethods,
									cVariable, ""); }); //$NON-NLS-1$
	}
	
	
	/**
	 * Only the first call for a name creates and configures the section; later calls with the same
	 * name change nothing. Unlike createOrGetMemSection, this method does not add the swAddrMethod
	 * to the export set.
	 */
	private void setMemorySectionToResConsumption(ITresosDBFactory tdbFactory,
			IResourceConsumption resConsumption, Map<String, ? extends ISwAddrMethod> swAddrMethods, CVariable cVariable,
			String partitionName) {
		// Prefix "", partition "p1" and section "VAR_ASIL_B_8" give "P1_VAR_ASIL_B_8". With an
		// empty partition name the middle "_" becomes the leading underscore and is stripped.
		String memorySectionName = (cVariable.getInterCorePrefix() + partitionName.toUpperCase() + "_" + cVariable.getMemorySection()).replaceFirst("^_", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (resConsumption.getMemorySections().get(memorySectionName)  == null) {
			IMemorySection memSection = tdbFactory.create(IMemorySection.class, memorySectionName);
			resConsumption.addMemorySection(memSection);
			String safetyLevel = getSafetyLevelToMemorySection(memorySectionName);
			if (safetyLevel.length() != 0) {
				// The option takes the last letter of the match, so "_ASIL_B" gives "safetyAsilB".
				memSection.addOption("safetyAsil" + safetyLevel.charAt(safetyLevel.length() - 1)); //$NON-NLS-1$
			}
			String coreScopeLocal = getCoreScopeLocalFromMemSecName(memorySectionName);
			if (coreScopeLocal.length() != 0) {
				memSection.addOption("core" + GeneralHelpers.capitalizeFirstLetter(coreScopeLocal.substring(1))); //$NON-NLS-1$
			}
			ISwAddrMethod swAddrMethod = cVariable.getSwAddrMethod();
			if (swAddrMethod == null) {
				// With no method on the variable, the lookup key is the type qualifier plus safety
				// level. When "_LOCAL" appears in the qualifier with core scope, the variable's
				// core-scope suffix is added after the safety level. A missing key leaves the
				// section without a method.
				Matcher coreScopeMatcher = PATTERN_CORE_SCOPE_LOCAL.matcher(cVariable.getTypeQualifierWithCoreScopeLocal() + safetyLevel);
				if (coreScopeMatcher.find()) {
					swAddrMethod  = swAddrMethods.get(cVariable.getTypeQualifier() + safetyLevel + cVariable.getCoreScopeLocal());
				} else {
					swAddrMethod  = swAddrMethods.get(cVariable.getTypeQualifier() + safetyLevel);
				}
			}
			memSection.setSwAddrmethod(swAddrMethod);
			ISwDataDefProps effectiveDefProps = cVariable.getEffectiveSwDataDefProps();
			
			// An explicit alignment in the effective properties comes first. Otherwise, names
			// ending in "UNSPECIFIED" get "UNSPECIFIED", and other names get the data type's
			// alignment postfix.
			String swAlignment = (effectiveDefProps != null && effectiveDefProps.getSwAlignment() != null) 
					?  effectiveDefProps.getSwAlignment() 
					: (!memorySectionName.endsWith("UNSPECIFIED") ? cVariable.getDataType().getAlignmentPostfix() : "UNSPECIFIED");  //$NON-NLS-1$//$NON-NLS-2$
			// The alignment is written only when it is non-empty and the method's keyword policy
			// is ADDRMETHODSHORTNAMEANDALIGNMENT.
			if (swAlignment != null && !swAlignment.isEmpty() && swAddrMethod != null &&
					(swAddrMethod.getMemoryAllocationKeywordPolicy() != null 
					&& swAddrMethod.getMemoryAllocationKeywordPolicy().equals(MemoryAllocationKeywordPolicyType.ADDRMETHODSHORTNAMEANDALIGNMENT))) {
				memSection.setAlignment(swAlignment);
			} 
		}
	}
	
	/**
	 * The method is added to the export set even when the section already exists. An existing
	 * section is returned unchanged, so it keeps the method it was created with even if a
	 * different one is passed now.
	 */
	private IMemorySection createOrGetMemSection(ITresosDBFactory tdbFactory, 
			IResourceConsumption resConsumption, final String memSectionName, 
			final ISwAddrMethod swAddrMethod) {
		
		GeneralHelpers.nullSafeAdd(m_bswmdExportReferencedEntities, (IEntity)swAddrMethod);

		final IMemorySection memSection;
		if (!resConsumption.getMemorySections().containsKey(memSectionName)) { 
			memSection = tdbFactory.create(IMemorySection.class, memSectionName);
			resConsumption.addMemorySection(memSection);
			memSection.setSwAddrmethod(swAddrMethod);
			String safetyLevel = getSafetyLevelToMemorySection(memSectionName);
			if (safetyLevel.length() != 0) {
				memSection.addOption("safetyAsil" + safetyLevel.charAt(safetyLevel.length() - 1)); //$NON-NLS-1$
			}
		} else {
			memSection = resConsumption.getMemorySections().get(memSectionName);
		}
		return memSection;
	}

	/**
	 * Returns "_LOCAL" when it occurs anywhere in the name, otherwise an empty string.
	 */
	private String getCoreScopeLocalFromMemSecName(String memorySectionName) {
		Matcher coreScopeLocal = PATTERN_CORE_SCOPE_LOCAL.matcher(memorySectionName);
		return coreScopeLocal.find() ? coreScopeLocal.group(0) : "";
	}

	/**
	 * Returns the first ASIL match, such as "_ASIL_C", or an empty string. Callers append it to
	 * keys like "CODE" or "VAR", so an empty result selects the plain key.
	 */
	private String getSafetyLevelToMemorySection(String memorySectionName) {
		Matcher matcherAsilCategory = PATTERN_ASIL_CATEGORY.matcher(memorySectionName);
		return matcherAsilCategory.find() ?	matcherAsilCategory.group(0) : "";
	}
}
