/*
 * Renders a C sizeof over a variable, preferring the name of its data type and otherwise falling
 * back to the variable's own expression text.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.AbstractCPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public class CSizeOfOperation extends AbstractCPrimitiveValue {

    private final CVariable value;

    public CSizeOfOperation(final CVariable value) {

        this.value = value;
    }

    @Override
    public int getPrecedence() {

        return 2;
    }

    @Override
    public Associativity getAssociativity() {

        return Associativity.RIGHT_TO_LEFT;
    }

    public CVariable getTarget() {

        return value;
    }

    @Override
    public String toString() {

        // For a variable whose type is named "uint32" this gives "sizeof(uint32)"; an unnamed type
        // falls through to the expression form.
        final String dataTypeName = value.getDataType().getName();
        if (dataTypeName != null) {
            return "sizeof(" + dataTypeName + ")";
        }
        return "sizeof(" + value.toString() + ")";
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        // Traversal still enters the variable, even when the rendered text names only its type.
        value.traverseCValues(cValues, predicate);
    }

}
