/*
 * Generates the C TP Tx-confirmation callback for one LdCom TP send signal, a void function taking
 * a notification Result. It forwards that Result to EcuC_TpTxConfirmation together with the
 * signal's control info. The constructor builds the prototype and stores its name in the
 * container's service entry. When any variable data instance of the signal requires a status,
 * generateCFunctionImplementation branches on the library's return value to emit transmit
 * feedback; otherwise the call is emitted alone and its return value is ignored.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.ElseBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComTpSendSignal;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class LdComTpTxConfirmationCallback extends AbstractSendSignalCallback
{

	/**
	 * Prepended to the signal name, so a signal named Sig1 yields
	 * Rte_LdComCbkTpTxConfirmation_Sig1.
	 */
	private static final String NAME_PREFIX = "Rte_LdComCbkTpTxConfirmation_";

	/**
	 * The name of the {@link Argument} for the result.
	 */
	private static final String ARG_NAME_RESULT = "Result";
	private static final String ECUC_LIB_FUNC_NAME = "EcuC_TpTxConfirmation";

	public LdComTpTxConfirmationCallback(Partition parent, LdComTpSendSignal ldComTpSendSignal)
	{
		super(parent, ldComTpSendSignal, //
				CFunctionPrototype.Builder.create(//
						NAME_PREFIX + ldComTpSendSignal.getName(), //
						VoidImplementationDataType.VOID)//
						.setArguments(createArguments()).build());

		// Records the generated name as the container's TP Tx-confirmation entry.
		ldComTpSendSignal.getComContainer().getSvcAsEntry().setTpTxConfirmation(getName());
	}

	/**
	 * Creates the TP Tx Confirmation arguments.
	 * <ul>
	 * <li><b>Name:</b> Result<br>
	 * <b>Data type:</b> NotifResultType<br>
	 * <b>Argument direction:</b> IN</li>
	 * </ul>
	 * @return The arguments instance.
	 */
	private static Arguments createArguments()
	{
		return new Arguments(//
				new Argument(ImplementationDataTypes.getInstance().getNotifResultType(), //
						ARG_NAME_RESULT, ArgumentDirectionType.IN));
	}

	@Override
	public int getDetServiceId()
	{
		return 165;
	}

	@Override
	protected void generateCFunctionImplementation()
	{
		// All generated statements go inside this partition-active block, so nothing runs when its
		// condition is false, not even the EcuC call.
		IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());
		// Feedback is generated only if a variable data instance needs a transmission status; a
		// single such instance is enough.
		if (getSendSignal()//
				.getVariableDataInstances()//
				.stream()//
				.anyMatch(p -> p.isStatusRequired()))
		{
			// The call itself becomes the if condition, so it is emitted once and its E_OK result
			// selects the branch.
			IfBlock ecuCTpTxConfirmationBlock = partitionActiveBlock.ifBlock(//
					generateEcucLibCall()//
							.isEqualTo(IStdErrorCodes.E_OK));
			// An E_OK result from EcuC maps to RTE_E_TRANSMIT_ACK for the feedback; any other
			// value maps to RTE_E_COM_STOPPED in the else branch.
			generateFeedbackImplementation(ecuCTpTxConfirmationBlock, //
					IRteErrorCodes.RTE_E_TRANSMIT_ACK);
			ElseBlock elseBlock = ecuCTpTxConfirmationBlock.elseBlock();
			generateFeedbackImplementation(elseBlock, //
					IRteErrorCodes.RTE_E_COM_STOPPED);

		}
		else
		{
			// Without any status consumer the call is a plain statement, and its Std_ReturnType is
			// discarded.
			partitionActiveBlock.appendsn(//
					generateEcucLibCall());
		}
	}

	/**
	 * <code>Std_ReturnType EcuC_TpTxConfirmation(P2CONST(EcuC_TxControlInfoType, AUTOMATIC,
	 *    AUTOMATIC) TxControlInfoPtr, NotifResultType Result)</code>
	 */
	private ICPrimitive generateEcucLibCall()
	{
		// Builds a fresh prototype and call expression on every invocation; each path of
		// generateCFunctionImplementation invokes this once. The Result value passed on is the
		// callback's own Result argument.
		return CFunctionPrototype.Builder.create(//
				ECUC_LIB_FUNC_NAME, //
				ImplementationDataTypes.getInstance().getStdReturnType())//
				.addArgument(new Argument(//
						ImplementationDataTypes.getInstance().getExternalStructType(//
								"EcuC_TxControlInfoType"), //
						"TxControlInfoPtr",
						ArgumentDirectionType.IN))//
				.addArgument(new Argument(//
						ImplementationDataTypes.getInstance().getNotifResultType(), //
						ARG_NAME_RESULT, ArgumentDirectionType.IN))
				.build().call(//
						((LdComTpSendSignal) getSendSignal())//
								.sendReceiveSignal//
								.getCbkControlInfo(),//
						getArguments().get(ARG_NAME_RESULT).getCVariable());
	}
}
