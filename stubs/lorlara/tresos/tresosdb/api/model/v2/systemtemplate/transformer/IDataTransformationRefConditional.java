/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR DataTransformationRefConditional (ARXML element DATA-TRANSFORMATION-REF-CONDITIONAL). */
public interface IDataTransformationRefConditional extends IEntity {

	/** @return the data transformation */
	IDataTransformation getDataTransformation();
}
