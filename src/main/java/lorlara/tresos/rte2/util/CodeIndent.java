package lorlara.tresos.rte2.util;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;

/**
 * Indents generated C text by brace depth. The generator writes its code without indentation;
 * this class re-indents every line by the number of braces open before it. Preprocessor lines
 * start at column 0, lines continuing a block comment keep their own text, and braces inside
 * comments, string and character literals are not counted.
 */
public final class CodeIndent {

    /** Text of one indentation level. */
    private static final String INDENT = "  ";

    private CodeIndent() {
    }

    /**
     * Indents the given C text.
     *
     * @param code the C text, lines separated by '\n'
     * @param gen the generator run the text is written for
     * @return the indented text
     */
    public static CharSequence indent(final CharSequence code, final CodeGeneratorContext gen) {
        // The extra quarter is room for the indentation, e.g. 400 chars of input reserve 500.
        final StringBuilder out = new StringBuilder(code.length() + code.length() / 4);
        final Scanner scanner = new Scanner();
        int start = 0;
        final int length = code.length();
        // Using <= lets a last line without a trailing newline be handled; an empty input yields
        // one empty line, which appendIndented drops.
        while (start <= length) {
            int end = start;
            while (end < length && code.charAt(end) != '\n') {
                end++;
            }
            final String line = code.subSequence(start, end).toString();
            // The start > 0 check still lets an empty input pass once; "a\n" gives "a\n" with no
            // extra line after it.
            if (end == length && line.isEmpty() && start > 0) {
                break; // text ended with a newline
            }
            appendIndented(out, line, scanner);
            // A newline is written only where the input had one, so the output keeps the input's
            // line breaks, including a trailing one.
            if (end < length) {
                out.append('\n');
            }
            start = end + 1;
        }
        return out;
    }

    private static void appendIndented(final StringBuilder out, final String line, final Scanner scanner) {
        // The depth is taken before scanning, so the braces a line opens indent only the lines
        // after it.
        final int depth = scanner.m_depth;
        if (scanner.m_inBlockComment) {
            // continuation of a block comment: its own layout is kept
            appendUnits(out, depth);
            out.append(line);
            // The untrimmed line is scanned so a comment end on it is found and code after that
            // end is counted.
            scanner.scan(line);
            return;
        }
        final String trimmed = line.trim();
        // A blank or whitespace-only line comes out empty; the caller still writes its newline.
        if (trimmed.isEmpty()) {
            return;
        }
        scanner.scan(trimmed);
        // Preprocessor lines start at column 0, but they are scanned first, so braces in them
        // still change the depth.
        if (trimmed.charAt(0) != '#') {
            // a line starting with closing braces belongs to the enclosing level
            appendUnits(out, depth + Math.min(0, scanner.m_minBalance));
        }
        out.append(trimmed);
    }

    private static void appendUnits(final StringBuilder out, final int count) {
        for (int i = 0; i < count; i++) {
            out.append(INDENT);
        }
    }

    /** Tracks the brace depth and the open block comment across lines. */
    private static final class Scanner {
        private int m_depth;
        private boolean m_inBlockComment;
        /** lowest brace balance reached within the last scanned line */
        private int m_minBalance;

        void scan(final String line) {
            int balance = 0;
            // The balance starts at 0 on each line, so m_minBalance is 0 or negative.
            m_minBalance = 0;
            // The quote state is reset per line: an unclosed literal does not carry into the next
            // line.
            char quote = 0;
            for (int i = 0; i < line.length(); i++) {
                final char c = line.charAt(i);
                final char next = i + 1 < line.length() ? line.charAt(i + 1) : 0;
                if (m_inBlockComment) {
                    if (c == '*' && next == '/') {
                        m_inBlockComment = false;
                        i++;
                    }
                } else if (c == '$') {
                    // This test comes before the quote test, so it also applies inside string and
                    // character literals.
                    i++; // review markup escape: the next character is markup, not code
                } else if (quote != 0) {
                    // An escaped character is skipped, so \" or \' does not end the literal.
                    if (c == '\\') {
                        i++;
                    } else if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '/' && next == '/') {
                    break;
                } else if (c == '/' && next == '*') {
                    m_inBlockComment = true;
                    i++;
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == '{') {
                    balance++;
                } else if (c == '}') {
                    balance--;
                    m_minBalance = Math.min(m_minBalance, balance);
                }
            }
            // Depth never drops below 0; extra closing braces do not push later lines to a
            // negative level.
            m_depth = Math.max(0, m_depth + balance);
        }
    }
}
