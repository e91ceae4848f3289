/*
 * Re-transformation step that follows another inverse transformer on the receive side. The
 * constructor takes the data instance and partition from its predecessor and derives its buffer
 * length from the predecessor's through applyBufferComputation. It then prepends parameters,
 * yielding buffer, bufferLength, inputBuffer when not in place, then the superclass arguments,
 * with the E2E client/server arguments pushed in front of all of them by the helper. generateCall
 * obtains the matching values from the buffer policy and lets the helper prepend its values as
 * well.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

import java.util.List;

/**
 * Models a re-transformation step in the RX path of a transformer chain.
 *
 */
public class InvTransformer extends AbstractInvTransformer {

    public InvTransformer(AbstractInvTransformer previousTransformer, TransformerData transformerData) {
        super(
            previousTransformer,
                transformerData,
                previousTransformer.m_vdi,
                previousTransformer.m_partition,
            XfrmUtils.applyBufferComputation(previousTransformer.m_bufferLength, transformerData));

        // Prepends happen in reverse: inputBuffer first, then bufferLength, then buffer, which
        // therefore ends up first.
        if (!isInPlace()) {
            // also an input buffer is needed
            m_arguments.add(0,
                new Argument(m_byteArrayType, "inputBuffer", ArgumentDirectionType.IN));
        }
        m_arguments.add(0,
            new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
                "bufferLength", ArgumentDirectionType.OUT));
        // In place, the same buffer is read and written, hence INOUT; otherwise it is only
        // written.
        m_arguments.add(0,
            new Argument(m_byteArrayType, "buffer", isInPlace() ? ArgumentDirectionType.INOUT : ArgumentDirectionType.OUT));
        // Called after the local prepends, so the E2E arguments sit before buffer.
        CSE2ETransformerHelper.addArguments(transformerData, previousTransformer, m_arguments);
    }

    @Override
    protected ICPrimitive generateCall(CBlock block, CArray rawValue, CVariable e2eXfCSTransactionHandle) {
        // In place, the transformer's own buffer is passed; otherwise the predecessor's buffer is.
        // The length variable always comes from the predecessor.
        CVariable outputBufferAccess = isInPlace() ? this.getBufferAccess(block) : getPrev().getBufferAccess(block);

        List<ICValue> callerValues = m_transformerData.getBufferPolicy().getXfrmCallerValues(
                block, outputBufferAccess, getPrev().getBufferLengthVar(block), this, rawValue);
        // Adds the E2E caller values in the same front positions as the arguments added by the
        // constructor.
        CSE2ETransformerHelper.addCallerValues(callerValues, e2eXfCSTransactionHandle, m_transformerData, m_previousTransformer);

        return CFunctionPrototype.Builder //
                .create(getFunction(), ImplementationDataTypes.getInstance().getUint8()) //
                .setArguments(getArguments()) //
                .build().call(callerValues.toArray(new ICValue[callerValues.size()]));
    }
}
