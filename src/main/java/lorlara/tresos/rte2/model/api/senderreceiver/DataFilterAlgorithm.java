package lorlara.tresos.rte2.model.api.senderreceiver;

/**
 * The AUTOSAR data filter algorithms deciding whether a new value is passed to the receiver.
 */
public enum DataFilterAlgorithm {
   /**
    * Constant names must match the model's filter type names, because DataFilter maps them by
    * name.
    */
   ALWAYS,
   NEVER,
   MASKED_NEW_EQUALS_X,
   MASKED_NEW_DIFFERS_X,
   MASKED_NEW_DIFFERS_MASKED_OLD,
   NEW_IS_EQUAL,
   NEW_IS_DIFFERENT,
   NEW_IS_WITHIN,
   NEW_IS_OUTSIDE,
   ONE_EVERY_N
}
