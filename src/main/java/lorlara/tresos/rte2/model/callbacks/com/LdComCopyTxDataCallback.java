/*
 * Generates the C copy-Tx-data callback for one LdCom TP send signal. The generated function
 * returns the BufReq type and forwards its SduInfoPtr, RetryInfoPtr and TxDataCntPtr arguments to
 * EcuC_CopyTxData, together with the signal's callback control info and buffer descriptor. The
 * constructor builds the prototype from static argument definitions and records the generated name
 * in the container's service entry. generateCFunctionImplementation then emits the body, placing
 * the library call inside a partition-active block and returning its result.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.ILdComTpApiErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComCopyTxDataCallback extends AbstractSendSignalCallback
{
	/**
	 * Name of the local variable that holds the value the generated function returns.
	 */
	private static final String RET_VAL_NAME = "retVal";

	/**
	 * Prepended to the signal name, so a signal named Sig1 yields the C function
	 * Rte_LdComCbkCopyTxData_Sig1.
	 */
	private static final String NAME_PREFIX = "Rte_LdComCbkCopyTxData_";
	
	/**
	 * The argument name of the argument providing a pointer to the transmitted data count.
	 */
	private static final String ARG_NAME_AVAILABLE_DATA_PTR = "TxDataCntPtr";
	/**
	 * Shared by the callback's own argument list and the EcuC prototype. The body looks the
	 * argument up by this exact name, so both places must keep it.
	 */
	private static final String ARG_NAME_RETRY_INFO_PTR = "RetryInfoPtr";
	private static final String RETRY_INFO_TYPE_NAME = "RetryInfoType";
	private static final String ECUC_LIB_FUNC_NAME = "EcuC_CopyTxData";

	public LdComCopyTxDataCallback(Partition parent, LdComTpSendSignal ldComSendSignal)
	{
		// createArguments has to be static because it is evaluated as an argument of the super
		// call, before any instance exists.
		super(parent, ldComSendSignal, //
				CFunctionPrototype.Builder.create(//
						NAME_PREFIX + ldComSendSignal.getName(), //
						ImplementationDataTypes.getInstance().getBufReq_ReturnType())//
						.setArguments(createArguments()).build());
		// Records the generated function name as the container's copy-Tx-data entry, using the
		// name built in the super call.
		ldComSendSignal.getComContainer().getSvcAsEntry().setTxCopyTxData(getName());
	}

	/**
	 * Creates the Copy Tx Data arguments.
	 * <ul>
	 * <li><b>Name:</b> SduInfoPtr<br>
	 * <b>Argument direction:</b> INOUT<br>
	 * <b>Data type:</b> PduInfo</li>
	 * <li><b>Name:</b> RetryInfoPtr<br>
	 * <b>Argument direction:</b> INOUT<br>
	 * <b>Data type:</b> RetryInfo</li>
	 * <li><b>Name:</b> TxDataCntPtr<br>
	 * <b>Argument direction:</b> OUT<br>
	 * <b>Data type:</b> PduLength</li>
	 * </ul>
	 * 
	 * @return The arguments instance.
	 */
	private static Arguments createArguments()
	{
		// This order is the C parameter order: SduInfoPtr, RetryInfoPtr, TxDataCntPtr. The literal
		// SduInfoPtr must match the lookup in generateCFunctionImplementation.
		return new Arguments(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(), //
				"SduInfoPtr", //
				ArgumentDirectionType.INOUT), //
				new Argument(ImplementationDataTypes.getInstance().getExternalStructType(RETRY_INFO_TYPE_NAME), //
						ARG_NAME_RETRY_INFO_PTR, ArgumentDirectionType.INOUT), //
				new Argument(ImplementationDataTypes.getInstance().getPduLengthType(), //
						ARG_NAME_AVAILABLE_DATA_PTR, ArgumentDirectionType.OUT));

	}

	@Override
	protected void generateCFunctionImplementation()
	{
		/*
		 * BufReq EcuC_CopyTxData(const EcuC_TxControlInfoType* TxControlInfoPtr, const
		 * PduInfoType* TxBufferInfoPtr, const PduInfoType* PduInfoPtr, const RetryInfoType*
		 * RetryInfoPtr, PduLengthType* TxDataCntPtr)
		 */

		CVariable retVal = //
				addLocalVariable(//
						getFunctionPrototype().getReturnType(), //
						RET_VAL_NAME, //
						ILdComTpApiErrorCodes.BUFREQ_OK);
		// retVal starts as BUFREQ_OK and the EcuC call is appended only inside this
		// partition-active block, so when the block's condition is false the function returns
		// BUFREQ_OK unchanged.
		IfBlock partitionActive = new RtePartitionIfActiveBlock(this, getPartition());
		// The signal's send/receive helper supplies the control info and buffer descriptor that
		// EcuC needs for this particular signal.
		final LdComTpSendReceiveSignal sendReceiveSignal = //
				((LdComTpSendSignal) getSendSignal()).sendReceiveSignal;

		// This prototype describes the external library function and exists only to generate the
		// call below, so the order of the addArgument calls must match the order of the values
		// passed to call.
		CFunctionPrototype<ICPrimitive> ecuCCopyTxData = //
				CFunctionPrototype.Builder.create(//
						ECUC_LIB_FUNC_NAME, //
						ImplementationDataTypes.getInstance().getBufReq_ReturnType())//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getExternalStructType(//
										"EcuC_TxControlInfoType"), //
								"TxControlInfoPtr", //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getPduInfoType(), //
								"TxBufferInfoPtr", //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getPduInfoType(), //
								"PduInfoPtr", //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getExternalStructType(RETRY_INFO_TYPE_NAME), //
								ARG_NAME_RETRY_INFO_PTR, //
								ArgumentDirectionType.IN))//
						.addArgument(new Argument(//
								ImplementationDataTypes.getInstance().getPduLengthType(), //
								ARG_NAME_AVAILABLE_DATA_PTR, //
								ArgumentDirectionType.OUT)) //
						.build();
		// generateCbkBufferPduInfo gets the partition-active block as its context, so anything it
		// emits for the buffer descriptor lands in the same block as the call. The callback's own
		// argument variables are passed straight through.
		partitionActive.appendsn(//
				retVal.assignValue(//
						ecuCCopyTxData.call(//
								sendReceiveSignal.getCbkControlInfo(),//
								sendReceiveSignal.generateCbkBufferPduInfo(partitionActive),//
								getArguments().get("SduInfoPtr").getCVariable(),//
								getArguments().get(ARG_NAME_RETRY_INFO_PTR).getCVariable(),//
								getArguments().get(ARG_NAME_AVAILABLE_DATA_PTR).getCVariable())));
		// Makes retVal the function's return value, whether or not the call ran.
		setReturn(retVal);
	}

	@Override
	public int getDetServiceId()
	{
		return 164;
	}
}
