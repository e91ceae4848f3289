/*
 * Builds a C function prototype and a call expression for each Com or LdCom service the generated
 * code uses. Every public method creates a fresh prototype with the builder, adds its arguments in
 * the order of the C signature, then binds the given values to them by position through call().
 * The only shared state is the data type provider passed to the constructor, which supplies the
 * uint8, uint16, Std_ReturnType and PduInfoType types of the prototypes.
 */
package lorlara.tresos.rte2.model.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

/**
 * Calls of the Com and LdCom APIs used by the generated code. Data is passed by reference as
 * void pointers, lengths of dynamic signals as pointers where Com writes them.
 */
public class ComAPI {

   /**
    * Supplies every primitive and standard type used in the prototypes; set once and never
    * replaced.
    */
   private final ImplementationDataTypes m_dataTypes;

   public ComAPI(ImplementationDataTypes dataTypes) {
      m_dataTypes = dataTypes;
   }

   /**
    * Common start of the Com services that return uint8 and take an uint16 identifier first; the
    * builder is returned unbuilt so callers can append further arguments after the identifier.
    */
   private CFunctionPrototype.Builder<ICPrimitive> uint8Call(String name, String idName) {
      return CFunctionPrototype.Builder.create(name, m_dataTypes.getUint8())
               .addArgument(new Argument(m_dataTypes.getUint16(), idName, ArgumentDirectionType.IN));
   }

   /**
    * Data arguments use the void type for any signal type, so one prototype fits every data
    * element; the direction tells whether Com reads or writes the data.
    */
   private static Argument voidPtr(String name, ArgumentDirectionType direction) {
      return new Argument(VoidImplementationDataType.VOID, name, direction);
   }

   /**
    * All length arguments are uint16 and named "Length"; only the direction differs between send
    * and receive.
    */
   private Argument length(ArgumentDirectionType direction) {
      AbstractImplementationDataType lengthType = m_dataTypes.getUint16();
      return new Argument(lengthType, "Length", direction);
   }

   /** @return Com_SendSignal(id, &amp;data) */
   public ICPrimitive sendSignal(ICPrimitive signalId, CVariable data) {
      // SignalDataPtr is IN because Com only reads the value to send.
      return uint8Call("Com_SendSignal", "SignalId").addArgument(voidPtr("SignalDataPtr", ArgumentDirectionType.IN))
               .build().call(signalId, data);
   }

   /** @return Com_ReceiveSignal(id, &amp;data) */
   public ICPrimitive receiveSignal(ICPrimitive signalId, CVariable data) {
      // OUT marks that Com writes the received value into data.
      return uint8Call("Com_ReceiveSignal", "SignalId").addArgument(voidPtr("SignalDataPtr", ArgumentDirectionType.OUT))
               .build().call(signalId, data);
   }

   /** @return Com_SendDynSignal(id, &amp;payload, length) */
   public ICPrimitive sendDynSignal(ICPrimitive signalId, CVariable payload, ICPrimitive length) {
      // The length is passed IN, as a value Com only reads.
      return uint8Call("Com_SendDynSignal", "SignalId").addArgument(voidPtr("SignalDataPtr", ArgumentDirectionType.IN))
               .addArgument(length(ArgumentDirectionType.IN)).build().call(signalId, payload, length);
   }

   /** @return Com_ReceiveDynSignal(id, &amp;payload, &amp;length) */
   public ICPrimitive receiveDynSignal(ICPrimitive signalId, CVariable payload, ICPrimitive length) {
      // The length is INOUT, so the variable passed as length is both read by and written back by
      // the call.
      return uint8Call("Com_ReceiveDynSignal", "SignalId").addArgument(voidPtr("SignalDataPtr", ArgumentDirectionType.OUT))
               .addArgument(length(ArgumentDirectionType.INOUT)).build().call(signalId, payload, length);
   }

   /** @return Com_InvalidateSignal(id) */
   public ICPrimitive invalidateSignal(ICPrimitive signalId) {
      // Takes only the identifier, so the builder from uint8Call is built without further
      // arguments.
      return uint8Call("Com_InvalidateSignal", "SignalId").build().call(signalId);
   }

   /** @return Com_SendSignalGroup(id) */
   public ICPrimitive sendSignalGroup(ICPrimitive signalGroupId) {
      // Group calls use the same uint8/uint16 shape as signal calls; only the identifier is named
      // SignalGroupId.
      return uint8Call("Com_SendSignalGroup", "SignalGroupId").build().call(signalGroupId);
   }

   /** @return Com_ReceiveSignalGroup(id) */
   public ICPrimitive receiveSignalGroup(ICPrimitive signalGroupId) {
      return uint8Call("Com_ReceiveSignalGroup", "SignalGroupId").build().call(signalGroupId);
   }

   /** @return Com_SendSignalGroupArray(id, groupArray, length) */
   public ICPrimitive sendSignalGroupArray(ICPrimitive signalGroupId, CVariable signalGroupArray, ICPrimitive length) {
      // Adds a data pointer and a length to the group identifier, with the same IN/IN directions
      // as sendDynSignal.
      return uint8Call("Com_SendSignalGroupArray", "SignalGroupId")
               .addArgument(voidPtr("SignalGroupArrayPtr", ArgumentDirectionType.IN))
               .addArgument(length(ArgumentDirectionType.IN)).build().call(signalGroupId, signalGroupArray, length);
   }

   /** @return Com_ReceiveSignalGroupArray(id, groupArray, &amp;length) */
   public ICPrimitive receiveSignalGroupArray(ICPrimitive signalGroupId, CVariable signalGroupArray, ICPrimitive length) {
      // Mirrors receiveDynSignal: the array is OUT and the length INOUT.
      return uint8Call("Com_ReceiveSignalGroupArray", "SignalGroupId")
               .addArgument(voidPtr("SignalGroupArrayPtr", ArgumentDirectionType.OUT))
               .addArgument(length(ArgumentDirectionType.INOUT)).build().call(signalGroupId, signalGroupArray, length);
   }

   /** @return Com_ReceiveShadowSignal(id, &amp;data) */
   public ICPrimitive receiveShadowSignal(ICPrimitive signalId, CVariable data) {
      return uint8Call("Com_ReceiveShadowSignal", "SignalId").addArgument(voidPtr("SignalDataPtr", ArgumentDirectionType.OUT))
               .build().call(signalId, data);
   }

   /** @return Com_UpdateShadowSignal(id, &amp;data) */
   public ICVoid updateShadowSignal(ICPrimitive signalId, CVariable data) {
      // Built without uint8Call because this service returns void rather than uint8; the uint16
      // SignalId argument is therefore added here by hand.
      return CFunctionPrototype.Builder.create("Com_UpdateShadowSignal")
               .addArgument(new Argument(m_dataTypes.getUint16(), "SignalId", ArgumentDirectionType.IN))
               .addArgument(voidPtr("SignalDataPtr", ArgumentDirectionType.IN)).build().call(signalId, data);
   }

   /** @return LdCom_Transmit(id, &amp;pduInfo) */
   public ICPrimitive ldComTransmit(ICPrimitive pduId, CVariable pduInfo) {
      // Returns Std_ReturnType rather than uint8 and takes a PduInfoType argument in place of a
      // void data pointer, so uint8Call and voidPtr do not apply.
      return CFunctionPrototype.Builder.create("LdCom_Transmit", m_dataTypes.getStdReturnType())
               .addArgument(new Argument(m_dataTypes.getUint16(), "Id", ArgumentDirectionType.IN))
               .addArgument(new Argument(m_dataTypes.getPduInfoType(), "PduInfoPtr", ArgumentDirectionType.IN))
               .build().call(pduId, pduInfo);
   }
}
