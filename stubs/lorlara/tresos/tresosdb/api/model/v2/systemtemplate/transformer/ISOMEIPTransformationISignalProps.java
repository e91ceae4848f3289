/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

/** AUTOSAR SOMEIPTransformationISignalProps (ARXML element SOMEIP-TRANSFORMATION-I-SIGNAL-PROPS). */
public interface ISOMEIPTransformationISignalProps extends ITransformationISignalProps {
}
