package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.events.TaskEventMapping;

import java.util.Comparator;

/**
 * order events in a dedicated EventTable (taskMapping or batchMapping)
 */
public class TaskEventMappingComparator implements Comparator<TaskEventMapping> {
  /**
   * Chosen once at construction, so one comparator instance always sorts by the same position
   * kind.
   */
  final private boolean useTaskPosition;
  /**
   * @param useTaskPosition true:using task position, false: using batch position
   */
  public TaskEventMappingComparator(boolean useTaskPosition) {
    this.useTaskPosition = useTaskPosition;
  }

  /**
   * Positions are compared with Long.compare, which gives the sign directly without risking
   * overflow from subtracting two longs.
   */
  @Override
  public int compare(TaskEventMapping o1, TaskEventMapping o2) {
    final long o1Pos;
    final long o2Pos;
    if(useTaskPosition) {
      o1Pos = o1.getPosition();
      o2Pos = o2.getPosition();
    } else {
      o1Pos = o1.getBatchPosition();
      o2Pos = o2.getBatchPosition();
    }
    return Long.compare(o1Pos, o2Pos);
  }
}
