/*
 * Holds an ordered list of C values and renders them as a brace-enclosed initializer such as {a,
 * b}, with a separator strategy choosing the whitespace. Element rendering is delegated to each
 * value's own toString(strategy), and subclasses swap only the two separator hooks. The
 * zero-initialisation answer is computed from the elements on first request and then cached.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CComplexValue extends CValue implements ICComplex
{
  private final List<ICValue> values = new ArrayList<ICValue>();
  /**
   * Tri-state cache for isZeroInitValue: null means not yet computed. Once it is set, later
   * addCValue calls do not reset it.
   */
  private Boolean zeroInitValue;

  /**
   * @param values initial values of the complex value
   */
  public CComplexValue(ICValue... values)
  {
    for (ICValue value : values)
    {
      // Each initial value goes through addCValue, so a null element fails the same assertion as a
      // later add.
      addCValue(value);
    }
  }

  public final void addCValue(ICValue value)
  {
    Assert.assertNotNull("value", value);
    this.values.add(value);
  }

  public int size()
  {
    return values.size();
  }

  public Iterator<ICValue> iterator()
  {
    return values.iterator();
  }

  public List<ICValue> getValues()
  {
    return Collections.unmodifiableList(values);
  }

  @Override
  public String toString()
  {
    return toString(ComplexValueElementSeparatorStrategy.COMPLEX_NL_ARRAY_SAME_LINE);
  }

  protected String applyNextElementStrategy(ComplexValueElementSeparatorStrategy strategy)
  {
    return strategy.nextComplexElementSeparator();
  }

  protected String applyCurlyBraceStrategy(ComplexValueElementSeparatorStrategy strategy)
  {
    return strategy.curlyBraceComplexSeparator();
  }

  @Override
  public String toString(ComplexValueElementSeparatorStrategy strategy)
  {
    // Any comment text comes before the opening brace. For elements a and b the result is comment,
    // "{", brace separator, a, ",", element separator, b, brace separator, "}". An empty list
    // gives "{", the brace separator twice, then "}".
    StringBuilder buffer = new StringBuilder(getComment());
    buffer.append("{");
    buffer.append(applyCurlyBraceStrategy(strategy));
    int i = 0;
    for (ICValue value : values)
    {
      ++i;
      buffer.append(value.toString(strategy));
      // i counts the elements rendered so far, so the comma and element separator go between
      // elements and never after the last one.
      if (i < values.size())
      {
        buffer.append(",");
        buffer.append(applyNextElementStrategy(strategy));
      }
    }
    buffer.append(applyCurlyBraceStrategy(strategy));
    buffer.append("}");
    return buffer.toString();
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Only the element list feeds the hash, matching equals; the cached zeroInitValue is ignored
    // by both.
    result = prime * result + values.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class comparison, so a CArrayValue and a CComplexValue with the same elements are not
    // equal.
    if (getClass() != obj.getClass())
      return false;
    CComplexValue other = (CComplexValue) obj;
    if (!values.equals(other.values))
      return false;
    return true;
  }

  @Override
  public boolean isZeroInitValue()
  {
    if (zeroInitValue == null)
    {
      // Starts as true, so an empty list counts as zero-initialised, and the loop stops at the
      // first element that is not.
      zeroInitValue = true;
      for (ICValue value : values)
      {
        // Elements must be CValue instances; any other ICValue implementation makes this cast
        // throw ClassCastException.
        if (!((CValue) value).isZeroInitValue())
        {
          zeroInitValue = false;
          break;
        }
      }
    }
    return zeroInitValue;
  }

  /**
   * Overrides or clears the cached answer; passing null makes the next isZeroInitValue call
   * recompute it from the elements.
   */
  public void setZeroInitValue(Boolean zeroInitValue)
  {
    this.zeroInitValue = zeroInitValue;
  }

  @Override
  public boolean isReadOnly()
  {
    return true;
  }

  @Override
  public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
  {
    // The container itself is never offered to the predicate; only what the elements' own
    // traversal collects ends up in cValues.
    for (ICValue value : values)
    {
      value.traverseCValues(cValues, predicate);
    }
  }
}
