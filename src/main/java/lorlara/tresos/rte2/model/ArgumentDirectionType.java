package lorlara.tresos.rte2.model;

/**
 * Direction of an argument of an operation or a function: passed in, passed out or both.
 */
public enum ArgumentDirectionType {
	/**
	 * The constant order defines ordinal and compareTo.
	 */
	IN,
	OUT,
	INOUT
}
