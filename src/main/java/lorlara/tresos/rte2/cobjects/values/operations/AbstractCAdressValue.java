package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;

/**
 * Base of address expressions that are not variables: address-of, pointer casts, NULL_PTR,
 * conditional and comma expressions and calls returning a pointer.
 */
public abstract class AbstractCAdressValue extends CValue implements ICAddress
	{
	}
