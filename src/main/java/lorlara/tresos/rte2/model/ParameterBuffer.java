package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractCalibrationInstance;

import java.util.EnumSet;

public class ParameterBuffer extends AbstractBuffer {
	private final AbstractCalibrationInstance m_calibrationInstance;

	public ParameterBuffer(AbstractCalibrationInstance calibrationInstance) {
		super(calibrationInstance.getBufferName(),
				calibrationInstance.getImplementationDataType(),
				calculateOptions(calibrationInstance),
				calibrationInstance.getEffectiveSwDataDefProps(),
				null);

		// The field is set first because fillWithInitValue and setParameterBuffer may call back
		// into this buffer.
		m_calibrationInstance = calibrationInstance;
		calibrationInstance.fillWithInitValue(getVariable());
		
		m_calibrationInstance.setParameterBuffer(this);
	}

	private static EnumSet<CVariable.Options> calculateOptions(AbstractCalibrationInstance calibrationInstance) {
		EnumSet<CVariable.Options> enumOption = EnumSet.noneOf(CVariable.Options.class);
		
		// CONST replaces the empty set instead of being added to it; STATIC is added afterwards,
		// so both flags can apply at once.
		if(isConst(calibrationInstance))
			enumOption = EnumSet.of(CVariable.Options.CONST);
		
		if(!isExternalLinkage(calibrationInstance))
			enumOption.add(CVariable.Options.STATIC);
		
		return enumOption;
	}

	/**
	 * Returns whether the variable should be declared as const or not.
	 * 
	 * True is returned when there are no other possibilities to access this variable.
	 *
	 * @return True when the calibration support is not {@link EcuCDataModelAccessor.CalibrationSupportType#INITIALIZED_RAM}
	 * @return True when {@link EcuCDataModelAccessor.CalibrationSupportType#INITIALIZED_RAM} and {@link AbstractCalibrationInstance#isCalibrationEnabled()} is false 
	 * @return False otherwise
	 */
	private static boolean isConst(AbstractCalibrationInstance calibrationInstance) {
		// True unless calibration support is INITIALIZED_RAM with calibration enabled for this
		// instance.
		final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
		return EcuCDataModelAccessor.CalibrationSupportType.INITIALIZED_RAM.equals(calSupport) ? !calibrationInstance.isCalibrationEnabled() : true;
	}

	/**
	 * 
	 * It is to display in which cases the static flag should not set to true.<br>
	 * The static flag can be restricted to true except in cases where external linkage is required.<br>
	 * @see CVariable.Options#STATIC
	 *
	 * @return True if other modules need access to this variable.
	 */
	private static boolean isExternalLinkage(AbstractCalibrationInstance calibrationInstance) {
		final EcuCDataModelAccessor.CalibrationSupportType calSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
		
		final boolean isInitializedInRAM = EcuCDataModelAccessor.CalibrationSupportType.INITIALIZED_RAM.equals(calSupport);
		final boolean isNonAndFunctionElision = EcuCDataModelAccessor.CalibrationSupportType.NONE.equals(calSupport) && 
				IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision();
		final boolean isDisabledAndFunctionElision = !calibrationInstance.isCalibrationEnabled() &&
				IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision();
		final boolean isNonOrDisabledAndMappedToNvRom = calSupport.isNoneOrDisabled(calibrationInstance.isCalibrationEnabled()) &&
				calibrationInstance.isMappedToNvRom();
		final boolean isNonOrDisabledAndPartitioning = calSupport.isNoneOrDisabled(calibrationInstance.isCalibrationEnabled()) &&
				IntermediateModel.getInstance().getPartitions().size() > 1;

		// Any one of these conditions makes the variable non-static, so other modules can link to
		// it.
		return isInitializedInRAM ||
				isNonAndFunctionElision ||
				isDisabledAndFunctionElision ||
				isNonOrDisabledAndMappedToNvRom ||
				isNonOrDisabledAndPartitioning;
	}

	@Override
	protected boolean isVariableDataPrototype() {
		return false;
	}

	/**
	 * returns the calibration parameter belonging to this buffer
	 * 
	 * @return  the calibration parameter belonging to this buffer
	 */
	public AbstractCalibrationInstance getCalibrationParameter() {
		return m_calibrationInstance;
	}

	/**
	 * returns always {@link BufferType#RTE}
	 */
	@Override
	public BufferType getBufferType() {
		return BufferType.RTE;
	}

	/**
	 * Includes the calibration parameter name, which equals ignores. Equal objects still hash
	 * alike only when the name is the same for both.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getName().hashCode();

		result = prime * result + getImplementationDataType().hashCode();

		if(getCalibrationParameter() != null && getCalibrationParameter().getName() != null)
			result = prime * result + getCalibrationParameter().getName().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParameterBuffer other = (ParameterBuffer) obj;
		if (!getName().equals(other.getName()))
			return false;
		// Compares data types by identity, not equals, while hashCode uses the data type's
		// hashCode.
		if (getImplementationDataType() != other.getImplementationDataType())
			return false;
		return true;
	}

	@Override
	public Class<?> getDeclaredFile() {
		// Returns null unless function elision is active and the variable is not static; in that
		// case it is declared in the internal header.
		return (IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision() && !getVariable().isStatic()) ? RteInternHeaderFile.class : null;
	}
}
