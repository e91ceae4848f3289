package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a transformer works in the buffer of its input or writes into a buffer of its own.
 */
public enum BufferPolicy {
   /** The transformer reuses the buffer it gets. */
   INPLACE_BUFFER,
   /** The transformer writes into a separate output buffer. */
   SEPARATE_BUFFER;

   /**
    * @return the policy given by the in-place setting of the buffer properties of the technology
    */
   public static BufferPolicy from(ITransformationTechnology tech) {
      // getInPlace is a Boolean; null and false both give SEPARATE_BUFFER, so only an explicit
      // true means in place.
      return Boolean.TRUE.equals(tech.getBufferProperties().getInPlace()) ? INPLACE_BUFFER : SEPARATE_BUFFER;
   }

   /**
    * The caller values of the buffer arguments of a transformer call, in the order of the
    * arguments: output buffer, output length, the input buffer (separate buffer only) and the input
    * length. In place, the output buffer is also the input.
    *
    * @param block the block the call is placed in
    * @param outputBufferAccess the buffer (at its offset) the transformer writes
    * @param outputBufferLength the variable receiving the output length
    * @param inputTransformer the transformer whose buffer and length are the input
    * @param rawValue the raw value received from COM (receiver only); if given, the input buffer
    *        becomes a null pointer and the input length 0 when the raw value is a null pointer. May be
    *        null.
    * @return a new, modifiable list
    */
   public List<ICValue> getXfrmCallerValues(CBlock block, CVariable outputBufferAccess,
         CPrimitiveVariable outputBufferLength, AbstractTransformer inputTransformer, CArray rawValue) {
      final List<ICValue> callerValues = new ArrayList<>();
      // In place yields three values (buffer, output length, input length); separate yields four
      // (output buffer, output length, input buffer, input length).
      if (this == INPLACE_BUFFER) {
         // In place the output buffer is also the input, so this is the buffer that becomes a null
         // pointer for a null raw value.
         callerValues.add(AbstractInvTransformer.getBufferAccessOrNullPtr(rawValue, outputBufferAccess));
         callerValues.add(outputBufferLength);
      } else {
         // A separate output buffer is never replaced by a null pointer; only the input is.
         callerValues.add(outputBufferAccess);
         callerValues.add(outputBufferLength);
         callerValues.add(AbstractInvTransformer.getBufferAccessOrNullPtr(rawValue,
               inputTransformer.getBufferAccess(block)));
      }
      // The input length always comes last and is taken from the input transformer, in place as
      // well.
      callerValues.add(AbstractInvTransformer.getBufferLengthOrZeroVal(rawValue, inputTransformer.getBufferLengthVar(block)));
      return callerValues;
   }
}
