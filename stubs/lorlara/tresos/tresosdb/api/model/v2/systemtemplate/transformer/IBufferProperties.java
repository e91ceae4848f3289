/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;

/** AUTOSAR BufferProperties (ARXML element BUFFER-PROPERTIES). */
public interface IBufferProperties extends IEntity {

	/** @return the in place */
	Boolean getInPlace();

	/** @return the header length */
	long getHeaderLength();

	/** @return the buffer computation */
	ICompuScale getBufferComputation();
}
