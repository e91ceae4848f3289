/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

/** AUTOSAR UserDefinedTransformationISignalProps (ARXML element USER-DEFINED-TRANSFORMATION-I-SIGNAL-PROPS). */
public interface IUserDefinedTransformationISignalProps extends ITransformationISignalProps {
}
