/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR DataTransformation (ARXML element DATA-TRANSFORMATION). */
public interface IDataTransformation extends IIdentifiable {

	/** @return the execute despite data unavailability */
	boolean getExecuteDespiteDataUnavailability();

	/** @return the transformer chains */
	List<ITransformationTechnology> getTransformerChains();
}
