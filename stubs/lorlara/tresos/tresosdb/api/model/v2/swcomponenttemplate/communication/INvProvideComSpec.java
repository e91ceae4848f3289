/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR NvProvideComSpec (ARXML element NV-PROVIDE-COM-SPEC). */
public interface INvProvideComSpec extends IPPortComSpec {

	/** @return the ram block init value */
	IValueSpecification getRamBlockInitValue();

	/** @return the variable */
	IVariableDataPrototype getVariable();
}
