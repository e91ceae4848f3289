/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior;

import java.util.List;
import java.util.Map;
import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/** AUTOSAR BswModuleEntity (ARXML element BSW-MODULE-ENTITY). */
public interface IBswModuleEntity extends IExecutableEntity {

	/** @return the implemented entry */
	IBswModuleEntry getImplementedEntry();

	/** @param entry the new implemented entry */
	void setImplementedEntry(IBswModuleEntry entry);

	/** @param interval the new minimum start interval */
	void setMinimumStartInterval(double interval);

	/** @return the accessed mode groups */
	List<IModeDeclarationGroupPrototype> getAccessedModeGroups();

	/** @return the activation points */
	List<IBswInternalTriggeringPoint> getActivationPoints();

	/** @return the call point map */
	@Arxml("CALL-POINTS")
	Map<String, ? extends IBswModuleCallPoint> getCallPointMap();

	/** @return the can enter exclusive areas */
	List<IExclusiveArea> getCanEnterExclusiveAreas();

	/** @return the data receive point map */
	@Arxml("DATA-RECEIVE-POINTS")
	Map<String, ? extends IBswVariableAccess> getDataReceivePointMap();

	/** @return the data send point map */
	@Arxml("DATA-SEND-POINTS")
	Map<String, ? extends IBswVariableAccess> getDataSendPointMap();

	/** @return the issued triggers */
	List<ITrigger> getIssuedTriggers();

	/** @return the managed mode groups */
	List<IModeDeclarationGroupPrototype> getManagedModeGroups();

	/** @return the runs inside exclusive areas */
	List<IExclusiveArea> getRunsInsideExclusiveAreas();

	/** @return the scheduler name prefix */
	IBswSchedulerNamePrefix getSchedulerNamePrefix();
}
