package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;

/**
 * A value of one leaf element of a (possibly complex) data type, together with the descriptor
 * that finds the leaf in a variable or value of that type.
 */
public class LeafValue {

	/** Locates the leaf element. */
	public final VariableDescriptor vd;

	/** The value of the leaf. */
	public final CValue value;

	public LeafValue(VariableDescriptor vd, CValue value) {
		// Only the descriptor is required; the value may be null.
		Assert.assertNotNull("vd", vd);
		this.vd = vd;
		this.value = value;
	}

	@Override
	public String toString() {
		return vd + "=" + value;
	}
}
