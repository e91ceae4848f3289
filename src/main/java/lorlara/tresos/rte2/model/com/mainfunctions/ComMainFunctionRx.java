/*
 * Receive-side Com main function, which is always supported.
 */
package lorlara.tresos.rte2.model.com.mainfunctions;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class ComMainFunctionRx extends AbstractComMainFunction {
	
	public ComMainFunctionRx(Partition partition, String mainFunctionName) {
		super(partition, mainFunctionName);
	}

	@Override
	public boolean isMainFunctionSupported() {
		return true;
	}
}
