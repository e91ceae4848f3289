/*
 * Named constant that pairs a symbol with a primitive value and can emit the matching #define,
 * optionally wrapped in an #ifndef/#endif guard. Rendering and ordering come from the parent,
 * which prints only the symbol name, while equality here also requires equal values.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CDefineMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfEndifMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CIfNotDefMacro;

public class CDefine extends CExternalDefine
{
  /**
   * Shared TRUE and FALSE constants, stored as unsigned values 1 and 0.
   */
  public static final CDefine TRUE = new CDefine("TRUE",1);
  public static final CDefine FALSE = new CDefine("FALSE",0);
  private final CPrimitiveValue m_value;

  
  public CDefine(String symbol, CPrimitiveValue value)
  {
    super(symbol);
    m_value = value;
  }  

  public CDefine(String symbol, long value)
  {
    super(symbol);
    m_value = CPrimitiveValue.unsignedValue(value);
  }
  
  /**
   * Only the name is taken from the given external define; the value is wrapped as unsigned.
   */
  public CDefine (CExternalDefine cExternalDefine, long value)
  {
    super(cExternalDefine.getName());
    m_value = CPrimitiveValue.unsignedValue(value);
  }

  public CPrimitiveValue getValue()
  {
    return m_value;
  }

  public Number getNumericalValue()
  {
    return getValue().getNumericalValue();
  }  

  public AbstractCMacro generateDefinition(boolean multipleDefineProtection)
  {
    CDefineMacro macro = new CDefineMacro(getName(), getValue());
    // With protection on, the #define sits inside an #ifndef NAME block, so a symbol already
    // defined elsewhere is left untouched.
    if (multipleDefineProtection)
    {
      return new CIfEndifMacro(new CIfNotDefMacro(getName()), macro);
    }
      else
    {
      return macro;
    }
  }

  @Override
  public int hashCode()
  {
    // The hash is left to the parent, so defines that differ only in value may share a hash while
    // still being unequal.
    return super.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    return super.equals(obj) && getValue().equals(((CDefine) obj).getValue());
  }
}
