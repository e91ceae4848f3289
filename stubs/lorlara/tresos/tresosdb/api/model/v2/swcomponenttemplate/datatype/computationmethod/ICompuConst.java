/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR CompuConst (ARXML element COMPU-CONST). */
public interface ICompuConst extends IEntity {

	/** @return the vt */
	String getVt();
}
