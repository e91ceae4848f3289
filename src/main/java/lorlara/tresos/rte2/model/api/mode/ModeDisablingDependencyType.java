package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

/**
 * Array type Rte_ModeDisablingDep_Type holding one bit per mode disabling dependency of the model,
 * in as many integer segments of the base type as are needed.
 */
public class ModeDisablingDependencyType extends ArrayImplementationDataType {

   /**
    * @param baseType unsigned integer type of one segment
    * @param name name of the type
    * @param numberOfSegments number of segments (array length)
    */
   public ModeDisablingDependencyType(PrimitiveImplementationDataType baseType, String name, long numberOfSegments) {
      // The length is taken as given. For example, 20 dependencies in 8-bit segments need 3
      // segments.
      super(name, baseType, numberOfSegments);
   }
}
