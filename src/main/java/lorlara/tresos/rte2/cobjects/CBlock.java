/*
 * Emits a braced C block in a fixed order: pre-block comment and hook, opening brace with start
 * comment, local variable declarations, statements, then closing brace with end comment and post
 * hook. Locals keep insertion order and are matched against this block and its ancestors through
 * getExistingVariable, so adding an equal variable again returns the first instance instead of
 * declaring it twice. Subclasses fill the empty hooks and comment getters to wrap the block, as a
 * function body does.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Class to organize data and statements to describe code statements and it's organization/belonging. The Block has
 * some data/statements with a name. It is managed by the structure.
 */
public class CBlock extends CStatements {
    /**
     * Locals declared at the top of the block in insertion order; getVariables returns this list
     * itself, so callers can change it.
     */
    private final List<CVariable> variables = new ArrayList<CVariable>();
    
    private String preBlockComment = null;

    public CBlock(final CStatements parent) {
        super(parent);
    }

    public String getPreBlockComment() {
        return preBlockComment;
    }

    public void setPreBlockComment(String preBlockComment) {
        this.preBlockComment = preBlockComment;
    }
    
    /**
     * Empty hooks for subclasses; the call order in preStatementGeneration and
     * postStatementGeneration fixes where their output lands.
     */
    protected void preBlockGeneration(StringBuilder out) {
    }

    protected void postBlockGeneration(StringBuilder out) {
    }
    
    protected void preLocalVariablesGeneration(StringBuilder out) {
    }

    protected void postLocalVariablesGeneration(StringBuilder out) {
    }
    
    @Override
    protected void preStatementGeneration(final StringBuilder out) {
        appendComment(out, getPreBlockComment(), true);
        preBlockGeneration(out);
        out.append("{");
        appendComment(out, getStartComment(), false);
        out.append("\n");
        preLocalVariablesGeneration(out);
        // The blank line between declarations and statements appears only when at least one local
        // was written.
        if (generateLocalVariables(out)) { out.append("\n"); }
        postLocalVariablesGeneration(out);
    }

    @Override
    protected void postStatementGeneration(final StringBuilder out) {
        out.append("}");
        appendComment(out, getEndComment(), false);
        out.append("\n");
        postBlockGeneration(out);
    }

    /**
     * Comment placed after the opening brace of the block.
     * 
     * @return the comment text
     */
    protected String getStartComment() {
        return "";
    }

    protected String getEndComment() {
        return "";
    }

    /**
     * Returns whether anything was written, so the caller knows whether to add the separating
     * blank line.
     */
    protected boolean generateLocalVariables(final StringBuilder out) {
        // generate local variables
        for (final CVariable variable : variables) {

            out.append(variable.generateVariableDeclarationWithInitialization());
            out.append(";");
            out.append("\n");
        }
        return !variables.isEmpty();
    }

    public List<CVariable> getVariables() {
        return variables;
    }

    /**
     * Searches this block, then each parent up the chain, matching with equals and returning the
     * stored instance; non-block parents are climbed through but not searched, and null means no
     * match.
     */
    public CVariable getExistingVariable(final CVariable variable) {
        CVariable existing = null;
        CStatements nextParent = this;
        do {
            if (nextParent instanceof CBlock) {
                final List<CVariable> variablesOfBlock = ((CBlock) nextParent).getVariables();
                final int index = variablesOfBlock.indexOf(variable);
                if (index >= 0) {
                    existing = variablesOfBlock.get(index);
                    break;
                }
            }
        } while ((nextParent = nextParent.getParent()) != null);
        return existing;
    }

    private CVariable addOrGetLocalVariable(final CVariable variable) {
        final CVariable existing = getExistingVariable(variable);
        if (existing != null) {
            // A match must render the same declaration text; a new init value fills in a missing
            // one, or must equal the existing one as text.
            Assert.assertEquals("You tried to add equal variable names with different types!",
                    variable.generateVariableDeclaration().toString(), existing.generateVariableDeclaration()
                            .toString());
            if (variable.getInitValue() != null) {
                if (existing.getInitValue() == null) {
                    existing.setInitValue(variable.getInitValue());
                } else {
                    Assert.assertEquals("You tried to add equal variable names with different initial values!",
                            variable.getInitValue().toString(), existing.getInitValue().toString());
                }
            }
            return existing;
        } else {
            // Only a variable with no match joins this block's list; a match from an outer block
            // is reused where it is.
            variables.add(variable);
            return variable;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends CVariable> T addLocalVariable(final CVariable variable) {
        return (T) addOrGetLocalVariable(variable);
    }

    public CVariable addLocalVariable(final AbstractImplementationDataType dataType, final String name,
            final ICValue initialValue, final EnumSet<CVariable.Options> options) {
        // The init value is set before the lookup so it takes part in the init-value check against
        // an existing variable.
        final CVariable variable = dataType.createCVariable(name, options, CScope.LOCAL);
        variable.setInitValue(initialValue);
        return addOrGetLocalVariable(variable);
    }

    @SuppressWarnings("unchecked")
    public <T extends CVariable> T addLocalVariable(final AbstractImplementationDataType dataType, final String name,
            final ICValue initialValue) {
        return (T) addLocalVariable(dataType, name, initialValue, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends CVariable> T addLocalVariable(final IDataTypePair dataTypes, final String name,
            final ICValue initialValue) {
        final T result =
                (T) addLocalVariable(dataTypes.getDataType(), name, initialValue, null);
        // The application type is set on the returned instance, which may be an existing variable
        // from an enclosing block.
        result.setApplDataType(dataTypes.getApplDataType());
        return result;
    }

    /**
     * Adds the contents of all statements and local variables of the given other {@link CBlock} to this {@link CBlock}.
     * 
     * @param other Other {@link CBlock} to add.
     */
    public void addContents(final CBlock other) {
        // Appends both lists directly, without the lookup that addLocalVariable performs; the
        // other block keeps its own lists.
        variables.addAll(other.variables);
        statementList.addAll(other.statementList);
    }
}
