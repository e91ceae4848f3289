/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;

/** AUTOSAR NvBlockDataMapping (ARXML element NV-BLOCK-DATA-MAPPING). */
public interface INvBlockDataMapping extends IEntity {

	/** @return the nv ram block element */
	IArVariableInImplementationDataInstanceRef getNvRamBlockElement();

	/** @return the read nv data */
	IAutosarVariableRef getReadNvData();

	/** @return the written nv data */
	IAutosarVariableRef getWrittenNvData();

	/** @return the written read nv data */
	IAutosarVariableRef getWrittenReadNvData();
}
