package lorlara.tresos.rte2.model.swcbswinstance;

/**
 * How an OS task is built from the events mapped to it: basic tasks (A1: one periodic
 * activation, A2: several activations with an execution counter), extended tasks (B1: activated,
 * B2: waiting for OS events), a task of the BSW scheduler, or not generated at all (NONE).
 */
public enum TaskMappingScenarioType {
	/**
	 * The declaration order fixes the ordinals and the compareTo order of the scenarios.
	 */
	NONE,
	A1,
	A2,
	B1,
	B2,
	BSW
}
