package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

/**
 * An implementation data type with the application data type it implements, if any.
 */
public class DataTypePairImpl implements IDataTypePair {

	private final AbstractApplicationDataType m_applDataType;

	private final AbstractImplementationDataType m_dataType;

	public DataTypePairImpl(AbstractApplicationDataType applDataType, AbstractImplementationDataType dataType) {
		m_applDataType = applDataType;
		m_dataType = dataType;
	}

	/**
	 * The model types of an AUTOSAR data type as seen by the component of the port: an
	 * application data type is mapped to its implementation data type through the data type
	 * mappings of the component.
	 */
	public static IDataTypePair newInstance(IAutosarDataType dataType, AbstractPortInstance portInstance) {
		if (dataType instanceof IApplicationDataType) {
			// The application type is resolved through the mappings of the port's parent
			// component. The same application type can therefore pair with different
			// implementation types per component.
			final IImplementationDataType idt = DataTypeUtils.getImplementationDataType((IApplicationDataType) dataType,
					portInstance.getParent().getDataTypeMappings());
			return new DataTypePairImpl(IntermediateModel.getInstance().getApplicationDataTypes().get(dataType),
					ImplementationDataTypes.getInstance().get(idt));
		}
		// Any data type that is not an application data type is cast to an implementation data
		// type, and another kind throws ClassCastException. Such pairs have no application type.
		return new DataTypePairImpl(null, ImplementationDataTypes.getInstance().get((IImplementationDataType) dataType));
	}

	@Override
	public AbstractImplementationDataType getDataType() {
		return m_dataType;
	}

	@Override
	public AbstractApplicationDataType getApplDataType() {
		return m_applDataType;
	}

	@Override
	public String toString() {
		// For example, this gives "Speed/uint16" for a full pair, "uint16" without an application
		// type, and an empty string if both are null.
		return (m_applDataType != null ? m_applDataType.getName() + "/" : "") + (m_dataType != null ? m_dataType.getName() : "");
	}
}
