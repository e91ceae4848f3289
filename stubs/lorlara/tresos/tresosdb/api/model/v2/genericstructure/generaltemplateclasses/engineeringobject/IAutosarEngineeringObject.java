/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** A file artifact (element AUTOSAR-ENGINEERING-OBJECT). */
public interface IAutosarEngineeringObject extends IEntity {

	/** @param shortLabel the short label */
	void setShortLabel(String shortLabel);

	/** @return the category (e.g. "SWHDR") */
	String getCategory();

	/** @param category the category */
	void setCategory(String category);
}
