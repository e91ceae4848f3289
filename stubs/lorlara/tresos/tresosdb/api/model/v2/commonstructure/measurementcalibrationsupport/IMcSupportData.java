/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport;

import lorlara.tresos.tresosdb.api.model.IEntity;

/** Measurement and calibration support data (element MC-SUPPORT-DATA). */
public interface IMcSupportData extends IEntity {

	/** @param instance a parameter instance to add */
	void addMcParameterInstance(IMcDataInstance instance);

	/** @param instance a variable instance to add */
	void addMcVariableInstance(IMcDataInstance instance);
}
