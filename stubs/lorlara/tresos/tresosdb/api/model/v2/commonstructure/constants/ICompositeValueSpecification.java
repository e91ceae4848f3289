/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

/** A composite value specification (element COMPOSITE-VALUE-SPECIFICATION). */
public interface ICompositeValueSpecification extends IValueSpecification {
}
