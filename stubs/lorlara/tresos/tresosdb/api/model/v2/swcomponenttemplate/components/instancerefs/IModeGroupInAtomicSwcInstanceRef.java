/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** AUTOSAR ModeGroupInAtomicSwcInstanceRef: the provided or required mode group a mode access point reads. */
public interface IModeGroupInAtomicSwcInstanceRef extends IEntity {
}
