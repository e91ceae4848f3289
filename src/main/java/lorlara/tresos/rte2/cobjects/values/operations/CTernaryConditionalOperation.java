/*
 * Renders a C conditional expression over primitive values, bracketing each operand through
 * parenthesiser. Traversal visits the condition and then both branches.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CTernaryConditionalOperation extends AbstractCPrimitiveValue {

    private final ICBoolean condition;
    private final ICPrimitive conditionTrue;
    private final ICPrimitive conditionFalse;

    public CTernaryConditionalOperation(final ICBoolean condition, final ICPrimitive conditionTrue, final ICPrimitive conditionFalse) {

        this.condition = condition;
        this.conditionTrue = conditionTrue;
        this.conditionFalse = conditionFalse;
    }

    @Override
    public int getPrecedence() {

        // 13 and right-to-left match C's conditional, so a ? b : c ? d : e binds as a ? b : (c ? d
        // : e).
        return 13;
    }

    @Override
    public Associativity getAssociativity() {

        return Associativity.RIGHT_TO_LEFT;
    }


    @Override
    public String toString() {

        // Each of the three parts is parenthesised separately against this node's precedence, so a
        // comma expression used as a branch is bracketed.
        final StringBuilder sb = new StringBuilder();
        sb.append(parenthesiser(condition));
        sb.append(" ? ");
        sb.append(parenthesiser(conditionTrue));
        sb.append(" : ");
        sb.append(parenthesiser(conditionFalse));
        return sb.toString();
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        // The condition comes first, then the true branch and the false branch, matching the
        // rendered order.
        condition.traverseCValues(cValues, predicate);
        conditionTrue.traverseCValues(cValues, predicate);
        conditionFalse.traverseCValues(cValues, predicate);
    }

}
