/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A set of data types an internal behavior includes (element INCLUDED-DATA-TYPE-SET). */
public interface IIncludedDataTypeSet extends IEntity {
}
