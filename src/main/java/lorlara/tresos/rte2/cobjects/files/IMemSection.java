/*
 * Lists what a memory section needs from an item: its section name, prefix, include prefix and
 * core-related prefixes, together with default prefix constants.
 */
package lorlara.tresos.rte2.cobjects.files;

public interface IMemSection {

	String DEFAULT_INCLUDE_PREFIX = "Rte_";
	String INTER_CORE_MEMSEC_PREFIX = "_SHARED";

	String getMemorySection();

	String getPrefix();

	String getIncludePrefix();
	
	String getInterCorePrefix();
	
	String getCoreScopeLocal();
}
