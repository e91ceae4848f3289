package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;

import java.util.Comparator;

/**
 * Orders parameter data group instances by name, which gives the order of the parameter
 * reference table.
 */
public class PrmDataGroupInstanceComparator implements Comparator<PrmDataGroupInstance> {
  @Override
  public int compare(PrmDataGroupInstance group1, PrmDataGroupInstance group2) {
    // Groups of the same name compare equal. Their relative order is kept only by a stable sort.
    return group1.getDataGroupInstanceName().compareTo(group2.getDataGroupInstanceName());
  }
}
