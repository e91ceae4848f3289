/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation;

/** The programming language of an implementation. */
public enum ProgramminglanguageEnum {
	/** ARXML C */
	C,
	/** ARXML CPP */
	CPP,
	/** ARXML JAVA */
	JAVA
}
