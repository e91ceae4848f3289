package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;

import java.util.Comparator;

/**
 * Orders trigger occurred events by the lowest position of their event to task mappings, so the
 * triggered executables are activated in the configured order. Events without a mapping come
 * last.
 */
public class TriggerOccuredEventInstanceComparator implements Comparator<AbstractTriggerOccurredEventInstance> {

   @Override
   public int compare(AbstractTriggerOccurredEventInstance event1, AbstractTriggerOccurredEventInstance event2) {
      // Long.compare avoids the overflow that subtracting positions could cause; equal first
      // positions compare as equal.
      return Long.compare(getFirstPosition(event1), getFirstPosition(event2));
   }

   private static long getFirstPosition(AbstractTriggerOccurredEventInstance event) {
      // Long.MAX_VALUE is kept for an event without mappings, which sorts it after every mapped
      // event.
      long position = Long.MAX_VALUE;
      for (TaskEventMapping mapping : event.getMappings()) {
         position = Math.min(position, mapping.getPosition());
      }
      return position;
   }
}
