/*
 * Builds the model of the Rte_Hook.h header. The constructor first adds includes for the base
 * headers and for per-component and per-BSW-scheduler hook headers, then adds trace hook macros.
 * Hook functions that have a signal are grouped by the signal's partition, in model order. When
 * VFB tracing is enabled, each group is wrapped in that partition's code memory section. Hooks
 * without a signal form one last group with an empty partition name.
 */
package lorlara.tresos.rte2.generator.modules.rte;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.preprocessor.CBooleanExpression;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefinedMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CUndefMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class RteHookHeader extends RteCHeader {
	private final RteGenContext rteGenContext;

	public RteHookHeader(final RteGenContext rteGenContext) {
		super("include", "Rte_Hook.h", "This file contains Rte hook declarations",
			rteGenContext.getJavaGenContext(), rteGenContext.getGenerationPhase(), "");
		// The field must be set before the two calls below, because both read the model and
		// configuration through it.
		this.rteGenContext = rteGenContext;

		addInclusions();
		addMacros();
	}

	private void addInclusions() {
		addIncludeDirective("Rte_Cfg.h");
		addIncludeDirective("Os.h");
		addIncludeDirective("Rte_Type.h");

		// These sets ensure each header is included once, even when a component type has several
		// instances or a name repeats across partitions. They also keep the order in which names
		// are first seen.
		final Set<String> rteShortNames = new LinkedHashSet<>();
		final Set<String> bswShortNames = new LinkedHashSet<>();

		// Each hook header is included only in the phases that write it.
		final boolean rtePhase = GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.RTE_ONLY.equals(m_genPhase);
		final boolean bswSchedPhase = GenerationPhase.FULL.equals(m_genPhase) || GenerationPhase.BSW_SCHED_ONLY.equals(m_genPhase);
		for (final Partition partition : this.rteGenContext.getImModel().getPartitions()) {
			for (final AtomicSoftwareComponentInstance asci : partition.getAtomicComponentInstances()) {
				final String asciName = asci.getComponentTypeName();

				if (rtePhase && rteShortNames.add(asciName)) {
					addIncludeDirective("Rte_" + asciName + "_Hook.h");
				}
			}

			for (final BswModuleInstance bswmi : partition.getBswModuleInstances()) {
				for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
					// For example, a prefix name "Com" with postfix "_A" gives "Com_A", which is
					// included as "SchM_Com_AHook.h".
					final String bswmiName = bsnp.getName() + bswmi.getPostfix();
					
					if (bswSchedPhase && bswShortNames.add(bswmiName)) {
						addIncludeDirective("SchM_" + bswmiName + "Hook.h");
					}
				}
			}
		}
	}

	private void addMacros() {

		final String rteVfbTrace = "RTE_VFB_TRACE";

		// Defaults RTE_VFB_TRACE to FALSE unless it is already defined, so the emitted
		// preprocessor checks always have a value.
		this.addMacro(new CIfEndifMacro(new CIfNotDefMacro(rteVfbTrace), new CDefineMacro(rteVfbTrace, CDefine.FALSE)));

		// Only hooks with a signal are grouped here. The LinkedHashMap keeps partitions in the
		// order they are first met, and each group is non-empty by construction.
		final LinkedHashMap<Partition, LinkedHashSet<TraceHookFunction>> partitionsMap = this.rteGenContext.getImModel()
				.getTraceHookFunctions().values().stream().filter(p -> Objects.nonNull(p.getSignal()))
				.collect(Collectors.groupingBy(p -> p.getSignal().getPartition(), LinkedHashMap::new,
						Collectors.toCollection(LinkedHashSet::new)));

		for (final Partition partition : partitionsMap.keySet()) {
			addMemSecMacros(partitionsMap.get(partition), partition.getName());
		}

		final LinkedHashSet<TraceHookFunction> taskHookFunctions = this.rteGenContext.getImModel()
				.getTraceHookFunctions().values().stream().filter(p -> Objects.isNull(p.getSignal()))
				.collect(Collectors.toCollection(LinkedHashSet::new));

		// With an empty partition name, the section names become "RTE_START_SEC_CODE" and
		// "RTE_STOP_SEC_CODE".
		addMemSecMacros(taskHookFunctions, "");
	}

	private void addMemSecMacros(final LinkedHashSet<TraceHookFunction> hookFunctions, final String partitionName) {

		if (this.rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && !hookFunctions.isEmpty()) {
			// A partition named "p1" gives "RTE_START_SECP1_CODE".
			m_macrosSection.addMemorySection("RTE_START_SEC" + partitionName.toUpperCase() + "_" + "CODE");
		}

		for (final TraceHookFunction tHF : hookFunctions) {
			// Only hooks with neither a component type nor a BSW scheduler prefix get macros here.
			// The others still count toward the non-empty check that opens the section.
			if (tHF.getComponentType() == null && tHF.getBswModuleBsnp() == null) {
				// Undefines the hook name when its enabling define exists but the VFB trace define
				// equals FALSE.
				this.addMacro(new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine())
						.logicalAnd(new CBooleanExpression(this.rteGenContext.getImModel()
								.getVfbTraceDefine().isEqualTo(CDefine.FALSE)))),
						new CUndefMacro(tHF.getName())));

				// If the hook's define exists, this block undefines the name and declares the real
				// function in RTE_APPL_CODE. Otherwise it defines a function-like macro with the
				// same parameters that expands to zero cast to void, so calls become no-ops.
				final CIfEndifMacro cIfEndifMacro = new CIfEndifMacro(new CIfMacro(new CDefinedMacro(tHF.getDefine())));

				// The block is registered first and then filled through the same reference.
				this.addMacro(cIfEndifMacro);
				cIfEndifMacro.appendsn(new CUndefMacro(tHF.getName()));
				cIfEndifMacro.addExternalFunctionDeclaration(CFunctionPrototype.Builder.create(tHF.getName())
						.setArguments(tHF.getArguments()).setCodeSection(MemoryClass.RTE_APPL_CODE.name()).build());
				cIfEndifMacro.appendsn(new CElseMacro());
				cIfEndifMacro.appendsn(
						new CFunctionLikeMacro(tHF.getName(), CPrimitiveValue.signedValue(0L).castToVoid(),
								VoidImplementationDataType.VOID,
								tHF.getArguments().getCVariables().toArray(new CVariable[tHF.getArguments().size()])));
			}
		}

		// Uses the same condition as the start section, so every start marker gets a matching
		// stop.
		if (this.rteGenContext.getEcucAccessor().rte.isVfbTraceEnabled() && !hookFunctions.isEmpty()) {
			m_macrosSection.addMemorySection("RTE_STOP_SEC" + partitionName.toUpperCase() + "_" + "CODE");
		}
	}
}
