package lorlara.tresos.rte2.cobjects.review;

/**
 * One review comment: a template filled with its arguments.
 */
public class ReviewComment
{
	private final ReviewTemplate m_template;
	/**
	 * Formatted once in the constructor; toString and generateWithMarkup both return this stored
	 * text.
	 */
	private final String m_text;

	public ReviewComment(ReviewTemplate template, Object... args)
	{
		m_template = template;
		// the arguments are rendered now, so later changes to them do not alter the comment
		m_text = template.format(args);
	}

	public ReviewTemplate getTemplate()
	{
		return m_template;
	}

	public ReviewTemplate.ReviewType getReviewType()
	{
		return m_template.getReviewType();
	}

	/**
	 * Appends the comment with markup for the source code report: a styled span holding the id (if
	 * shown) and the text. Markup characters are '$'-prefixed, see CodeHTMLMarkup.escape.
	 */
	public void generateWithMarkup(StringBuilder output)
	{
		ReviewTemplate.ReviewType type = getReviewType();
		if (type != null)
		{
			// Without a type no span is opened, and the closing tag below is skipped to match.
			output.append("$<span class=$\"").append(type.getCommentStyleName()).append("$\"$>");
		}
		// The id prefix is written only when the template asks for it and the id is non-empty,
		// e.g. "[ID] text".
		if (m_template.isShowId() && m_template.getId() != null && !m_template.getId().isEmpty())
		{
			output.append("[").append(m_template.getId()).append("] ");
		}
		output.append(m_text);
		if (type != null)
		{
			output.append("$</span$>");
		}
	}

	@Override
	public String toString()
	{
		return m_text;
	}
}
