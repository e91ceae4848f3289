package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.operations.CPointerTypeCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.ICComparable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

/**
 * A C expression of pointer type: pointer variables, arrays, address-of operations, pointer casts
 * and calls returning a pointer.
 */
public interface ICAddress extends ICComparable
	{
	/**
	 * @return the variable this address points to, or null if it cannot be followed
	 */
	public <T extends CVariable> T followRef();

	/**
	 * @return the (pointer) data type of this address expression
	 */
	public AbstractImplementationDataType getDataType();

	/**
	 * @return a cast of this address to the given pointer type
	 */
	default public ICAddress castTo( PointerImplementationDataType targetType )
		{
		return new CPointerTypeCastOperation( this, targetType );
		}

	/**
	 * @return whether this pointer may be null; true unless known otherwise
	 */
	default public boolean canTargetBeNull()
		{
		// Overriding this with false selects POINTER_ACCESS_WITH_TYPE instead of the NOT_NULL
		// variant in addReviewInstructionForTargetType.
		return true;
		}

	/**
	 * @return the C text giving how many bytes may be written through this address, null if the
	 *         target type is void or unknown
	 */
	default public String getMaximumNumberOfWritableBytes()
		{
		// A void target reports no writable size, even when the address can be followed to a
		// variable.
		if( getTargetType() instanceof VoidImplementationDataType )
			{
			return null;
			}
		final CVariable target = followRef();
		// An address that cannot be followed to a variable also gives null.
		return target != null ? target.getMaximumNumberOfWritableBytes() : null;
		}

	/**
	 * Adds the review instructions for an access through this address.
	 * @param size the number of bytes accessed, null for the size of the target
	 */
	default public void addReviewInstructions( List<ReviewComment> reviewInstructions, ICValue size )
		{
		// The type check runs first, so its instruction precedes those gathered from the
		// referenced variable.
		addReviewInstructionForTargetType( reviewInstructions, size );
		final CVariable target = followRef();
		if( target != null )
			{
			target.traverseReferencesForReviewInstructions( reviewInstructions );
			}
		}

	/**
	 * @return the type this address points to (for a pointer type its target type)
	 */
	default public AbstractImplementationDataType getTargetType()
		{
		final AbstractImplementationDataType dataType = getDataType();
		// A data type that is not a pointer type is returned as it is.
		return dataType instanceof PointerImplementationDataType ? ((PointerImplementationDataType) dataType).getTargetType() : dataType;
		}

	/**
	 * Adds the review instruction that the pointer is valid for its target type, or, for a target
	 * of unknown type, for the accessed number of bytes.
	 * @param size the number of bytes accessed, null if unknown
	 */
	default public void addReviewInstructionForTargetType( List<ReviewComment> reviewInstructions, ICValue size )
		{
		final AbstractImplementationDataType targetType = getTargetType();
		// Without a known target type only the accessed size can be named: with a size the size
		// template is used, otherwise the void pointer template.
		if( targetType == null || targetType instanceof VoidImplementationDataType )
			{
			if( size != null )
				{
				reviewInstructions.add( ISafetyReviewTemplates.POINTER_ACCESS_WITH_SIZE.createReviewComment( this, size ) );
				}
			else
				{
				reviewInstructions.add( ISafetyReviewTemplates.VOID_POINTER_ACCESS.createReviewComment( this ) );
				}
			}
		else if( canTargetBeNull() )
			{
			// A pointer that may be null gets the NOT_NULL template; both variants receive the
			// address and the target type name.
			reviewInstructions.add( ISafetyReviewTemplates.POINTER_ACCESS_WITH_TYPE_NOT_NULL.createReviewComment( this, targetType.getNameNotNull() ) );
			}
		else
			{
			reviewInstructions.add( ISafetyReviewTemplates.POINTER_ACCESS_WITH_TYPE.createReviewComment( this, targetType.getNameNotNull() ) );
			}
		}
	}
