/*
 * Source-unit variant that adds function definitions, each wrapped in its own nested statement
 * object so callers can append more text after the body.
 */
package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.CFunctionBlock;

public class CUnitStatements extends CFileStatements {

	public CUnitStatements(String partitionMemSecName) {
		super(partitionMemSecName);
	}

	public CUnitStatements addFunctionDefinition(CFunctionBlock block) {
		// An empty block adds nothing and returns null, so callers must check the result before
		// using it.
		if (!block.isEmpty()) {
			CUnitStatements wrapper = new CUnitStatements(getPartitionMemSecName());
			wrapper.statementList.add(block.toStringBuilder());
			wrapper.appendln();
			statementList.add(wrapper);
			return wrapper;
		}
		return null;
	}

}
