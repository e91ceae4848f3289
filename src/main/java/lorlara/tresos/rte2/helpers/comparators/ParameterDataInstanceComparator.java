package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.Comparator;

/**
 * Orders the members of a parameter data group structure, one per parameter data instance, by
 * name. Distinct names never compare equal, so no member is dropped from the sorted structure.
 */
public class ParameterDataInstanceComparator implements Comparator<CVariable> {
  @Override
  public int compare(CVariable parameter1, CVariable parameter2) {
    // String.compareTo is case sensitive, so uppercase names sort before lowercase ones ("B"
    // before "a").
    return parameter1.getName().compareTo(parameter2.getName());
  }
}
