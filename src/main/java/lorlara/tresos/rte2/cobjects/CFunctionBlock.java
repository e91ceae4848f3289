/*
 * Renders a complete C function definition from a prototype: the prototype line, then a braced
 * body with locals, an optional start hook, the statements, an optional end hook, TS_PARAM_UNUSED
 * calls for arguments marked unused, and the return statement. It has no parent block, and
 * variable lookup falls back to the prototype's arguments, so a variable equal to an argument is
 * not declared as a local. toStringBuilder runs the generateCFunctionImplementation hook before
 * output, and a non-void prototype needs setReturn to be called before generation.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressOfFunction;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to organize data and statements to describe code statements and it's organization/belonging. The Block has
 * some data/statements with a name. It is managed by the structure.
 */
public class CFunctionBlock extends CBlock implements ICCallable {
    /**
     * Stored as text when setReturn runs, so later changes to the value object do not reach the
     * output.
     */
    private String m_returnExpression = null;
    private final List<CVariable> m_unusedArguments = new ArrayList<CVariable>();
    /**
     * Reported by isEmpty and changed only through setEmpty.
     */
    private boolean m_empty = false;
    private final CFunctionPrototype<?> m_funcPrototype;
    private ICVoid m_functionHookStart = null;
    private ICVoid m_functionHookEnd = null;

    public CFunctionBlock(final CFunctionPrototype<?> prototype) {
        // A null parent makes this the root block, which ends the ancestor search in
        // getExistingVariable.
        super(null);
        m_funcPrototype = prototype;
    }

    public Arguments getArguments() {
        return m_funcPrototype.getArguments();
    }

    public ICAddress getFunctionAddress() {
        return new CAddressOfFunction(this);
    }

    private void generateReturnStatement(final StringBuilder out) {
        if (m_returnExpression != null)
        {
            out.append("return ");
            out.append(m_returnExpression);
            out.append(";");
        }
    }

    private void validate() {
        // Compares by identity with the VOID instance; any other return type requires a return
        // expression.
        if (VoidImplementationDataType.VOID != m_funcPrototype.getReturnType())
        {
            Assert.assertNotNull(m_returnExpression, "Function without return statement");

        }

    }

    /**
     * Emits TS_PARAM_UNUSED(name); per argument through a one-argument prototype, with newlines
     * only between calls; returns true if any were written so the caller adds the trailing
     * newline.
     */
    private boolean generateUnusedArguments(final StringBuilder out) {
        int i = 0;
        for (final CVariable argument : m_unusedArguments) {
            i++;
            out.append(CFunctionPrototype.Builder.create("TS_PARAM_UNUSED")
                    .addArgument(new Argument(argument.getDataType(), argument.getName(), ArgumentDirectionType.IN))
                    .build().call(argument)).append(";");

            if (i < m_unusedArguments.size())
            {
                out.append("\n");
            }

        }
        return i > 0;
    }

    /**
     * Sets the return statement of this function. Only one function return statement may be set.
     * 
     * @param value The return statement value
     */
    public void setReturn(final ICValue value) {

        // A second call fails the assertion, even with the same value.
        Assert.assertFalse("Return statement has been already set. Only one return statement can be set.",
                m_returnExpression != null);
        m_returnExpression = value.toString();
    }

    /**
     * Mark the argument to be unused.
     *
     * @param argument the unused argument.
     */
    public void addUnusedArgument(final CVariable argument) {
        m_unusedArguments.add(argument);
    }

    /**
     * Mark the arguments to be unused.
     *
     * @param arguments our arguments.
     */
    public void addUnusedArguments(final Arguments arguments)
    {
        // Arguments that are XfrmErrorVariable instances are skipped; the rest are added in
        // argument order.
        arguments.getCVariables().stream()
                .filter(cvar -> !(cvar instanceof XfrmErrorVariable))
                .forEachOrdered(cvar -> this.m_unusedArguments.add(cvar));
    }

    public void setEmpty(final boolean empty) {
        m_empty = empty;
    }

    @Override
    public boolean isEmpty() {
        return m_empty;
    }

    @Override
    protected void preBlockGeneration(final StringBuilder out) {
        // Validation runs before the prototype is written, so a non-void function without a return
        // fails before its body is generated.
        validate();
        out.append(getFunctionPrototype().toString());
        out.append("\n");
    }

    @Override
    protected void postLocalVariablesGeneration(final StringBuilder out) {
        final ICVoid startHook = getFunctionHookStart();
        if (startHook != null)
        {
            out.append(startHook);
            out.append(";");
            out.append("\n");
        }
    }

    @Override
    protected void postStatementGeneration(final StringBuilder out) {
        // Closing order is end hook, unused-argument markers, return, then the inherited closing
        // brace, so the return is the last line of the body.
        final ICVoid endHook = getFunctionHookEnd();
        if (endHook != null)
        {
            out.append("\n");
            out.append(endHook);
            out.append(";");
            out.append("\n");
        }
        if (generateUnusedArguments(out))
        {
            out.append("\n");
        }
        generateReturnStatement(out);
        out.append("\n");
        super.postStatementGeneration(out);
    }

    @Override
    protected String getEndComment() {
        // The closing brace is annotated with the full prototype text.
        final StringBuilder out = new StringBuilder();
        out.append(getFunctionPrototype().toString());
        return out.toString();
    }

    @Override
    public CVariable getExistingVariable(final CVariable variable) {
        CVariable existing = super.getExistingVariable(variable);
        if (existing == null) {
            // Arguments are checked only when no block in the chain holds a matching variable.
            for (final Argument argument : m_funcPrototype.getArguments().values()) {
                if (argument.getCVariable().equals(variable)) {
                    existing = argument.getCVariable();
                    break;
                }
            }
        }
        return existing;
    }

    protected ICVoid getFunctionHookStart() {
        return m_functionHookStart;
    }

    protected ICVoid getFunctionHookEnd() {
        return m_functionHookEnd;
    }

    @Override
    public String getName() {
        return m_funcPrototype.getName();
    }

    protected void generateCFunctionImplementation() {
    }

    @Override
    public StringBuilder toStringBuilder() {
        // The subclass hook runs each time output is built, so calling toStringBuilder twice runs
        // it twice.
        generateCFunctionImplementation();
        return super.toStringBuilder();
    }

    public CFunctionPrototype<?> getFunctionPrototype() {
        return m_funcPrototype;
    }

    public void setFunctionHookStart(final ICVoid functionHook) {
        m_functionHookStart = functionHook;

    }

    public void setFunctionHookEnd(final ICVoid functionHook) {
        m_functionHookEnd = functionHook;
    }

    @Override
    public ICValue call(final ICValue... args) {
        return getFunctionPrototype().call(args);
    }

}
