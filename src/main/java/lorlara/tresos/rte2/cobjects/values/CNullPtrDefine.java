/*
 * Single shared value for the NULL_PTR symbol, used as an address with no target. Each address
 * query gives an empty answer: no referenced variable, no data type, zero writable bytes and no
 * review instructions. It is a leaf for traversal.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CNullPtrDefine extends AbstractCAdressValue
{
  private static final String SYMBOL = "NULL_PTR";
  
  /**
   * The constructor is private, so every null-pointer value in the model is this one instance.
   */
  public static final CNullPtrDefine INSTANCE = new CNullPtrDefine();
  
  private CNullPtrDefine() {}

  @Override
  public <T extends CVariable> T followRef()
  {
    // There is nothing to dereference, so callers must handle a null variable.
    return null;
  }

  @Override
  public AbstractImplementationDataType getDataType() {
    // NULL_PTR carries no type, so the data type is null and callers must handle that.
    return null;
  }

  @Override
  public String toString()
  {
    return SYMBOL;
  }

  @Override
  public boolean isReadOnly()
  {
    return true;
  }
  
  @Override
  public String getMaximumNumberOfWritableBytes()
  {
    // The size is given as C expression text, and "0" means nothing may be written through it.
    return "0";
  }
  
  @Override
  public void addReviewInstructions(List<ReviewComment> reviewInstructions, ICValue size)
  {
    //Nothing to do here for NULL_PTR
  }
  
  @Override
  public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
  {
    // A leaf node with no children; only the value itself can be collected.
    if (predicate.test(this))
    {
      cValues.add(this);
    }
  }
}
