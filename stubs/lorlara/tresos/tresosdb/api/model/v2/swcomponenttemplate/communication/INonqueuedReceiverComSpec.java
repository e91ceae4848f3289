/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;

/** AUTOSAR NonqueuedReceiverComSpec (ARXML element NONQUEUED-RECEIVER-COM-SPEC). */
public interface INonqueuedReceiverComSpec extends IReceiverComSpec {

	/** @return the filter */
	IDataFilter getFilter();

	/** @return the alive timeout */
	double getAliveTimeout();

	/** @return the enable update */
	boolean getEnableUpdate();

	/** @return the handle never received */
	boolean getHandleNeverReceived();

	/** @return the handle timeout type */
	HandleTimeoutEnum getHandleTimeoutType();

	/** @return the init value */
	IValueSpecification getInitValue();

	/** @return the replace with */
	IVariableAccess getReplaceWith();
}
