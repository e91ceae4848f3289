package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Allows to create a void expression from another expression e.g.
 *
 * <p>(void)x</p>
 *
 * <p> This can be used as parameter to a function taking a
 * optional variable of type void e.g.</p>
 * <p>
 *   func(x, (void)dummy);
 * </p>
 *
 *
 */
public class CVoidCastOperation extends CValue implements ICVoid {

    private final ICValue value;

    public CVoidCastOperation(final ICValue value) {

        this.value = value;
    }

    @Override
    public int getPrecedence() {

        // Precedence 2 with right-to-left grouping matches C unary casts.
        return 2;
    }

    @Override
    public Associativity getAssociativity() {

        return Associativity.RIGHT_TO_LEFT;
    }

    @Override
    public String toString() {

        // The operand is parenthesised when it binds looser than a cast, e.g. "(void)(a, b)".
        return "(void)" + parenthesiser(value);
    }

    @Override
    public boolean isReadOnly() {

        // Writability is passed through from the cast operand.
        return value.isReadOnly();
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        value.traverseCValues(cValues, predicate);
    }
}
