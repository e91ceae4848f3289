package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.swcbswinstance.components.PParameterDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

/**
 * A data instance on a require port (parameter or variable) that a provided parameter can be
 * connected to.
 */
public interface IRPortDataInstance {

	/** @return the data prototype of the instance */
	IAutosarDataPrototype getDataPrototype();

	/** Connects the provided parameter to this instance; the link is recorded on both sides. */
	void connectToPParameterDataInstance(PParameterDataInstance pdi);
}
