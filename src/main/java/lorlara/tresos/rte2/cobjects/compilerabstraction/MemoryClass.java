package lorlara.tresos.rte2.cobjects.compilerabstraction;

/**
 * Memory classes used as arguments of the compiler abstraction macros.
 */
public enum MemoryClass {
	/** local (stack) objects */
	AUTOMATIC,
	/** members and types of a type definition */
	TYPEDEF,
	/** code of the RTE */
	RTE_CODE,
	/** application code called by the RTE */
	RTE_APPL_CODE,
	/** application code */
	APPL_CODE,
	/** variables of the RTE */
	RTE_VAR,
	/** constants of the RTE */
	RTE_CONST
}
