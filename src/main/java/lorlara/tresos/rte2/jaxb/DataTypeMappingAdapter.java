/*
 * JAXB adapter that writes a data type mapping set as a list of application and implementation
 * type pairs; only marshalling does work, while unmarshal returns null. marshal resolves every
 * map's two types through the intermediate model's application type map and the implementation
 * type registry. It keeps a pair only when both lookups succeed, and each side is written as an ID
 * reference.
 */
package lorlara.tresos.rte2.jaxb;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class DataTypeMappingAdapter extends XmlAdapter<DataTypeMappingAdapter.DataTypeMappingSet, IDataTypeMappingSet> {

	@XmlAccessorType(XmlAccessType.NONE)
	public static class DataTypeMapping {
		private final AbstractApplicationDataType m_applicationDataType;
		private final AbstractImplementationDataType m_implementationDataType;

		// marshaling constructor, not to be used
		private DataTypeMapping() {
			throw new JAXBNoArgConstructorException();
		}

		public DataTypeMapping(AbstractApplicationDataType applicationDataType, AbstractImplementationDataType implementationDataType) {

			m_applicationDataType = applicationDataType;
			m_implementationDataType = implementationDataType;
		}

		@XmlElement(name = "applicationDataTypeRef")
		@XmlIDREF
		public AbstractApplicationDataType getApplicationDataType() {
			return m_applicationDataType;
		}

		@XmlElement(name = "implementationDataTypeRef")
		@XmlIDREF
		public AbstractImplementationDataType getImplementationDataType() {
			return m_implementationDataType;
		}
	}

	@XmlAccessorType(XmlAccessType.NONE)
	public static class DataTypeMappingSet {
		private final Collection<DataTypeMapping> m_mappings = new ArrayList<>();
		private final IDataTypeMappingSet m_dataTypeMappingSet;

		// marshaling constructor, not to be used
		private DataTypeMappingSet() {
			throw new JAXBNoArgConstructorException();
		}

		public DataTypeMappingSet(IDataTypeMappingSet dataTypeMappingSet) {
			m_dataTypeMappingSet = dataTypeMappingSet;
		}

		@XmlElement(name = "name")
		@XmlJavaTypeAdapter(IdentifiableAdapter.class)
		public IDataTypeMappingSet getDataTypeMappingSet() {
			return m_dataTypeMappingSet;
		}

		@XmlElementWrapper(name = "dataTypeMaps")
		@XmlElement(name = "dataTypeMap")
		public Collection<DataTypeMapping> getMappings() {
			return m_mappings;
		}
	}

	@Override
	public IDataTypeMappingSet unmarshal(DataTypeMappingSet mapping) throws Exception {
		// Reading back is not supported; any unmarshalled mapping set becomes null.
		return null;
	}

	@Override
	public DataTypeMappingSet marshal(IDataTypeMappingSet dataTypeMappingSet) throws Exception {
		DataTypeMappingSet result = new DataTypeMappingSet(dataTypeMappingSet);
		final Map<IApplicationDataType, AbstractApplicationDataType> adts = IntermediateModel.getInstance().getApplicationDataTypes();
		final ImplementationDataTypes idts = ImplementationDataTypes.getInstance();
		for (final IDataTypeMap dataTypeMap : dataTypeMappingSet.getDataTypeMaps()) {
			final AbstractApplicationDataType adt = adts.get(dataTypeMap.getApplicationDataType());
			final AbstractImplementationDataType idt = idts.get(dataTypeMap.getImplementationDataType());
			// A map whose type has no model counterpart is skipped silently, so the output may
			// contain fewer pairs than the source set.
			if (adt != null && idt != null)
				result.getMappings().add(new DataTypeMapping(adt, idt));
		}
		return result;
	}
}
