/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage.IMemorySection;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import java.util.Map;

/** The resource consumption of an implementation (element RESOURCE-CONSUMPTION). */
public interface IResourceConsumption extends IIdentifiable {

	/** @param memorySection a memory section to add */
	void addMemorySection(IMemorySection memorySection);

	/** @return the memory sections by short name */
	Map<String, ? extends IMemorySection> getMemorySections();
}
