package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.EnumSet;
import java.util.List;

/**
 * Base of variables that are addresses themselves: pointers, function pointers and arrays.
 */
public abstract class AbstractCAddressVariable extends CVariable implements ICAddress {

	public AbstractCAddressVariable(AbstractImplementationDataType dataType, CharSequence nameExpression,
			ICValue initialValue, EnumSet<Options> options, CScope scope) {
		super(dataType, nameExpression, initialValue, options, scope);
	}

	/**
	 * Whether the address may be invalid and its target has to be reviewed. Implementations that
	 * are always valid add their justification to the review instructions and return false.
	 */
	protected boolean canBeInvalid(List<ReviewComment> reviewInstructions) {
		// By default every address may be invalid, so the target review instruction is always
		// added.
		return true;
	}

	@Override
	public void addReviewInstructionForTargetType(List<ReviewComment> reviewInstructions, ICValue size) {
		// canBeInvalid may itself append its justification, so it runs before and instead of the
		// target instruction.
		if (canBeInvalid(reviewInstructions)) {
			ICAddress.super.addReviewInstructionForTargetType(reviewInstructions, size);
		}
	}

	/**
	 * Adds the instructions for the target and those of the variables this address is reached
	 * through.
	 */
	@Override
	public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size) {
		// The instruction for the target comes first, then those of the variables this address is
		// reached through.
		addReviewInstructionForTargetType(reviewInstructions, size);
		traverseReferencesForReviewInstructions(reviewInstructions);
	}
}
