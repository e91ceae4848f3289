/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs;

import java.util.List;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR VariableDataPrototypeInSystemInstanceRef (ARXML element VARIABLE-DATA-PROTOTYPE-IN-SYSTEM-INSTANCE-REF). */
public interface IVariableDataPrototypeInSystemInstanceRef extends IEntity {

	/** @return the context components */
	List<ISwComponentPrototype> getContextComponents();

	/** @return the context port */
	IPortPrototype getContextPort();

	/** @return the target data prototype */
	IVariableDataPrototype getTargetDataPrototype();
}
