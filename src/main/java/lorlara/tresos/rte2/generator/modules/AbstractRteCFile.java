package lorlara.tresos.rte2.generator.modules;

import lorlara.tresos.generator.api.generator.GeneratorWriter;
import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.files.CFileStatements;
import lorlara.tresos.rte2.cobjects.preprocessor.CMultilineComment;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.review.ReviewTemplate;
import lorlara.tresos.rte2.generated.templates.CopyRightNotice;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;
import lorlara.tresos.rte2.helpers.comparators.MemorySectionComparator;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.util.CodeIndent;

import java.io.IOException;
import java.util.Date;

/**
 * Represents a c file which can be manipulated (add functions, statements and declarations and be exported to file).
 *
 */
public abstract class AbstractRteCFile {

	/**
	 * All statements included in the c file
	 */
	final CFileStatements m_rootStatements;

	protected final String  m_relativeFilePath;		 // path
	protected final String  m_partitionMemSecName;		 //Memsec name of requested memory partition
	protected final GenerationPhase m_genPhase;       // generation phase
	protected MemorySectionComparator m_memorySectionComparator = new MemorySectionComparator();

	/**
	 * Its gen object supplies the output writers, the indentation settings and the named variables
	 * used below.
	 */
	protected final JavaGenContext m_javaGenContext;

	/**
	 * @param filePath
	 *            name.
	 * @param javaGenContext
	 *            {@link JavaGenContext}
	 * @param genPhase
	 *            {@link GenerationPhase} generation phase.
	 */

	protected AbstractRteCFile(final String filePath, final JavaGenContext javaGenContext,
			final GenerationPhase genPhase, final String partitionMemSecName) {

		m_javaGenContext = javaGenContext;

		m_relativeFilePath = filePath;
		m_genPhase = genPhase;
		m_partitionMemSecName = partitionMemSecName;

		// Starts empty, so the file text is exactly what the helpers and subclasses append, in
		// call order.
		m_rootStatements = new CFileStatements();

	}

	/** Writes the file and, if enabled, its HTML review report. */
	public void generate() throws IOException {
		//Should freedom from Interference Review be generated?
		final boolean isGenerateRteFreedomFromInterferenceReviewInstructionsEnabled = IntermediateModel.getInstance()
				.getEcucAccessor().rte.isGenerateRteFreedomFromInterferenceReviewInstructions();

		// Rendered once and reused for both outputs, so the source file and the review report show
		// the same indented text.
		final CharSequence output = CodeIndent.indent(toStringBuilder(), m_javaGenContext.gen);

		final String fileName;
		try (GeneratorWriter writer = m_javaGenContext.gen.getWriter(m_relativeFilePath)) {
			// The highlighting text is removed only from the C file; the report below is built
			// from the unmodified output.
			writer.append(isGenerateRteFreedomFromInterferenceReviewInstructionsEnabled ? CodeHTMLMarkup.removeHtmlHighLightingTextFromExpression(output) : output);

			// Taken from the writer so the report is named after the actual file, e.g. file
			// Rte_X.h gives doc/rte_review_report/Rte_X.h.html.
			fileName = writer.getFile().getName();
		}
		if (isGenerateRteFreedomFromInterferenceReviewInstructionsEnabled) {
			// Runs only after the source writer has closed, since fileName is assigned inside that
			// block.
			try (GeneratorWriter writer = m_javaGenContext.gen.getWriter(String.format("doc/rte_review_report/%s.html", fileName))) {
				final StringBuilder out = new StringBuilder();

				// First generate the stylesheet
				generateStylesheet(out);

				// Then add the pre block to keep the white space format, copy the generated content
				out.append("<div class=\"container\"><pre><code class=\"c\">");
				out.append(CodeHTMLMarkup.escape(output.toString()));
				out.append("</code></pre></div>");

				writer.append(out.toString());
			}
		}

	}

	/**
	 * Emits one fixed rule for review comments, then two rules for each ReviewType value: an
	 * expression background colour and a comment style.
	 */
	public static void generateStylesheet(final StringBuilder out){
		out.append("<head><style>\n");
		out.append(".highlight-review-comment{background: lightblue;color:grey}\n");
		for(final ReviewTemplate.ReviewType markup : ReviewTemplate.ReviewType.values()){
			out.append(".");
			out.append(markup.getExpressionStyleName());
			out.append(" {background:");
			out.append(markup.getExpressionBackgroundColor());
			out.append(";}\n");

			out.append(".");
			out.append(markup.getCommentStyleName());
			out.append(" {");
			out.append(markup.getCommentStyle());
			out.append("}\n");
		}
		out.append("</style></head>");
	}


	void addHeaderInformation(final String headerComment) {

		// Add a copyright notice before file info
		final CopyRightNotice copyRightNotice = CopyRightNotice.create("\n");
		m_rootStatements.appendln(copyRightNotice.generate(null));
		m_rootStatements.appendln();

		final CMultilineComment comment = new CMultilineComment(false, true)
				.appendln(headerComment)
				.appendln("")
				.appendln( "This file has been automatically generated by" )
				.appendln("EB tresos AutoCore Rte Generator Version 6.10.9");

		//Add optional timestamp
		if(m_javaGenContext.gen.getVariable("rte.genContext", RteGenContext.class, null).getEcucAccessor().rte.isTimestampGenerationEnabled()){
			comment.appendln("on " + new Date().toString() + ". !!!IGNORE-LINE!!!");
		}
		m_rootStatements.addComment(comment);

		m_rootStatements.appendln();
		m_rootStatements.addComment(new CMultilineComment(false, true).
				appendln( "\\addtogroup Rte Runtime Environment" ).
				appendln( "@{ " ));
		m_rootStatements.appendln();

	}
	/**
	 * Add the cplusplus pre header definition to m_rootStatements.
	 */
	public void addPreHeaderStatements(){
		final CStatements statements = new CStatements();
		// The opening brace of the extern block is closed only by addPreFooterStatements, so the
		// two calls must be paired.
		statements.addIfDefCPlusPlusMacro("extern \"C\" {\n#endif ");
		if (statements!=null) {
			m_rootStatements.append(statements);
			m_rootStatements.addComment("__cplusplus");
		}
	}
	/**
	 * Add the cplusplus pre footer definition to m_rootStatements.
	 */
	public void addPreFooterStatements(){
		final CStatements statements = new CStatements();
		statements.addIfDefCPlusPlusMacro("} /* extern \"C\" */\n#endif ");
		if (statements!=null) {
			m_rootStatements.append(statements);
			m_rootStatements.addComment("__cplusplus");
		}
	}


	/**
	 * Closes the doxygen group opened in addHeaderInformation, so it must come after all other
	 * content.
	 */
	void addFooter() {
		m_rootStatements.addDoxygenComment("@} doxygen end group definition ");
		m_rootStatements.addComment(sectionComment("end of file"));
	}


	/**
	 * Adds a header comment to the file.
	 * 
	 * @param headerComment
	 *            CMultilineComment
	 */
	protected void addHeaderComment(final CMultilineComment headerComment) {
		m_rootStatements.addComment(headerComment);
	}

	/**
	 * Pads with the fill text to 18 characters, then adds the bracketed name, then pads to 75. For
	 * example, "Includes" with "=" gives 18 "=", then "[Includes]" for a length of 28, then 47
	 * more "=". A name long enough to reach 75 characters gets no trailing padding.
	 */
	String sectionComment(final String section, final String character) {
		final StringBuilder sectionCommentBuffer = new StringBuilder();
		while (sectionCommentBuffer.length() < 18) {
			sectionCommentBuffer.append(character);
		}
		sectionCommentBuffer.append("[");
		sectionCommentBuffer.append(section);
		sectionCommentBuffer.append("]");
		while (sectionCommentBuffer.length() < 75) {
			sectionCommentBuffer.append(character);
		}
		return sectionCommentBuffer.toString();
	}

	protected String sectionComment(final String section) {
		return sectionComment(section, "=");
	}

	protected String subSectionComment(final String section) {
		return sectionComment(section, "-");
	}

	/**
	 * Returns only what has already been appended to the root list; subclasses override this to
	 * merge their sections in first.
	 */
	StringBuilder toStringBuilder() {
		return m_rootStatements.toStringBuilder();
	}

	@Override
	public String toString() {
		// Goes through toStringBuilder, so in a subclass that assembles lazily, calling toString
		// also triggers that assembly.
		return toStringBuilder().toString();
	}

	public String getFilePath() {
		return m_relativeFilePath;
	}
}
