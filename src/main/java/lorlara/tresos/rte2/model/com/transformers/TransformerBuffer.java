package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A data-transformer buffer. If there are multiple transformers use the buffer in a chain (e.g. SecOC+E2E) they should
 * be linked to the same 'global' buffer-variable.
 */
public class TransformerBuffer {
   /**
    * All {@link AbstractTransformer}s that use this buffer.
    */
   private final ArrayList<AbstractTransformer> m_transformers = new ArrayList<>();

   /**
    * The 'global' buffer-variable.
    */
   private CArray m_bufferVar;

   /**
    * The buffer length. I.e, the maximum buffer length of all transformers.
    */
   private long m_bufferLength = 0;

   /**
    * Returns the maximum buffer length of all {@link AbstractTransformer}s that use this buffer.
    */
   public long getBufferLength() {
      return m_bufferLength;
   }

   public CArray getBufferVar() {
      // The variable is created lazily, sized from the current maximum length. Transformers added
      // after the first call do not resize it.
      if (m_bufferVar == null) {
         final ArrayImplementationDataType dataType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance()
                                                                                                             .getUint8(),
                                                                                      getBufferLength());
         // The name is taken from the first transformer added, so at least one transformer must be
         // added before the buffer variable is first requested.
         final String bufferName = String.format("%s_%s_Buffer",
                                                 m_transformers.get(0).getName(),
                                                 m_transformers.get(0).getChainData().getSignalName());
         m_bufferVar = new CArray(dataType, bufferName, null, null, CScope.LOCAL);
      }

      return m_bufferVar;
   }

   public void setBufferVar(CArray bufferVar) {
      m_bufferVar = bufferVar;
   }

   /**
    * Adds an {@link AbstractTransformer} to the list of transformers that use this buffer. Must be called exactly once
    * for every {@link AbstractTransformer}.
    */
   public void addTransformer(AbstractTransformer t) {
      // The buffer keeps the largest length of all users. A transformer with a smaller length
      // never shrinks it.
      if (t.m_bufferLength > m_bufferLength) {
         m_bufferLength = t.m_bufferLength;
      }

      m_transformers.add(t);
   }

   public boolean isDefinedAsGlobalVariable() {
      // The buffer counts as global if it is global itself, or if the variable it is referenced by
      // is global.
      return getBufferVar().getScope() == CScope.GLOBAL ||
             getBufferVar().getReferencedBy() != null &&
                                                getBufferVar().getReferencedBy().getScope() == CScope.GLOBAL;
   }

   /**
    * Returns the total byte-offset of all headers before 'transformer'. This is needed offset to access the actual data.
    */
   public CPrimitiveValue getOffset(AbstractTransformer transformer) {
      final int transformerIndex = m_transformers.indexOf(transformer);
      // The list iterator starts at this transformer's own index, so the first next() returns the
      // transformer itself. If the transformer was never added, indexOf yields -1 and listIterator
      // throws.
      ListIterator<AbstractTransformer> itr = m_transformers.listIterator(transformerIndex);
      long bitOffset = 0;

      // skip myself
      itr.next();

      // sum up the header-lengths of all transformers added after this one (in bits)
      while (itr.hasNext()) {
         // Only transformers added after this one contribute. Example: headers of 16 and 8 bits
         // after it give 24 bits, which is 3 bytes.
         bitOffset += itr.next().getHeaderLength();
      }

      // convert the bit-offset into the number of required bytes
      final long byteOffset = GeneralHelpers.getRequiredBytes(bitOffset);
      return CPrimitiveValue.signedValue(byteOffset);
   }
}
