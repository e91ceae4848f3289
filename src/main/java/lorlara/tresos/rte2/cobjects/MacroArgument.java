package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

/**
 * Parameter of a function-like macro. A macro parameter is replaced textually, so values are
 * passed as they are, without taking the address of variables.
 */
public class MacroArgument extends Argument {

	public MacroArgument(AbstractImplementationDataType dataType, String argumentName, ArgumentDirectionType direction) {
		super(dataType, argumentName, direction);
	}

	@Override
	public ICValue call(ICValue value) {
		// Even OUT arguments are passed as they are: the macro expands the argument text, so the
		// variable itself must appear, not its address.
		return value;
	}
}
