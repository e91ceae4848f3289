/*
 * Models a COM signal on the receive side, gathering the receiving variable data instances (kept
 * in separate intra- and inter-partition sets), required triggers and an alive-timeout handler.
 * allocateCallbacks is the decision point: it scans the instances and triggers, then calls the
 * protected allocate hooks, which subclasses can override. The same instance sets feed
 * generateCall, generateDataConversion, the trace hook and allocateSvcAsRequestOperation, which
 * produce C code and the service-needs signal entry.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.ResultSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SRSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SignalInvalidationCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalReceptionOutdatedCallback;
import lorlara.tresos.rte2.model.callbacks.com.TriggerSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.com.AliveTimeoutHandler;
import lorlara.tresos.rte2.model.com.IReceiveTransformable;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveQueueInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class ReceiveSignal
		extends AbstractComSignal
		implements IReceiveTransformable {

	public ReceiveSignal(Partition partition, ReceiveSignalGroup parent, String name, SignalContainer signalContainer) {
		// The COM main function named by the signal container is obtained from the partition and
		// passed to the superclass.
		super(partition, name, signalContainer,
				partition.addOrGetComMainFunction(signalContainer.getMainFunctionName(), false));
		this.m_receiveSignalGroup = parent;
	}

	/**
	 * Written as IDREFs when the model is serialized; LinkedHashSet keeps insertion order, so
	 * every derived set built from these instances follows it too.
	 */
	@XmlElementWrapper(name = "intraPartitionVariableDataInstances")
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_intraPartitionVariableDataInstances = new LinkedHashSet<>(4);

	@XmlElementWrapper(name = "interPartitionVariableDataInstances")
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private final Set<RVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<>(4);

	private final ReceiveSignalGroup m_receiveSignalGroup;
	/**
	 * Filled through addRequiredTrigger and scanned by allocateCallbacks to decide on a trigger
	 * callback.
	 */
	private final Set<SwcExternalRTrigger> m_requiredTriggers = new LinkedHashSet<>(4);

	@XmlElement(name = "aliveTimeoutHandler")
	private final AliveTimeoutHandler m_aliveTimeoutHandler = new AliveTimeoutHandler(this);

	@Override
	public AliveTimeoutHandler getAliveTimeoutHandler() {
		return this.m_aliveTimeoutHandler;
	}

	public Set<RVariableDataInstance> getIntraPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(this.m_intraPartitionVariableDataInstances);
	}

	@Override
	@XmlElementWrapper(name = "rVariableDataInstances")
	@XmlElement(name = "rVariableDataInstanceRef")
	@XmlIDREF
	public Set<RVariableDataInstance> getVariableDataInstances() {
		// Union of both partition sets; every callback decision and derived set in this class
		// reads instances through this method.
		return GeneralHelpers.unionSet(
				this.m_intraPartitionVariableDataInstances,
				this.m_interPartitionVariableDataInstances);
	}

	public Set<ReceiveBufferInstance> getReceiveBuffers() {
		// Collects the non-null receive buffers of all instances in instance order, dropping
		// duplicates through the set.
		return getVariableDataInstances().stream()
				.map(rvdi -> rvdi.getReceiveBuffer())
				.filter(rb -> rb != null)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public Set<ReceiveQueueInstance> getReceiveQueues() {
		return getVariableDataInstances().stream()
				.map(rvdi -> rvdi.getReceiveQueue())
				.filter(rq -> rq != null)
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	public void addIntraPartitionVariableDataInstance(RVariableDataInstance intraPartitionVariableDataInstance) {
		this.m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
	}

	public Set<RVariableDataInstance> getInterPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(this.m_interPartitionVariableDataInstances);
	}

	public void addInterPartitionVariableDataInstance(RVariableDataInstance interPartitionVariableDataInstance) {
		this.m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
	}

	public ReceiveSignalGroup getReceiveSignalGroup() {
		return m_receiveSignalGroup;
	}

	public ICPrimitive generateCall(CVariable data) {
		return generateCall(data, null);
	}

	@Override
	public ICPrimitive generateCall(CVariable data, ICPrimitive dataLength) {
		// The length is resolved through the variable's size indicator; a dynamic receive is used
		// only when a length results and the signal type is UINT8_DYN, otherwise the whole
		// variable goes to the plain receive call.
		dataLength = data.getSizeIndicator(dataLength);
		if (dataLength != null &&
				SignalContainer.SignalType.UINT8_DYN
						.equals(this.getType())) {
			return IntermediateModel.getInstance().getComAPI()
					.receiveDynSignal(getHandleId(),
							data.getPayload(), dataLength);
		}
		else {
			return IntermediateModel.getInstance().getComAPI().receiveSignal(getHandleId(), data);
		}
	}

	@Override
	public TraceHookFunction getTraceHookFunction() {

		IntermediateModel iModel = IntermediateModel.getInstance();

		// For a signal named Speed the hook is Rte_ComHook_Speed_SigRx.
		String name = "Rte_ComHook_" + getName() + "_SigRx";

		TraceHookFunction hook = iModel.getTraceHookFunctions().get(name);

		// The hook is configured only on first creation; later calls return the stored hook
		// without resetting its signal or arguments.
		if (hook == null) {

			hook = iModel.addOrGetTraceHookFunction(name);
			hook.setSignal(this);
			// The hook gets a single void INOUT argument named data.
			Arguments args = new Arguments();
			args.add(
					new Argument(
							VoidImplementationDataType.VOID,
							"data",
							ArgumentDirectionType.INOUT));
			hook.setArguments(args);
		}

		return hook;
	}

	public ConversionFormula getNetworkRepresentationFormula(
			RVariableDataInstance vdi,
			IDataTypePair source,
			IDataTypePair targetElement,
			VariableDescriptor targetElementDescriptor) {

		// Stays null when no network-representation or physical properties are found for the
		// instance, meaning no conversion is needed.
		ConversionFormula conversionFormula = null;

		ISwDataDefProps networkRepresentationProps =
				this.getNetworkRepresentationOrPhysicalProps(
						vdi,
						targetElementDescriptor);

		if (networkRepresentationProps != null) {

			conversionFormula = ConversionFormula.createFromNetworkRepresentation(
					networkRepresentationProps,
					source,
					targetElement,
					vdi,
					this);
		}

		return conversionFormula;
	}

	public void allocateBufferVariables() {

		// Call-signal buffers are allocated only when a P operation instance exists; result-signal
		// buffers are allocated once per R operation instance.
		if (getPOperationInstance() != null) {

			this.getPOperationInstance()
					.getCallSignalDeserializer(this)
					.allocateBufferVariablesOfChain();
		}

		for (ROperationInstance roi : getROperationInstances()) {

			roi.getResultSignalDeserializer()
					.allocateBufferVariablesOfChain();
		}
	}

	/**
	 * The callback is constructed and not stored here, so this method relies on its constructor
	 * for any effect; the other allocate hooks below work the same way.
	 */
	protected void allocateReceptionCallback() {
		new SignalReceptionCallback(this.m_partition, this, m_svcAsEntry, new SRSignalReceptionCallbackImpl());
	}

	protected void allocateInvalidationCallback() {
		new SignalInvalidationCallback(this.m_partition, this, m_svcAsEntry);
	}

	protected void allocateOutdatedCallback(BigDecimal aliveTimeout) {
		new SignalReceptionOutdatedCallback(this.m_partition, this, m_svcAsEntry, aliveTimeout);
	}

	protected void allocateCallSignalCallback() {
		new SignalReceptionCallback(this.m_partition, this, m_svcAsEntry, new CallSignalReceptionCallbackImpl());
	}

	protected void allocateResultSignalCallback() {
		new SignalReceptionCallback(this.m_partition, this, m_svcAsEntry, new ResultSignalReceptionCallbackImpl());
	}

	protected void allocateTriggerCallback() {
		new SignalReceptionCallback(this.m_partition, this, m_svcAsEntry, new TriggerSignalReceptionCallbackImpl());
	}

	@Override
	public void allocateCallbacks() {

		boolean trigger = false;
		boolean invalid = false;

		// No early exit: a single instance needing invalidation handling is enough to set the
		// flag.
		for (RVariableDataInstance de : getVariableDataInstances()) {

			if (isInvalidCallbackRequired(de)) {
				invalid = true;
			}
		}

		// A trigger callback is needed as soon as any required trigger has at least one
		// trigger-occurred event instance.
		for (SwcExternalRTrigger reqTrg : getRequiredTriggers()) {
			if (!reqTrg.getTriggerOccurredEventInstances().isEmpty()) {
				trigger = true;
				break;
			}
		}

		if (hasReceptionCallback()) {
			allocateReceptionCallback();
		}
		if (invalid) {
			allocateInvalidationCallback();
		}
		// An outdated callback is allocated only when the handler reports a non-zero alive
		// timeout, which is passed on as the timeout.
		if (m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout() != null) {
			allocateOutdatedCallback(m_aliveTimeoutHandler.getSmallestNonZeroAliveTimeout());
		}
		if (trigger) {
			allocateTriggerCallback();
		}
		if (!getROperationInstances().isEmpty()) {
			allocateResultSignalCallback();
		}
		if (getPOperationInstance() != null) {
			allocateCallSignalCallback();
		}
	}

	/**
	 * All three conditions must hold: the policy is KEEP, the RTE configuration does not handle
	 * inter-ECU invalidation itself, and the instance is either accessed or has a
	 * data-received-error event.
	 */
	public static boolean isInvalidCallbackRequired(RVariableDataInstance rvdi) {

		/* Callback must be allocated if */
		return HandleInvalidEnum.KEEP.equals(rvdi.getInvalidationPolicy()) /* Invalid value is handled by RTE */
				&& !IntermediateModel.getInstance().getEcucAccessor().rte.isInterECUInvalidationHandledByRte()
				&& (rvdi.isAccessed() /* VariableDataInstance of this signal is accessed */
						|| rvdi.getDataReceivedErrorEvent() != null/* The dataReceivedErrorEvent must be enabled */);
	}

	public boolean hasReceptionCallback() {

		// Any mapped IP channel forces a reception callback before the instances are checked.
		if (getMappedIPChannels().size() > 0) {
			return true;
		}

		for (RVariableDataInstance de : getVariableDataInstances()) {

			// Returns true at the first instance that is accessed but cannot be read directly from
			// COM, or that has any data-received events.
			if ((de.isAccessed() &&
					/* VariableDataInstance of this signal is accessed and ComBasedSrRte not supported */
					(!de.isDirectlyReadFromComSupported() || !canHaveDirectRead()))
					|| !de.getDataReceivedEvents().isEmpty() /* a dataReceivedEvent must be enabled */) {

				return true;
			}
		}

		return false;
	}

	/**
	 * With true here, direct reads depend only on the instance; an override returning false forces
	 * a reception callback for every accessed instance.
	 */
	protected boolean canHaveDirectRead() {
		return true;
	}

	@Override
	public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signals, APIOperationStatus status) {

		ICValue initValue = null;
		ICValue invalidValue = null;
		HandleInvalidEnum invalidAction = HandleInvalidEnum.NONE;

		// Each instance overwrites the values, so the last instance wins; e.g. with two instances
		// the init value comes from the second, and the invalid value and action come from the
		// last instance whose policy is not NONE.
		for (RVariableDataInstance de : getVariableDataInstances()) {
			initValue = de.getActualInitValue(true);
			if (HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy()) == false) {
				invalidValue = de.getInvalidValue(status);
				invalidAction = de.getInvalidationPolicy();
			}
		}

		if (initValue != null) {
			m_svcAsEntry.setInitValue(new SingleValue(formatTransformedValue(initValue)));
		}

		if (invalidValue != null) {
			m_svcAsEntry.setDataInvalidValue(new SingleValue(formatTransformedValue(invalidValue)));
		}

		// Only REPLACE sets an invalid action on the entry; KEEP and NONE leave it unset.
		if (HandleInvalidEnum.REPLACE.equals(invalidAction)) {
			m_svcAsEntry.setDataInvalidAction(new SingleValue(
					ComSignal.SignalEntry.DATA_INVALID_ACTION.REPLACE.name()));
		}

		// The entry is appended even when no init or invalid value was found.
		signals.add(m_svcAsEntry);
	}

	public void addRequiredTrigger(SwcExternalRTrigger swcRequiredTrigger) {
		m_requiredTriggers.add(swcRequiredTrigger);
	}

	public Set<SwcExternalRTrigger> getRequiredTriggers() {
		// Returns the live set rather than an unmodifiable view, unlike the instance getters.
		return this.m_requiredTriggers;
	}

	@Override
	public Pair<Boolean, IfBlock> generateDataConversion(
			CStatements statements, CVariable signalReceptionBuffer,
			CVariable dest, RVariableDataInstance rvdi) {
		// With a formula the conversion code is generated and TRUE is returned with its if block;
		// without one nothing is appended and FALSE is returned with null.
		ConversionFormula formula = getNetworkRepresentationFormula(rvdi, signalReceptionBuffer, dest,
				new VariableDescriptor(dest));
		if (formula != null) {
			IfBlock scaledIfBlock = formula.generateNetworkConversion(statements, signalReceptionBuffer, dest, null, rvdi);
			return new Pair<Boolean, IfBlock>(Boolean.TRUE, scaledIfBlock);
		}
		return new Pair<Boolean, IfBlock>(Boolean.FALSE, null);
	}

	@Override
	public boolean isArraySizeCompatibleToSignalLength(long arraySizeInBits) {

		// For a 12-bit signal a 16-bit array fits and an 8-bit array does not.
		return arraySizeInBits >= this.getComContainer().getSizeInBits();
	}

	public boolean isE2EforMethods(){
		// False when there is no transformer chain; otherwise true if any transformer data in the
		// chain reports E2E for methods.
		return Optional.ofNullable(this.getTransformerChain())
	        .flatMap(chain -> chain.getTransformerData().stream().filter(td -> td.isE2EforMethods()).findFirst())
	        .isPresent();
	}

}
