/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

/** AUTOSAR EndToEndTransformationISignalProps (ARXML element END-TO-END-TRANSFORMATION-I-SIGNAL-PROPS). */
public interface IEndToEndTransformationISignalProps extends ITransformationISignalProps {
}
