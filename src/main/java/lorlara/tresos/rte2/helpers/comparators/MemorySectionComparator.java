package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.Comparator;

/**
 * Orders variables by their memory section, so that variables of the same section are placed next
 * to each other and share one section start and stop. Variables of the same section are equal, so
 * a stable sort keeps their order.
 */
public class MemorySectionComparator implements Comparator<CVariable> {
  @Override
  public int compare(CVariable variable1, CVariable variable2) {
    // Throws NullPointerException if the first variable has no memory section. Sections compare by
    // their own natural order.
    return variable1.getMemorySection().compareTo(variable2.getMemorySection());
  }
}
