/*
 * Renders a C comma expression whose read-only state comes from its primitive right operand, while
 * traversal walks both operands. It also serves as a CharSequence by delegating to its rendered
 * text. That lets it stand as a variable's name value.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

/**
 * A primitive value comma operation, e.g "a = b, c"
 *
 */
public class CPrimitiveValueCommaOperation extends AbstractCPrimitiveValue
        implements CVariable.ICVariableNameValue {

    private final ICValue     left;
    private final ICPrimitive right;

    public CPrimitiveValueCommaOperation(final ICValue left, final ICPrimitive right) {

        this.left = left;
        this.right = right;
    }

    @Override
    public int getPrecedence() {

        // 15 with left-to-right associativity matches C's comma, the loosest operator, so nested
        // operands are bracketed by parenthesiser as needed.
        return 15;
    }

    @Override
    public Associativity getAssociativity() {

        return Associativity.LEFT_TO_RIGHT;
    }

    @Override
    public String toString() {

        return parenthesiser(left) + ", " + parenthesiser(right);
    }


    @Override
    public int length() {

        // Each CharSequence method renders the whole expression again, so length, charAt and
        // subSequence always agree with toString but each call costs a full render.
        return toString().length();
    }

    @Override
    public char charAt(final int index) {

        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(final int start, final int end) {

        return toString().subSequence(start, end);
    }

    @Override
    public boolean isReadOnly() {

        // A comma expression yields its right operand, so only the right side decides whether the
        // result can be written.
        return right.isReadOnly();
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        // Left is visited before right, the same order in which C evaluates the operands.
        left.traverseCValues(cValues, predicate);
        right.traverseCValues(cValues, predicate);
    }

}
