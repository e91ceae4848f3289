/*
 * Call to a function that returns a structure, typed as a complex value but holding no element
 * list of its own. It renders through CFunctionCall.toString and is always read-only. A traversal
 * tests the call first, then walks each argument.
 */
package lorlara.tresos.rte2.cobjects.values;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

public class CExternalStructureFunctionCall extends CValue implements ICComplex
{
  private final CFunctionPrototype<?> functionPrototype;
  private final ICValue[] argumentValues;
  
  protected CExternalStructureFunctionCall(CFunctionPrototype<?> functionPrototype, ICValue[] values)
  {
    this.functionPrototype = functionPrototype;
    // The argument array is copied so the caller can reuse or change its own array.
    this.argumentValues = Arrays.copyOf(values, values.length);
  }

  @Override
  public String toString()
  {
    return CFunctionCall.toString(functionPrototype.getName(), functionPrototype.getArguments(), argumentValues, functionPrototype.getType());
  }

  @Override
  public int getPrecedence()
  {
    return 1;
  }

  @Override
  public Associativity getAssociativity()
  {
    return CFunctionCall.ASSOCIATIVITY;
  }

  @Override
  public boolean isReadOnly()
  {
    // A returned structure is a temporary, so this value is always reported as read-only.
    return true;
  }
  
  @Override
  public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
  {
    if (predicate.test(this))
    {
      cValues.add(this);
    }
    for (ICValue value : argumentValues)
    {
      value.traverseCValues(cValues, predicate);
    }
  }
}
