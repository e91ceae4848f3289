/*
 * Generates the LdComTp copy-Rx-data callback for one receive signal, named
 * Rte_LdComCbkCopyRxData_ plus the signal name. It returns BufReq_ReturnType and takes an IN
 * SduInfoPtr and an OUT RxBufferSizePtr. The constructor registers the callback's name as the
 * copy-Rx-data entry of the signal's Com container service. The body sets retVal to BUFREQ_OK and,
 * only when the partition is active, assigns retVal the result of EcuC_CopyRxData called with the
 * signal's callback control info, a PDU info for its callback buffer and both callback arguments.
 * retVal is then returned.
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

/**
 * Copy-Rx-data callback of an LdComTp receive signal, delegating the copy to EcuC_CopyRxData.
 */
public class LdComCopyRxDataCallback extends AbstractReceiveSignalCallback {
	
	private static final String RET_VAL_NAME = "retVal";
	private static final String NAME_PREFIX = "Rte_LdComCbkCopyRxData_";
	/**
	 * Serves as the callback's own argument name, as the EcuC prototype's argument name and as the
	 * lookup key in getArguments(), so all three stay in step.
	 */
	private static final String ARG_NAME_BUFFER_SIZE_PTR = "RxBufferSizePtr";
	private static final String ECUC_LIB_FUNC_NAME = "EcuC_CopyRxData";

	public LdComCopyRxDataCallback(final Partition parent, final LdComTpReceiveSignal receiveSignal) {
		super(parent, receiveSignal, 
				CFunctionPrototype.Builder.create(NAME_PREFIX + receiveSignal.getName(), 
					ImplementationDataTypes.getInstance().getBufReq_ReturnType()).setArguments(
							createArguments()).build());
		
		// Runs after super() so that getName() already returns the prefixed callback name.
		receiveSignal.getComContainer().getSvcAsEntry().setRxCopyRxData(getName());
	}
      
    /**
     * Static because it is called inside the super() argument list, before the instance exists.
     */
    private static Arguments createArguments() {
        return new Arguments(
            new Argument(ImplementationDataTypes.getInstance().getPduInfoType(), "SduInfoPtr", ArgumentDirectionType.IN),
            new Argument(ImplementationDataTypes.getInstance().getPduLengthType(), ARG_NAME_BUFFER_SIZE_PTR, ArgumentDirectionType.OUT));
    }

    @Override
    public CExternalVoidFunctionCall getFunctionHookStart() {
      // this callback has no start hook
      return null;
    }	
	
	@Override
	protected void generateCFunctionImplementation(){
		// Declare local retVal
        final CVariable retVal = addLocalVariable(getFunctionPrototype().getReturnType(),
        		RET_VAL_NAME, ILdComTpApiErrorCodes.BUFREQ_OK);
        // IF (check partition active)
        final IfBlock partitionActive = new RtePartitionIfActiveBlock(this, getPartition());
        
		// The cast relies on the receive signal being the LdComTpReceiveSignal passed to the
		// constructor.
		final LdComTpSendReceiveSignal sendReceiveSignal = ((LdComTpReceiveSignal) 
				getReceiveSignal()).sendReceiveSignal;
		
		// retVal = EcuC_CopyRxData(callback control info,
		// pdu info of the callback buffer,
		// SduInfoPtr,
		// RxBufferSizePtr);
		final CFunctionPrototype<ICPrimitive> ecuCCopyRxData =
				CFunctionPrototype.Builder.create(ECUC_LIB_FUNC_NAME, ImplementationDataTypes.getInstance().getBufReq_ReturnType())
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getExternalStructType(
						"EcuC_RxControlInfoType"), "RxControlInfoPtr",
						ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(), 
						"RxBufferInfoPtr", ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getPduInfoType(), 
						"PduInfoPtr", ArgumentDirectionType.IN))
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getPduLengthType(),
						ARG_NAME_BUFFER_SIZE_PTR, ArgumentDirectionType.OUT)).build();

		// When the partition is inactive, retVal keeps BUFREQ_OK. The callback buffer PDU info is
		// generated into partitionActive, so its helper code sits inside the active branch.
		partitionActive.appendsn(retVal.assignValue(ecuCCopyRxData.call(sendReceiveSignal.getCbkControlInfo(), 
				sendReceiveSignal.generateCbkBufferPduInfo(partitionActive),
				getArguments().get("SduInfoPtr").getCVariable(), 
				getArguments().get(ARG_NAME_BUFFER_SIZE_PTR).getCVariable())));
		// retVal is returned on both paths, because the return is outside the partition check.
		setReturn(retVal);
	}
	
	@Override
	public int getDetServiceId() {
	    return 0xA2;
	  }	
}
