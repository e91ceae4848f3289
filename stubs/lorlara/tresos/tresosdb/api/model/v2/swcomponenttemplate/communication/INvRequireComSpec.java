/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

/** AUTOSAR NvRequireComSpec (ARXML element NV-REQUIRE-COM-SPEC). */
public interface INvRequireComSpec extends IRPortComSpec {

	/** @return the init value */
	IValueSpecification getInitValue();

	/** @return the variable */
	IVariableDataPrototype getVariable();
}
