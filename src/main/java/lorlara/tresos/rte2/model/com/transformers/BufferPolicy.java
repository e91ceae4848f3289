package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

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
      return Boolean.TRUE.equals(tech.getBufferProperties().getInPlace()) ? INPLACE_BUFFER : SEPARATE_BUFFER;
   }
}
