package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCUnaryVariablePostfixOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CSimpleAssignment;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * C variable of a primitive (arithmetic, boolean or enumeration) type, usable as a primitive
 * operand.
 */
public class CPrimitiveVariable extends CVariable implements ICPrimitive {

	public CPrimitiveVariable(PrimitiveImplementationDataType dataType, CharSequence nameExpression,
			ICValue initialValue, EnumSet<Options> options, CScope scope) {
		super(dataType, nameExpression, initialValue, options, scope);
	}

	@Override
	public PrimitiveImplementationDataType getDataType() {
		// The cast holds because the constructor only accepts a PrimitiveImplementationDataType.
		return (PrimitiveImplementationDataType) super.getDataType();
	}

	/**
	 * Do not invoke directly. Overwrite this method in all subclasses.
	 */
	@Override
	protected CPrimitiveVariable clone(CharSequence nameExpression) {
		// Keeps type, initial value, options and scope and takes the new name; a subclass that
		// does not override this would be cloned as a plain CPrimitiveVariable.
		CPrimitiveVariable clone = new CPrimitiveVariable(getDataType(), nameExpression, getInitValue(), options, scope);
		// Comment and application data type are not constructor arguments, so they are copied
		// separately.
		clone.setComment(getComment());
		clone.setApplDataType(getApplDataType());
		return clone;
	}

	@Override
	protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(
			CVariableTypeDeclarationExpression declarationExpression) {
		// A primitive declaration needs nothing but the name, so the rest of the given expression
		// is dropped.
		return generateVariableDeclarationExpression(declarationExpression.getVariableNameExpression());
	}

	@Override
	public List<CVariable> getElementsInDepthFirstTraversal() {
		// A primitive has no members, so it is the only element of its own traversal.
		return Collections.singletonList(this);
	}

	/**
	 * Any call here is an error, since no member or element of a primitive can be referenced.
	 */
	@Override
	protected ICValue getExpressionTo(CVariable variable) {
		// A primitive has no members or elements to reach.
		throw new IllegalArgumentException("illegal reference type: " + getClass());
	}

	@Override
	protected void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions,
			CVariable referencedElement) {
		// a primitive references no elements
	}

	/**
	 * @return "variable++"
	 */
	public ICPrimitive increment() {
		// The expression yields the value before the increment, as C postfix ++ does.
		return new CPostfixOperation(this, "++");
	}

	/**
	 * @return "variable--"
	 */
	public ICPrimitive decrement() {
		return new CPostfixOperation(this, "--");
	}

	/**
	 * @return "variable &= value"
	 */
	public ICValue assignByBitAnd(ICPrimitive value) {
		// The right operand is taken as a primitive because bitwise compound operators only apply
		// to arithmetic values.
		return new CCompoundAssignment(this, "&=", value);
	}

	/**
	 * @return "variable |= value"
	 */
	public ICValue assignByBitOr(ICPrimitive value) {
		return new CCompoundAssignment(this, "|=", value);
	}

	/**
	 * @return "variable ^= value"
	 */
	public ICValue assignByBitXor(ICPrimitive value) {
		return new CCompoundAssignment(this, "^=", value);
	}

	/**
	 * Compound assignment such as "variable |= value", marked up for review like a simple
	 * assignment.
	 */
	private static class CCompoundAssignment extends CSimpleAssignment {
		private final String m_symbol;

		CCompoundAssignment(CPrimitiveVariable variable, String symbol, ICValue value) {
			// Reuses the review markup of CSimpleAssignment; only the operator symbol differs.
			super(variable, value);
			m_symbol = symbol;
		}

		@Override
		protected String getSymbol() {
			return m_symbol;
		}
	}

	/**
	 * Postfix increment or decrement of a primitive variable.
	 */
	private static class CPostfixOperation extends AbstractCUnaryVariablePostfixOperation {
		private final String m_symbol;

		CPostfixOperation(CPrimitiveVariable variable, String symbol) {
			super(variable);
			m_symbol = symbol;
		}

		@Override
		public String getSymbol() {
			return m_symbol;
		}

		@Override
		public int getPrecedence() {
			// C puts postfix ++ and -- in the highest precedence group, grouping left to right.
			return 1;
		}

		@Override
		public Associativity getAssociativity() {
			return Associativity.LEFT_TO_RIGHT;
		}
	}
}
