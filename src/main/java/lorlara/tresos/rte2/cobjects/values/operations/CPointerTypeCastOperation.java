/*
 * Models a C pointer cast such as "(T*)expr" that wraps another address value. It renders the cast
 * and dereferences through the cast's target type. Further casts are chained by wrapping this
 * node. Its review instructions are its own target-type and cast comments followed by those of the
 * wrapped address.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CPointerTypeCastOperation extends AbstractCAdressValue {

    private final PointerImplementationDataType type;
    private final ICAddress                     value;

    public CPointerTypeCastOperation(final ICAddress value, final PointerImplementationDataType type) {

        this.value = value;
        this.type = type;
    }

    @Override
    public int getPrecedence() {

        // Level 2 is the one the unary operators in this package share (casts, sizeof), against 13
        // for the conditional and 15 for the comma.
        return 2;
    }

    private String getSymbol() {

        return "(" + type.generateVariableDeclarationType() + ")";
    }

    @Override
    public String toString() {

        // The cast prefix is followed by the operand as rendered by parenthesiser, so the wrapped
        // address keeps its own text after "(T*)".
        return getSymbol() + parenthesiser(value);
    }

    @Override
    public CVariable followRef() {

        // The resulting variable has the pointer's target type, and its access expression is this
        // cast dereferenced, in local scope.
        return type.getTargetType().createCVariable(new CDereferenceOperation(this), null, CScope.LOCAL);
    }

    @Override
    public ICAddress castTo(final PointerImplementationDataType targetType) {

        // Wraps this node rather than swapping the type, so the earlier cast stays in the
        // generated text and in the review chain.
        return new CPointerTypeCastOperation(this, targetType);
    }

    @Override
    public PointerImplementationDataType getDataType() {

        return type;
    }

    @Override
    public void addReviewInstructions(final List<ReviewComment> reviewInstructions, final ICValue size) {

        // Order matters: first the size-based comment for the target, then a cast comment only for
        // non-void targets, then the operand's own comments with a null size, since the size
        // belongs to this cast's target.
        addReviewInstructionForTargetType(reviewInstructions, size);
        // only add if type != void
        if (type.getTargetType() != VoidImplementationDataType.VOID) {
            reviewInstructions.add(
                    ISafetyReviewTemplates.POINTER_CAST.createReviewComment(value, type.generateVariableDeclarationType()));
        }
        value.addReviewInstructions(reviewInstructions, null);
    }

    @Override
    public boolean isReadOnly() {

        // Writability follows the const qualifier on the pointed-to type, not on the operand.
        return type.isTargetConst();
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        value.traverseCValues(cValues, predicate);
    }

}
