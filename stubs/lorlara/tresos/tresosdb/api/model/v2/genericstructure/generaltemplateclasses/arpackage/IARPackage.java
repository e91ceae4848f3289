/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage;

import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import java.util.Map;

/** A package (element AR-PACKAGE): sub-packages (AR-PACKAGES) and elements (ELEMENTS). */
public interface IARPackage extends IIdentifiable {

	/** @return the sub-packages by short name */
	Map<String, ? extends IARPackage> getArPackages();

	/** @param arPackage a sub-package to add */
	void addArPackage(IARPackage arPackage);

	/** @param autosar the model root holding this package; null detaches the package */
	void setAUTOSAR(IAUTOSAR autosar);

	/** @return the data types among the elements, by short name */
	@Arxml("ELEMENTS")
	Map<String, ? extends IAutosarDataType> getAutosarDataTypes();

	/** @return the software address methods among the elements, by short name */
	@Arxml("ELEMENTS")
	Map<String, ? extends ISwAddrMethod> getSwAddrMethods();

	/** @param bswModuleDescription an element to add */
	@Arxml("ELEMENTS")
	void addBswModuleDescription(IBswModuleDescription bswModuleDescription);

	/** @param bswModuleEntry an element to add */
	@Arxml("ELEMENTS")
	void addBswModuleEntry(IBswModuleEntry bswModuleEntry);

	/** @param implementation an element to add */
	@Arxml("ELEMENTS")
	void addImplementation(IImplementation implementation);

	/** @param swComponentType an element to add */
	@Arxml("ELEMENTS")
	void addSwComponentType(ISwComponentType swComponentType);
}
