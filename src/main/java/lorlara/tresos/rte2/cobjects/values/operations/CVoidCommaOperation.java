/*
 * Models a C comma expression of void type. The left operand is evaluated only for its effect, and
 * the void right operand decides whether the result is read-only. Traversal visits left, then
 * right.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;

import java.util.Set;
import java.util.function.Predicate;

/**
 * A void value comma operation, e.g &quot;a, b&quot;.
 *
 */
public class CVoidCommaOperation extends CValue implements ICVoid {

    /**
     * Unlike the other operations, these fields are not final and are package-visible, so
     * same-package code can replace the operands after construction.
     */
    ICValue     left;
    ICVoid right;

    public CVoidCommaOperation(final ICValue left, final ICVoid right) {

        this.left = left;
        this.right = right;
    }

    @Override
    public int getPrecedence() {

        // 15 and left-to-right match C's comma operator.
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
    public boolean isReadOnly() {

        // Only the right operand forms the value of a comma expression, so the left side is
        // ignored here.
        return right.isReadOnly();
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        left.traverseCValues(cValues, predicate);
        right.traverseCValues(cValues, predicate);
    }

}
