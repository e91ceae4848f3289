package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Collection;

/**
 * An API function that may call executables directly instead of activating them via events.
 */
public interface IDirectCallable {

   /**
    * @return the executables the API calls directly
    */
   Collection<? extends AbstractExecutableInstance> getDirectCalledExecutables();
}
