/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR TransformationISignalProps (ARXML element TRANSFORMATION-I-SIGNAL-PROPS). */
public interface ITransformationISignalProps extends IEntity {

	/** @return the cs error reaction */
	CSTransformerErrorReactionEnum getCsErrorReaction();
}
