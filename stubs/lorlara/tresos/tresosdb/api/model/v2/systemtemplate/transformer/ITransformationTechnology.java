/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR TransformationTechnology (ARXML element TRANSFORMATION-TECHNOLOGY). */
public interface ITransformationTechnology extends IIdentifiable {

	/** @return the needs original data */
	Boolean getNeedsOriginalData();

	/** @return the buffer properties */
	IBufferProperties getBufferProperties();

	/** @return the protocol */
	String getProtocol();

	/** @return the transformer class */
	TransformerClassEnum getTransformerClass();
}
