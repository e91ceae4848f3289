/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** An exclusive area (element EXCLUSIVE-AREA). */
public interface IExclusiveArea extends IIdentifiable {
}
