package lorlara.tresos.rte2.model.datatypes;

/**
 * The C types a primitive implementation data type can be declared as, with their declaration.
 */
public enum CTypesEnum {
	CHAR("char", false),
	SIGNED_CHAR("signed char", false),
	UNSIGNED_CHAR("unsigned char", false),
	SHORT("short", false),
	UNSIGNED_SHORT("unsigned short", false),
	INT("int", false),
	UNSIGNED_INT("unsigned int", false),
	LONG("long", false),
	UNSIGNED_LONG("unsigned long", false),
	LONG_LONG("long long", false),
	UNSIGNED_LONG_LONG("unsigned long long", false),
	FLOAT("float", true),
	DOUBLE("double", true),
	LONG_DOUBLE("long double", true);

	private final String m_declaration;
	private final boolean m_floatingPoint;

	private CTypesEnum(String declaration, boolean floatingPoint) {
		m_declaration = declaration;
		m_floatingPoint = floatingPoint;
	}

	public boolean isFloatingPoint() {
		return m_floatingPoint;
	}

	/**
	 * The type of a normalized native declaration (lower case, single blanks); "signed" and "int"
	 * may be left out or added as in C, e.g. "unsigned" is UNSIGNED_INT and "long int" is LONG.
	 *
	 * @return the type, or null if the declaration is no C type
	 */
	public static CTypesEnum parse(String declaration) {
		if (declaration == null) {
			return null;
		}
		// Only surrounding blanks are removed. Case and inner blanks must already be normalized.
		String decl = declaration.trim();
		if ("unsigned".equals(decl)) {
			return UNSIGNED_INT;
		}
		if ("signed".equals(decl)) {
			return INT;
		}
		// A trailing "int" is dropped, so "unsigned long int" becomes "unsigned long". "unsigned
		// int" and "signed int" are kept because they match directly or are mapped below.
		if (decl.endsWith(" int") && !decl.equals("unsigned int") && !decl.equals("signed int")) {
			decl = decl.substring(0, decl.length() - " int".length());
		}
		// A leading "signed" is dropped, except in "signed char", which is a distinct type. For
		// example, "signed long int" ends as "long".
		if (decl.startsWith("signed ") && !decl.equals("signed char")) {
			decl = decl.substring("signed ".length());
		}
		if ("signed int".equals(decl)) {
			decl = "int";
		}
		for (CTypesEnum type : values()) {
			if (type.m_declaration.equals(decl)) {
				return type;
			}
		}
		return null;
	}
}
