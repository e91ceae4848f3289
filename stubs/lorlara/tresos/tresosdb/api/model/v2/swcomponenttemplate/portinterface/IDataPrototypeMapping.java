/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

/** AUTOSAR DataPrototypeMapping (ARXML element DATA-PROTOTYPE-MAPPING). */
public interface IDataPrototypeMapping extends IEntity {

	/** @return the sub element mappings */
	List<ISubElementMapping> getSubElementMappings();

	/** @return the text table mappings */
	List<ITextTableMapping> getTextTableMappings();

	/** @return the first data prototype */
	IAutosarDataPrototype getFirstDataPrototype();

	/** @return the second data prototype */
	IAutosarDataPrototype getSecondDataPrototype();
}
