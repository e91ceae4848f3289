/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR SwcServiceDependency (ARXML element SWC-SERVICE-DEPENDENCY). */
public interface ISwcServiceDependency extends IIdentifiable {

	/** @return the assigned datas */
	List<IRoleBasedDataAssignment> getAssignedDatas();

	/** @return the assigned ports */
	List<IRoleBasedPortAssignment> getAssignedPorts();
}
