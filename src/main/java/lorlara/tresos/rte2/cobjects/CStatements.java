/*
 * Collects the pieces of generated C text in an ordered list of strings, statements, macros and
 * nested CStatements, and renders them by concatenating each entry's toString. The builder methods
 * append a child block and return it, so callers fill the child after it is placed and its content
 * still shows up at render time. Children created by statements() get this object as parent, which
 * lets getFirstStatementOfType walk up to an enclosing block such as the function block. isEmpty
 * ignores newline separators and looks into nested children, and generateIfEmpty decides whether
 * an empty instance renders anything. The object also carries the memory section and the naming
 * prefixes.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.files.IMemSection;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CElseMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfdefMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIncludeMacro;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.jaxb.AbstractUUID;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CStatements extends AbstractUUID implements IMemSection, Supplier<CStatements> {
   // list of strings and statements for generating text
   protected List<Object> statementList = new ArrayList<>();
   /**
    * Set only at construction; null for a root object.
    */
   private final CStatements m_parent;

   /**
    * Null means no section was set, so getMemorySection falls back to "CODE".
    */
   private String m_memorySection = null;
   private String m_prefix = "RTE";
   private String m_includePrefix = "Rte_";
   private boolean generateIfEmpty = true;

   public CStatements() {
      super();
      m_parent = null;
   }

   public CStatements(CStatements parent) {
      super();
      m_parent = parent;
   }

   @Override
   public CStatements get() {
      return this;
   }

   public void appendln() {
      statementList.add("\n");
   }

   public void appendsn(ICStatement statement) {
      // Prefix and suffix are fetched from the statement now and stored as separate entries around
      // the statement, followed by a newline.
      statementList.add(statement.getStatementPrefix());
      statementList.add(statement);
      statementList.add(statement.getStatementSuffix());
      appendln();
   }

   public void appendsn(CStatements statements) {
      // Stored by reference, so statements added to the child later still appear when this object
      // is rendered.
      statementList.add(statements);
      appendln();
   }

   public void append(CStatements statements) {
      statementList.add(statements);
   }

   public void comment(String comment) {
      statementList.add("/* ");
      statementList.add(comment);
      statementList.add(" */");
      appendln();
   }

   protected static void appendComment(StringBuilder out, String comment, boolean nl) {
      // Nothing is written for a null or empty comment; nl adds a trailing newline only when the
      // comment was written.
      if (comment != null && comment.length() > 0) {
         out.append(" /* ");
         out.append(comment);
         out.append(" */");
         GeneralHelpers.appendIf(out, nl, "\n");
      }
   }

   /**
    * Hook for subclasses to write text before the entries; called only when toStringBuilder
    * produces output.
    */
   protected void preStatementGeneration(StringBuilder out) {
      // does nothing by default
   }

   /**
    * Matching hook after the entries, under the same condition.
    */
   protected void postStatementGeneration(StringBuilder out) {
      // does nothing by default
   }

   /**
    * Will add and return new CStatements object
    */
   public CStatements statements() {
      // The child gets this object as parent, so getFirstStatementOfType can climb from it, and it
      // is followed by a newline.
      CStatements statements = new CStatements(this);
      appendsn(statements);
      return statements;
   }

   /**
    * Will add and return new IfBlock object
    */
   public IfBlock ifBlock(ICValue value) {
      // Appended without a trailing newline, unlike statements(), and returned so the caller can
      // fill it.
      IfBlock block = new IfBlock(this, value, false);
      this.append(block);
      return block;
   }

   public DoWhileBlock doWhileBlock(ICValue condition) {
      // The condition is turned into text at this point, so later changes to the condition object
      // do not reach the rendered loop.
      DoWhileBlock block = new DoWhileBlock(this, condition.toString());
      this.append(block);
      return block;
   }

   public WhileBlock whileBlock(ICValue condition) {
      WhileBlock block = new WhileBlock(this, condition.toString());
      this.append(block);
      return block;
   }

   /**
    * Will add and return new CBlock object
    */
   public CBlock block() {
      CBlock block = new CBlock(this);
      this.append(block);

      return block;
   }

   /**
    * Returns self if it already is a CBlock, otherwise adds and returns a new CBlock.
    */
   public CBlock blockify() {
      // No new block is added when this object already is a CBlock, so repeated calls do not nest
      // blocks.
      if (this instanceof CBlock) {
         return (CBlock) this;
      } else {
         return block();
      }
   }

   public SwitchCaseBlock switchCaseBlock(ICValue value) {
      SwitchCaseBlock block = new SwitchCaseBlock(this, value);
      this.append(block);
      return block;
   }

   @Override
   public String toString() {
      return toStringBuilder().toString();
   }

   public StringBuilder toStringBuilder() {
      StringBuilder out = new StringBuilder();

      // When the object is empty and generateIfEmpty is false, an empty builder is returned and
      // neither hook runs.
      if (isNotEmptyOrGenerateAnyway()) {
         preStatementGeneration(out);

         for (Object o : statementList) {
            out.append(o.toString());
         }

         postStatementGeneration(out);
      }

      return out;
   }

   public CStatements getParent() {
      return m_parent;
   }

   public CFunctionBlock getFunctionBlock() {
      return getFirstStatementOfType(CFunctionBlock.class);
   }

   /**
    * Returns the first statements object of the given type, starting with this one and going up through the parents.
    * 
    * @return This object, or one of the parents. null else.
    */
   public <T extends CStatements> T getFirstStatementOfType(Class<T> statementsType) {
      // The search includes this object itself, then recurses through the parents to the root,
      // returning null if none matches.
      if (statementsType.isInstance(this)) {
         @SuppressWarnings("unchecked")
         T result = (T) this;
         return result;
      }

      return (getParent() != null ? getParent().getFirstStatementOfType(statementsType) : null);
   }

   /**
    * Returns if this {@link CStatements} is an empty shell, containing no statements added to it.
    */
   public boolean isEmpty() {
      for (Object o : statementList) {
         // Only the interned newline literal is skipped; any other string counts as content.
         if (o != "\n") {
            // A nested CStatements makes this non-empty only when it has content itself, e.g. a
            // list of "\n", an empty child and "\n" is empty.
            if (!(o instanceof CStatements) || !((CStatements) o).isEmpty()) {
               return false;
            }
         }
      }

      return true;
   }

   public void addMacro(AbstractCMacro macro) {
      statementList.add(macro);
      appendln();
   }

   public void addIfDefCPlusPlusMacro(String statement) {
      // Opens an #ifdef __cplusplus and adds the raw statement with no newline; the caller must
      // close the section with addEndIf.
      addIfdefDirective("__cplusplus");
      statementList.add(statement);
   }

   public void addIncludeDirective(String filename) {
      addMacro(new CIncludeMacro(filename));
   }

   public void addIfdefDirective(String definition) {
      addMacro(new CIfdefMacro(definition));
   }

   public void addIfndefDirective(String definition) {
      addMacro(new CIfNotDefMacro(definition));
   }

   public void addDefineDirective(String definition) {
      addMacro(new CDefineMacro(definition));
   }

   public void addEndIf() {
      addMacro(new CEndifMacro());
   }

   public void addElse() {
      addMacro(new CElseMacro());
   }

   public void addIfndefDefineDirective(String definition) {
      // Opens an include-guard style section; the matching #endif is left to the caller unless
      // addIfndefDefineEndifDirective is used.
      addIfndefDirective(definition);
      addDefineDirective(definition);
   }

   public void addIfndefDefineEndifDirective(String definition) {
      addIfndefDefineDirective(definition);
      addEndIf();
   }

   public void addIfdefElseEndifDirective(String definition, CStatement statement1, CStatement statement2) {
      // Each branch statement is written with its own prefix, suffix and newline between the
      // directives.
      addIfdefDirective(definition);
      appendsn(statement1);
      addElse();
      appendsn(statement2);
      addEndIf();
   }

   public void setMemorySection(String memorySection) {
      m_memorySection = memorySection;
   }

   @Override
   public String getMemorySection() {
      if (m_memorySection == null) {
         return "CODE"; // TODO configure
      }
      return m_memorySection;
   }

   public void setPrefix(String prefix) {
      m_prefix = prefix;
   }

   @Override
   public String getPrefix() {
      return m_prefix;
   }

   public void setIncludePrefix(String includePrefix) {
      // The underscore is added here, so setIncludePrefix("Rte") yields "Rte_", the same as the
      // default.
      m_includePrefix = includePrefix + "_";
   }

   @Override
   public String getIncludePrefix() {
      return m_includePrefix;
   }

   @Override
   public String getInterCorePrefix() {
      // No inter-core prefix at this level; the empty string is returned.
      return "";
   }

   @Override
   public String getCoreScopeLocal() {
      return "";
   }

   public boolean isGenerateIfEmpty() {
      return generateIfEmpty;
   }

   public void setGenerateIfEmpty(boolean generateIfEmpty) {
      this.generateIfEmpty = generateIfEmpty;
   }
   
   protected boolean isNotEmptyOrGenerateAnyway() {
      // An empty object renders only when generateIfEmpty is set.
      return isGenerateIfEmpty() || !isEmpty();
   }

}
