/*
 * Header variant of the file statements, in which variable declarations always go out as extern
 * declarations inside memory sections, using the given partition name or the file's own name when
 * none is given.
 */
package lorlara.tresos.rte2.cobjects.files;

import lorlara.tresos.rte2.cobjects.CVariable;

public class CHeaderStatements extends CFileStatements {

	public CHeaderStatements(String partitionMemSecName) {
		super(partitionMemSecName);
	}

	public void addGlobalVariableDeclaration(CVariable variable) {
		addGlobalVariable(variable, null, true);
	}

	public void addGlobalVariableDeclaration(CVariable variable, String partitionMemSecName) {
		addGlobalVariable(variable, partitionMemSecName, true);
	}

}
