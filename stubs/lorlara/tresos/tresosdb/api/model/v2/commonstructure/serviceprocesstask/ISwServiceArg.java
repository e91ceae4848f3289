/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask;

import lorlara.tresos.tresosdb.api.model.EntityNode;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ArgumentDirectionEnum;

/** An argument or the return type of a service (element SW-SERVICE-ARG). */
public interface ISwServiceArg extends IIdentifiable {

	/** @return the module entry whose return type (RETURN-TYPE) this is, or null for an argument */
	default IBswModuleEntry getBswModuleEntryOfReturnType() {
		final EntityNode node = EntityNode.of(this);
		final EntityNode parent = node.getParent();
		return "RETURN-TYPE".equals(node.getTag()) && parent != null && parent.proxy() instanceof IBswModuleEntry
				? (IBswModuleEntry) parent.proxy() : null;
	}

	/** @return the direction, or null */
	ArgumentDirectionEnum getDirection();

	/** @param direction the direction */
	void setDirection(ArgumentDirectionEnum direction);

	/** @return the data definition properties, or null */
	ISwDataDefProps getSwDataDefProps();

	/** @param swDataDefProps the data definition properties */
	void setSwDataDefProps(ISwDataDefProps swDataDefProps);
}
