package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

/**
 * The type of the receive queue of a queued receiver: a queue of its data type.
 */
public class ReceiveQueueType extends AbstractQueueType {

	/**
	 * @param queueLength
	 *            the queue length of the receiver
	 * @param name
	 *            the name of the queue; the type is named after it
	 */
	public ReceiveQueueType(long queueLength, String name, AbstractImplementationDataType elementType) {
		// The type name comes from the queue name. For example, a queue "Rte_Q" gets the type
		// "Rte_Q_Type".
		super(name + "_Type", elementType, queueLength);
	}
}
