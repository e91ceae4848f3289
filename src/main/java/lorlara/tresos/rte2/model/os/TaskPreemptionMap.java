package lorlara.tresos.rte2.model.os;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores values per key together with the task contexts using them, so that a value can be
 * shared by a later user whose contexts cannot interrupt (and cannot be interrupted by) the
 * contexts already using it.
 */
public class TaskPreemptionMap<K, V> {

	/**
	 * The contexts are widened by each match, so they are not final, while the shared value never
	 * changes.
	 */
	private static class Entry<V> {
		private TaskPreemptionInfo m_info;
		private final V m_value;

		private Entry(TaskPreemptionInfo info, V value) {
			m_info = info;
			m_value = value;
		}
	}

	/**
	 * Lists are kept in insertion order, so when several entries of a key could be shared, the
	 * first one added wins.
	 */
	private final Map<K, List<Entry<V>>> m_entries = new LinkedHashMap<>();

	private V m_matched;

	/**
	 * Looks for a value of the key that can be shared with the given contexts. On a match the
	 * contexts are added to the entry and the value is available through {@link #getMatched()}.
	 */
	public boolean match(K key, TaskPreemptionInfo info) {
		// Cleared first so that a failed match makes getMatched() return null instead of an
		// earlier value.
		m_matched = null;
		for (Entry<V> entry : m_entries.getOrDefault(key, new ArrayList<>())) {
			if (entry.m_info.isSharedBufferAccessPossible(info)) {
				// Widened to the union, so later users are checked against every context now
				// sharing the value.
				entry.m_info = TaskPreemptionInfo.union(entry.m_info, info);
				m_matched = entry.m_value;
				return true;
			}
		}
		return false;
	}

	/** @return the value found by the last successful {@link #match}, else null */
	public V getMatched() {
		return m_matched;
	}

	public void put(K key, TaskPreemptionInfo info, V value) {
		m_entries.computeIfAbsent(key, k -> new ArrayList<>()).add(new Entry<>(info, value));
	}
}
