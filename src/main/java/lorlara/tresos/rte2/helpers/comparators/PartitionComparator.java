package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Comparator;

/**
 * Orders partitions by their id, giving a stable order independent of the order in which the
 * partitions were collected.
 */
public class PartitionComparator implements Comparator<Partition> {
  @Override
  public int compare(Partition partition1, Partition partition2) {
    // Integer.compare is used instead of subtraction, which could overflow for ids of opposite
    // sign.
    return Integer.compare(partition1.getId(), partition2.getId());
  }
}
