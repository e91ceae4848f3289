package lorlara.tresos.rte2.model;

/**
 * Mechanism that protects a shared buffer or IP channel against concurrent access.
 */
public enum DataConsistencyMechanismType {
	/** No protection needed, e.g. atomic access or no preemption. */
	NODATACONSISTENCY,
	/** Interrupts are disabled around the access. */
	ISRDATACONSISTENCY,
	/** An OS resource is taken around the access. */
	OSRESOURCEDATACONSISTENCY,
	/** Consistency is provided by the RIPS plug-in. */
	RIPSDATACONSISTENCY
}
