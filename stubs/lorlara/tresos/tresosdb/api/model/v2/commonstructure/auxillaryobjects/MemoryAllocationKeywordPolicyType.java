/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects;

import lorlara.tresos.tresosdb.api.model.Arxml;

/** How memory allocation keywords are built. */
public enum MemoryAllocationKeywordPolicyType {
	/** ARXML ADDR-METHOD-SHORT-NAME */
	@Arxml("ADDR-METHOD-SHORT-NAME")
	ADDRMETHODSHORTNAME,
	/** ARXML ADDR-METHOD-SHORT-NAME-AND-ALIGNMENT */
	@Arxml("ADDR-METHOD-SHORT-NAME-AND-ALIGNMENT")
	ADDRMETHODSHORTNAMEANDALIGNMENT
}
