package lorlara.tresos.rte2.helpers.comparators;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.Comparator;

/**
 * Orders variables by the alignment of their data type, so that variables
 * with the same alignment are placed next to each other.
 */
public class CVariableAlignmentComparator implements Comparator<CVariable> {
  @Override
  public int compare(CVariable variable1,CVariable variable2) {
    // Alignment is compared first; on a tie the names decide in descending order, because
    // variable2 is compared to variable1, so equal alignments give a fixed order.
    int result = Integer.compare(variable1.getDataType().getAlignment(),variable2.getDataType().getAlignment());
    // Stable sorting by name for equal alignment
    return result==0 ? variable2.toString().compareTo(variable1.toString()) : result;
  }
}
