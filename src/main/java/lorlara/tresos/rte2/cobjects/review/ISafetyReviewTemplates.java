package lorlara.tresos.rte2.cobjects.review;

/**
 * Holds definitions of {@link ReviewTemplate} instances for freedom from interference analysis.
 */
public class ISafetyReviewTemplates 
{
	/** Comment template for a justification that a write assignment to a Rte local or global variable can occur. */
	public static final ReviewTemplate ASSIGNMENT_TO_RTE_LOCAL_GLOBAL_VAR =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.VariableAssignment.Justification",
			"Destination of assignment only writes to a Rte local or global variable.");	

	/** Comment template for a justification of a non-writing function call. */
	public static final ReviewTemplate FUNC_WITH_NO_OR_IN_ARGS =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.FunctionCall.ReadOnly.Justification",
			"Called function has no or only IN arguments.");	

	/** Comment template for a justification of an pointer access of simple type. */
	public static final ReviewTemplate POINTER_ACCESS_JUSTIFIED =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.WriteAccess.PointerType.Justification",
			"Since the target type of pointer/address %s is %s which is equal to the size indicator, "
			+ "no further review is required to verify that size indicator and payload type match.");	

	/** Comment template for a justification of a call of a disabled trace hook. */
	public static final ReviewTemplate FUNC_HOOK_DISABLED =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.FunctionCall.HookDisabled.Justification",
			"The trace hook is disabled in the configuration (RTE_VFB_TRACE is set to FALSE).");	

	/** Comment template for a justification of a read-only preprocessor macro. */
	public static final ReviewTemplate READ_ONLY_MACRO =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.PreprocessorMacro.ReadOnly.Justification",
			"The value/identifier returned by the preprocessor macro is read-only and cannot be modified by the user.");	

	/** Comment template to verify that the index value represented by the argument is always smaller than the array length represented by the second argument. */
	public static final ReviewTemplate ARRAY_ACCESS =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.ArrayElement",
			"Verify that the index %s is smaller than the length of the array %s.");	

	/** Comment template to verify that the pointer is not NULL and points to a valid memory location where the type is unknown. */
	public static final ReviewTemplate POINTER_ACCESS_VOID =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.VoidPointer",
			"Verify that the pointer %s is never NULL.");	

	/** Comment template to verify that the pointer is never NULL and points to a memory location where the specific type is valid. */
	public static final ReviewTemplate POINTER_ACCESS_WITH_TYPE_NOT_NULL =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.PointerTypeAndNotNull",
			"Verify that the pointer %s always points to a %s type and is never NULL.");	

	/** Comment template to verify that the pointer points to a memory location where the specific type is valid. */
	public static final ReviewTemplate POINTER_ACCESS_WITH_TYPE =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.PointerType",
			"Verify that the pointer %s always points to a %s type.");	

	/** Comment template for a justification of an array access. */
	public static final ReviewTemplate ARRAY_POINTER_VALID_JUSTIFICATION =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.WriteAccess.ArrayType.Justification",
			"The global/local variable %s is declared with the array type %s and thus the address is always valid.");	

	/** Comment template to verify that the pointer is valid and is compatible to the provided target type */
	public static final ReviewTemplate POINTER_CAST =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.PointerCast",
			"Verify that the pointer/address %s can be casted to a %s type.");	

	/** Comment template to verify that the void pointer points to a valid memory, its byte width is sufficient enough and it can be written to. */
	public static final ReviewTemplate VOID_POINTER_ACCESS =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.VoidPointer",
			"The actual type of the void pointer %s is not known by the Rte. Verify that the pointer points to a memory location where sufficient bytes can be written to that are required for the copy operation.");	

	/** Comment template to verify that the (void) pointer points to a valid memory location where a certain number of bytes can be written to. */
	public static final ReviewTemplate POINTER_ACCESS_WITH_SIZE =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.WriteAccess.PointerWithSize",
			"Verify that %s points to a memory location where %s bytes can be written to.");	

	/** Comment template for some additional written argument of a function call. */
	public static final ReviewTemplate FUNC_WITH_OUT_INOUT_ARGS =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.FunctionCall.OutInoutArg",
			"Verify that the called function does not write more than %s bytes to %s.");	

	/** 
	 * Comment template for some additional written argument of a function call. In addition to the verification requirement, the size indicator itself has been reviewed already.
	 * 
	 * @see #POINTER_ACCESS_JUSTIFIED
	 */
	public static final ReviewTemplate FUNC_WITH_SIZE_ARGUMENT_REVIEWED =
			new ReviewTemplate(ReviewTemplate.ReviewType.JUSTIFICATION, "RTE.Review.FunctionCall.OutInoutArgSizeIndicator.Justification",
			"The function was declared as 'reviewed' which already ensures that it never writes more than %s bytes as specified by the size indicator.");	

	/** 
	 * Comment template for an additional written argument of a function call where no size indicator 
	 * has been specified in the interface specification and thus cannot be calculated.
	 */
	public static final ReviewTemplate FUNC_WITH_OUT_INOUT_VOID_ARGS =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.FunctionCall.OutInoutVoidArg",
			"The passed argument is a void pointer and thus the actual type cannot be determined by the Rte. Verify that the function does not "
			+ "write more bytes to the argument than provided by the memory location where the pointer points to.");	

	/**
	 * The header line information for all review instructions/justifications for an out or inout argument of 
	 * an explicit API call or a consumed interface function call.
	 */
	public static final ReviewTemplate REVIEW_INSTRUCTIONS_FOR_PARAMETER =
			new ReviewTemplate(null, "",
			"Review instructions/justifications for $<u$>parameter #%d$</u$> with name '%s' and passed argument '%s':", false);	

	/**
	 * Instruction to verify each usage of a variable value returned by an preprocessor macro.
	 * At the point of the implementation of the preprocessor macro, we cannot verify the usage.
	 */
	public static final ReviewTemplate REVIEW_INSTRUCTIONS_FOR_MODIFIABLE_PREPROCESSOR_MACRO =
			new ReviewTemplate(ReviewTemplate.ReviewType.INSTRUCTION, "RTE.Review.PreprocessorMacro.PossibleWriteAcccess",
			"Verify that the user of this macro does not write more than %s bytes to the returned variable.");	
}
