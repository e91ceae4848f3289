/*
 * Array value whose default text puts each element on its own line, using the COMPLEX_NL_ARRAY_NL
 * strategy instead of same-line array elements.
 */
package lorlara.tresos.rte2.cobjects.values;

public class CIndentedArrayValue extends CArrayValue
{
  @Override
  public String toString()
  {
    return toString(ComplexValueElementSeparatorStrategy.COMPLEX_NL_ARRAY_NL);
  }  
}
