package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.model.datatypes.internal.MeasurementBufferInstance;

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
}
