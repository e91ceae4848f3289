package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.AbstractQueueType;

/**
 * The type of the queue of mode switch requests of a provided mode group: a queue of its mode
 * type.
 */
public class ModeReceiveQueueType extends AbstractQueueType {

   /**
    * @param queueLength the queue length of the mode group (0 gives a queue of one element)
    * @param name the name of the queue; the type is named after it
    * @param modeType the type of the modes
    */
   public ModeReceiveQueueType(long queueLength, String name, PrimitiveImplementationDataType modeType) {
      // The type name is the queue name plus "_Type". For example, queue Q gives type Q_Type.
      super(name + "_Type", modeType, queueLength);
   }
}
