package lorlara.tresos.rte2.cobjects.review;

import java.util.ArrayList;
import java.util.List;

/**
 * A header comment followed by the review comments that belong to it, e.g. all comments for one
 * written argument of a function call.
 */
public class ReviewGroup extends ReviewComment
{
	private final List<ReviewComment> m_reviewComments = new ArrayList<>();

	public ReviewGroup(ReviewTemplate template, Object... args)
	{
		super(template, args);
	}

	/**
	 * Replaces any earlier members; the entries are copied into the group's own list, so later
	 * changes to the caller's list do not affect it.
	 */
	public void setReviewComments(List<ReviewComment> reviewComments)
	{
		m_reviewComments.clear();
		m_reviewComments.addAll(reviewComments);
	}

	/**
	 * The group's type is the highest type of its members (or its own, if it has one).
	 */
	@Override
	public ReviewTemplate.ReviewType getReviewType()
	{
		ReviewTemplate.ReviewType own = getTemplate().getReviewType();
		ReviewTemplate.ReviewType members = ReviewTemplate.ReviewType.getHighestReviewType(m_reviewComments);
		// A member type declared later in the enum than the group's own wins; e.g. own
		// JUSTIFICATION with an INSTRUCTION member gives INSTRUCTION.
		if (own == null || (members != null && members.compareTo(own) > 0))
		{
			return members;
		}
		return own;
	}

	/**
	 * Writes the header line, then each member comment on its own line, indented.
	 */
	@Override
	public void generateWithMarkup(StringBuilder output)
	{
		super.generateWithMarkup(output);
		for (ReviewComment comment : m_reviewComments)
		{
			// Members of a nested group follow at the same indentation, since this prefix does not
			// grow with depth.
			output.append("\n  - ");
			comment.generateWithMarkup(output);
		}
	}
}
