package lorlara.tresos.rte2.cobjects.review;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Holds utility methods to add HTML markup for a given formatted C code expression to illustrate
 * safety-related posts.
 */
public class CodeHTMLMarkup {
	public static final String REVIEW_COMMENT_CLASS = "highlight-review-comment";
	public static final String REVIEW_COMMENT_STYLE = "background: lightblue;color:grey";

	/**
	 * Non-greedy, so each "$<...>" tag is removed on its own instead of everything from the first
	 * tag to the last.
	 */
	private static final Pattern REGEX_TAGS = Pattern.compile("\\$<.*?>");
	
	// Token escaping / un-escaping in C comments
	private static final Map<String,Pair<String,String>> ESCAPE_TOKENS = new HashMap<>();
	private static final Pattern HTML_CODE_PATTERN;
	static {
		// Each plain token matches only when the character before it is not '$', so "$<" is left
		// for its own entry below. The lookbehind needs one preceding character, so a token at
		// position 0 of the text is never escaped.
		ESCAPE_TOKENS.put("&", new Pair<>("(?<=[^$])&", "&amp;"));
		ESCAPE_TOKENS.put(">", new Pair<>("(?<=[^$])>", "&gt;"));
		ESCAPE_TOKENS.put("<", new Pair<>("(?<=[^$])<", "&lt;"));
		ESCAPE_TOKENS.put("\"", new Pair<>("(?<=[^$])\"", "&quot;"));
		ESCAPE_TOKENS.put("'", new Pair<>("(?<=[^$])'", "&apos;"));
		// '$'-prefixed tokens mark real HTML written by wrap(); escape() drops the '$' and emits
		// the raw character, e.g. "$<mark$>" becomes "<mark>".
		ESCAPE_TOKENS.put("$&", new Pair<>("[$]&", "&"));
		ESCAPE_TOKENS.put("$>", new Pair<>("[$]>", ">"));
		ESCAPE_TOKENS.put("$<", new Pair<>("[$]<", "<"));
		ESCAPE_TOKENS.put("$\"", new Pair<>("[$]\"", "\""));
		ESCAPE_TOKENS.put("$'", new Pair<>("[$]'", "'"));
		
		// All patterns are joined into one alternation. find() returns the matched text without
		// the lookbehind, so "<" maps back to its "&lt;" entry and "$<" to its "<" entry.
		HTML_CODE_PATTERN = Pattern.compile(String.join("|", 
				ESCAPE_TOKENS.values().stream().map(p -> p.getFirst())
				.collect(Collectors.toCollection(LinkedHashSet::new))));
	}

	/**
	 * Adds the HTML markup required to visualize a single review comment in the source code report.
	 * 
	 * @param expression  the expression to be formatted
	 * @param reviewComment  the single review comment
	 * 
	 * @return {@code expression} with HTML markup
	 */
	public static String wrap(String expression, ReviewComment reviewComment) {
		return wrap(expression, Collections.singletonList(reviewComment));
	}

	/**
	 * Adds the HTML markup required to visualize a list of review comment in the source code report.
	 * 
	 * @param expression  the expression to be formatted
	 * @param reviewComments  a list of review comments
	 * 
	 * @return {@code expression} with HTML markup
	 */
	public static String wrap(String expression, List<ReviewComment> reviewComments) {
		ReviewTemplate.ReviewType reviewType = ReviewTemplate.ReviewType.getHighestReviewType(reviewComments);
		if (reviewType != null) {
			StringBuilder output = new StringBuilder();
			// Markup is written with '$'-prefixed characters so escape() can tell generated tags
			// from '<', '>' and quotes in the C code.
			output.append("$<mark class=$\"");
			output.append(reviewType.getExpressionStyleName());
			output.append("$\"$>");
			output.append(expression);
			output.append("$</mark$>");
			output.append("$<mark class=$\"");
			output.append(REVIEW_COMMENT_CLASS);
			// The review text sits inside a C comment after the highlighted expression, so the
			// plain code stays valid C once tags are stripped.
			output.append("$\"$>/* ");
			boolean first = true;
			for (ReviewComment comment : reviewComments) {
				if (first) {
					first = false;
					// A group starts with its own header line, so it begins on a fresh line even
					// when it is the first comment.
					if (comment instanceof ReviewGroup) {
						output.append("\n");
					}
				} else {
					output.append("\n");
				}
				comment.generateWithMarkup(output);
			}
			output.append(" */$</mark$>");
			return output.toString();
		} else {
			return expression;
		}
	}

	/** Removes any highlighting text from the expression -> only plain text is returned. */
	public static CharSequence removeHtmlHighLightingTextFromExpression(CharSequence str)
	{
		// Only '$'-prefixed tags are removed. Escaped entities and a lone '$' stay as they are.
		return new StringBuilder(REGEX_TAGS.matcher(str).replaceAll(""));
	}
	
	/**
	 * Adds HTML markup to the passed function call expression to visualize that the outOnly or
	 * inOut arguments (written parameters) require an additional review.
	 * 
	 * @param paramToArgs  the mapping of the parameter to the passed argument
	 * @param expression  the result of the formatting of the function call
	 * @param type  the type of the function
	 * 
	 * @return the formatted expression with HTML markup
	 */
	public static String addFunctionCallMarkup(Map<Argument, ICValue> paramToArgs, String expression,
			CFunctionPrototype.FunctionType type) {
		// With review instructions disabled, the expression is returned unchanged.
		if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions()) {
			Map<Argument, ICAddress> outInoutArguments = new LinkedHashMap<>();
			Map<Argument, Integer> outInoutArgumentPosition = new LinkedHashMap<>();
			int position = 0;
			for (Map.Entry<Argument, ICValue> argumentEntry : paramToArgs.entrySet()) {
				Argument parameter = argumentEntry.getKey();
				ICValue argument = argumentEntry.getValue();
				// Positions are 1-based and follow the map's iteration order, which is used as the
				// parameter order in the group header.
				position++;
				if (parameter.getDirection() == ArgumentDirectionType.INOUT ||
						parameter.getDirection() == ArgumentDirectionType.OUT) {
					Assert.assertTrue("out or inout arguments must always be of type ICAddress", argument instanceof ICAddress);
					outInoutArguments.put(parameter, (ICAddress) argument);
					outInoutArgumentPosition.put(parameter, position);
				}
			}

			// A hook call while VFB tracing is off gets only the hook justification, whatever its
			// arguments are.
			if (type == CFunctionPrototype.FunctionType.HOOK && !IntermediateModel.getInstance().getEcucAccessor().rte.isVfbTraceEnabled()) {
				expression = wrap(expression, ISafetyReviewTemplates.FUNC_HOOK_DISABLED.createReviewComment());
			} else if (outInoutArguments.isEmpty()) {
				expression = wrap(expression, ISafetyReviewTemplates.FUNC_WITH_NO_OR_IN_ARGS.createReviewComment());
			} else {
				List<ReviewComment> reviewInstructions = new ArrayList<>();
				for (Map.Entry<Argument, ICAddress> argumentEntry : outInoutArguments.entrySet()) {
					List<ReviewComment> reviewInstructionsPerArgument = new ArrayList<>();
					Argument parameter = argumentEntry.getKey();
					ICAddress argument = argumentEntry.getValue();
					Argument sizeIndicator = parameter.getSizeIndicator();
					String expectedBytesToWrite;
					if (sizeIndicator != null) {
						ICValue sizeParam = paramToArgs.get(sizeIndicator);
						// The size indicator must be one of this call's own arguments. Its C
						// expression text becomes the byte count in the review text.
						Assert.assertNotNull("size indicator argument " + sizeIndicator.toString() + " refers to non-existing argument", sizeParam);
						expectedBytesToWrite = sizeParam.toString();
						argument.addReviewInstructions(reviewInstructionsPerArgument, sizeParam);
					} else {
						expectedBytesToWrite = argument.getMaximumNumberOfWritableBytes();
						argument.addReviewInstructions(reviewInstructionsPerArgument, null);
					}
					if (parameter.isReviewedForCopyWithSize()) {
						reviewInstructionsPerArgument.add(ISafetyReviewTemplates.FUNC_WITH_SIZE_ARGUMENT_REVIEWED.createReviewComment(expectedBytesToWrite));
					} else if (expectedBytesToWrite == null) {
						reviewInstructionsPerArgument.add(ISafetyReviewTemplates.FUNC_WITH_OUT_INOUT_VOID_ARGS.createReviewComment());
						if (IntermediateModel.isRteDebug()) {
							throw new IllegalStateException("The provided argument " + argument.toString() + " is a void pointer and thus the "
									+ "number of writeable bytes cannot be determined. Please add a size indicator to the argument so that the Rte "
									+ "can determine the number of writeable bytes.");
						}
					} else {
						reviewInstructionsPerArgument.add(ISafetyReviewTemplates.FUNC_WITH_OUT_INOUT_ARGS.createReviewComment(expectedBytesToWrite, parameter.getCVariable()));
					}
					// This is always true, since one of the branches above always adds a comment.
					// The group takes the per-argument list after it has been added to the list.
					if (!reviewInstructionsPerArgument.isEmpty()) {
						ReviewGroup reviewGroup = ISafetyReviewTemplates.REVIEW_INSTRUCTIONS_FOR_PARAMETER.createReviewGroup(outInoutArgumentPosition.get(parameter),
								parameter.getName(), argument);
						reviewInstructions.add(reviewGroup);
						reviewGroup.setReviewComments(reviewInstructionsPerArgument);
					}
				}
				expression = wrap(expression, reviewInstructions);
			}
		}
		return expression;
	}

	/**
	 * Adds HTML markup to the passed assignment value expression to visualize that the destination
	 * of the assignment (a Rte local or global variable) requires an additional review.
	 * 
	 * @param variable  the destination of the assignment
	 * @param expression  the result of the formatting of the assignment expression
	 * 
	 * @return the formatted expression with HTML markup
	 */
	public static String addAssignmentMarkup(CVariable variable, String expression) {
		String markup = expression;
		if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions()) {
			List<ReviewComment> reviewInstructions = new ArrayList<>();
			variable.traverseReferencesForReviewInstructions(reviewInstructions);
			// With no reference-derived instructions, the write is justified as targeting only an
			// RTE local or global variable.
			if (reviewInstructions.isEmpty()) {
				markup = wrap(expression, ISafetyReviewTemplates.ASSIGNMENT_TO_RTE_LOCAL_GLOBAL_VAR.createReviewComment());
			} else {
				markup = wrap(expression, reviewInstructions);
			}
		}
		return markup;
	}
	
	/** Escapes the C code expression. Used in the source file report to display properly code files. */
	public static String escape(String text) {
		Matcher matcher = HTML_CODE_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Only a match with a map entry is replaced. Unmatched text is copied by
			// appendReplacement/appendTail.
			Pair<String,String> pair = ESCAPE_TOKENS.get(matcher.group());
			if (pair != null) {
				// The replacement strings contain no '$' or '\' characters, so appendReplacement
				// takes them literally.
				matcher.appendReplacement(sb, pair.getLast());
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
