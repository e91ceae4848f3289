package lorlara.tresos.rte2.cobjects;

/**
 * Scope of a C variable: file/global, function local or a member of a type definition.
 */
public enum CScope
	{
	/**
	 * TYPEDEF is the scope of members of a type definition, not of standalone variables.
	 */
	GLOBAL, LOCAL, TYPEDEF
	}
