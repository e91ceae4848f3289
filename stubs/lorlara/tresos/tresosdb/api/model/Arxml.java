/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the ARXML name where the derived one does not fit: on an interface its element tag,
 * on a getter/setter/adder the role element it reads or writes (e.g. "ELEMENTS"),
 * on an enum constant its literal (e.g. "INTERRUPT-CAT-1").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface Arxml {
	/** @return the ARXML element name or literal */
	String value();
}
