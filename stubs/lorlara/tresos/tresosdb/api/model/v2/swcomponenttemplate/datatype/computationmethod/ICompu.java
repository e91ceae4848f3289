/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR Compu (ARXML element COMPU). */
public interface ICompu extends IEntity {

	/** @return the compu scales */
	List<ICompuScale> getCompuScales();
}
