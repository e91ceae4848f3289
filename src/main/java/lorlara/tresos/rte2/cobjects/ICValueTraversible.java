/*
 * Contract for adding to the given set the C values an object is built from that pass the
 * predicate.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;

import java.util.Set;
import java.util.function.Predicate;

public interface ICValueTraversible {

	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate);
}
