package lorlara.tresos.rte2.model.api;

/**
 * How a server or triggered executable is invoked by the API of its caller.
 */
public enum DirectCallType {
   /** No direct call; the executable is activated through the RTE. */
   NONE,
   /** The API function calls the executable directly. */
   WRAPPER,
   /** The API macro is mapped directly onto the executable. */
   DIRECT_MAPPING
}
