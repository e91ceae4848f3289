package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import eb.tresos.com.svcneeds.ComSignal;
import eb.tresos.svclib.api.event.SingleValue;

/**
 * Rte_COMCbk_&lt;signal&gt;: the notification Com calls when a signal arrives. What is done with
 * the data is decided by the callback implementation (sender/receiver, trigger, call or result);
 * this class provides the reception steps, which the LdCom variants override.
 */
public class SignalReceptionCallback extends AbstractReceiveSignalCallback implements IReceiveTransformableCallback {

	private final AbstractSignalReceptionCallbackImpl m_callbackImplementation;

	public SignalReceptionCallback(Partition parent, ReceiveSignal receiveSignal, ComSignal.SignalEntry svcAsEntry,
			AbstractSignalReceptionCallbackImpl callbackImplementation) {
		// The function name is fixed here, so the notification below can use getName().
		this(parent, receiveSignal, CFunctionPrototype.Builder.create("Rte_COMCbk_" + receiveSignal.getName()).build(),
				callbackImplementation);
		// Only this constructor registers with Com; the protected one leaves registration to
		// subclasses with other prototypes.
		svcAsEntry.setNotification(new SingleValue(getName()));
	}

	protected SignalReceptionCallback(Partition parent, ReceiveSignal receiveSignal, CFunctionPrototype<?> functionPrototype,
			AbstractSignalReceptionCallbackImpl callbackImplementation) {
		super(parent, receiveSignal, functionPrototype);
		// A null implementation fails here instead of when the body is generated.
		Assert.assertNotNull("callbackImplementation", callbackImplementation);
		m_callbackImplementation = callbackImplementation;
		// The implementation refers back to this callback for buffers, status and reception
		// blocks, so the link is set before any generation.
		callbackImplementation.setCallback(this);
	}

	@Override
	protected void generateCFunctionImplementation() {
		IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
		// The whole body is generated inside the partition-active block, so nothing is received
		// while the partition is inactive.
		m_callbackImplementation.generateCallbackImplementation(partitionActiveBlock);
	}

	/**
	 * @return the local status of the callback, initially RTE_E_OK
	 */
	public CPrimitiveVariable getStatusVariable() {
		return (CPrimitiveVariable) addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",
				IRteErrorCodes.RTE_E_OK);
	}

	/**
	 * @return the data types the received data is converted to: those of the first receiver
	 */
	protected Pair<AbstractImplementationDataType, AbstractApplicationDataType> getDataElementDataType() {
		// At least one receiver is required; with none, next() throws NoSuchElementException.
		// Receivers after the first are not looked at.
		RVariableDataInstance rvdi = getReceiveSignal().getVariableDataInstances().iterator().next();
		// With an inter-ECU mapped element the receiver's own types are used, else those of the
		// outer port.
		IDataTypePair dataTypes = rvdi.getInterEcuMappedDataTypeElement() != null ? rvdi.getDataTypes() : rvdi.getDataTypesOfOuterPort();
		return new Pair<AbstractImplementationDataType, AbstractApplicationDataType>(dataTypes.getDataType(),
				dataTypes.getApplDataType());
	}

	/**
	 * Declares the local buffer the signal is received into: a raw byte buffer with its length for
	 * serialized signals, else a variable of the data element type without length.
	 */
	protected Pair<CVariable, ICPrimitive> generateInternalBuffer(CStatements context) {
		if (getReceiveSignal().isSerialized()) {
			// The buffer is sized for the largest serialized form, so every variant fits.
			ArrayImplementationDataType rawDataType = getReceiveSignal().getRawDataTypeLargest();
			CVariable buffer = addLocalVariable(rawDataType, "Rte_InternalBuffer", null, null);
			// The length starts at the full buffer size, e.g. 16 for a 16-byte raw type, and tells
			// the call below how much room there is.
			CPrimitiveVariable length = (CPrimitiveVariable) addLocalVariable(
					ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
					"Rte_InternalBufferLength", CPrimitiveValue.unsignedValue(rawDataType.getSizeOf()));
			return new Pair<CVariable, ICPrimitive>(buffer, length);
		}
		CVariable buffer = addLocalVariable(getDataElementDataType().getFirst(), "Rte_InternalBuffer", null);
		return new Pair<CVariable, ICPrimitive>(buffer, null);
	}

	/**
	 * @return the block that runs if receiving the signal from Com succeeded
	 */
	protected IfBlock generateReceiveSignalBlock(IfBlock partitionActiveBlock, CVariable internalBuffer, ICPrimitive rawDataLength) {
		// Only an E_OK from the call counts as received; every other result skips the returned
		// block.
		return partitionActiveBlock.ifBlock(getReceiveSignal().generateCall(internalBuffer, rawDataLength).isEqualTo(IStdErrorCodes.E_OK));
	}

	/**
	 * Receives the serialized data of a client/server signal into the buffer.
	 *
	 * @return the block that runs if the data was received
	 */
	protected IfBlock generateCSRawDataReception(CArray buffer, CPrimitiveVariable bufferLength, IfBlock block,
			CPrimitiveVariable metaData) {
		return block.ifBlock(getReceiveSignal().generateCall(buffer, bufferLength).isEqualTo(IStdErrorCodes.E_OK));
	}

	/**
	 * A failed reception of a client/server signal is reported as RTE_E_COM_STOPPED.
	 */
	protected void generateCSRawDataReceptionNotOk(IfBlock rawDataReceptionOk, boolean hasInterPartitionClient) {
		// Any result other than E_OK from the raw data reception leaves RTE_E_COM_STOPPED in the
		// status.
		rawDataReceptionOk.elseBlock().appendsn(getStatusVariable().assignValue(IRteErrorCodes.RTE_E_COM_STOPPED));
	}

	@Override
	public ICVoid getFunctionHookStart() {
		return CFunctionPrototype.Builder.create("Rte_ComHookRx_" + getReceiveSignal().getName())
				.setType(CFunctionPrototype.FunctionType.HOOK).build().call();
	}

	@Override
	public int getDetServiceId() {
		return 0x90;
	}

	/**
	 * With a mapped Com main function, the callback runs in its context.
	 */
	@Override
	public void sanityCheck(AbstractIPChannel ipChannel, boolean read, AbstractIPChannel.RuntimeExecutionHistory runtimeExecutionHistory) {
		// With a mapped Com main function, the check is made against that executable instead of
		// the generic check of the base class.
		AbstractBswModuleEntity rxMainFunction = getReceiveSignal().getComMainFunction().getMainFunctionExecutableWithMapping();
		if (rxMainFunction == null) {
			super.sanityCheck(ipChannel, read, runtimeExecutionHistory);
		} else {
			sanityCheck(runtimeExecutionHistory, rxMainFunction);
		}
	}
}
