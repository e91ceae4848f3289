/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

/** AUTOSAR ArgumentDataPrototype (ARXML element ARGUMENT-DATA-PROTOTYPE). */
public interface IArgumentDataPrototype extends IAutosarDataPrototype {

	/** @return the direction */
	ArgumentDirectionEnum getDirection();

	/** @return the server argument impl policy */
	ServerArgumentImplPolicyEnum getServerArgumentImplPolicy();
}
