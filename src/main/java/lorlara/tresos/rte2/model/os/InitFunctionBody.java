/*
 * Generates the body of an RTE initialization function, wrapped in a check that the partition's
 * RTE state is active. For an init runnable batch, the code runs in a fixed order. First it
 * initializes mode management for each distinct mode group, then sets every mode variable to the
 * transition define, then emits all mapped event actions in one sorted order, and finally sets the
 * mode variables to the init mode. Each mode write goes either through an inter-partition channel
 * or directly to the calling partition's plain or enhanced mode variable.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.comparators.TaskEventMappingComparator;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.datatypes.internal.EnhancedModeVariable;
import lorlara.tresos.rte2.model.events.ModeSwitchEventGroupInstance;
import lorlara.tresos.rte2.model.events.RteInitRunnableBatchEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.RteInitializationRunnableBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>
 * The Method Body for the Init Function
 * </p>
 */
public class InitFunctionBody extends AbstractExecutableCallsBody {

	/**
	 * Default constructor
	 */
	public InitFunctionBody(IExecutableContainer task) {
		super(task);
	}

	@Override
	public void generate(CFunctionBlock function) {
		// The body only does work while the partition's RTE state variable equals
		// RTE_PARTITION_ACTIVE, and callExecutables receives both the function and this guarded
		// block.
		final IfBlock ifActiveBlock = function.ifBlock(
				getExecutableContainer().getPartition().getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_ACTIVE));

		callExecutables(function, ifActiveBlock);
	}

	@Override
	protected void appendOrderedRunnableEntityCalls(CBlock contextBlock) {
		// The container must be an RteInitializationRunnableBatch; any other type throws
		// ClassCastException here.
		final RteInitializationRunnableBatch initRunnableBatch = (RteInitializationRunnableBatch) getExecutableContainer();

		// The LinkedHashSet drops repeats when several mode switch event instances share one group
		// instance and keeps first-seen order, so each group is handled once per step.
		final Set<ModeSwitchEventGroupInstance> msegis = initRunnableBatch.getModeSwitchEventInstances().stream()
				.map(aei -> aei.getModeSwitchEventGroupInstance())
				.collect(Collectors.toCollection(LinkedHashSet::new));

		msegis.forEach(msegi -> initRunnableBatch.generateMDDInit(contextBlock, msegi.getModeDeclarationGroupInstance()));

		// This first assignment pass writes the transition define with beforeDefinition set to
		// true, so enhanced variables also get their previous mode set.
		msegis.forEach(msegi -> {
			final RtePModeDeclarationGroupInstance pmdgi = (RtePModeDeclarationGroupInstance) msegi
					.getModeDeclarationGroupInstance();
			generateModeVariableAssignment(contextBlock, initRunnableBatch, pmdgi,
					pmdgi.getInternalModeDeclarationDefineSet().getModeTransitionDefine(), true);

		});

		contextBlock.appendln();

		final List<TaskEventMapping> eventMappings = new ArrayList<>();
		initRunnableBatch.getEventInstances().forEach(aei -> eventMappings.addAll(aei.getMappings()));
		// Mappings from all event instances are merged and sorted with the comparator in its false
		// mode, so actions follow one global order rather than being grouped per event instance.
		Collections.sort(eventMappings, new TaskEventMappingComparator(false));
		eventMappings.forEach(mapping -> ((RteInitRunnableBatchEventInstance) mapping.getEventInstance())
				.generateEventInstanceAction(mapping, contextBlock, initRunnableBatch));

		// update the mode variables to the init mode
		msegis.forEach(
				msegi -> generateModeVariableAssignmentInitial(contextBlock, initRunnableBatch, msegi));
	}

	/**
	 * Ends the sequence by writing the group's init mode define. beforeDefinition is false, so an
	 * enhanced variable's previous mode keeps the transition value written earlier.
	 */
	private void generateModeVariableAssignmentInitial(CBlock block, RteInitializationRunnableBatch callingContext,
			ModeSwitchEventGroupInstance modeSwitchEventGroupInstance) {
		final RtePModeDeclarationGroupInstance pmdgi = (RtePModeDeclarationGroupInstance) modeSwitchEventGroupInstance
				.getModeDeclarationGroupInstance();
		generateModeVariableAssignment(block, callingContext, pmdgi,
				pmdgi.getInternalModeDeclarationDefineSet().getInitModeDefine(), false);
	}

	/**
	 * The inter-partition path is chosen when any connected inter-partition group instance is in
	 * the calling partition; otherwise the variables are assigned directly.
	 */
	private void generateModeVariableAssignment(CBlock block, RteInitializationRunnableBatch callingContext,
			RtePModeDeclarationGroupInstance pmdgi, CDefine modeDefine, boolean beforeDefinition) {

		if (pmdgi.getConnectedInterPartitionModeDeclarationGroupInstances().stream().anyMatch(
				arg -> arg.getPartition() == callingContext.getPartition())) {

			generateInterPartitionsDefinitions(block, callingContext, pmdgi, modeDefine,
					pmdgi.getInternalModeDeclarationDefineSet().getInitModeDefine());
		} else {
			generateIntraPartitionDefinitions(block, callingContext, pmdgi, modeDefine, beforeDefinition);
		}
	}

	/**
	 * The write goes through the partition's mode variable channel. With an enhanced API the value
	 * sent is a local ipModeBuffer of (modeDefine, previousModeDefine, modeDefine); for the
	 * transition step it holds transition, init, transition.
	 */
	private void generateInterPartitionsDefinitions(CBlock block, RteInitializationRunnableBatch callingContext,
			RtePModeDeclarationGroupInstance pmdgi, CDefine modeDefine, CDefine previousModeDefine) {
		CBlock inner = block;
		ICValue initModeDefine = modeDefine;

		if (pmdgi.isInterPartitionEnhancedModeAPIRequested() || pmdgi.isEnhancedModeApi()) {
			// The nested block scopes ipModeBuffer, so the transition call and the init call can
			// each declare it in the same context block without clashing.
			inner = block.block();
			initModeDefine = inner.addLocalVariable(pmdgi.getEnhancedModeVariableType(), "ipModeBuffer",
					new CComplexValue(modeDefine, previousModeDefine, modeDefine));
		}
		pmdgi.getModeVariableIPChannel(callingContext.getPartition())
				.generateIPSendWrite(callingContext, inner, null, new ICValue[] {initModeDefine});
	}

	private void generateIntraPartitionDefinitions(CBlock block, RteInitializationRunnableBatch callingContext,
			RtePModeDeclarationGroupInstance pmdgi, CDefine modeDefine, boolean beforeDefinition) {

		if (pmdgi.isIntraPartitionEnhancedModeAPIRequested() || pmdgi.isEnhancedModeApi()) {
			final EnhancedModeVariable enhancedModeVariable = pmdgi
					.getEnhancedModeVariable(callingContext.getPartition());
			// Only the transition step writes the previous mode, so after the init step it still
			// holds the transition define.
			if (beforeDefinition) {
				block.appendsn(enhancedModeVariable.getPreviousMode().assignValue(modeDefine));
			}
			// Next mode is always the init define. Current mode takes modeDefine, so after the
			// transition step current is the transition define and next is init, and after the
			// init step both are init.
			block.appendsn(enhancedModeVariable.getNextMode()
					.assignValue(pmdgi.getInternalModeDeclarationDefineSet().getInitModeDefine()));

			block.appendsn(enhancedModeVariable.getCurrentMode().assignValue(modeDefine));
		} else {
			// Without an enhanced API only the partition's plain mode variable is assigned.
			block.appendsn(pmdgi.getModeVariable(callingContext.getPartition()).assignValue(modeDefine));
		}
	}

}
