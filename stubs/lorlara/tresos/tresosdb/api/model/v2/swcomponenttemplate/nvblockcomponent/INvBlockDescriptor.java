/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR NvBlockDescriptor (ARXML element NV-BLOCK-DESCRIPTOR). */
public interface INvBlockDescriptor extends IIdentifiable {

	/** @return the nv block needs */
	INvBlockNeeds getNvBlockNeeds();

	/** @return the support dirty flag */
	Boolean getSupportDirtyFlag();

	/** @return the nv block data mappings */
	List<INvBlockDataMapping> getNvBlockDataMappings();

	/** @return the ram block */
	IVariableDataPrototype getRamBlock();

	/** @return the rom block */
	IParameterDataPrototype getRomBlock();
}
