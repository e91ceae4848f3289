/*
 * Generates the C statements of a task or similar executable container that surround its runnable
 * calls: implicit reads and feedback updates before the calls, and implicit writes after them.
 * Implicit feedback and write APIs are collected from every event mapped to the container. Each
 * request keeps the set of execution conditions and mode-disabling conditions of the events that
 * trigger it. The requests are then sorted into unconditional ones and a two-level tree of
 * if-blocks before code is emitted. For writes, the code sets feedback status, writes receive
 * buffers and IP channels under locks, updates NvRam mirrors, sends externally and triggers
 * events.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.AbstractDataAccessRequest;
import lorlara.tresos.rte2.helpers.types.RteSendWriteRequest;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackIPChannel;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.com.transformers.SRSerializer;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Base for container bodies; subclasses supply the entry point and the runnable call sequence, and
 * reuse the shared read, feedback and write generation.
 */
public abstract class AbstractExecutableCallsBody {

	/**
	 * The single container whose events, mappings and APIs every generation method here works on;
	 * it is also passed on as the calling context.
	 */
	private final IExecutableContainer executableContainer;

	protected AbstractExecutableCallsBody(IExecutableContainer task) {
		this.executableContainer = task;
	}

	protected IExecutableContainer getExecutableContainer() {
		return executableContainer;
	}

	public abstract void generate(CFunctionBlock function);
	/**
	 * Subclass hook that appends the runnable entity calls; it runs between the read and feedback
	 * statements and the implicit write statements.
	 */
	protected abstract void appendOrderedRunnableEntityCalls(CBlock context);

	/**
	 * The order is fixed: read accesses and the feedback update come before the runnable calls,
	 * and write accesses come after them, so the copies surround the runnables' execution.
	 */
	protected void callExecutables(CFunctionBlock function, CBlock context) {

		context.appendsn(AbstractReadReceiveAPIFunction.generateReadAccesses(executableContainer, function));
		context.appendsn(generateImplicitFeedbackUpdate(executableContainer));
		appendOrderedRunnableEntityCalls(context);
		generateWriteAccesses(context, function);

	}

	/**
	 * Builds one RteSendWriteRequest per feedback API with no coherency group. Requests that
	 * compare equal across several events are merged, and their conditions accumulate. The result
	 * is empty when no feedback API is found.
	 */
	private CStatements generateImplicitFeedbackUpdate(IExecutableContainer osTask) {

		// collect IFeedbackAPIFunctions with execution condition
		Map<RteSendWriteRequest, RequestProperties> requestsWithProperties = new LinkedHashMap<>();

		for (AbstractEventInstance event : osTask.getEventInstances()) {

			// Computed once per event and shared by all of that event's mappings, so every request
			// from this event records the same mode-disabling condition.
			ICBoolean mddCondition = event.generateModeDisablingDependCondition(osTask);

			for (TaskEventMapping mapping : event.getMappings()) {
				AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
				for (IFeedbackAPIFunction feedbackAPI : executableInstance.collectAPIsForCallingContext(IFeedbackAPIFunction.class).keySet()) {
					// Feedback APIs are provided-side, so their data instance is cast to the
					// provided kind.
					PVariableDataInstance pdi = (PVariableDataInstance) feedbackAPI.getVariableDataInstance();
					DataHandleVariable buffer = feedbackAPI.getDataHandleBuffer();
					RteSendWriteRequest writeRequest = new RteSendWriteRequest(pdi, buffer.getValue(), buffer.getStatus(),
							feedbackAPI.isNoInterruptLockingRequired(), null, Collections.emptySet());
					addConditions(requestsWithProperties, event, mddCondition, writeRequest);
				}
			}
		}
		// sort into groups based on execution conditions
		Set<RteSendWriteRequest> requestsWithoutConditions = new LinkedHashSet<>();
		Map<ICBoolean, ConditionElement> feedbackUpdateByConditions = new LinkedHashMap<>();
		// Fills the two empty collections: requests needing no condition go to the set, and all
		// others go under their ORed condition in the map.
		sortApis(requestsWithProperties, feedbackUpdateByConditions, requestsWithoutConditions);

		// generate
		CStatements output = new CStatements();
		// The unconditional updates are emitted first and the conditional if-blocks after them;
		// with neither present, the returned statements stay empty.
		if (requestsWithoutConditions.size() > 0 || feedbackUpdateByConditions.size() > 0) {

			output.append(generateIFeedbackUpdate(osTask, requestsWithoutConditions));
			output.appendln();

			for (ICBoolean condition : feedbackUpdateByConditions.keySet()) {
				ConditionElement condElem = feedbackUpdateByConditions.get(condition);
				// The outer if holds either the ORed execution condition or, when no execution
				// condition is needed, the ORed mode-disabling condition. Inner ifs only ever hold
				// mode-disabling conditions.
				IfBlock ifBlock = output.ifBlock(condition);
				if (condElem.requests.size() > 0) {
					ifBlock.appendsn(generateIFeedbackUpdate(osTask, condElem.requests));
				}
				for (ICBoolean subCondition : condElem.subConditions.keySet()) {
					ConditionElement subCondElem = condElem.subConditions.get(subCondition);
					IfBlock subIfBlock = ifBlock.ifBlock(subCondition);
					if (subCondElem.requests.size() > 0) {
						subIfBlock.appendsn(generateIFeedbackUpdate(osTask, subCondElem.requests));
					}
				}
			}
		}

		return output;
	}
	
	/**
	 * Only senders connected to another ECU get a feedback update. A mapped feedback IP channel is
	 * read into the request's status variable; without a channel, the status is taken from the
	 * sender's feedback status buffer.
	 */
	private CStatements generateIFeedbackUpdate(ICallingContext context, Collection<RteSendWriteRequest> iFeedbackAPIFunctions) {
		CStatements output = new CStatements();
		for (RteSendWriteRequest rteSendWriteRequest : iFeedbackAPIFunctions) {
			PVariableDataInstance pvdi = rteSendWriteRequest.getVdi();
			if (pvdi.isConnectedInterECU()) {
				FeedbackIPChannel ipChannel = pvdi.getMappedFeedbackIPChannel();
				if (ipChannel != null ) {
					ipChannel.generateIPReceiveRead(context, output, null, rteSendWriteRequest.status);
				} else {
					output.appendsn(rteSendWriteRequest.status.assignValue(pvdi.getFeedbackStatusBuffer().getVariable()));
				}
			}
		}
		return output;
	}

	/**
	 * The sender's invalidation policy decides only whether handling is needed. When it is NONE,
	 * the NONE strategy generates the write; otherwise the receiver-side policy carried in the
	 * request generates it.
	 */
	private void generateImplicitWriteIPChannel(ICallingContext context, CStatements output, SendWriteRequest.IPSendWriteRequest ipWriteRequest,
			boolean generateLocks) {
		if (ipWriteRequest.invalidationPolicySender == HandleInvalidEnum.NONE) {
			HandleInvalidEnum.NONE.generateWriteIPChannelForImplicitWrite(context, output, ipWriteRequest, generateLocks);
		} else {
			ipWriteRequest.invalidationPolicyReceiver.generateWriteIPChannelForImplicitWrite(context, output, ipWriteRequest, generateLocks);
		}
	}


	/**
	 * Conditions collected from every event that triggers one request; a null entry in a set means
	 * one triggering event has no such condition.
	 */
	private static class RequestProperties {
		public Set<ICBoolean> execConditions = new LinkedHashSet<>();
		public Set<ICBoolean> mddConditions = new LinkedHashSet<>();
	}

	/**
	 * Node of the condition tree: the requests guarded only by this condition, plus nested
	 * conditions. sortApis nests at most one level.
	 */
	private static class ConditionElement {
		public Map<ICBoolean, ConditionElement> subConditions = new LinkedHashMap<>();
		public Set<RteSendWriteRequest> requests = new LinkedHashSet<>();
	}

	/**
	 * Collects the implicit write APIs of every mapped executable and skips unconnected senders.
	 * It returns the unconditional requests first and the condition tree second, after the same
	 * merging and sorting used for feedback.
	 */
	private static Pair<Set<RteSendWriteRequest>, Map<ICBoolean, ConditionElement>> getWriteRequestsForTask(IExecutableContainer task) {
		Map<RteSendWriteRequest, RequestProperties> requestsWithProperties = new LinkedHashMap<>();

		for (AbstractEventInstance event : task.getEventInstances()) {
			ICBoolean mddCondition = event.generateModeDisablingDependCondition(task);
			for (TaskEventMapping mapping : event.getMappings()) {
				AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();

				for (Map.Entry<IWriteAPIFunction, AbstractExecutableInstance> entry : executableInstance
						.collectAPIsForCallingContext(IWriteAPIFunction.class).entrySet()) {
					IWriteAPIFunction implicitWriteAPI = entry.getKey();
					PVariableDataInstance pdi = implicitWriteAPI.getVariableDataInstance();
					if (pdi.isConnected()) {
						DataHandleVariable buffer = implicitWriteAPI.getDataHandleBuffer();
						// The API's executable is cast to a runnable to look up coherency groups.
						// When groups exist, only the first in iteration order is kept on the
						// request; a null set yields no group.
						Set<CoherencyGroup> coherencyGroups = implicitWriteAPI.getCoherencyGroups(((RunnableInstance) entry.getValue()));
						RteSendWriteRequest writeRequest = new RteSendWriteRequest(pdi, buffer.getValue(), buffer.getStatus(),
								implicitWriteAPI.isNoInterruptLockingRequired(),
								coherencyGroups == null ? null : coherencyGroups.iterator().next(), Collections.emptySet());
						// execution condition
						addConditions(requestsWithProperties, event, mddCondition, writeRequest);
					}
				}
			}
		}
		// sort into groups based on execution conditions
		Set<RteSendWriteRequest> requestsWithoutConditions = new LinkedHashSet<>();
		Map<ICBoolean, ConditionElement> requestsByConditions = new LinkedHashMap<>();
		sortApis(requestsWithProperties, requestsByConditions, requestsWithoutConditions);

		return new Pair<>(requestsWithoutConditions, requestsByConditions);
	}

	/**
	 * Wraps all implicit writes in a commented block that is suppressed when empty; each if-block
	 * is likewise suppressed if nothing lands in it.
	 */
	private void generateWriteAccesses(CBlock output, CFunctionBlock taskBlock) {

		Pair<Set<RteSendWriteRequest>, Map<ICBoolean, ConditionElement>> writeRequestsForTask = getWriteRequestsForTask(executableContainer);
		Set<RteSendWriteRequest> requestsWithoutConditions = writeRequestsForTask.getFirst();
		Map<ICBoolean, ConditionElement> requestsByConditions = writeRequestsForTask.getLast();

		if (requestsWithoutConditions.size() > 0 || requestsByConditions.size() > 0) {

			CBlock implicitWriteAccessesBlock = output.block();
			implicitWriteAccessesBlock.setPreBlockComment("Implicit Write Accesses");
			implicitWriteAccessesBlock.setGenerateIfEmpty(false);

			generateImplicitWrite(requestsWithoutConditions, implicitWriteAccessesBlock, taskBlock);

			// Separates the unconditional writes from the conditional if-blocks that follow.
			implicitWriteAccessesBlock.appendln();

			for (ICBoolean condition : requestsByConditions.keySet()) {
				ConditionElement condElem = requestsByConditions.get(condition);
				IfBlock ifBlock = implicitWriteAccessesBlock.ifBlock(condition);
				ifBlock.setGenerateIfEmpty(false);
				if (condElem.requests.size() > 0) {
					generateImplicitWrite(condElem.requests, ifBlock, taskBlock);
				}
				for (ICBoolean subCondition : condElem.subConditions.keySet()) {
					ConditionElement subCondElem = condElem.subConditions.get(subCondition);
					IfBlock subIfBlock = ifBlock.ifBlock(subCondition);
					subIfBlock.setGenerateIfEmpty(false);
					if (subCondElem.requests.size() > 0) {
						generateImplicitWrite(subCondElem.requests, subIfBlock, taskBlock);
					}
				}
			}
		}
	}

	/**
	 * Creates the request's properties on first sight and adds this event's conditions. A null
	 * execution or mode-disabling condition is stored as null and later marks the request as
	 * unconditional on that axis.
	 */
	private static void addConditions(Map<RteSendWriteRequest, RequestProperties> requestsWithProperties, AbstractEventInstance event,
			ICBoolean mddCondition, RteSendWriteRequest writeRequest) {
		RequestProperties requestProperties = requestsWithProperties.computeIfAbsent(writeRequest, ctor -> new RequestProperties());
		requestProperties.execConditions.add(event.getExecutionCondition());
		requestProperties.mddConditions.add(mddCondition);
	}

	/**
	 * Chooses where each request goes. On each axis, a condition is emitted only if every
	 * triggering event supplied one, because an event without a condition makes the ORed guard
	 * always true. Example: events A (exec cA, mdd none) and B (exec cB, mdd mB) give exec {cA,
	 * cB} and mdd {null, mB}. The request therefore goes directly under cA OR cB with no inner if.
	 * Requests whose ORed conditions compare equal share one map entry.
	 */
	private static void sortApis(Map<RteSendWriteRequest, RequestProperties> requestWithProperties,
			Map<ICBoolean, ConditionElement> requestsByConditions, Set<RteSendWriteRequest> requestsWithoutConditions) {
		for (RteSendWriteRequest request : requestWithProperties.keySet()) {

			RequestProperties requestProperties = requestWithProperties.get(request);

			boolean needExecConditions = !requestProperties.execConditions.contains(null);
			boolean needMddConditions = !requestProperties.mddConditions.contains(null);
			if (needExecConditions) {
				ICBoolean execCondition = ICBoolean.getORedConditions(requestProperties.execConditions);
				ConditionElement execCondElem = requestsByConditions.computeIfAbsent(execCondition, ctor -> new ConditionElement());
				if (needMddConditions) {
					ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
					ConditionElement mddCondElem = execCondElem.subConditions.computeIfAbsent(mddCondition, ctor -> new ConditionElement());
					mddCondElem.requests.add(request);
				} else {
					execCondElem.requests.add(request);
				}
			} else {
				if (needMddConditions) {
					ICBoolean mddCondition = ICBoolean.getORedConditions(requestProperties.mddConditions);
					ConditionElement mddCondElem = requestsByConditions.computeIfAbsent(mddCondition, ctor -> new ConditionElement());
					mddCondElem.requests.add(request);
				} else {
					requestsWithoutConditions.add(request);
				}
			}
		}
	}

	/**
	 * Emits all writes of one condition branch in this order: feedback status reset, grouped
	 * locked writes, NvRam mirrors, external send, then events. One critical section object is
	 * shared by the coherency groups and the NvRam mirror writes.
	 */
	private void generateImplicitWrite(Set<RteSendWriteRequest> writeRequests, CBlock output, CFunctionBlock taskBlock) {

		CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(output);

		// group write requests by coherency group
		LinkedHashMap<Optional<CoherencyGroup>, List<RteSendWriteRequest>> writeRequestsByCG = writeRequests.stream()
				.collect(Collectors.groupingBy(e -> Optional.ofNullable(e.coherencyGroup), LinkedHashMap::new,
						Collectors.mapping(Function.identity(), Collectors.toList())));

		// Update feedback
		for (SendWriteRequest request : writeRequests) {
			// Before any data is written, each inter-ECU sender that requires status has its
			// feedback set to RTE_E_NO_DATA, through its feedback IP channel if mapped or else
			// directly in its feedback status buffer.
			PVariableDataInstance pvdi = (PVariableDataInstance) request.getVdi();
			if (pvdi.isStatusRequired() && pvdi.isConnectedInterECU()) {
				FeedbackIPChannel mappedFeedbackIPChannel = pvdi.getMappedFeedbackIPChannel();
				if (mappedFeedbackIPChannel != null) {
					mappedFeedbackIPChannel.generateIPSendWrite(executableContainer, output, null, new ICValue[]{IRteErrorCodes.RTE_E_NO_DATA});
				} else {
					output.appendsn(pvdi.getFeedbackStatusBuffer().getVariable().assignValue(IRteErrorCodes.RTE_E_NO_DATA));
				}
			}
		}
		// Separates the feedback reset from the data writes.
		output.appendln();

		// generate writes
		for (List<RteSendWriteRequest> groupedWriteRequests : writeRequestsByCG.values()) {

			// Each list comes from groupingBy on the coherency group, so it is non-empty and all
			// its entries share the group; the first entry's group stands for the list.
			// Optional.ofNullable is used above because groupingBy rejects null keys, so all
			// requests without a group fall into one list.
			CoherencyGroup coherencyGroup = groupedWriteRequests.iterator().next().coherencyGroup;
			// Flattens the buffer and IP accesses of all requests in the group and drops entries
			// that compare equal, so a shared target is written once. The IP accesses requested
			// with false are the ones emitted here without their own locks.
			List<RteSendWriteRequest.BufferWriteRequest> bufferWriteReqs = groupedWriteRequests.stream()
					.flatMap(sendWriteReq -> sendWriteReq.getBufAccessReqs().stream()).distinct().collect(Collectors.toList());
			List<SendWriteRequest.IPSendWriteRequest> ipWriteReqs = groupedWriteRequests.stream().flatMap(sendWriteReq -> sendWriteReq.getIPAccessReqs(false))
					.distinct().collect(Collectors.toList());

			// With a coherency group, every buffer and IP write goes into the one statements block
			// that holds the group's shared locks.
			if (coherencyGroup != null) {
				// all writes of the coherency group share its locks
				CStatements cgStatements = coherencyGroup.getSharedLocks(output, criticalSection, ipWriteReqs, bufferWriteReqs, true);

				bufferWriteReqs
						.forEach(bufWriteReq -> generateImplicitWriteReceiveBuffer(cgStatements, bufWriteReq));

				ipWriteReqs.forEach(ipWriteReq -> generateImplicitWriteIPChannel(executableContainer, cgStatements, ipWriteReq, false));
			} else {

				// group ip channel requests and sort by kind of lock
				Map<AbstractIPChannel.IPChannelLockInfo, Collection<SendWriteRequest.IPSendWriteRequest>> ipWriteReqGroups = AbstractImplicitSRAPIFunction.createIPChannelAccessGroups(ipWriteReqs,
						executableContainer, true);

				// Without a coherency group, IP writes are bucketed by lock kind; each lock info
				// generates its own critical section statements, and the writes are placed inside
				// it.
				for (Map.Entry<AbstractIPChannel.IPChannelLockInfo, Collection<SendWriteRequest.IPSendWriteRequest>> ipWriteReqGroup : ipWriteReqGroups.entrySet()) {
					CStatements criticalSectionBlock = ipWriteReqGroup.getKey().generate(output);
					for (SendWriteRequest.IPSendWriteRequest sendWriteRequest : ipWriteReqGroup.getValue()) {
						generateImplicitWriteIPChannel(executableContainer, criticalSectionBlock, sendWriteRequest, false);
					}
				}

				// group receive buffer requests and sort by kind of lock
				Map<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<RteSendWriteRequest.BufferWriteRequest>> bufferWriteReqGroups = AbstractImplicitSRAPIFunction.createReceiveBufferAccessGroups(
						bufferWriteReqs);

				// Receive buffer writes are bucketed the same way, each bucket written inside the
				// statements its lock info generates.
				for (Map.Entry<AbstractDataAccessRequest.ReceiveBufferLockInfo, Collection<RteSendWriteRequest.BufferWriteRequest>> bufferWriteReqGroup : bufferWriteReqGroups.entrySet()) {
					CStatements criticalSectionBlock = bufferWriteReqGroup.getKey().generate(output);
					for (RteSendWriteRequest.BufferWriteRequest bufferWriteRequest : bufferWriteReqGroup.getValue()) {
						generateImplicitWriteReceiveBuffer(criticalSectionBlock, bufferWriteRequest);
					}
				}
			}
			
			// IP accesses requested with true are emitted last, directly on the output, with the
			// write generating its own locks.
			groupedWriteRequests.stream().flatMap(sendWriteReq -> sendWriteReq.getIPAccessReqs(true)).distinct().forEachOrdered(ipWriteReq -> generateImplicitWriteIPChannel(executableContainer, output, ipWriteReq, true));

		}

		// NvRam mirror writes are taken from all requests at once, not per coherency group, and
		// are deduplicated in first-seen order.
		generateImplicitWriteReceiveBuffersNvRamMirror(output, criticalSection,
				writeRequests.stream().flatMap(sendWriteReq -> sendWriteReq.ramBlockElemWriteReqs.stream())
						.collect(Collectors.toCollection(LinkedHashSet::new)));

		// call rte function
		SenderReceiverHelpers.generateExternalSend(executableContainer, output, writeRequests, null, null, taskBlock);
		
		// trigger write completed, receive error and received events
		for (SendWriteRequest request : writeRequests) {
			// For each request, collect the data receive error events of the receivers that keep
			// invalid values while the sender has invalidation active.
			Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents = new LinkedHashSet<>();
			
			boolean isInvalidationActiveAtSenderAndKeepAtAnyReceiver = false;
			PVariableDataInstance pvdi = (PVariableDataInstance) request.getVdi();
			for (RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
				if (isInvalidationActiveAtSenderAndKeepAtReceiver(rvdi, pvdi)) {
					isInvalidationActiveAtSenderAndKeepAtAnyReceiver = true;
					GeneralHelpers.nullSafeAdd(dataReceiveErrorEvents, rvdi.getDataReceivedErrorEvent());
				}
			}

			// Write-completed events are triggered only for senders without an inter-ECU
			// connection, in the partition of the sender's component instance.
			if (!pvdi.isConnectedInterECU()) {
				for (DataWriteCompletedEventInstance dwci : pvdi.getDataWriteCompletedEvent()) {
					output.appendsn(dwci.triggerEvent(pvdi.getPortInstance().getParent().getPartition()));
				}
			}

			// When some receiver keeps invalid values, the data received events go into the else
			// branch of the invalid-value check, so they fire only for valid data; otherwise they
			// are appended unconditionally.
			CStatements dreOutput = output;

			if (isInvalidationActiveAtSenderAndKeepAtAnyReceiver) {
				dreOutput = generateDataReceiveErrorEvents(request, dataReceiveErrorEvents, output).elseBlock();
			}

			pvdi.generateDataReceivedEvents(dreOutput);
		}
	}

	/**
	 * Emits an if that triggers the error events when the written data equals the invalid value.
	 * Without a defined invalid value, the whole data is compared against its type's zero
	 * initialization value. The if-block is returned so the caller can attach the else branch.
	 */
	private IfBlock generateDataReceiveErrorEvents(SendWriteRequest request, Set<DataReceiveErrorEventInstance> dataReceiveErrorEvents,
			CStatements output) {
		LeafValue invalid = request.getVdi().getInvalid(APIOperationStatus.getOkStatus());
		CVariable invalidElement = (invalid != null) ? invalid.vd.findLeaf(request.data) : request.data;
		ICValue invalidValue = (invalid != null) ? invalid.value : invalidElement.getDataType().getZeroInitializationValue();
		IfBlock invalidBlock = output.ifBlock(invalidElement.isEqualTo(invalidValue));
		invalidBlock.comment("Set Data Receive Error Events");
		for (DataReceiveErrorEventInstance dree : dataReceiveErrorEvents) {
			invalidBlock.appendsn(dree.triggerEvent(request.getVdi().getPortInstance().getParent().getPartition()));
		}
		return invalidBlock;
	}

	/**
	 * True only when the sender uses some invalidation policy and this receiver's policy is KEEP.
	 */
	private boolean isInvalidationActiveAtSenderAndKeepAtReceiver(RVariableDataInstance rvdi, PVariableDataInstance pvdi) {
		return !HandleInvalidEnum.NONE.equals(pvdi.getInvalidationPolicy()) && HandleInvalidEnum.KEEP.equals(rvdi.getInvalidationPolicy());
	}

	/**
	 * Assigns each RAM block element and records the receivers per NvRam block in first-seen
	 * order. Then, per block, it calls the set-RAM-block-status routine, which is guarded by a
	 * dirty flag equal to TRUE when the block stores at shutdown. It makes the dirty-flag runnable
	 * direct call using the block's first receiver.
	 */
	private void generateImplicitWriteReceiveBuffersNvRamMirror(CStatements output, CriticalSectionBlock criticalSection,
			Collection<RteSendWriteRequest.RamBlockElementWriteRequest> bufferWriteRequests) {

		LinkedHashMap<NvRamBlock, Set<RVariableDataInstance>> nvRamBlocks2rvdis = new LinkedHashMap<>();

		for (RteSendWriteRequest.RamBlockElementWriteRequest bufferWriteRequest : bufferWriteRequests) {
			NvRamBlock.generateRamBlockElementAssignment(null, output, criticalSection, bufferWriteRequest);
			nvRamBlocks2rvdis.computeIfAbsent(bufferWriteRequest.getRvdi().getNvRamBlock(), newSet -> new LinkedHashSet<>())
					.add(bufferWriteRequest.getRvdi());
		}

		for (Map.Entry<NvRamBlock, Set<RVariableDataInstance>> nvRamBlock2rvdis : nvRamBlocks2rvdis.entrySet()) {
			NvRamBlock nvRamBlock = nvRamBlock2rvdis.getKey();
			CPrimitiveVariable dirtyFlag = nvRamBlock.getDirtyFlag();

			nvRamBlock.callNvmSetRamBlockStatus(nvRamBlock.isStoreAtShutdown() ? output.ifBlock(dirtyFlag.isEqualTo(CDefine.TRUE)) : output);
			nvRamBlock.generateDirtyFlagRunnableDirectCall(output, nvRamBlock2rvdis.getValue().iterator().next());

			// With store-at-shutdown but no dirty-flag runnable, the flag is cleared here after
			// the status call.
			if (nvRamBlock.getDirtyFlagRunnableInstance() == null && nvRamBlock.isStoreAtShutdown()) {
				output.appendsn(dirtyFlag.assignValue(CDefine.FALSE));
			}

		}

	}

	/**
	 * A receive buffer whose filter is never is not written at all. Otherwise, the filter supplies
	 * the statements the write must go into, and the update flag is set to TRUE inside those same
	 * statements, so it changes only when the write happens.
	 */
	private void generateImplicitWriteReceiveBuffer(CStatements output, RteSendWriteRequest.BufferWriteRequest bufferWriteRequest) {
		ReceiveBufferInstance receiveBuffer = bufferWriteRequest.getRvdi().getReceiveBuffer();
		DataFilter dataFilter = receiveBuffer.getDataFilter();

		if (!dataFilter.isNever()) {
			CStatements writeToReceiveBuffer = dataFilter.generateFilterCondition(executableContainer, output, bufferWriteRequest.getData());

			generateImplicitWriteToReceiveBuffer(receiveBuffer, bufferWriteRequest, writeToReceiveBuffer);

			receiveBuffer.assignUpdateFlag(writeToReceiveBuffer, CDefine.TRUE);
		}
	}

	/**
	 * Writes one sender's data into a receive buffer and sets its status. The buffer's first
	 * receiver supplies the type, transformers and replace value for all its receivers.
	 */
	private void generateImplicitWriteToReceiveBuffer(ReceiveBufferInstance rb, RteSendWriteRequest.BufferWriteRequest bufferWriteRequest, CStatements output) {
		RVariableDataInstance firstRVdi = rb.getVariableDataInstances().iterator().next();
		LeafValue invalid = bufferWriteRequest.getInvalid();

		CVariable variable = rb.getVariable();
		// Without an explicit invalid value, the flat zero initialization value of the receiver's
		// type is used as the invalid value.
		if (invalid == null) {
			invalid = new LeafValue(VariableDescriptor.FLAT, firstRVdi.getImplementationDataType().getZeroInitializationValue());
		}
		CVariable data = bufferWriteRequest.getData();

		// If the sender has invalidation active and the receiver keeps invalid values, the buffer
		// is left unchanged on invalid data and its status becomes RTE_E_INVALID. Otherwise,
		// invalid data is replaced by the receiver's replace value and the status is set to
		// RTE_E_OK in both branches.
		if (!HandleInvalidEnum.NONE.equals(bufferWriteRequest.getPVdi().getInvalidationPolicy())) {
			if (HandleInvalidEnum.KEEP.equals(bufferWriteRequest.getRvdi().getInvalidationPolicy())) {
				IfBlock invalidBlock = output.ifBlock(invalid.vd.findLeaf(data).isEqualTo(invalid.value));
				rb.assignStatus(invalidBlock, IRteErrorCodes.RTE_E_INVALID);
				ElseBlock validBlock = invalidBlock.elseBlock();
				validBlock.appendsn(variable.assignValue(data));
				rb.assignStatus(validBlock, IRteErrorCodes.RTE_E_OK);
			} else {
				IfBlock invalidBlock = output.ifBlock(invalid.vd.findLeaf(data).isEqualTo(invalid.value));
				CValue actualReplaceValue = firstRVdi.getActualReplaceValue(invalidBlock, executableContainer);
				invalidBlock.appendsn(variable.assignValue(actualReplaceValue));
				ElseBlock validBlock = invalidBlock.elseBlock();
				validBlock.appendsn(variable.assignValue(data));
				rb.assignStatus(output, IRteErrorCodes.RTE_E_OK);
			}
		} else {
			// Without sender invalidation, the first path that applies is used: an intra-ECU
			// transformer, then a retransformer, each writing its own status; otherwise a
			// conversion or a plain copy followed by RTE_E_OK.
			SRSerializer connectedIntraEcuTransformer = firstRVdi.getConnectedIntraEcuTransformer();
			if (connectedIntraEcuTransformer != null) {
				connectedIntraEcuTransformer.generateIntraEcuCallAndOutputAssignment((CArray) variable, data, output);
				output.appendsn(
						rb.getStatus(bufferWriteRequest.getRvdi()).getVariable().assignValue(connectedIntraEcuTransformer.getStatusVariable(output.blockify())));
			} else if (firstRVdi.getIntraEcuReTransformer() != null) {
				firstRVdi.getIntraEcuReTransformer().generateIntraEcuCallAndOutputAssignment(variable, (CArray) data,
						rb.getStatus(bufferWriteRequest.getRvdi()).getVariable(), output, null);
			} else {
				ConversionFormula formula;
				// A conversion formula is tried only for primitive source data, and the plain
				// assignment is used when none can be created from the two data types.
				if ((data instanceof CPrimitiveVariable) && (formula = ConversionFormula.createFromDataTypes(data, variable, firstRVdi)) != null) {
					formula.generateConversion(output, data, variable, null, firstRVdi);
				} else {
					output.appendsn(variable.assignValue(data));
				}
				rb.assignStatus(output, IRteErrorCodes.RTE_E_OK);
			}

		}
	}

}
