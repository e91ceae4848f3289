/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions;

import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

/** AUTOSAR PortDefinedArgumentValue (ARXML element PORT-DEFINED-ARGUMENT-VALUE). */
public interface IPortDefinedArgumentValue extends IEntity {

	/** @return the value */
	IValueSpecification getValue();

	/** @return the value type */
	IImplementationDataType getValueType();
}
