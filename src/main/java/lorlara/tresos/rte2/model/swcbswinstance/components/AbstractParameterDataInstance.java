package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IMeasurable;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupType;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwCalibrationAccessEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import javax.xml.bind.annotation.XmlElement;

/**
 * An instance of a parameter data prototype of a software component instance, either a local
 * (per-instance or shared) parameter or a parameter on a port.
 */
public abstract class AbstractParameterDataInstance extends AbstractCalibrationInstance implements IMeasurable {

	private final AbstractSoftwareComponentInstance<?> m_softwareComponentInstance;

	private final IParameterDataPrototype m_parameterDataPrototype;

	/**
	 * The name of the element inside the group structure, and also the suffix of the buffer name.
	 */
	@XmlElement(name = "nameInDataGroup")
	private final String m_nameInDataGroupInstance;

	@XmlElement(name = "shared")
	private final boolean m_shared;

	/**
	 * Resolved once in the constructor through the data type mappings of the component instance.
	 */
	private final IDataTypePair m_dataTypes;

	private CValue m_initValue;

	private ParameterBuffer m_parameterBuffer;

	private PrmDataGroupInstance m_prmDataGroupInstance;

	private MeasurementBufferInstance m_measurementBuffer;

	/**
	 * @param nameInDataGroup
	 *            the name of the element of this parameter in a parameter data group
	 * @param shared
	 *            true if all instances of the component type share the parameter
	 */
	protected AbstractParameterDataInstance(AbstractSoftwareComponentInstance<?> swci, IParameterDataPrototype parameter,
			String nameInDataGroup, boolean shared) throws OperationStatusException {
		Assert.assertNotNull("swci", swci);
		Assert.assertNotNull("parameter", parameter);
		m_softwareComponentInstance = swci;
		m_parameterDataPrototype = parameter;
		m_nameInDataGroupInstance = nameInDataGroup;
		m_shared = shared;
		// Resolving the type also records it as used by the component instance, and an unmapped
		// application type throws here.
		m_dataTypes = AbstractSwcBswInstance.DataTypePair.processDataType(parameter.getType(), swci);
	}

	public AbstractSoftwareComponentInstance<?> getSoftwareComponentInstance() {
		return m_softwareComponentInstance;
	}

	public IParameterDataPrototype getParameterDataPrototype() {
		return m_parameterDataPrototype;
	}

	@Override
	@XmlElement(name = "name")
	public String getName() {
		return m_parameterDataPrototype.getShortName();
	}

	public String getNameInDataGroupInstance() {
		return m_nameInDataGroupInstance;
	}

	public boolean isShared() {
		return m_shared;
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		return m_dataTypes.getDataType();
	}

	public AbstractApplicationDataType getApplicationDataType() {
		return m_dataTypes.getApplDataType();
	}

	@Override
	public Partition getPartition() {
		return m_softwareComponentInstance.getPartition();
	}

	/** @return true if an API reads the parameter */
	public abstract boolean isAccessed();

	public CValue getInitValue() {
		return m_initValue;
	}

	protected void setInitValue(CValue initValue) {
		m_initValue = initValue;
	}

	/** A parameter without init value is initialized with zero. */
	@Override
	public void fillWithInitValue(CVariable variable) {
		variable.setInitValue(m_initValue != null ? m_initValue : getImplementationDataType().getZeroInitializationValue());
	}

	/**
	 * "Rte_Prm_" plus the component type name for shared, or the instance name for per-instance
	 * parameters, plus the element name.
	 */
	@Override
	public String getBufferName() {
		// Element "Gain" of component type "Ctrl" gives Rte_Prm_Ctrl_Gain when shared, and
		// Rte_Prm_Ctrl1_Gain per instance for instance "Ctrl1".
		final String owner = m_shared ? m_softwareComponentInstance.getComponentTypeName() : m_softwareComponentInstance.getName();
		return "Rte_Prm_" + owner + "_" + m_nameInDataGroupInstance;
	}

	/** @return the buffer of the parameter, or of its data group if it is in one */
	@Override
	public ParameterBuffer getParameterBuffer() {
		// Once the parameter is in a group, the group's buffer takes precedence over a buffer set
		// directly.
		return m_prmDataGroupInstance != null ? m_prmDataGroupInstance.getParameterBuffer() : m_parameterBuffer;
	}

	@Override
	public void setParameterBuffer(ParameterBuffer parameterBuffer) {
		// While the parameter is in a group this does not change what getParameterBuffer returns.
		m_parameterBuffer = parameterBuffer;
	}

	@Override
	public boolean isInPrmGroup() {
		return m_prmDataGroupInstance != null;
	}

	/**
	 * With pointered calibration support a calibratable parameter is put into the parameter data
	 * group of its component type (shared) or component instance (per instance).
	 */
	protected void addParameterInstanceToGroup() {
		final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
		// Only read-write calibratable parameters with single or double pointered support join a
		// group. Otherwise the group stays null and the parameter keeps its own buffer.
		if (!isCalibrationEnabled() || (!EcuCDataModelAccessor.CalibrationSupportType.SINGLE_POINTERED.equals(calSupport)
				&& !EcuCDataModelAccessor.CalibrationSupportType.DOUBLE_POINTERED.equals(calSupport))) {
			return;
		}
		final PrmDataGroupType type = IntermediateModel.getInstance().addOrGetPrmDataGroupType(this);
		final String typeName = PrmDataGroupType.calculateName(this);
		// Shared parameters use the type name as the instance name; a type name "G" in instance
		// "Inst1" gives "G_Inst1".
		final String instanceName = m_shared ? typeName : typeName + "_" + m_softwareComponentInstance.getName();
		// Parameters that compute the same instance name join the same group instance.
		m_prmDataGroupInstance = IntermediateModel.getInstance().addOrGetPrmDataGroupInstance(instanceName, type);
		m_prmDataGroupInstance.addParameterInstance(this);
		// The group is also registered with the component instance, so that instance knows its
		// groups.
		m_softwareComponentInstance.addPrmDataGroupInstance(m_prmDataGroupInstance);
	}

	/**
	 * The buffer variable of the parameter; in a group its element in the group buffer, read
	 * through the reference table entry of the group (through the base for DOUBLE_POINTERED).
	 * With addressOfComplex a complex parameter is given by its address: an array by the address
	 * of its first element unless usePtr2ArrayType.
	 */
	public ICValue getActualParameterBufferVariable(boolean usePtr2ArrayType, boolean addressOfComplex) {
		// Starts from the parameter's own buffer or its group's buffer, and is replaced below when
		// the parameter is grouped.
		CVariable variable = getParameterBuffer().getVariable();
		if (m_prmDataGroupInstance != null) {
			final IntermediateModel model = IntermediateModel.getInstance();
			final CVariable reference = model.getEcucAccessor().rte.getCalibrationSupport().getCalibrationReference(model);
			// The reference is either the table itself or a pointer to it, which is then followed.
			final CArray refTab = reference instanceof CPointer ? ((CPointer) reference).followRef() : (CArray) reference;
			// The table entry at the group's index is cast to a const pointer to the group
			// structure before it is followed.
			final ICAddress group = ((ICAddress) refTab.getElement(m_prmDataGroupInstance.getRefTableIndex()))
					.castTo(new PointerImplementationDataType(m_prmDataGroupInstance.getImplementationDataType(), true));
			// The element is selected by nameInDataGroup, which must be a member name of the group
			// structure.
			variable = ((CStructure) group.followRef()).getElement(m_nameInDataGroupInstance);
		}
		// Primitive parameters are always returned as the variable itself.
		if (addressOfComplex && getImplementationDataType().isComplexType()) {
			return variable.getAddress(usePtr2ArrayType);
		}
		return variable;
	}

	/**
	 * The type an API returns the parameter as: a primitive by value, a complex type by const
	 * pointer, an array by const pointer to its base type unless isPtr2ArrayType.
	 */
	public AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
		final AbstractImplementationDataType type = getImplementationDataType();
		if (!type.isComplexType()) {
			return type;
		}
		if (type instanceof ArrayImplementationDataType && !isPtr2ArrayType) {
			// For an array without pointer-to-array type, the result is a const pointer to the
			// base type, matching the address of the first element.
			return new PointerImplementationDataType(((ArrayImplementationDataType) type).getBaseType(), true);
		}
		return new PointerImplementationDataType(type, true);
	}

	/** Calibration is enabled when the calibration access of the parameter is read-write. */
	protected static boolean calculateIsCalibrationEnabled(ISwDataDefProps effectiveSwDataDefProps) {
		// Missing properties mean the parameter is not calibratable.
		return effectiveSwDataDefProps != null
				&& SwCalibrationAccessEnum.READWRITE.equals(effectiveSwDataDefProps.getSwCalibrationAccess());
	}

	@Override
	public MeasurementBufferInstance getMeasurementBuffer() {
		return m_measurementBuffer;
	}

	@Override
	public void setMeasurementBuffer(MeasurementBufferInstance buffer) {
		m_measurementBuffer = buffer;
	}

	@Override
	public IMeasurable.INSTANCE_TYPE getInstanceType() {
		return IMeasurable.INSTANCE_TYPE.PARAMETER;
	}

	@Override
	public String toString() {
		return getName() + " of " + m_softwareComponentInstance;
	}
}
