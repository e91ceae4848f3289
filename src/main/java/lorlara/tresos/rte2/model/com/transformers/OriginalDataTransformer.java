/*
 * Transformer whose generated function also receives the data the serializer took. The constructor
 * appends the serializer's original data arguments after the standard ones, and generateCall
 * appends the supplied values in that same position. The values must therefore arrive in the
 * serializer's argument order, and getNeedsOriginalData reports that such data is required.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

import java.util.Collection;
import java.util.List;

/**
 * Transformers that additionally take the original data as arguments.
 *
 */
public class OriginalDataTransformer extends StdTransformer {

    public OriginalDataTransformer(AbstractStdTransformer previousTransformer, TransformerData transformerData) {
        super(previousTransformer, transformerData);
        // The serializer's original data arguments are appended after the standard arguments, so
        // they come last in the parameter list.
        m_arguments.addAll(getSerializer().originalDataArgs.values());
    }


    @Override
    protected ICPrimitive generateCall(CBlock block, Collection<? extends ICValue> originalData,
            CVariable e2eXfCSTransactionHandle) {
        List<ICValue> callerValues = getCallerValues(block);
        // Appended last to match the constructor's parameter order; the E2E transaction handle is
        // not used here.
        callerValues.addAll(originalData);

        return CFunctionPrototype //
                .Builder.create(this.getFunction(), //
                        ImplementationDataTypes.getInstance().getUint8()) //
                .setArguments(getArguments()) //
                .build().call(callerValues);
    }

    /**
     * Always true for this class.
     */
    @Override
    public boolean getNeedsOriginalData() {
        return true;
    }

}
