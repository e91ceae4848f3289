package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwCalibrationAccessEnum;

/**
 * An element of the model whose buffer can be measured or calibrated by an MC tool.
 */
public interface IMeasurable {

	/** Kind of the MC data instance exported for a measurable. */
	enum INSTANCE_TYPE {
		VARIABLE,
		PARAMETER
	}

	MeasurementBufferInstance getMeasurementBuffer();

	void setMeasurementBuffer(MeasurementBufferInstance buffer);

	INSTANCE_TYPE getInstanceType();

	/** @return true if data with these properties is measured: its calibration access is set and not NOT-ACCESSIBLE */
	static boolean isMeasured(ISwDataDefProps props) {
		// Null properties or an unset calibration access count as not measured. Calling equals on
		// the constant also tolerates null.
		return props != null && props.getSwCalibrationAccess() != null
				&& !SwCalibrationAccessEnum.NOTACCESSIBLE.equals(props.getSwCalibrationAccess());
	}
}
