/*
 * Models the server side of an SWC client-server operation: one argument instance per interface
 * argument, the queue length from the port's server com spec, and links to client operations,
 * either directly or through a port-interface mapping. For inter-ECU clients, mapSignals registers
 * call/result signal pairs together with a deserializer chain per call signal and a serializer
 * chain per result signal. These maps are the state that the signal getters and the generators
 * read. generateTransformationAndSendResult emits C code that serializes the server results and
 * sends them either directly on the Com partition or through an inter-partition channel,
 * optionally inside an autonomous-error-reaction branch.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.generators.ExternalSendGenerator;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.CSDeserializer;
import lorlara.tresos.rte2.model.com.transformers.CSSerializer;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TransformerHardErrorEventInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IServerComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerInterfaceMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperationMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IPortInterfaceMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

public class POperationInstance
		extends
		AbstractPOperationInstance<SwcPPortInstance, ROperationInstance> {

	public POperationInstance(SwcPPortInstance parent,
			IClientServerOperation clientServerOperation)
			throws OperationStatusException {
		super(parent, clientServerOperation);

		// populate arguments
		for (IArgumentDataPrototype arg : clientServerOperation.getArguments()
				.values()) {
			m_arguments.add(new PArgumentInstance(this, arg, AbstractSwcBswInstance.DataTypePair
					.processDataType(arg.getType(), parent.getParent())));
		}

		// store the queue length
		long queueLength = 0;
		for (IPPortComSpec comSpec : parent.getPort().getProvidedComSpecs()) {
			if (comSpec instanceof IServerComSpec) {
				IServerComSpec scs = (IServerComSpec) comSpec;
				if (clientServerOperation.equals(scs.getOperation())) {
					queueLength = scs.getQueueLength();
				}
			}
		}
		setQueueLength(queueLength);
	}

	/**
	 * Null until setTransformerHardErrorEventInstance is called; nothing in this class sets it.
	 */
	private TransformerHardErrorEventInstance m_transformerHardErrorEventInstance = null;

	/**
	 * This map and the next are kept as inverses of each other and are filled only in mapSignals.
	 * Insertion order fixes the order returned by getCallSignals and getResultSignals.
	 */
	private final Map<ReceiveSignal, SendSignal> m_callResultSignals = new LinkedHashMap<ReceiveSignal, SendSignal>();
	private final Map<SendSignal, ReceiveSignal> m_resultCallSignals = new LinkedHashMap<SendSignal, ReceiveSignal>();

	/**
	 * One inverse-transformer chain per call signal and one serializer chain per result signal,
	 * both filled in mapSignals.
	 */
	private final Map<ReceiveSignal, CSDeserializer> m_callSignals2Deserializers = new LinkedHashMap<ReceiveSignal, CSDeserializer>();
	private final Map<SendSignal, CSSerializer> m_resultSignals2Serializers = new LinkedHashMap<SendSignal, CSSerializer>();

	public TransformerHardErrorEventInstance getTransformerHardErrorEventInstance() {
		return m_transformerHardErrorEventInstance;
	}

	public void setTransformerHardErrorEventInstance(
			TransformerHardErrorEventInstance transformerHardErrorEventInstance) {
		m_transformerHardErrorEventInstance = transformerHardErrorEventInstance;
	}

	@Override
	@XmlElement(name = "executableRef")
	@XmlIDREF
	public RunnableInstance getDirectCallExecutableInstance() {
		// Throws ClassCastException if the stored direct-call executable is not a
		// RunnableInstance.
		return (RunnableInstance) super.getDirectCallExecutableInstance();
	}

	public void connectArguments(ROperationInstance roi,
			IPortInterfaceMapping portInterfaceMapping) {
		Map<IAutosarDataPrototype, IAutosarDataPrototype> argumentMap = createArgumentMapping(
				roi, portInterfaceMapping);

		// An empty map means no client-server interface mapping, or no operation mapping pairing
		// these two operations, so arguments are connected by the plain overload instead.
		if (argumentMap.isEmpty()) {
			this.connectArguments(roi);
		} else {
			Map<IAutosarDataPrototype, PArgumentInstance> refToPArgumentMap = new LinkedHashMap<IAutosarDataPrototype, PArgumentInstance>();
			Map<IAutosarDataPrototype, RArgumentInstance> refToRArgumentMap = new LinkedHashMap<IAutosarDataPrototype, RArgumentInstance>();
			for (PArgumentInstance pArgument : getArguments()) {
				refToPArgumentMap.put(pArgument.getArgumentDataPrototype(),
						pArgument);
			}
			for (RArgumentInstance rArgument : roi.getArguments()) {
				refToRArgumentMap.put(rArgument.getArgumentDataPrototype(),
						rArgument);
			}

			// argumentMap holds each pair in both directions, so every mapped pair is visited
			// twice. For a pair (a, b) with a on the P side, key a adds rArg(b) to pArg(a), and
			// key b sets pArg(a) on rArg(b). Prototypes in neither map are skipped.
			for (IAutosarDataPrototype argument : argumentMap.keySet()) {
				if (refToPArgumentMap.containsKey(argument)) {
					PArgumentInstance pArgument = refToPArgumentMap
							.get(argument);
					RArgumentInstance rArgument = refToRArgumentMap
							.get(argumentMap.get(argument));
					pArgument.addConnectedRArgumentInstance(rArgument);
				} else if (refToRArgumentMap.containsKey(argument)) {
					RArgumentInstance rArgument = refToRArgumentMap
							.get(argument);
					PArgumentInstance pArgument = refToPArgumentMap
							.get(argumentMap.get(argument));
					rArgument.setConnectedPArgumentInstance(pArgument);
				}
			}
		}
	}

	private Map<IAutosarDataPrototype, IAutosarDataPrototype> createArgumentMapping(
			ROperationInstance roi, IPortInterfaceMapping portInterfaceMapping) {
		if (portInterfaceMapping instanceof IClientServerInterfaceMapping) {
			for (IClientServerOperationMapping operationMapping : ((IClientServerInterfaceMapping) portInterfaceMapping)
					.getOperationMappings()) {
				IClientServerOperation firstOperation = operationMapping
						.getFirstOperation();
				IClientServerOperation secondOperation = operationMapping
						.getSecondOperation();
				// Operations are compared by identity and matched in either order, so this
				// operation may be the first or the second of a mapping. Only the first matching
				// operation mapping is used.
				if ((getClientServerOperation() == firstOperation && roi
						.getClientServerOperation() == secondOperation)
						|| (getClientServerOperation() == secondOperation && roi
								.getClientServerOperation() == firstOperation)) {
					Map<IAutosarDataPrototype, IAutosarDataPrototype> argumentRefMapping = new LinkedHashMap<IAutosarDataPrototype, IAutosarDataPrototype>();
					for (IDataPrototypeMapping argumentMapping : operationMapping
							.getArgumentMappings()) {
						IAutosarDataPrototype argument1 = argumentMapping
								.getFirstDataPrototype();
						IAutosarDataPrototype argument2 = argumentMapping
								.getSecondDataPrototype();
						// Both directions are stored so that connectArguments can look up from
						// whichever side a prototype belongs to.
						argumentRefMapping.put(argument1, argument2);
						argumentRefMapping.put(argument2, argument1);
					}
					return argumentRefMapping;
				}
			}
		}
		return Collections.emptyMap();
	}

	public ROperationInstance getMappedROperationInstance(
			IPortInterfaceMapping portInterfaceMapping,
			SwcRPortInstance requirePortInstance) {
		IClientServerOperation rOperation = (IClientServerOperation) getClientServerOperation();

		if (portInterfaceMapping instanceof IClientServerInterfaceMapping) {
			Map<IClientServerOperation, IClientServerOperation> portIfOperationMappings = createOperationMapping((IClientServerInterfaceMapping) portInterfaceMapping);
			// Translates this operation to its counterpart through the mapping. If the operation
			// has no mapping entry, rOperation becomes null before the lookup on the require port.
			rOperation = portIfOperationMappings.get(rOperation);
		}

		return requirePortInstance.getOperationInstance(rOperation);
	}

	private Map<IClientServerOperation, IClientServerOperation> createOperationMapping(
			IClientServerInterfaceMapping portInterfaceMapping) {
		Map<IClientServerOperation, IClientServerOperation> portInterfaceMap = new LinkedHashMap<IClientServerOperation, IClientServerOperation>();
		Set<? extends IClientServerOperationMapping> operationMappings = portInterfaceMapping
				.getOperationMappings();

		for (IClientServerOperationMapping operationMapping : operationMappings) {
			IClientServerOperation firstOperation = operationMapping
					.getFirstOperation();
			IClientServerOperation secondOperation = operationMapping
					.getSecondOperation();

			// Stored symmetrically so the lookup works whichever side this operation sits on; an
			// operation appearing in several mappings keeps the pairing from the last one.
			portInterfaceMap.put(firstOperation, secondOperation);
			portInterfaceMap.put(secondOperation, firstOperation);
		}
		return portInterfaceMap;
	}

	@Override
	public void mapSignals(SignalContainer comCallSignal,
			SignalContainer comReceiveSignal) throws OperationStatusException {

		// create deserializer chain for call signals
		ReceiveSignal callSignal = comCallSignal.getPartition()
				.addOrGetReceiveSignal(comCallSignal);
		// The call signal is obtained or created on its container's partition, tagged with this
		// operation and its transformer chain, and given its own inverse-transformer chain.
		callSignal.setPOperationInstance(this);
		callSignal.setTransformerChain(comCallSignal.getTransformerChain());
		m_callSignals2Deserializers.put(callSignal, comCallSignal
				.getTransformerChain().createChainedInvTransformers(this));

		// create serializer chain for result signals
		SendSignal resultSignal = comReceiveSignal.getPartition()
				.addOrGetSendSignal(comReceiveSignal);
		resultSignal.setPOperationInstance(this);
		resultSignal.setTransformerChain(comReceiveSignal
				.getTransformerChain());
		// The pair is entered in both maps before the serializer chain is built. Mapping the same
		// call signal again replaces its result signal in the forward map but leaves the old
		// result signal in the reverse map.
		m_callResultSignals.put(callSignal, resultSignal);
		m_resultCallSignals.put(resultSignal, callSignal);

		CSSerializer serializer = comReceiveSignal
				.getTransformerChain()
				.createChainedTransformers(this, resultSignal);
		// The Com-interfacing transformer at the end of the chain is told about the result signal
		// so it can handle sending it.
		serializer.getComInterfacingTransformer().addSendSignal(resultSignal);
		m_resultSignals2Serializers.put(resultSignal, serializer);

		// Each container is told about the other so that metadata allocation accounts for both
		// directions of the transaction.
		comCallSignal.allocateMetaDataRequired(comReceiveSignal);
		comReceiveSignal.allocateMetaDataRequired(comCallSignal);
	}

	public CSDeserializer getCallSignalDeserializer(
			ReceiveSignal receiveSignal) {
		return m_callSignals2Deserializers.get(receiveSignal);
	}

	@Override
	@XmlElementWrapper(name = "resultSignals")
	@XmlElement(name = "resultSignalRef")
	@XmlIDREF
	public Collection<SendSignal> getResultSignals() {
		// Returns a live view of the forward map's values, in mapping order.
		return m_callResultSignals.values();
	}

	@Override
	@XmlElementWrapper(name = "callSignals")
	@XmlElement(name = "callSignalRef")
	@XmlIDREF
	public Collection<ReceiveSignal> getCallSignals() {
		return m_callResultSignals.keySet();
	}

	public SendSignal getMappedResultSignal(ReceiveSignal callSignal) {
		return m_callResultSignals.get(callSignal);
	}

	public Map<ReceiveSignal, SendSignal> getCall2ResultSignalMap() {
		return Collections.unmodifiableMap(m_callResultSignals);
	}

	public CSSerializer getResultSignalSerializer(SendSignal resultSignal) {
		return m_resultSignals2Serializers.get(resultSignal);
	}

	@Override
	public boolean hasInterEcuClients() {
		// True exactly when mapSignals has registered at least one result signal.
		return !getResultSignals().isEmpty();
	}

	@Override
	public Arguments getXfrmFunctionArguments() {
		Arguments result = new Arguments();

		// Serializer parameters carry the results back to the client: INOUT and OUT arguments
		// become IN parameters, typed by the outer port's data types.
		for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet
				.of(ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
			result.add(new Argument(arg.getDataTypesOfOuterPort(), arg
					.getName(), ArgumentDirectionType.IN));
		}

		return result;
	}

	@Override
	public Arguments getXfrmInvFunctionArguments() {
		Arguments result = new Arguments();

		// Inverse-transformer parameters deliver the client's call data: IN and INOUT arguments
		// become OUT parameters.
		for (AbstractArgumentInstance<?> arg : getArgInstsOrderedByMappings(EnumSet
				.of(ArgumentDirectionType.IN, ArgumentDirectionType.INOUT))) {
			result.add(new Argument(arg.getDataTypesOfOuterPort(), arg
					.getName(), ArgumentDirectionType.OUT));
		}

		return result;
	}

	public Collection<? extends AbstractExecutableInstance> getProducerExecutables() {
		Set<AbstractExecutableInstance> producerRunnables = new LinkedHashSet<AbstractExecutableInstance>();

		// Collects the executable of every task mapping of the operation-invoked event; the
		// LinkedHashSet drops duplicates and keeps first-seen order.
		for (TaskEventMapping mapping : getOperationInvokedEventInstance()
				.getMappings()) {
			producerRunnables.add(mapping.getExecutableInstance());
		}
		return producerRunnables;
	}

	@Override
	public boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal) {
		// The return value must be serialized when the operation declares any application error,
		// or when the paired call signal reacts autonomously to errors. sendSignal must have been
		// registered by mapSignals, because its paired call signal is dereferenced.
		return getApplicationErrors().size() > 0
				|| m_resultCallSignals.get(sendSignal)
						.hasAutonomousErrorReaction();
	}

	@Override
	public boolean isReturnValueArgForInvXfrmCallRequired() {
		return false;
	}

	/*
	 * ============================== Generators
	 */

	public void generateTransformationAndSendResult(
			ICallingContext context,
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,
			CPrimitiveVariable metaData, CVariable e2eXfCSTransactionHandle,
			ICValue serverRunnableRetVal, CBlock block,
			SendSignal resultSignal, List<ICValue> resultValues, CPrimitiveVariable status,
			XfrmErrorVariable clientRequestXfrmError) {
		// With an autonomous error reaction, an if/else is generated. The hard-error branch
		// returns the call signal's transformer error code together with default result values;
		// the else branch sends the normal server response.
		if (m_resultCallSignals.get(resultSignal)
				.hasAutonomousErrorReaction()) {
			CPrimitiveVariable callSigXfrmHardError = clientRequestXfrmError
					.getErrorCode();

			IfBlock hardError = block.ifBlock(XfrmUtils.XFRM_IS_HARD_ERROR(callSigXfrmHardError));
			hardError.comment("Autonomous error reaction");
			this.generateTransformationAndSendResult(context,
					transactionHandle, metaData, e2eXfCSTransactionHandle,
					callSigXfrmHardError, hardError, resultSignal,
					getResultValuesForAutonomousErrorReaction(), status);

			ElseBlock standardServerResponse = hardError.elseBlock();
			standardServerResponse.comment("Standard server response");
			this.generateTransformationAndSendResult(context,
					transactionHandle, metaData, e2eXfCSTransactionHandle,
					(serverRunnableRetVal == null) ? IRteErrorCodes.RTE_E_OK
							: serverRunnableRetVal, standardServerResponse,
					resultSignal, resultValues, status);
		} else {
			this.generateTransformationAndSendResult(context,
					transactionHandle, metaData, e2eXfCSTransactionHandle,
					serverRunnableRetVal, block, resultSignal, resultValues, status);
		}
	}

	private void generateTransformationAndSendResult(
			ICallingContext context,
			TransactionHandleDataType.TransactionHandleInstance transactionHandle,
			CPrimitiveVariable metaData, CVariable e2eXfCSTransactionHandle,
			ICValue returnValueArg, CBlock block, SendSignal resultSignal,
			List<ICValue> resultValues, CPrimitiveVariable status) {
		// The result signal must have a serializer registered by mapSignals; the buffer and length
		// variables come from the Com-interfacing transformer for this block.
		CSSerializer serializer = getResultSignalSerializer(resultSignal);
		AbstractStdTransformer comInterfacingTransformer = serializer
				.getComInterfacingTransformer();
		CArray bufferVar = comInterfacingTransformer.getBufferVar(block);
		CPrimitiveVariable bufferLengthVar = comInterfacingTransformer
				.getBufferLengthVar(block);

		// serialize
		serializer.generateXfrmChainExecution(
				block,
				transactionHandle,
				returnValueArg,
				resultValues,
				status,
				null,
				e2eXfCSTransactionHandle);

		// send signal
		IfBlock serializerNotHardError = block.ifBlock(status
				.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));
		if (comInterfacingTransformer.isOnComPartition(resultSignal)) {
			// send directly on the Com partition
			ExternalSendGenerator.generateSendSignal(serializerNotHardError,
					resultSignal, bufferVar, bufferLengthVar, null,
					null,
					metaData);
		} else {
			// Only the first mapped channel is used, and at least one is required, since next()
			// throws NoSuchElementException on an empty collection.
			VariableDataIPChannel ipChannel = resultSignal
					.getMappedIPChannels().iterator().next();
			ipChannel.generateIPSendWriteAndSendSigs(context,
					serializerNotHardError, status, metaData, new ICValue[] {
							bufferVar, bufferLengthVar });
		}
	}

	/**
	 * Builds one default per INOUT or OUT argument: a null pointer for complex types and the
	 * type's zero-initialization value otherwise.
	 */
	private List<ICValue> getResultValuesForAutonomousErrorReaction() {
		List<ICValue> resultValues = new ArrayList<ICValue>();

		for (PArgumentInstance arg : getArgInsts(EnumSet.of(
				ArgumentDirectionType.INOUT, ArgumentDirectionType.OUT))) {
			if (arg.getImplementationDataType().isComplexType()) {
				resultValues.add(CNullPtrDefine.INSTANCE);
			} else {
				resultValues.add(arg.getImplementationDataType()
						.getZeroInitializationValue());
			}
		}
		return resultValues;
	}
}
