/*
 * Builds the prototypes and call expressions of the two EcuC meta data services. Both take an
 * uint16 PDU identifier and a PduInfoType argument and return Std_ReturnType; they differ in the
 * argument directions and in how the uint32 meta data is passed.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;

/**
 * Calls of the EcuC library used by the generated code: reading and writing the meta data of a
 * PDU.
 */
public class EcuCAPI {

   /**
    * Supplies the uint16, uint32, PduInfoType and Std_ReturnType types used in the prototypes.
    */
   private final ImplementationDataTypes m_dataTypes;

   public EcuCAPI(ImplementationDataTypes dataTypes) {
      m_dataTypes = dataTypes;
   }

   /** @return EcuC_GetMetaData(id, &amp;pduInfo, &amp;metaData) */
   public ICPrimitive ecuCGetMetaData(ICPrimitive pduId, CVariable pduInfo, CVariable metaData) {
      // The PDU info is only read (IN) while the uint32 meta data argument is OUT, so the call
      // writes the extracted meta data into the given variable.
      return CFunctionPrototype.Builder.create("EcuC_GetMetaData", m_dataTypes.getStdReturnType())
               .addArgument(new Argument(m_dataTypes.getUint16(), "Id", ArgumentDirectionType.IN))
               .addArgument(new Argument(m_dataTypes.getPduInfoType(), "PduInfoPtr", ArgumentDirectionType.IN))
               .addArgument(new Argument(m_dataTypes.getUint32(), "MetaDataPtr", ArgumentDirectionType.OUT))
               .build().call(pduId, pduInfo, metaData);
   }

   /** @return EcuC_SetMetaData(id, &amp;pduInfo, metaData) */
   public ICPrimitive ecuCSetMetaData(ICPrimitive pduId, CVariable pduInfo, CVariable metaData) {
      // Here the PDU info is INOUT because the call writes into it, and the meta data is a plain
      // IN value, matching the argument name without Ptr.
      return CFunctionPrototype.Builder.create("EcuC_SetMetaData", m_dataTypes.getStdReturnType())
               .addArgument(new Argument(m_dataTypes.getUint16(), "Id", ArgumentDirectionType.IN))
               .addArgument(new Argument(m_dataTypes.getPduInfoType(), "PduInfoPtr", ArgumentDirectionType.INOUT))
               .addArgument(new Argument(m_dataTypes.getUint32(), "MetaData", ArgumentDirectionType.IN))
               .build().call(pduId, pduInfo, metaData);
   }
}
