/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.memorysectionusage;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** A memory section (element MEMORY-SECTION). */
public interface IMemorySection extends IIdentifiable {

	/** @param option an option of the section to add (OPTIONS/OPTION) */
	void addOption(String option);

	/** @param alignment the alignment */
	void setAlignment(String alignment);

	/** @param swAddrmethod the software address method (SW-ADDRMETHOD-REF) */
	void setSwAddrmethod(ISwAddrMethod swAddrmethod);
}
