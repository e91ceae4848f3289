/*
 * Array initializer value that reuses the parent's brace-list rendering but asks the separator
 * strategy for array-specific separators between elements and inside the braces.
 */
package lorlara.tresos.rte2.cobjects.values;

public class CArrayValue extends CComplexValue
{
  public CArrayValue()
  {
    super();
  }

  @Override
  protected String applyNextElementStrategy(ComplexValueElementSeparatorStrategy strategy)
  {
    return strategy.nextArrayElementSeparator();
  }

  @Override
  protected String applyCurlyBraceStrategy(ComplexValueElementSeparatorStrategy strategy)
  {
    return strategy.curlyBraceArraySeparator();
  }

  @Override
  public String toString()
  {
    return toString(ComplexValueElementSeparatorStrategy.COMPLEX_NL_ARRAY_SAME_LINE);
  }
}
