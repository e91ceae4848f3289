/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcimplementation;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;

/** AUTOSAR SwcImplementation (ARXML element SWC-IMPLEMENTATION). */
public interface ISwcImplementation extends IImplementation {
}
