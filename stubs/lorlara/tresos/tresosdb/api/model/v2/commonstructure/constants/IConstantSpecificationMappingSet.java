/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.util.List;

/** A set of constant mappings (element CONSTANT-SPECIFICATION-MAPPING-SET). */
public interface IConstantSpecificationMappingSet extends IIdentifiable {

	/** @return the mappings */
	List<IConstantSpecificationMapping> getMappings();
}
