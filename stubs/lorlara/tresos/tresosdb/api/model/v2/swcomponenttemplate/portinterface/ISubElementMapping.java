/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR SubElementMapping (ARXML element SUB-ELEMENT-MAPPING). */
public interface ISubElementMapping extends IEntity {

	/** @return the data prototype mapping that holds this sub-element mapping */
	IDataPrototypeMapping getDataPrototypeMapping();

	/** @return the first element */
	ISubElementRef getFirstElement();

	/** @return the second element */
	ISubElementRef getSecondElement();
}
