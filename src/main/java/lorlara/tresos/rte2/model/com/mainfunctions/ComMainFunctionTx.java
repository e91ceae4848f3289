/*
 * Transmit-side Com main function, supported only when the RTE configuration's send-signal queue
 * strategy is one per main function. The strategy is read from the intermediate model on each
 * call.
 */
package lorlara.tresos.rte2.model.com.mainfunctions;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class ComMainFunctionTx extends AbstractComMainFunction {
	
	public ComMainFunctionTx(Partition partition, String mainFunctionName) {
		super(partition, mainFunctionName);
	}

	@Override
	public boolean isMainFunctionSupported() {
		return IntermediateModel.getInstance().getEcucAccessor().rte
				.getSendSignalQueueStrategy() == EcuCDataModelAccessor.SendSignalQueueStrategy.ONE_PER_MAIN_FUNCTION;
	}
}
