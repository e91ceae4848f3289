package lorlara.tresos.rte2.cobjects.review;

import java.util.List;

/**
 * Text template of a review comment for the freedom from interference source code report. The text
 * is a format string filled with the arguments given when the comment is created.
 */
public class ReviewTemplate
{
	/**
	 * Kind of a review comment; a later constant needs more attention than an earlier one.
	 */
	public enum ReviewType
	{
		/** The code is justified and needs no further review. */
		JUSTIFICATION("highlight-review-justification", "lightgreen", "color:green"),
		/** The code must be reviewed by the user. */
		INSTRUCTION("highlight-review-instruction", "yellow", "color:red");

		/**
		 * Constants are declared in ascending order of attention; getHighestReviewType and
		 * ReviewGroup compare by declaration order, so a new constant must be placed accordingly.
		 */
		private final String m_styleName;
		private final String m_expressionBackgroundColor;
		private final String m_commentStyle;

		private ReviewType(String styleName, String expressionBackgroundColor, String commentStyle)
		{
			m_styleName = styleName;
			m_expressionBackgroundColor = expressionBackgroundColor;
			m_commentStyle = commentStyle;
		}

		/** @return the style class of a highlighted expression */
		public String getExpressionStyleName()
		{
			return m_styleName;
		}

		public String getExpressionBackgroundColor()
		{
			return m_expressionBackgroundColor;
		}

		/** @return the style class of the comment text */
		public String getCommentStyleName()
		{
			// e.g. "highlight-review-instruction" gives "highlight-review-instruction-comment".
			return m_styleName + "-comment";
		}

		public String getCommentStyle()
		{
			return m_commentStyle;
		}

		/**
		 * @return the type needing the most attention among the comments (groups count with their
		 *         members), or null if none has a type
		 */
		public static ReviewType getHighestReviewType(List<ReviewComment> reviewComments)
		{
			// Starts at null, so an empty list, or one whose comments all lack a type, yields
			// null.
			ReviewType highest = null;
			for (ReviewComment comment : reviewComments)
			{
				// A group answers through its override, so the types of nested members count too.
				ReviewType type = comment.getReviewType();
				if (type != null && (highest == null || type.compareTo(highest) > 0))
				{
					highest = type;
				}
			}
			return highest;
		}
	}

	private final ReviewType m_reviewType;
	private final String m_id;
	private final String m_text;
	private final boolean m_showId;

	public ReviewTemplate(ReviewType reviewType, String id, String text)
	{
		// The id is shown by default.
		this(reviewType, id, text, true);
	}

	/**
	 * @param showId whether the generated comment starts with the template id
	 */
	public ReviewTemplate(ReviewType reviewType, String id, String text, boolean showId)
	{
		m_reviewType = reviewType;
		m_id = id;
		m_text = text;
		m_showId = showId;
	}

	public ReviewType getReviewType()
	{
		return m_reviewType;
	}

	public String getId()
	{
		return m_id;
	}

	public boolean isShowId()
	{
		return m_showId;
	}

	/**
	 * @return the template text filled with the arguments
	 */
	public String format(Object... args)
	{
		// The text is a java.util.Formatter pattern: arguments that do not fit its conversions
		// make String.format throw, and extra arguments are ignored.
		return String.format(m_text, args);
	}

	public ReviewComment createReviewComment(Object... args)
	{
		return new ReviewComment(this, args);
	}

	/**
	 * @return a group headed by this template's text, to be filled with its member comments
	 */
	public ReviewGroup createReviewGroup(Object... args)
	{
		return new ReviewGroup(this, args);
	}
}
