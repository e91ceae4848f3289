package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.events.ModeSwitchEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;

import java.util.Comparator;

/**
 * Orders mode switch events by the position of their event to task mappings, so that the
 * executables triggered on a mode switch run in the configured order. Events without a mapping
 * come last.
 */
public class ModeSwitchEventEventMappingComparator implements Comparator<ModeSwitchEventInstance> {
  @Override
  public int compare(ModeSwitchEventInstance event1, ModeSwitchEventInstance event2) {
    // Long.compare rather than subtraction, which would overflow against Long.MAX_VALUE for events
    // without mappings.
    return Long.compare(getFirstPosition(event1), getFirstPosition(event2));
  }

  private static long getFirstPosition(ModeSwitchEventInstance event) {
    // Long.MAX_VALUE is the result when there are no mappings, placing such events last.
    long position = Long.MAX_VALUE;
    for (TaskEventMapping mapping : event.getMappings()) {
      // The earliest mapping decides: positions 5 and 2 give 2.
      position = Math.min(position, mapping.getPosition());
    }
    return position;
  }
}
