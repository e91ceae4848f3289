package lorlara.tresos.rte2.model.api.exclusivearea;

/**
 * Mechanism that protects an exclusive area.
 */
public enum EADataConsistencyMechanismType {
   /** Blocking of all interrupts. */
   ALLINTDATACONSISTENCY,
   /** Blocking of the OS interrupts only. */
   OSINTDATACONSISTENCY,
   /** An OS resource. */
   OSRESOURCEDATACONSISTENCY,
   /** No protection is needed, all accessing executables run cooperatively. */
   COOPERATIVERUNNABLEPLACEMENT,
   /** The RTE fast lock. */
   EBFASTLOCK,
   /** No protection at all. */
   NODATACONSISTENCY,
   /** An OS spinlock. */
   OS_SPINLOCK,
   /** Lock functions provided by the user. */
   USERCALLOUTCONSISTENCY,
   /** Locks provided by an RTE implementation plugin. */
   RTE_PLUGIN
}
