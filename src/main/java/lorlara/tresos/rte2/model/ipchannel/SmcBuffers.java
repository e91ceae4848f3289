package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.helpers.comparators.PartitionComparator;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The variables of the shared-memory (SMC) channels, grouped by the partitions that write them.
 * <p>
 * The variables written by the producers of a channel (data, queue tail) belong to the list of its
 * source partitions, those written by its consumers (queue head) to the list of its destination
 * partitions. A list is identified by the ids of its partitions in {@link PartitionComparator}
 * order, e.g. "_1_3", and named by the concatenated partition names; each list gets its own SMC
 * data file, whose memory section only its partitions may write.
 * <p>
 * The maps are computed from the channels of the intermediate model on each call, so they reflect
 * the channels allocated so far; the variables themselves are created once per channel.
 */
public class SmcBuffers {

	/** @return the producer variables of the single SMC channels, per partition id list */
	public Map<String, List<CVariable>> getSrcSmcBuffers() {
		// Each call builds a new map from the model, so channels allocated after a call are
		// missing from its result.
		return collect(getSmcChannels(), true);
	}

	/** @return the consumer variables of the single SMC channels, per partition id list */
	public Map<String, List<CVariable>> getDestSmcBuffers() {
		return collect(getSmcChannels(), false);
	}

	/** @return the producer variables of the SMC channel groups, per partition id list */
	public Map<String, List<CVariable>> getSrcSmcGroupBuffers() {
		return collect(getSmcGroups(), true);
	}

	/** @return the consumer variables of the SMC channel groups, per partition id list */
	public Map<String, List<CVariable>> getDestSmcGroupBuffers() {
		return collect(getSmcGroups(), false);
	}

	/** @return the partitions of each partition id list that holds variables */
	public Map<String, Set<Partition>> getMemberPartitions() {
		final Map<String, Set<Partition>> result = new LinkedHashMap<>();
		for (final AbstractIPChannel channel : getAllSmcChannels()) {
			// A side contributes its partitions only if it has variables, so these keys match
			// those built by collect.
			addMembers(result, channel.getSrcPartitions(), channel.getSrcSmcVariables());
			addMembers(result, channel.getDestPartitions(), channel.getDestSmcVariables());
		}
		return result;
	}

	/**
	 * @return every partition id list that holds variables, with the concatenated names of its
	 *         partitions; e.g. ("_1_3", "_P1_P3")
	 */
	public Collection<Pair<String, String>> getAllPartitionIdLists() {
		final List<Pair<String, String>> result = new ArrayList<>();
		for (final Map.Entry<String, Set<Partition>> entry : getMemberPartitions().entrySet()) {
			// Order follows the first channel that produced each id list.
			result.add(new Pair<>(entry.getKey(), getNames(entry.getValue())));
		}
		return result;
	}

	/** @return all SMC variables, without duplicates */
	public Set<CVariable> getSmcVariables() {
		// A variable reachable from several channels, or from both sides, is listed once, in
		// first-seen order.
		final Set<CVariable> result = new LinkedHashSet<>();
		for (final AbstractIPChannel channel : getAllSmcChannels()) {
			result.addAll(channel.getSrcSmcVariables());
			result.addAll(channel.getDestSmcVariables());
		}
		return result;
	}

	private static Collection<AbstractSingleIpChannel> getSmcChannels() {
		return IntermediateModel.getInstance().getSmcIpChannels().values();
	}

	private static Collection<IPChannelGroup> getSmcGroups() {
		return IntermediateModel.getInstance().getSmcIpChannelGroups().values();
	}

	private static List<AbstractIPChannel> getAllSmcChannels() {
		return IntermediateModel.getInstance().getSmcIpChannelsAndGroups();
	}

	/** @return the producer (src true) or consumer variables of the channels, per partition id list */
	private static Map<String, List<CVariable>> collect(final Collection<? extends AbstractIPChannel> channels, final boolean src) {
		final Map<String, List<CVariable>> result = new LinkedHashMap<>();
		for (final AbstractIPChannel channel : channels) {
			final List<CVariable> variables = src ? channel.getSrcSmcVariables() : channel.getDestSmcVariables();
			// A side without variables creates no entry, so get returns an empty list for such an
			// id list.
			if (!variables.isEmpty()) {
				// Channels with the same partition set share one entry and their variables are
				// appended in channel order. The key does not depend on set iteration order
				// because getIds sorts.
				result.computeIfAbsent(getIds(src ? channel.getSrcPartitions() : channel.getDestPartitions()), k -> new ArrayList<>())
						.addAll(variables);
			}
		}
		return result;
	}

	private static void addMembers(final Map<String, Set<Partition>> map, final Set<Partition> partitions,
			final List<CVariable> variables) {
		// An id list without variables or without partitions gets no entry.
		if (!variables.isEmpty() && !partitions.isEmpty()) {
			map.computeIfAbsent(getIds(partitions), k -> new LinkedHashSet<>()).addAll(partitions);
		}
	}

	private static SortedSet<Partition> sorted(final Set<Partition> partitions) {
		// Partitions the comparator deems equal collapse into one, so each appears once in ids and
		// names.
		final SortedSet<Partition> sorted = new TreeSet<>(new PartitionComparator());
		sorted.addAll(partitions);
		return sorted;
	}

	/** @return the ids of the partitions, each prefixed with "_", in comparator order */
	static String getIds(final Set<Partition> partitions) {
		final StringBuilder ids = new StringBuilder();
		for (final Partition partition : sorted(partitions)) {
			// Example: partitions with ids 3 and 1 give "_1_3".
			ids.append('_').append(partition.getId());
		}
		return ids.toString();
	}

	private static String getNames(final Set<Partition> partitions) {
		final StringBuilder names = new StringBuilder();
		for (final Partition partition : sorted(partitions)) {
			// Names are joined without a separator, in the same order as the ids.
			names.append(partition.getName());
		}
		return names.toString();
	}

	/** @return the variables of the given map for the partition id list, empty if there are none */
	static List<CVariable> get(final Map<String, List<CVariable>> map, final String ids) {
		final List<CVariable> variables = map.get(ids);
		// Returns the shared list from the map when present, not a copy.
		return variables == null ? Collections.emptyList() : variables;
	}
}
