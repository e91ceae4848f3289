/*
 * Represents an instance of a parameter software component. It registers itself with the
 * IntermediateModel singleton and builds its port instances during construction. It has no
 * partition (asking for one throws), no implementation, no require ports and no multiple
 * instantiation, and it is not object code. Both data type processing overloads do nothing. Data
 * type and constant mappings come straight from the component type.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class ParameterComponentInstance
		extends AbstractSoftwareComponentInstance<IParameterSwComponentType> {

	public ParameterComponentInstance(
			ISwComponentPrototype swComponentPrototype,
			IParameterSwComponentType paramSwComponentType,
			Map<String, Integer> swciNames) throws OperationStatusException {

		super(swComponentPrototype, paramSwComponentType, swciNames);
		// Registration happens before the port instances are built, so the model already holds
		// this component while addPortInstances runs.
		IntermediateModel.getInstance().addParameterComponentInstance(this);

		addPortInstances();
	}


	@Override
	public Partition getPartition() {
		// Callers must not ask a parameter component for its partition; doing so always fails with
		// IllegalStateException.
		throw new IllegalStateException(
				"getPartition() shall not be called for a ParameterComponentInstance");
		
	}

	/**
	 * Left empty on purpose, so no data types are collected for this component.
	 */
	@Override
	public void processDataType(IAutosarDataType dataType,
			IImplementationDataType implDataType) throws OperationStatusException {
	}

	@Override
	protected void processDataType(IAutosarDataType dataType,
			IImplementationDataType implDataType, String prefix) throws OperationStatusException {
	}

	@Override
	public boolean isSupportsMultipleInstantiation() {
		return false;
	}

	@Override
	public boolean isObjectCode() {
		return false;
	}

	@Override
	public IImplementation getImplementation() {
		// There is no implementation, so callers get null and must handle it.
		return null;
	}

	@Override
	public void verifyRunnableToSchedulableMapping(ISwcBswMapping swcBswMapping,
			APIOperationStatus status) {
		//No checks need to be done for parameter swc.
	}

	@Override
	public Collection<SwcRPortInstance> getRequirePortInstances() {
		// The result is always an empty, immutable set, so code that walks require ports finds
		// nothing here.
		return Collections.emptySet();
	}


	@Override
	public Set<? extends IDataTypeMappingSet> getDataTypeMappings() {
		// Read directly from the component type; this instance keeps no copy.
		return getComponentType().getDataTypeMappings();
	}


	@Override
	public Set<? extends IConstantSpecificationMappingSet> getConstantsMappings() {
		return getComponentType().getConstantMappings();
	}

}
