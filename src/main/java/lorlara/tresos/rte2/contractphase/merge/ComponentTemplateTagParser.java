package lorlara.tresos.rte2.contractphase.merge;

import lorlara.tresos.rte2.contractphase.merge.tags.IRunnableEntityTag;
import lorlara.tresos.rte2.contractphase.merge.tags.RunnableEntityTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the runnable entity tags of an existing component template, so that a new template can
 * keep the code the user wrote into the runnables. A runnable section starts with the comment
 * "TAG BEGIN_RUNNABLE &lt;name&gt; MODIFIED=TRUE|FALSE" and ends with "TAG END_RUNNABLE &lt;name&gt;";
 * the lines in between, without the memory section start and stop around them, are the user code.
 */
public class ComponentTemplateTagParser {

  /**
   * find() matches anywhere in the line, so the comment markers around a tag do not matter.
   * parseBoolean reads only "true" in any case as true: MODIFIED=TRUE is true, MODIFIED=yes is
   * false.
   */
  private static final Pattern BEGIN_TAG = Pattern.compile("TAG\\s+BEGIN_RUNNABLE\\s+(\\S+)\\s+MODIFIED=(\\w+)");
  private static final Pattern END_TAG = Pattern.compile("TAG\\s+END_RUNNABLE\\s+(\\S+)");
  /** The memory section start the generator writes first in a section, with its blank line. */
  private static final Pattern SECTION_START =
      Pattern.compile("\\A#define[ \\t]+\\w+_START_SEC_\\w+\\R#include[ \\t]+\"\\w*MemMap\\.h\"\\R\\R?");
  /** The memory section stop the generator writes last in a section, with the blank lines around it. */
  private static final Pattern SECTION_STOP =
      Pattern.compile("\\s*#define[ \\t]+\\w+_STOP_SEC_\\w+\\R#include[ \\t]+\"\\w*MemMap\\.h\"\\s*\\z");

  private final List<IRunnableEntityTag> m_runnableEntityTags = new ArrayList<>();

  /**
   * Parses the whole stream.
   *
   * @param input the content of the template
   * @param fileName name of the template, used in error messages
   * @throws IOException when the stream cannot be read or a section is not closed properly
   */
  public ComponentTemplateTagParser(final InputStream input, final String fileName) throws IOException {
    final BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    RunnableEntityTag current = null;
    StringBuilder userCode = null;
    int lineNumber = 0;
    String line;
    while ((line = reader.readLine()) != null) {
      lineNumber++;
      final Matcher begin = BEGIN_TAG.matcher(line);
      final Matcher end = END_TAG.matcher(line);
      // The begin tag is tested first, so a line holding both tags counts as a begin.
      if (begin.find()) {
        // Sections cannot nest; a second begin before the end is an error.
        if (current != null) {
          throw new IOException(fileName + ":" + lineNumber + ": runnable " + current.getRunnableEntityName() + " is not closed");
        }
        current = new RunnableEntityTag();
        current.setRunnableEntityName(begin.group(1));
        current.setModified(Boolean.parseBoolean(begin.group(2)));
        userCode = new StringBuilder();
      } else if (end.find()) {
        // The end name must equal the open begin name; an end tag outside a section is an error
        // too.
        if (current == null || !current.getRunnableEntityName().equals(end.group(1))) {
          throw new IOException(fileName + ":" + lineNumber + ": end tag of runnable " + end.group(1) + " without begin tag");
        }
        // The line break of the last line is left out: the generator adds it again.
        if (userCode.length() > 0) {
          // Every line was appended with the platform separator, so exactly one is cut. On
          // Windows, lines "a" and "b" give "a\r\nb\r\n", length 6, cut by 2 to "a\r\nb". User
          // code always gets the platform line breaks, whatever the file used.
          userCode.setLength(userCode.length() - System.lineSeparator().length());
        }
        // The memory section around the code is generated again, so it is not user code.
        current.setUserCode(SECTION_STOP.matcher(SECTION_START.matcher(userCode).replaceFirst("")).replaceFirst(""));
        m_runnableEntityTags.add(current);
        current = null;
        userCode = null;
      } else if (current != null) {
        userCode.append(line).append(System.lineSeparator());
      }
    }
    // A section still open at the end of the file is an error; no line number is given.
    if (current != null) {
      throw new IOException(fileName + ": runnable " + current.getRunnableEntityName() + " is not closed");
    }
  }

  /**
   * The runnable sections in the order of the file.
   */
  public List<IRunnableEntityTag> getRunnableEntityTags() {
    // Read-only view; the list is filled only in the constructor.
    return Collections.unmodifiableList(m_runnableEntityTags);
  }
}
