/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

/** AUTOSAR ParameterRequireComSpec (ARXML element PARAMETER-REQUIRE-COM-SPEC). */
public interface IParameterRequireComSpec extends IRPortComSpec {

	/** @return the init value */
	IValueSpecification getInitValue();

	/** @return the parameter */
	IParameterDataPrototype getParameter();
}
