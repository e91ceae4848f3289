/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;

/** AUTOSAR BswModuleClientServerEntry (ARXML element BSW-MODULE-CLIENT-SERVER-ENTRY). */
public interface IBswModuleClientServerEntry extends IReferrable {

	/** @return the encapsulated entry */
	IBswModuleEntry getEncapsulatedEntry();

	/** @return the module description that requires this entry, or null */
	default IBswModuleDescription getBswModuleDescriptionOfRequiredClientServerEntry() {
		final IBswModuleDescription bswmd = getBswModuleDescription();
		return bswmd != null && bswmd.getRequiredClientServerEntryMap().values().contains(this) ? bswmd : null;
	}

	/** @return the module description that holds this element */
	IBswModuleDescription getBswModuleDescription();
}
