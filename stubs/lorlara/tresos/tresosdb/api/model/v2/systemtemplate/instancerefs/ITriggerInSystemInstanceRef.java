/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

/** AUTOSAR TriggerInSystemInstanceRef (ARXML element TRIGGER-IN-SYSTEM-INSTANCE-REF). */
public interface ITriggerInSystemInstanceRef extends IEntity {

	/** @return the context components */
	List<ISwComponentPrototype> getContextComponents();

	/** @return the context port */
	IPortPrototype getContextPort();

	/** @return the target trigger */
	ITrigger getTargetTrigger();
}
