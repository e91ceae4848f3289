package lorlara.tresos.rte2.cobjects.values;

/**
 * A C expression without a value (void function call, void cast), usable only for its side
 * effects.
 */
public interface ICVoid extends ICValue
	{
	}
