/*
 * Extends the calling context so it also returns a set of executable instance objects of any
 * subtype.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Set;

public interface IExecutableCallingContext extends ICallingContext {

	Set<? extends AbstractExecutableInstance> getExecutables();

}
