/*
 * Issues readable unique XML IDs from a static instance that must be created by init before
 * getInstance is called and dropped by clear.
 */
package lorlara.tresos.rte2.jaxb;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IDCounterSingleton {
	private final Map<String, AtomicInteger> idToCounter = new LinkedHashMap<>(512);
	private static IDCounterSingleton instance;
	
	private IDCounterSingleton() {}
	
	public static IDCounterSingleton getInstance() {
		Assert.assertNotNull("IDCounterSingleton accessed before IDCounterSingleton.init() was called", instance);
		return instance;
	}
	
	public static void init() {
		instance = new IDCounterSingleton();
	}
	
	public static void clear() {
		instance = null;
	}
	
	public String getNextId(AbstractUUID element) {
		final String elementName = element.getName();
		// Characters other than letters, digits, '_', '-' and '.' become '_', and a null name
		// becomes empty.
		final String name = elementName != null ? elementName.replaceAll("[^\\w\\d_\\-\\.]", "_") : "";
		
		final String qualifiedName = element.getClass().getSimpleName() + "_" + name;
		final AtomicInteger counter = idToCounter.computeIfAbsent(qualifiedName, x -> new AtomicInteger());
		
		final int counterValue = counter.getAndIncrement();
		
		// Names that sanitize alike share one counter, so for class Foo the names "a b" then "a_b"
		// give "Foo_a_b_0" and "Foo_a_b_1", which stay distinct.
		return qualifiedName + "_" + counterValue;
	}
}
