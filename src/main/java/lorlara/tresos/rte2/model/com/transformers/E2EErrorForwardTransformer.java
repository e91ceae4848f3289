/*
 * Transformer variant whose generated function receives a forwarded error code as its first
 * parameter, ahead of the standard arguments. The constructor prepends that parameter, and
 * generateCall finds the enclosing C function's own parameter of the same name and passes it in
 * the first position. addForwardedCodeArgument is the static counterpart that adds this parameter
 * to an enclosing function's arguments, which is what lets generateCall find it.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Transformers that take the e2e failed code as the 1st arguments
 *  instead of the transaction handle
 *
 */
public class E2EErrorForwardTransformer extends StdTransformer {


    /**
     * Shared by the declaration and the lookup in generateCall; the two sides match only by this
     * name.
     */
    private static final String FORWARDED_CODE_FUNCTION_PARAM_NAME = "forwardedCode";

    /**
     * Appends the parameter at the end and returns its variable when the port forwards transformer
     * codes; otherwise adds nothing and returns null.
     */
    public static CPrimitiveVariable addForwardedCodeArgument(Arguments arguments, AbstractSwcPortInstance portInstance) {
        if (portInstance.isTransformerCodeForwarding()) {
            Argument forwardedCodeArgument = new Argument(
                ImplementationDataTypes.getInstance().getStdTransformerForwardCode(),
                FORWARDED_CODE_FUNCTION_PARAM_NAME,
                ArgumentDirectionType.IN);
            arguments.add(forwardedCodeArgument);
            // The cast relies on the argument's variable being primitive for the forward code
            // type.
            return (CPrimitiveVariable) forwardedCodeArgument.getCVariable();
        }
        return null;
    }

    public E2EErrorForwardTransformer(AbstractStdTransformer previousTransformer, TransformerData transformerData) {
        super(previousTransformer, transformerData);
        // Index 0 makes the forwarded code the first declared parameter, matching the position
        // used in generateCall.
        m_arguments.add(0, new Argument(
            ImplementationDataTypes.getInstance().getStdTransformerForwardCode(),
            FORWARDED_CODE_FUNCTION_PARAM_NAME,
            ArgumentDirectionType.IN));
    }

    @Override
    protected ICPrimitive generateCall(CBlock block, Collection<? extends ICValue> originalData,
            CVariable e2eXfCSTransactionHandle) {
        List<ICValue> callerValues = getCallerValues(block);
        // Searches the enclosing function's parameters by name; the value is only present if
        // addForwardedCodeArgument added it there, and Optional.get throws NoSuchElementException
        // otherwise.
        Optional<CVariable> forwardedCode = block.getFunctionBlock().getArguments().entrySet().stream()
            .filter(e -> e.getKey().equals(FORWARDED_CODE_FUNCTION_PARAM_NAME))
            .map(e -> e.getValue().getCVariable())
            .findFirst();

        callerValues.add(0, forwardedCode.get());

        return CFunctionPrototype //
                .Builder.create(this.getFunction(), //
                        ImplementationDataTypes.getInstance().getUint8()) //
                .setArguments(getArguments()) //
                .build().call(callerValues);
    }
}
