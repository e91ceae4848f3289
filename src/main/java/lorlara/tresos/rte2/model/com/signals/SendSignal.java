/*
 * Models a COM signal that the generated RTE transmits, and builds the C statements that send it,
 * invalidate it or convert its data to the network representation. addVariableDataInstance files
 * each sender into the intra-partition or inter-partition set according to its partition. The
 * union of both sets then drives callback allocation, the service-needs entry and the data
 * preparation before sending. generateInvalidateSignalCall builds on generateCall and on the
 * invalidation trace hook. It wraps the COM call in a critical section and sets a status variable
 * when the call fails. Trace hook functions are looked up by name in the intermediate model and
 * created on first use.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransAckCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransErrCallback;
import lorlara.tresos.rte2.model.callbacks.com.SignalTransOutdatedCallback;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class SendSignal extends AbstractComSignal {
	public SendSignal(Partition partition, SendSignalGroup parent,
			String signalName, SignalContainer signalContainer) {
		super(partition, signalName, signalContainer, partition.addOrGetComMainFunction(signalContainer.getMainFunctionName(), true));
		m_sendSignalGroup = parent;
	}

	/**
	 * Senders on the same partition as this signal; the LinkedHashSet keeps registration order and
	 * drops duplicates, and JAXB writes the entries as ID references.
	 */
	@XmlElementWrapper(name = "intraPartitionVariableDataInstances")
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private final Set<PVariableDataInstance> m_intraPartitionVariableDataInstances = new LinkedHashSet<PVariableDataInstance>(4);

	/**
	 * Senders running on other partitions than this signal, kept with the same ordering and
	 * duplicate rules as the intra-partition set.
	 */
	@XmlElementWrapper(name = "interPartitionVariableDataInstances")
	@XmlElement(name = "variableDataInstanceRef")
	@XmlIDREF
	private final Set<PVariableDataInstance> m_interPartitionVariableDataInstances = new LinkedHashSet<PVariableDataInstance>(4);

	private final SendSignalGroup m_sendSignalGroup;

	private final Set<SwcExternalPTrigger> m_externalTriggerPoints = new LinkedHashSet<SwcExternalPTrigger>(4);

	public boolean isTriggered() {
		SignalContainer signalContainer = getComContainer();
		EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
		// Short-circuit: when COM is not configured at all, the signal counts as not triggered and
		// the COM accessor is never queried.
		return ecucAccessor.isComConfigured() && ecucAccessor.com.isComSignalTriggered(signalContainer.getDCtxt());
	}

	public Set<PVariableDataInstance> getIntraPartitionVariableDataInstances() {
		// Callers get a read-only view, so registration must go through the add methods.
		return Collections.unmodifiableSet(m_intraPartitionVariableDataInstances);
	}

	public void addIntraPartitionVariableDataInstance(PVariableDataInstance intraPartitionVariableDataInstance) {
		m_intraPartitionVariableDataInstances.add(intraPartitionVariableDataInstance);
	}

	public Set<PVariableDataInstance> getInterPartitionVariableDataInstances() {
		return Collections.unmodifiableSet(m_interPartitionVariableDataInstances);
	}

	public void addInterPartitionVariableDataInstance(PVariableDataInstance interPartitionVariableDataInstance) {
		m_interPartitionVariableDataInstances.add(interPartitionVariableDataInstance);
	}

	/**
	 * Registers a sender of this signal: intra partition if it runs on the partition of this
	 * signal, inter partition otherwise.
	 */
	public void addVariableDataInstance(PVariableDataInstance pvdi) {
		// Compares the partition of the sender's port owner with this signal's partition;
		// registering the same sender twice has no effect because both targets are sets.
		if (getPartition().equals(pvdi.getPortInstance().getParent().getPartition())) {
			addIntraPartitionVariableDataInstance(pvdi);
		} else {
			addInterPartitionVariableDataInstance(pvdi);
		}
	}

	public SendSignalGroup getSendSignalGroup() {
		return m_sendSignalGroup;
	}

	@Override
	public Set<PVariableDataInstance> getVariableDataInstances() {
		// Combines both sender sets. generateSendDataPreparation takes the first element of this
		// result, so its order decides whose network representation is used.
		return GeneralHelpers.unionSet(new Collection<?>[] { m_interPartitionVariableDataInstances, m_intraPartitionVariableDataInstances });
	}

	public ConversionFormula getNetworkRepresentationFormula(PVariableDataInstance vdi,
			IDataTypePair sourceElement,
			AbstractImplementationDataType signalType,
			VariableDescriptor sourceElementDescriptor) {
		ConversionFormula conversionFormula = null;
		// Without network representation or physical properties no conversion is needed. The null
		// result tells generateSendDataPreparation to send the data unchanged.
		ISwDataDefProps networkRepresentationProps = getNetworkRepresentationOrPhysicalProps(vdi, sourceElementDescriptor);
		if (networkRepresentationProps != null) {
			// The target side of the conversion has no data element, only the implementation type
			// of the signal buffer.
			conversionFormula = ConversionFormula.createFromNetworkRepresentation(networkRepresentationProps, sourceElement,
					new DataTypePairImpl(null, signalType), vdi, this);
		}
		return conversionFormula;
	}

	@Override
	public ICPrimitive generateCall(CVariable data, ICPrimitive dataLength) {
		// getSizeIndicator may supply the length. The dynamic send is chosen only when a length
		// results and the signal is UINT8_DYN; a UINT8_DYN signal without any length falls back to
		// the plain send call.
		dataLength = data.getSizeIndicator(dataLength);
		if (dataLength != null && SignalContainer.SignalType.UINT8_DYN.equals(getType())) {
			return IntermediateModel.getInstance().getComAPI().sendDynSignal(getHandleId(), data.getPayload(), dataLength);
		} else {
			return IntermediateModel.getInstance().getComAPI().sendSignal(getHandleId(), data);
		}
	}

	public void generateInvalidateSignalCall(IfBlock partitionActiveBlock, CPrimitiveVariable statusVariable,
			boolean isInterECUInvalidationHandledByRte, AbstractImplementationDataType idt) {
		ICPrimitive functionCall;
		String signalName = getName();
		// When the RTE handles invalidation, the invalid value is sent through the normal send
		// path. Otherwise the COM invalidate service is called with the signal handle.
		if (isInterECUInvalidationHandledByRte) {
			// we have to send the invalid value
			// if the signal is serialized -> declare a non-const buffer before the critical section
			CVariable invalidationBuffer;
			if (isSerialized()) {
				invalidationBuffer = partitionActiveBlock.addLocalVariable(idt, "InvalidSignal" + signalName, null);
			} else {
				// if not serialized -> declare a const buffer initialized with the invalid value
				invalidationBuffer = partitionActiveBlock.addLocalVariable(idt, "InvalidSignal" + signalName,
						getInvalidValue(), EnumSet.of(CVariable.Options.CONST));
			}
			generateTriggerTransmitBufferLockState(partitionActiveBlock, false);
			// Passing null makes generateCall rely on the buffer's own size indicator for any
			// length.
			functionCall = generateCall(invalidationBuffer, null);
		} else {
			functionCall = IntermediateModel.getInstance().getComAPI().invalidateSignal(getHandleId());
		}

		// add a call wrapped into a critical section block
		CStatements criticalSectionBlock = OsAPI.criticalResourceBlock(partitionActiveBlock, getOsResource());

		// place a Trace Hook call
		criticalSectionBlock.appendsn(CFunctionPrototype.Builder.create(getTraceHookInvFunctionName()).build().call());

		// The COM call is in the if condition, so it runs inside the critical section after the
		// trace hook. Any result other than E_OK sets the status to RTE_E_COM_STOPPED, and success
		// leaves the status untouched.
		IfBlock ifNotOkBlock = criticalSectionBlock.ifBlock(functionCall.isNotEqualTo(IStdErrorCodes.E_OK));
		ifNotOkBlock.appendsn(statusVariable.assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
	}

	@Override
	public TraceHookFunction getTraceHookFunction() {
		IntermediateModel iModel = IntermediateModel.getInstance();
		// For a signal named Speed this gives Rte_ComHook_Speed_SigTx.
		String name = "Rte_ComHook_" + getName() + "_SigTx";
		TraceHookFunction hook = iModel.getTraceHookFunctions().get(name);
		// Only the first lookup creates the hook and sets its signal and arguments; later calls
		// return the registered hook as it is.
		if (hook == null) {
			hook = iModel.addOrGetTraceHookFunction(name);
			hook.setSignal(this);
			Arguments args = new Arguments();
			// The transmit hook receives the sent data as a single void input named data.
			args.add(new Argument(VoidImplementationDataType.VOID, "data", ArgumentDirectionType.IN));
			hook.setArguments(args);
		}
		return hook;
	}

	/**
	 * Lays out the buffer variables of the result signal serializer chain of a server and of the
	 * call signal serializer chain of every client.
	 */
	public void allocateBufferVariables() {
		// The server-side result chain exists only when a provided operation instance is set.
		// Every client's call chain is laid out regardless.
		if (getPOperationInstance() != null) {
			getPOperationInstance().getResultSignalSerializer(this).allocateBufferVariablesOfChain();
		}
		for (ROperationInstance roi : getROperationInstances()) {
			roi.getCallSignalSerializer().allocateBufferVariablesOfChain();
		}
	}

	@Override
	public void allocateCallbacks() {
		for (PVariableDataInstance de : getVariableDataInstances()) {
			// The first sender that requires transmission status triggers creation of all three
			// callbacks, and the break ensures they are created once. The outdated callback uses
			// that sender's acknowledgement timeout.
			if (de.isStatusRequired()) {
				new SignalTransAckCallback(m_partition, this, m_svcAsEntry);
				new SignalTransErrCallback(m_partition, this, m_svcAsEntry);
				new SignalTransOutdatedCallback(m_partition, this, m_svcAsEntry, de.getAckTimeout());
				break;
			}
		}
	}

	@Override
	public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signals, APIOperationStatus status) {
		ICValue initValue = null;
		ICValue invalidValue = null;
		for (PVariableDataInstance de : getVariableDataInstances()) {
			// Each iteration overwrites initValue, so the last sender's init value wins, even if
			// it is null. invalidValue keeps the last non-NONE invalidation policy's value.
			initValue = de.getActualInitValue(true);
			if (!HandleInvalidEnum.NONE.equals(de.getInvalidationPolicy())) {
				invalidValue = de.getInvalidValue(status);
			}
		}
		// Null values leave the corresponding field of the entry unset, but the entry is added to
		// the list in every case.
		if (initValue != null) {
			m_svcAsEntry.setInitValue(new SingleValue(formatTransformedValue(initValue)));
		}
		if (invalidValue != null) {
			m_svcAsEntry.setDataInvalidValue(new SingleValue(formatTransformedValue(invalidValue)));
		}
		signals.add(m_svcAsEntry);
	}

	public void addExternalTriggerPoint(SwcExternalPTrigger trgPoint) {
		m_externalTriggerPoints.add(trgPoint);
	}

	public Set<SwcExternalPTrigger> getExternalTriggerPoints() {
		// Unlike the sender getters, this returns the live set, so callers can modify it.
		return m_externalTriggerPoints;
	}

	public void generateSendSignalCallOkBlock(CBlock parent, IfBlock sendSignalNotOk, ICPrimitive sendSignalCall) {
		// The send call is appended directly only when no not-OK block exists; otherwise this
		// method adds nothing.
		if (sendSignalNotOk == null) {
			parent.appendsn(sendSignalCall);
		}
	}

	public Pair<CVariable, CBlock> generateSendDataPreparation(CBlock block, CVariable data, CPrimitiveVariable dataLength,
			CVariable metaDataVariable, CVariable statusVariable, CVariable feedbackBufferVariable) {
		CVariable preparedData = data;
		// With no registered sender there is no network representation to apply, and the data is
		// returned as given.
		if (getVariableDataInstances().size() > 0) {
			// the first variable data instance determines the network representation
			PVariableDataInstance pvdi = getVariableDataInstances().iterator().next();

			AbstractImplementationDataType signalType = getBufferType(data.getDataType());
			ConversionFormula formula = getNetworkRepresentationFormula(pvdi, data, signalType, new VariableDescriptor(data, null));
			if (formula != null) {
				// The converted value goes into a local named Rte_NetworkRepresentation_ plus the
				// signal name, typed as the signal buffer. The caller then sends this local
				// instead of the original data.
				preparedData = block.addLocalVariable(signalType, "Rte_NetworkRepresentation_" + getName(), null);
				block.addLocalVariable(preparedData);
				// The generated conversion reads from data and writes into preparedData inside the
				// same block.
				formula.generateNetworkConversion(block, data, preparedData, null, pvdi);
			}
		}
		// The block is returned unchanged alongside the variable to send.
		return new Pair<CVariable, CBlock>(preparedData, block);
	}

	/**
	 * Sets the trigger-transmit buffer lock state; generates nothing for this signal type.
	 */
	public void generateTriggerTransmitBufferLockState(CStatements body, boolean lockState) {
	}

	@Override
	public boolean isArraySizeCompatibleToSignalLength(long arraySizeInBits) {
		// A signal of 16 bits accepts arrays of up to 16 bits; anything larger is incompatible.
		return (arraySizeInBits <= getComContainer().getSizeInBits());
	}

	private TraceHookFunction getTraceHookInvFunction() {
		IntermediateModel iModel = IntermediateModel.getInstance();
		// The invalidation hook is named like the transmit hook but ends in _SigIv, and no
		// arguments are set on it.
		String name = "Rte_ComHook_" + getName() + "_SigIv";
		TraceHookFunction hook = iModel.getTraceHookFunctions().get(name);
		if (hook == null) {
			hook = iModel.addOrGetTraceHookFunction(name);
			hook.setSignal(this);
		}
		return hook;
	}

	public String getTraceHookInvFunctionName() {
		// Calling this registers the invalidation hook in the intermediate model if it is not
		// there yet.
		return getTraceHookInvFunction().getName();
	}

}
