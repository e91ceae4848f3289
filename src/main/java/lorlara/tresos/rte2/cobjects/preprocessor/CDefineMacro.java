/*
 * Renders an object-like #define with an optional replacement value. When the ECUC setting for
 * freedom-from-interference instructions is on, the value text is wrapped in HTML markup carrying
 * instructions. Read-only values get a fixed instruction, addresses supply their own, and
 * variables get a writable-bytes instruction plus those gathered from their references. Values
 * with precedence above 1 are parenthesised, and equality and hash use only the macro name, so two
 * defines of one name with different values count as equal.
 */
package lorlara.tresos.rte2.cobjects.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ComplexValueElementSeparatorStrategy;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CDefineMacro extends AbstractCMacro {

	private final String define;
	private final ICValue destination;

	public ICValue getDestination()
	{
		return destination;
	}

	public CDefineMacro(String define) {
		this(define, null);
	}

	public CDefineMacro(CDefine define) {
		this(define.toString(), define.getValue());
	}

	public CDefineMacro(String define, ICValue destination) {
		// The name is required, while a null destination is allowed and prints a bare "#define
		// NAME".
		Assert.assertNotNull("define", define);
		this.define = define;
		this.destination = destination;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder("#define ").append(define);
		if (destination != null) {
			String destinationText = getDestination().toString(ComplexValueElementSeparatorStrategy.MACRO_COMPLEX_NL_ARRAY_SAME_LINE);
			if (IntermediateModel.getInstance().getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions()) {
				if(destination.isReadOnly())
				{
					destinationText = CodeHTMLMarkup.wrap(destinationText, ISafetyReviewTemplates.READ_ONLY_MACRO.createReviewComment());
				} else {
					List<ReviewComment> reviewInstructions = new ArrayList<>();
					// Values that are neither read-only, addresses nor variables get no markup.
					if (destination instanceof ICAddress) {
						((ICAddress) destination).addReviewInstructions(reviewInstructions, null);
						destinationText = CodeHTMLMarkup.wrap(destinationText, reviewInstructions);
					} else if (destination instanceof CVariable) {
						CVariable variable = (CVariable) destination;
						reviewInstructions.add(ISafetyReviewTemplates.REVIEW_INSTRUCTIONS_FOR_MODIFIABLE_PREPROCESSOR_MACRO.createReviewComment(variable.getMaximumNumberOfWritableBytes()));
						variable.traverseReferencesForReviewInstructions(reviewInstructions);
						destinationText = CodeHTMLMarkup.wrap(destinationText, reviewInstructions);
					}
				}
			}
			// With precedence 0 or 1 the output is "#define A x", and with precedence 3 it is
			// "#define A (x)". The parentheses sit outside any markup.
			boolean parenthesesRequired = (destination.getPrecedence() > 1);
            ret.append(" ");
            GeneralHelpers.appendIf(ret,parenthesesRequired,"(");
			ret.append(destinationText);
			GeneralHelpers.appendIf(ret,parenthesesRequired,")");
		}
		return ret.append(generateComment()).toString();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CDefineMacro && ((CDefineMacro) other).define.equals(this.define);
	}

	@Override
	public int hashCode() {
		// Matches equals, which compares only the name.
		return 31 * define.hashCode();
	}

	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> altTraversal)
	{
		if (destination != null) {
			getDestination().traverseCValues(cValues, altTraversal);
		}
		
	}
}
