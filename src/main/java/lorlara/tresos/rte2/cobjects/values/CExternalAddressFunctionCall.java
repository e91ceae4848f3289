/*
 * Represents a call to a function prototype whose return type is a pointer, usable wherever an
 * address value is expected. Text rendering is shared with the other call kinds through
 * CFunctionCall.toString, and traversal visits the call before its arguments.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

public class CExternalAddressFunctionCall extends AbstractCAdressValue
{
  private final CFunctionPrototype<?> functionPrototype;
  private final ICValue[] values;
  
  protected CExternalAddressFunctionCall(CFunctionPrototype<?> functionPrototype, ICValue[] values)
  {
    this.functionPrototype = functionPrototype;
    // The arguments are copied, so later changes to the caller's array do not alter this call.
    this.values = Arrays.copyOf(values, values.length);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends CVariable> T followRef()
  {
    // Builds a throwaway global variable whose name is the rendered call text, using the pointer
    // return type, and dereferences that variable. The return type must be a
    // PointerImplementationDataType or the cast fails.
    return (T) ((PointerImplementationDataType) functionPrototype.getReturnType())
        .createCVariable(this.toString(), null, CScope.GLOBAL)
        .followRef();
  }

  @Override
  public AbstractImplementationDataType getDataType() {
    return functionPrototype.getReturnType();
  }

  @Override
  public String toString()
  {
    return CFunctionCall.toString(functionPrototype.getName(), functionPrototype.getArguments(), values, functionPrototype.getType());
  }

  @Override
  public int getPrecedence()
  {
    // Precedence 1, the same value the other call kinds report.
    return 1;
  }
  
  @Override
  public boolean isReadOnly()
  {
    // Read-only when the returned pointer's target is const.
    return ((PointerImplementationDataType) functionPrototype.getReturnType()).isTargetConst();
  }

  @Override
  public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
  {
    // The call itself is tested first, then each argument subtree is traversed in order.
    if (predicate.test(this))
    {
      cValues.add(this);
    }
    for (ICValue value : values)
    {
      value.traverseCValues(cValues, predicate);
    }
  }
}
