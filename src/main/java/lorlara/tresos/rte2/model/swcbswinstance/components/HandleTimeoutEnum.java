package lorlara.tresos.rte2.model.swcbswinstance.components;

/**
 * What a receiver does when the aliveness timeout of its data expires: nothing, or replace the
 * value by the init value.
 */
public enum HandleTimeoutEnum {
	/**
	 * No action on timeout; the last received value stays.
	 */
	NONE,
	REPLACE
}
