/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR BswModuleDescription (ARXML element BSW-MODULE-DESCRIPTION). */
public interface IBswModuleDescription extends IIdentifiable {

	/** @param behavior the internal behavior to add */
	void addInternalBehavior(IBswInternalBehavior behavior);

	/** @param entry the outgoing callback to add */
	void addOutgoingCallback(IBswModuleEntry entry);

	/** @param entry the provided entry to add */
	@Arxml("PROVIDED-ENTRYS")
	void addProvidedEntry(IBswModuleEntry entry);

	/** @return the module id */
	long getModuleId();

	/** @param moduleId the new module id */
	void setModuleId(long moduleId);

	/** @return the provided client server entry map */
	@Arxml("PROVIDED-CLIENT-SERVER-ENTRYS")
	Map<String, ? extends IBswModuleClientServerEntry> getProvidedClientServerEntryMap();

	/** @return the required client server entry map */
	@Arxml("REQUIRED-CLIENT-SERVER-ENTRYS")
	Map<String, ? extends IBswModuleClientServerEntry> getRequiredClientServerEntryMap();

	/** @return the provided datas */
	Map<String, ? extends IVariableDataPrototype> getProvidedDatas();

	/** @return the required datas */
	Map<String, ? extends IVariableDataPrototype> getRequiredDatas();

	/** @return the provided mode groups */
	Map<String, ? extends IModeDeclarationGroupPrototype> getProvidedModeGroups();

	/** @return the required mode groups */
	Map<String, ? extends IModeDeclarationGroupPrototype> getRequiredModeGroups();

	/** @return the released triggers */
	Map<String, ? extends ITrigger> getReleasedTriggers();

	/** @return the required triggers */
	Map<String, ? extends ITrigger> getRequiredTriggers();
}
