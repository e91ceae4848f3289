/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformationRefConditional;

/** AUTOSAR ISignalGroup (ARXML element I-SIGNAL-GROUP). */
public interface IISignalGroup extends IIdentifiable {

	/** @return the system signal group */
	ISystemSignalGroup getSystemSignalGroup();

	/** @return the com based signal group transformations */
	List<IDataTransformationRefConditional> getComBasedSignalGroupTransformations();

	/** @return the (first) transformation of the COM based signal group transformations, or null */
	default IDataTransformation getComBasedSignalGroupTransformation() {
		return getComBasedSignalGroupTransformations().stream().map(IDataTransformationRefConditional::getDataTransformation)
				.filter(t -> t != null).findFirst().orElse(null);
	}
}
