package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;

/**
 *
 * <p>
 * An Event in an Operating System context. (refs to Os.arxml OsEvent value)
 * </p>
 */
public class OsEvent extends CExternalDefine {

	/**
	 * The name refers to an OS event define declared outside the RTE.
	 */
	public OsEvent(String name) {
		super(name);
	}
}
