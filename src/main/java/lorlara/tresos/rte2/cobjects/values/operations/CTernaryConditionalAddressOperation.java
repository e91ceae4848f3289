/*
 * Models a pointer-valued C conditional that picks one of two addresses. Which variable is
 * referenced depends on the runtime condition, so followRef and getDataType return null.
 * Writability, writable byte counts and review instructions are therefore gathered from both
 * branches.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Pointer version of the {@link CTernaryConditionalOperation} and {@link CTernaryConditionalVoidOperation}.
 *
 */
public class CTernaryConditionalAddressOperation extends AbstractCAdressValue {

    private final ICBoolean condition;
    private final ICAddress conditionTrue;
    private final ICAddress conditionFalse;

    public CTernaryConditionalAddressOperation(final ICBoolean condition, final ICAddress conditionTrue, final ICAddress conditionFalse) {

        this.condition = condition;
        this.conditionTrue = conditionTrue;
        this.conditionFalse = conditionFalse;
    }

    @Override
    public int getPrecedence() {

        // 13 with right-to-left associativity matches C's conditional operator, so a ? p : b ? q :
        // r groups to the right.
        return 13;
    }

    @Override
    public Associativity getAssociativity() {

        return Associativity.RIGHT_TO_LEFT;
    }


    @Override
    public String toString() {

        // Unlike the primitive variant, the operands are joined as they are, without going through
        // parenthesiser.
        return condition + " ? " + conditionTrue + " : " + conditionFalse;
    }

    @Override
    public <T extends CVariable> T followRef() {

        // Callers must handle null here; addReviewInstructions below does the same for the
        // branches, so a nested conditional branch is skipped.
        return null;
    }

    @Override
    public AbstractImplementationDataType getDataType() {

        return null;
    }

    @Override
    public boolean isReadOnly() {

        // One writable branch makes the whole expression writable.
        return conditionTrue.isReadOnly() && conditionFalse.isReadOnly();
    }

    @Override
    public String getMaximumNumberOfWritableBytes() {

        // With branches reporting "8" and "4" the text is "8 (if condition evaluates to true) or 4
        // (if condition evaluates to false)".
        return conditionTrue.getMaximumNumberOfWritableBytes() + " (if condition evaluates to true)"
                    + " or "
                    + conditionFalse.getMaximumNumberOfWritableBytes() + " (if condition evaluates to false)";
    }

    @Override
    public void addReviewInstructions(final List<ReviewComment> reviewInstructions, final ICValue size) {

        // The size check for this node comes first, then the references of each branch whose
        // followRef is not null.
        addReviewInstructionForTargetType(reviewInstructions, size);

        CVariable ref = conditionTrue.followRef();
        if (ref != null) {
            ref.traverseReferencesForReviewInstructions(reviewInstructions);
        }

        ref = conditionFalse.followRef();
        if (ref != null) {
            ref.traverseReferencesForReviewInstructions(reviewInstructions);
        }
    }


    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {

        // The condition is visited before the branches, in source order.
        condition.traverseCValues(cValues, predicate);
        conditionTrue.traverseCValues(cValues, predicate);
        conditionFalse.traverseCValues(cValues, predicate);
    }

}
