/*
 * Primitive value known only by its symbol name, such as a macro defined outside the generated
 * code. It renders as any comment followed by the name, sorts by name, binds as a leaf with
 * precedence 0, and is the only node a traversal can collect from it.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;

import java.util.Set;
import java.util.function.Predicate;

import javax.xml.bind.annotation.XmlElement;

public class CExternalDefine extends AbstractCPrimitiveValue implements Comparable<CExternalDefine>
{
  private final String m_symbol;

  public CExternalDefine(String symbol)
  {
    // Name-based rendering and ordering rely on the symbol being non-null.
    Assert.assertNotNull("symbol", symbol);
    m_symbol = symbol;
  }
  
  @Override
  @XmlElement
  public String getName()
  {
    return m_symbol;
  }

  @Override
  public int compareTo(CExternalDefine externalDefineParameter)
  {
    // Plain lexicographic String order by name, so "B" sorts before "a".
    return getName().compareTo(externalDefineParameter.getName());
  }

  @Override
  public int getPrecedence()
  {
    return 0;
  }

  @Override
  public Associativity getAssociativity()
  {
    return Associativity.LEFT_TO_RIGHT;
  }

  @Override
  public String toString()
  {
    // Any comment text comes directly before the symbol with no separator added here.
    return new StringBuilder(getComment()).append(getName()).toString();
  }

  @Override
  public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
  {
    if (predicate.test(this))
    {
      cValues.add(this);
    }
  }
}
