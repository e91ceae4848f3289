package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

/**
 * Whether a transformer needs the original, untransformed data besides its input buffer.
 */
public enum OriginalDataPolicy {
   /** The transformer gets the original data as an extra argument. */
   USE_ORIGINAL_DATA,
   /** The transformer works on its input buffer only. */
   NO_ORIGINAL_DATA;

   /**
    * @return the policy given by the needs-original-data setting of the technology
    */
   public static OriginalDataPolicy from(ITransformationTechnology tech) {
      // getNeedsOriginalData is a Boolean; null counts as false, so only an explicit true gives
      // USE_ORIGINAL_DATA.
      return Boolean.TRUE.equals(tech.getNeedsOriginalData()) ? USE_ORIGINAL_DATA : NO_ORIGINAL_DATA;
   }
}
