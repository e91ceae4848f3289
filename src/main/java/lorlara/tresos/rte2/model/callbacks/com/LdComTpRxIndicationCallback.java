/*
 * Generates the C TP Rx-indication callback for one LdCom receive signal, a void function taking a
 * notification Result, for use by the signal-reception base class. Unlike the Rx indication with
 * SduInfoPtr, no data arrives as an argument. generateCSRawDataReception first emits a call to
 * EcuC_TpRxIndication through generateEcucCall, which yields a status and the number of bytes EcuC
 * copied. Only when the status is E_OK does it copy that many bytes from the signal's callback
 * buffer into the caller's buffer, reading meta data if requested. The block returned from there
 * is the success branch, so statements appended to it afterwards run only after a successful
 * indication.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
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
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTpRxIndicationCallback extends SignalReceptionCallback
{

	/**
	 * Prepended to the signal name, so a signal named Sig1 yields Rte_LdComCbkTpRxIndication_Sig1.
	 */
	private static final String NAME_PREFIX = "Rte_LdComCbkTpRxIndication_";

	/**
	 * The argument name of the argument providing a result.
	 */
	private static final String ARG_NAME_RESULT = "Result";

	/**
	 * The name of the ECUC library call.
	 */
	private static final String ECUC_LIB_FUNC_NAME = "EcuC_TpRxIndication";

	/**
	 * Names of the locals that generateEcucCall declares in the block it is given.
	 */
	private static final String ECUC_RET_VAL_NAME = "EcuC_RetVal";
	private static final String ECUC_COPIED_DATA_SIZE_NAME = "EcuC_CopiedDataSize";

	public LdComTpRxIndicationCallback(Partition parent, LdComReceiveSignal receiveSignal, //
			AbstractSignalReceptionCallbackImpl callbackImpl)
	{
		super(parent, receiveSignal,
				CFunctionPrototype.Builder.create(//
						NAME_PREFIX + receiveSignal.getName(), //
						VoidImplementationDataType.VOID)//
						.setArguments(createArguments()).build(),
				callbackImpl);
		// Records the generated name as the container's TP Rx-indication entry.
		receiveSignal.getComContainer().getSvcAsEntry().setTpRxIndication(getName());
	}

	/**
	 * Creates the TP Rx Indication Arguments.
	 * <ul>
	 * <li><b>Name:</b> Result<br>
	 * <b>Argument direction:</b> IN<br>
	 * <b>Data type:</b> NotifResultType</li>
	 * </ul>
	 * 
	 * @return The arguments instance.
	 */
	private static Arguments createArguments()
	{
		return new Arguments(new Argument(ImplementationDataTypes.getInstance().getNotifResultType(), //
				ARG_NAME_RESULT, ArgumentDirectionType.IN));
	}

	@Override
	public CExternalVoidFunctionCall getFunctionHookStart()
	{
		return null;
	}

	/**
	 * We don't declare an internal buffer here.
	 */
	@Override
	protected Pair<CVariable, ICPrimitive> generateInternalBuffer(CStatements context)
	{
		// Returns null instead of a pair, because the received bytes are only available after the
		// EcuC call in generateCSRawDataReception, so there is nothing to buffer at this point.
		return null;
	}

	/**
	 * Returns the given partition active block unchanged.
	 */
	@Override
	protected IfBlock generateReceiveSignalBlock(IfBlock partitionActiveBlock, CVariable internalBuffer,
			ICPrimitive rawDataLength)
	{
		return partitionActiveBlock;
	}

	/**
	 * <ul>
	 * <li><code>Std_ReturnType EcuC_TpRxIndication(P2CONST(EcuC_RxControlInfoType, AUTOMATIC,
	 * AUTOMATIC) RxControlInfoPtr, NotifResultType Result, PduLengthType* CopiedDataSize)</code>
	 * </ul>
	 * 
	 * @param partitionActive
	 * @return A Pair of
	 *         <ul>
	 *         <li>the EcuC return value</li>
	 *         <li>the EcuC out parameter for the copied data size</li>
	 *         </ul>
	 */
	public Pair<ICPrimitive, ICPrimitive> generateEcucCall(IfBlock partitionActive)
	{
		// The TP signal's helper owns the control info passed to EcuC and, further down, the
		// callback buffer.
		final LdComTpSendReceiveSignal cbkHelper = //
				((LdComTpReceiveSignal) getReceiveSignal()).sendReceiveSignal;
		final ImplementationDataTypes idts = ImplementationDataTypes.getInstance();

		// Both locals are declared in the given block, not at function level, so they are visible
		// only where the call is emitted. The status starts as E_OK.
		CPrimitiveVariable retVal = //
				(CPrimitiveVariable) partitionActive.addLocalVariable(//
						idts.getStdReturnType(), //
						ECUC_RET_VAL_NAME, //
						IStdErrorCodes.E_OK);
		// Declared without an initial value, because it is filled through the OUT argument of the
		// call.
		CPrimitiveVariable copiedDataSize = //
				(CPrimitiveVariable) partitionActive.addLocalVariable(//
						idts.getPduLengthType(), //
						ECUC_COPIED_DATA_SIZE_NAME, null);
		// The argument order must match the three values passed to call: the control info, the
		// callback's Result, and the copied-size variable.
		CFunctionPrototype<ICPrimitive> ecuCTpRxIndication = //
				CFunctionPrototype.Builder.create(//
						ECUC_LIB_FUNC_NAME, //
						idts.getStdReturnType())//
						.addArgument(new Argument(//
								idts.getExternalStructType(//
										"EcuC_RxControlInfoType"), //
								"RxControlInfoPtr",
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								idts.getNotifResultType(), //
								ARG_NAME_RESULT, //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								idts.getPduLengthType(), //
								"CopiedDataSize", //
								ArgumentDirectionType.OUT))//
						.build();
		partitionActive.appendsn(//
				retVal.assignValue(//
						ecuCTpRxIndication.call(//
								cbkHelper.getCbkControlInfo(), //
								getArguments().get(ARG_NAME_RESULT).getCVariable(), //
								copiedDataSize)));
		// generateCSRawDataReception compares the first element against E_OK and uses the second
		// as the copied length.
		return new Pair<ICPrimitive, ICPrimitive>(retVal, copiedDataSize);
	}

	@Override
	public int getDetServiceId()
	{
		return 163;
	}

	@Override
	protected IfBlock generateCSRawDataReception(CArray buffer, //
			CPrimitiveVariable bufferLength, IfBlock block, CPrimitiveVariable metaData)
	{
		// The EcuC call is emitted directly in the incoming block, before any check, so it runs
		// whenever this block runs.
		Pair<ICPrimitive, ICPrimitive> ecucRetValAndCopiedDataSize = //
				generateEcucCall(block);
		final LdComTpSendReceiveSignal sendReceive = //
				((LdComTpReceiveSignal) getReceiveSignal()).sendReceiveSignal;

		// Source of the received bytes for both the meta data descriptor and the copy below.
		CArray cbkBuffer = sendReceive.getCbkBuffer();
		// Everything that reads the callback buffer is nested here, so nothing is copied when EcuC
		// reports a status other than E_OK.
		IfBlock ecuCtpRxIndicationOk = //
				block.ifBlock(//
						ecucRetValAndCopiedDataSize.getFirst().isEqualTo(IStdErrorCodes.E_OK));
		// Meta data is read only when requested. It goes through a temporary PduInfo that points
		// at the callback buffer with the copied size as its length, because the meta data call
		// takes a PduInfo and this callback has none among its arguments.
		if (metaData != null)
		{
			ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo = //
					(ImplementationDataTypes.PduInfoType.PduInfoInstance) ecuCtpRxIndicationOk.addLocalVariable(//
							ImplementationDataTypes.getInstance().getPduInfoType()//
									.createCVariable("EcuC_MetaData_PduInfo", null, CScope.LOCAL));
			ecuCtpRxIndicationOk.appendsn(//
					pduInfo.getSduDataPtr().assignValue(//
							cbkBuffer));
			ecuCtpRxIndicationOk.appendsn(//
					pduInfo.getSduLength().assignValue(//
							ecucRetValAndCopiedDataSize.getLast()));
			ecuCtpRxIndicationOk.appendsn(//
					IntermediateModel.getInstance().getEcuCAPI().ecuCGetMetaData(//
							getReceiveSignal().getComContainer().getEcucHandleId(), //
							pduInfo, //
							metaData));
		}
		// Copies exactly the number of bytes EcuC reported. With a copied size of 12, the first 12
		// bytes of the callback buffer go into buffer and bufferLength is set to 12.
		ecuCtpRxIndicationOk.appendsn(//
				buffer.assignValue(//
						cbkBuffer,
						ecucRetValAndCopiedDataSize.getLast()));
		ecuCtpRxIndicationOk.appendsn(//
				bufferLength.assignValue(//
						ecucRetValAndCopiedDataSize.getLast()));
		// Returning the nested success block means statements the caller appends afterwards are
		// guarded by the E_OK check.
		return ecuCtpRxIndicationOk;
	}
}
