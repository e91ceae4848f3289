package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.IExecutableCallingContext;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;

import java.util.Set;

/**
 * Something that calls executables when their events occur: an OS task (or ISR) or an RTE
 * initialization runnable batch.
 */
public interface IExecutableContainer extends IExecutableCallingContext {

	/** @return the name of the container */
	String getName();

	/** @return the event instances whose executables this container calls */
	Set<AbstractEventInstance> getEventInstances();
}
