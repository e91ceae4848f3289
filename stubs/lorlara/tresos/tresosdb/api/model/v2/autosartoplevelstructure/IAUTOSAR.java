/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure;

import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;

import java.util.Map;

/** The root of an AUTOSAR model (element AUTOSAR). */
@Arxml("AUTOSAR")
public interface IAUTOSAR extends IEntity {

	/** @return the top-level packages by short name */
	Map<String, ? extends IARPackage> getArPackages();

	/** @param arPackage a top-level package to add */
	void addArPackage(IARPackage arPackage);
}
