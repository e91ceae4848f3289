/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.anyinstanceref;

import lorlara.tresos.tresosdb.api.model.Arxml;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

import java.util.List;

/** An instance reference of any kind: context elements and a target (element ANY-INSTANCE-REF). */
public interface IAnyInstanceRef extends IEntity {

	/** @return the component prototypes among the context elements (CONTEXT-ELEMENT-REF), in order */
	@Arxml("CONTEXT-ELEMENTS")
	List<ISwComponentPrototype> getContextElementSwComponentPrototypes();

	/** @return the target (TARGET-REF) */
	IEntity getTarget();

	/** @return the target (TARGET-REF) if it is a data prototype, else null */
	@Arxml("TARGET")
	IAutosarDataPrototype getTargetAutosarDataPrototype();
}
