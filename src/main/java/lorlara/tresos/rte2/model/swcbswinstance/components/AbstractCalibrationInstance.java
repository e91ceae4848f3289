package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ParameterBuffer;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

/**
 * Something calibratable that owns a parameter buffer: a parameter data instance or a group of
 * them.
 */
public abstract class AbstractCalibrationInstance extends AbstractUUID {

	public abstract String getName();

	/** @return the name of the buffer variable holding the calibration data */
	public abstract String getBufferName();

	public abstract AbstractImplementationDataType getImplementationDataType();

	public abstract ISwDataDefProps getEffectiveSwDataDefProps();

	public abstract boolean isCalibrationEnabled();

	/**
	 * This need not be the buffer passed to setParameterBuffer; subclasses may return the buffer
	 * of a group instead.
	 */
	public abstract ParameterBuffer getParameterBuffer();

	public abstract void setParameterBuffer(ParameterBuffer parameterBuffer);

	/** Sets the init value(s) of the buffer variable. */
	public abstract void fillWithInitValue(CVariable variable);

	/** @return the partition of the calibration data, or null if it is not bound to one */
	public abstract Partition getPartition();

	/**
	 * @return true if the data is calibrated through a PRM data group (with single or double
	 *         pointered calibration support), so that its buffer is not placed with the other
	 *         parameters; false by default
	 */
	public boolean isInPrmGroup() {
		// Subclasses that put data into a PRM group override this, and the default places the
		// buffer with the other parameters.
		return false;
	}

	/** @return true if the buffer is the ROM block of an NV block; false by default */
	public boolean isMappedToNvRom() {
		// Subclasses override this when their buffer is an NV ROM block.
		return false;
	}
}
