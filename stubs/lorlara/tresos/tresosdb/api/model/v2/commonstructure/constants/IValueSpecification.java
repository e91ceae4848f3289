/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A value specification (element VALUE-SPECIFICATION). */
public interface IValueSpecification extends IEntity {
}
