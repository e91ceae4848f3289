package lorlara.tresos.rte2.model.api.clientserver;

/**
 * How a server runnable receives an operation argument.
 */
public enum ServerArgumentImplPolicyType {
   /** With the type of the argument. */
   ARGUMENT_TYPE,
   /** As a pointer to the base type of the argument. */
   POINTER_TO_BASETYPE,
   /** As a pointer to void. */
   POINTER_TO_VOID
}
