/*
 * Generates the C Rx-indication callback for one LdCom receive signal, a void function taking
 * SduInfoPtr. It supplies the signal-reception base class with the pieces it asks for: where the
 * received data lives, the receive block, and how client/server raw data and meta data are copied
 * out of the PDU. The constructor caches the PduInfo variable of SduInfoPtr, and the generation
 * hooks read SduDataPtr and SduLength from that cache. No start hook and no extra receive
 * condition are added.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signals.LdComReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComRxIndicationCallback
		extends SignalReceptionCallback
{
	private static final String NAME_PREFIX = "Rte_LdComCbkRxIndication_";

	public LdComRxIndicationCallback(Partition parent, LdComReceiveSignal receiveSignal, //
			AbstractSignalReceptionCallbackImpl callbackImplementation)
	{
		super(parent, receiveSignal, //
				CFunctionPrototype.Builder.create(//
						NAME_PREFIX + receiveSignal.getName(), //
						VoidImplementationDataType.VOID)//
						.setArguments(createArguments()).build(),
				callbackImplementation);
		receiveSignal.getComContainer().getSvcAsEntry().setRxIndication(getName());
		// The cast relies on the PduInfo type creating PduInfoInstance variables. Keeping the
		// instance gives typed access to SduDataPtr and SduLength in the hooks below.
		m_pduInfoInstance = (ImplementationDataTypes.PduInfoType.PduInfoInstance) getArguments()//
				.get("SduInfoPtr")//
				.getCVariable();

	}

	/**
	 * Creates the Rx Indication arguments.
	 * <ul>
	 * <li><b>Name:</b> SduInfoPtr<br>
	 * <b>Argument direction:</b> IN<br>
	 * <b>Data type:</b> PduInfo</li>
	 * </ul>
	 *
	 * @return The arguments instance.
	 */
	private static Arguments createArguments()
	{
		Argument argument = new Argument(//
				ImplementationDataTypes.getInstance().getPduInfoType(), //
				"SduInfoPtr", //
				ArgumentDirectionType.IN);
		return new Arguments(argument);
	}

	/**
	 * The RxIndication gets the data from the "SduDataPtr".
	 */
	@Override
	protected Pair<CVariable, ICPrimitive> generateInternalBuffer(CStatements context)
	{
		// Only a VSA-linear data element of an unserialized signal gets a local copy; every other
		// case works directly on the PDU data.
		if (getDataElementDataType()//
				.getFirst() instanceof VSALinearDataType && !getReceiveSignal().isSerialized())
		{
			VSALinearDataType.VSALinear internalBuffer = (VSALinearDataType.VSALinear) addLocalVariable(//
					getDataElementDataType()//
							.getFirst(),
					"Rte_InternalBuffer", null);
			// The local is filled from the SDU pointer using the SDU length. The returned length
			// is null here, unlike on the fallback path below.
			context.appendsn(//
					internalBuffer.assignValue(//
							m_pduInfoInstance.getSduDataPtr(), //
							m_pduInfoInstance.getSduLength()));
			return new Pair<CVariable, ICPrimitive>(//
					internalBuffer, //
					null);
		}
		// Without a copy, the PDU data pointer is treated as an array and SduLength is passed on
		// as the raw data length.
		return new Pair<CVariable, ICPrimitive>(//
				m_pduInfoInstance.getSduDataPtr().asCArray(), //
				m_pduInfoInstance.getSduLength());
	}

	@Override
	public CExternalVoidFunctionCall getFunctionHookStart()
	{
		// No start hook is generated for this callback.
		return null;
	}

	/**
	 * Returns the given partition active block unchanged.
	 */
	@Override
	protected IfBlock generateReceiveSignalBlock(IfBlock partitionActiveBlock, //
			CVariable internalBuffer, ICPrimitive rawDataLength)
	{
		return partitionActiveBlock;
	}

	/*
	 * Copies the received SDU into the buffer and reads the meta data if requested.
	 */
	@Override
	protected IfBlock generateCSRawDataReception(CArray buffer, //
			CPrimitiveVariable bufferLength, IfBlock block, CPrimitiveVariable metaData)
	{
		// The source is the incoming SDU pointer with SduLength. buffer and bufferLength are the
		// destination supplied by the caller.
		AbstractComCallback.copyRawDataToBuffer(block, //
				m_pduInfoInstance.getSduDataPtr().asCArray(), //
				m_pduInfoInstance.getSduLength(), //
				bufferLength, //
				bufferLength, //
				buffer);
		// Meta data is read only when the caller asks for it, using the container's EcuC handle id
		// and the same incoming PduInfo.
		if (metaData != null)
		{
			block.appendsn(//
					IntermediateModel.getInstance().getEcuCAPI().ecuCGetMetaData(//
							getReceiveSignal().getComContainer().getEcucHandleId(),
							m_pduInfoInstance, metaData));
		}
		
		// Returning the same block means later statements follow the copy without any success
		// check.
		return block;
	}

	/**
	 * No statements are added for the not-OK case, whatever the value of hasInterPartitionClient.
	 */
	@Override
	protected void generateCSRawDataReceptionNotOk(IfBlock rawDataReceptionOk, boolean hasInterPartitionClient)
	{
		// Empty
	}
	
	private final ImplementationDataTypes.PduInfoType.PduInfoInstance m_pduInfoInstance;
}
