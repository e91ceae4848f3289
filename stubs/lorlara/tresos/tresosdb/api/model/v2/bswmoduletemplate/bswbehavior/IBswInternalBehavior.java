/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.List;
import java.util.Map;
import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IIncludedDataTypeSet;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

/** AUTOSAR BswInternalBehavior (ARXML element BSW-INTERNAL-BEHAVIOR). */
public interface IBswInternalBehavior extends IIdentifiable {

	/** @param entity the entity to add */
	void addEntity(IBswModuleEntity entity);

	/** @return the entitys */
	Map<String, ? extends IBswModuleEntity> getEntitys();

	/** @return the module description that holds this element */
	IBswModuleDescription getBswModuleDescription();

	/** @return the constant value mappings */
	Set<IConstantSpecificationMappingSet> getConstantValueMappings();

	/** @return the data type mappings */
	Set<IDataTypeMappingSet> getDataTypeMappings();

	/** @return the events */
	Map<String, ? extends IBswEvent> getEvents();

	/** @return the exclusive areas */
	Map<String, ? extends IExclusiveArea> getExclusiveAreas();

	/** @return the included data type sets */
	List<IIncludedDataTypeSet> getIncludedDataTypeSets();

	/** @return the mode receiver policys */
	List<IBswModeReceiverPolicy> getModeReceiverPolicys();

	/** @return the mode sender policys */
	List<IBswModeSenderPolicy> getModeSenderPolicys();

	/** @return the reception policys */
	List<IBswDataReceptionPolicy> getReceptionPolicys();

	/** @return the trigger direct implementations */
	Set<IBswTriggerDirectImplementation> getTriggerDirectImplementations();
}
