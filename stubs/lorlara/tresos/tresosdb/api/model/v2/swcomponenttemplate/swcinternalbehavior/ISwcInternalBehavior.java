/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior;

import java.util.List;
import java.util.Map;
import java.util.Set;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.portapioptions.IPortAPIOption;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

/** AUTOSAR SwcInternalBehavior (ARXML element SWC-INTERNAL-BEHAVIOR). */
public interface ISwcInternalBehavior extends IIdentifiable {

	/** @return the constant value mappings */
	Set<IConstantSpecificationMappingSet> getConstantValueMappings();

	/** @return the per instance memorys */
	Map<String, ? extends IPerInstanceMemory> getPerInstanceMemorys();

	/** @return the per instance parameters */
	Map<String, ? extends IParameterDataPrototype> getPerInstanceParameters();

	/** @return the port api options */
	List<IPortAPIOption> getPortAPIOptions();

	/** @return the supports multiple instantiation */
	Boolean getSupportsMultipleInstantiation();

	/** @return the service dependencys */
	Map<String, ISwcServiceDependency> getServiceDependencys();

	/** @return the runnables */
	Map<String, ? extends IRunnableEntity> getRunnables();

	/** @return the events */
	Map<String, ? extends IRTEEvent> getEvents();

	/** @return the data type mappings */
	Set<IDataTypeMappingSet> getDataTypeMappings();

	/** @return the shared parameters */
	Map<String, ? extends IParameterDataPrototype> getSharedParameters();

	/** @return the ar typed per instance memorys */
	Map<String, ? extends IVariableDataPrototype> getArTypedPerInstanceMemorys();

	/** @return the explicit inter runnable variables */
	Map<String, ? extends IVariableDataPrototype> getExplicitInterRunnableVariables();

	/** @return the implicit inter runnable variables */
	Map<String, ? extends IVariableDataPrototype> getImplicitInterRunnableVariables();
}
