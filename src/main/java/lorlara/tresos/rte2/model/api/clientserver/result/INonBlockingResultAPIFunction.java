package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;

import java.util.Map;

/**
 * A non-blocking Result API: it knows for each executable entity that issues the asynchronous
 * call which executable collects the result.
 */
public interface INonBlockingResultAPIFunction {

   /**
    * @return the result collecting executables, by calling executable entity
    */
   Map<IExecutableEntity, AbstractExecutableInstance> getCallExecutableEntitysAndResultExecutableInstances();

   /**
    * Records, for one calling executable entity, the executable instance that collects the result
    * of its asynchronous call.
    */
   void addCallExecutableEntitysAndResultExecutableInstances(IExecutableEntity callExecutableEntity,
                                                             AbstractExecutableInstance resultExecutableInstance);
}
