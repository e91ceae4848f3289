/*
 * Generates the C start-of-reception callback for one LdCom TP receive signal. The generated
 * function returns the BufReq type and takes the announced SDU length plus an out pointer for the
 * available buffer size. It forwards both to EcuC_StartOfReception with the signal's callback
 * control info and buffer descriptor. The constructor builds the prototype from static argument
 * definitions and stores the resulting name in the container's service entry.
 * generateCFunctionImplementation emits the call inside a partition-active block and returns its
 * result.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.ILdComTpApiErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalVoidFunctionCall;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComStartOfReceptionCallback extends AbstractReceiveSignalCallback
{

	private static final String RET_VAL_NAME = "retVal";
	/**
	 * Prepended to the signal name, so a signal named Sig1 yields
	 * Rte_LdComCbkStartOfReception_Sig1.
	 */
	private static final String NAME_PREFIX = "Rte_LdComCbkStartOfReception_";
	/**
	 * Used both to declare the argument and to look it up when the call is emitted.
	 */
	private static final String ARG_NAME_SDU_LENGTH = "SduLength";

	/**
	 * The argument name of the argument providing a pointer for the receive buffer size.
	 */
	private static final String ARG_NAME_BUFFER_SIZE_PTR = "RxBufferSizePtr";

	/**
	 * The function name of the library function call.
	 */
	private static final String ECUC_LIB_FUNC_NAME = "EcuC_StartOfReception";

	public LdComStartOfReceptionCallback(Partition parent, LdComTpReceiveSignal receiveSignal)
	{
		// createArguments must be static because it is evaluated before the super constructor has
		// run.
		super(parent, receiveSignal, //
				CFunctionPrototype.Builder.create(//
						NAME_PREFIX + receiveSignal.getName(), //
						ImplementationDataTypes.getInstance().getBufReq_ReturnType())//
						.setArguments(createArguments()).build());
		// Records the generated name as the container's start-of-reception entry.
		receiveSignal.getComContainer().getSvcAsEntry().setRxStartOfReception(getName());

	}

	/**
	 * Creates the Start Of Reception arguments.
	 * <ul>
	 * <li><b>Name:</b> SduLength<br>
	 * <b>Argument direction:</b> IN<br>
	 * <b>Data type:</b> PduLength</li>
	 * <li><b>Name:</b> RxBufferSizePtr<br>
	 * <b>Argument direction:</b> OUT<br>
	 * <b>Data type:</b> PduLength</li>
	 * </ul>
	 * 
	 * @return The arguments instance.
	 */
	private static Arguments createArguments()
	{
		// SduLength is an IN value and RxBufferSizePtr an OUT pointer. This order is the C
		// parameter order.
		return new Arguments(new Argument(//
				ImplementationDataTypes.getInstance().getPduLengthType(), //
				ARG_NAME_SDU_LENGTH, ArgumentDirectionType.IN), //
				new Argument(//
						ImplementationDataTypes.getInstance().getPduLengthType(), //
						ARG_NAME_BUFFER_SIZE_PTR, ArgumentDirectionType.OUT));
	}

	/*
	 * BufReq EcuC_StartOfReception(const EcuC_RxControlInfoType* RxControlInfoPtr, const
	 * PduInfoType* RxBufferInfoPtr, PduLengthType TpSduLength, PduLengthType* RxBufferSizePtr)
	 */
	@Override
	protected void generateCFunctionImplementation()
	{
		// retVal is initialised to BUFREQ_OK. If the partition-active condition is false and the
		// EcuC call is skipped, the callback still returns BUFREQ_OK.
		CVariable retVal = //
				addLocalVariable(//
						getFunctionPrototype().getReturnType(), //
						RET_VAL_NAME, //
						ILdComTpApiErrorCodes.BUFREQ_OK);
		IfBlock partitionActive = new RtePartitionIfActiveBlock(this, getPartition());
		// Helper of the TP signal that holds its control info and callback buffer descriptor.
		final LdComTpSendReceiveSignal sendReceiveSignal = //
				((LdComTpReceiveSignal) getReceiveSignal()).sendReceiveSignal;

		// Built only to produce the call below. Its four arguments pair, in order, with the four
		// values passed to call.
		CFunctionPrototype<ICPrimitive> ecuCStartOfReception = //
				CFunctionPrototype.Builder.create(//
						ECUC_LIB_FUNC_NAME, //
						ImplementationDataTypes.getInstance().getBufReq_ReturnType())//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getExternalStructType(//
										"EcuC_RxControlInfoType"), //
								"RxControlInfoPtr",
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getPduInfoType(), //
								"RxBufferInfoPtr", //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getPduLengthType(), //
								"TpSduLength", //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getPduLengthType(), //
								"RxBufferSizePtr", //
								ArgumentDirectionType.OUT)) //
						.build();
		// The buffer descriptor is generated into the partition-active block so it sits beside the
		// call. The callback's own SduLength and RxBufferSizePtr variables are passed through
		// unchanged.
		partitionActive.appendsn(//
				retVal.assignValue(//
						ecuCStartOfReception.call(//
								sendReceiveSignal.getCbkControlInfo(), //
								sendReceiveSignal.generateCbkBufferPduInfo(partitionActive), //
								getArguments().get(ARG_NAME_SDU_LENGTH).getCVariable(), //
								getArguments().get(ARG_NAME_BUFFER_SIZE_PTR).getCVariable())));
		// retVal becomes the function's return value whether or not the call was emitted on the
		// taken path.
		setReturn(retVal);
	}

	@Override
	public int getDetServiceId()
	{
		return 161;
	}

	@Override
	public CExternalVoidFunctionCall getFunctionHookStart()
	{
		// No start hook is generated for this callback.
		return null;
	}
}
