/*
 * Builds function-like #define macros that can also be called like C functions. The macro name
 * plus its parameter list becomes the define name handed to CDefineMacro. The body is either an
 * expression or a statement block wrapped in "do { } while (0)" with escaped line ends. Each
 * variable also becomes an IN macro argument, and call builds a generic prototype from the name,
 * return type and these arguments to produce the call expression.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.ICCallable;
import lorlara.tresos.rte2.cobjects.MacroArgument;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.Set;
import java.util.function.Predicate;

public class CFunctionLikeMacro extends CDefineMacro implements ICCallable {
	private final String name;
	private final Arguments macroArguments = new Arguments();
	private final AbstractImplementationDataType returnType;

	public CFunctionLikeMacro(String name, ICValue expression, AbstractImplementationDataType returnType,
			boolean noArgsInDefinition, CVariable... variables) {
		// With noArgsInDefinition set, the define has no parameter list even when variables are
		// given, but they still become call arguments. A void return type casts a primitive
		// expression to void.
		super(name + (noArgsInDefinition ? "" : createArgumentList(variables)), prepareExpression(expression, returnType==VoidImplementationDataType.VOID));
		this.name = name;
		this.returnType = returnType;
		for (CVariable variable : variables) {
			macroArguments.add(new MacroArgument(variable.getDataType(), variable.getName(), ArgumentDirectionType.IN));
		}
	}
	
	public CFunctionLikeMacro(String name, ICValue expression, AbstractImplementationDataType returnType,
			CVariable... variables)
	{
		this(name,expression,returnType,false,variables);
	}

	private static ICValue prepareExpression(ICValue expression, boolean returnsVoid)
	{
		// Only primitive values are cast; any other expression passes through unchanged.
		if(returnsVoid && (expression instanceof ICPrimitive)) expression = ((ICPrimitive)expression).castTo(VoidImplementationDataType.VOID);
		return expression;
	}

	public CFunctionLikeMacro(String name, CStatements statements, CVariable... variables) {
		// The name ends with " \" and a newline, so the do-while body starts on the next line as a
		// continuation. The return type is always void here.
		super(new StringBuilder().append(name).append(createArgumentList(variables)).append(" \\").append("\n")
				.toString(), new DoWhileZero(statements));
		this.name = name;
		this.returnType = VoidImplementationDataType.VOID;
		for (CVariable variable : variables) {
			macroArguments.add(new MacroArgument(variable.getDataType(), variable.getName(), ArgumentDirectionType.IN));
		}
	}

	private static String createArgumentList(CVariable[] variables) {
		StringBuilder output = new StringBuilder("(");
		boolean first = true;
		for (CVariable variable : variables) {
			if (first) {
				first = false;
			} else {
				output.append(", ");
			}
			// A variable referenced by another one uses that one's name. Variables a and b give
			// "(a, b)", and no variables give "()".
			output.append(variable.getReferencedBy() != null ? variable.getReferencedBy().getName() : variable.getName());
		}
		output.append(")");
		return output.toString();
	}

	@Override
	public ICValue call(ICValue... args) {
		// The call renders like a call to a function named after the macro, typed with the stored
		// return type.
		return CFunctionPrototype.Builder
					.createGeneric(name, returnType)
					.setArguments(macroArguments)
					.build()
					.call(args);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Macro body for the statement form; it reports no C values for traversal.
	 */
	private static class DoWhileZero extends CValue {
		private final CStatements statements;

		protected DoWhileZero(CStatements statements) {
			this.statements = statements;
		}

		@Override
		public String toString() {
			final StringBuilder output = new StringBuilder();
			output.append("do {\n");
			output.append(statements.toStringBuilder());
			output.append("\n");
			output.append("} while (0)");
			// every line break has to be escaped so the body stays part of the macro
			return output.toString().replace("\n", " \\\n");
		}

		@Override
		public boolean isReadOnly() {
			// Being read-only makes CDefineMacro attach the fixed read-only instruction instead of
			// gathering variable instructions.
			return true;
		}

		@Override
		public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
		{
		}
	}
}
