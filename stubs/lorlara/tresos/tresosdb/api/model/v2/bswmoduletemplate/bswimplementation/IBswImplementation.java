/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ProgramminglanguageEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcSupportData;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.resourceconsumption.IResourceConsumption;

/** AUTOSAR BswImplementation (ARXML element BSW-IMPLEMENTATION). */
public interface IBswImplementation extends IImplementation {

	/** @return the behavior */
	IBswInternalBehavior getBehavior();

	/** @param behavior the new behavior */
	void setBehavior(IBswInternalBehavior behavior);

	/** @param code the code descriptor to add */
	void addCodeDescriptor(ICode code);

	/** @param mcSupport the new mc support */
	void setMcSupport(IMcSupportData mcSupport);

	/** @param language the new programming language */
	void setProgrammingLanguage(ProgramminglanguageEnum language);

	/** @param resourceConsumption the new resource consumption */
	void setResourceConsumption(IResourceConsumption resourceConsumption);

	/** @return the code descriptors */
	Map<String, ? extends ICode> getCodeDescriptors();

	/** @return the vendor api infix */
	String getVendorApiInfix();

	/** @return the vendor id */
	Long getVendorId();

	/** @param vendorId the new vendor id */
	void setVendorId(long vendorId);

	/** @param version the new ar release version */
	void setArReleaseVersion(String version);

	/** @param version the new sw version */
	void setSwVersion(String version);
}
