/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects;

import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A software address method (element SW-ADDR-METHOD). */
public interface ISwAddrMethod extends IIdentifiable {

	/** @return how memory allocation keywords are built */
	MemoryAllocationKeywordPolicyType getMemoryAllocationKeywordPolicy();

	/** @return the section initialization policy (e.g. "INIT", "CLEARED"), or null */
	String getSectionInitializationPolicy();

	/** @return the kind of section */
	MemorySectionType getSectionType();
}
