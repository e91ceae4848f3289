/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** An implementation (element IMPLEMENTATION). */
public interface IImplementation extends IIdentifiable {

	/** @return the mapping between component and basic software behavior (SWC-BSW-MAPPING-REF), or null */
	ISwcBswMapping getSwcBswMapping();
}
