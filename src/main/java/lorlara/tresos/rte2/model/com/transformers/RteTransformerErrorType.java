/*
 * Models the C structure type Rte_TransformerError, which has a uint8-based errorCode member
 * followed by a uint8-based transformerClass member. getInstance looks the type up by name in the
 * shared ImplementationDataTypes registry and builds and registers it on first use. The
 * constructor also registers both member types under their own names. The nested class type maps a
 * TransformerClassEnum to its C define constant. createCVariable returns XfrmErrorVariable
 * instances whose initial value is RTE_E_OK with RTE_TRANSFORMER_UNSPECIFIED.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.TransformerClassEnum;

import java.util.EnumSet;

public class RteTransformerErrorType extends StructureImplementationDataType
{
  /**
   * Initial member values for new variables; getDefaultValue combines them as error code first,
   * class second.
   */
  public static final CDefine DEFAULT_VALUE_TRANSFORMER_CLASS = RteTransformerClassType.RTE_TRANSFORMER_UNSPECIFIED;
  public static final CDefine DEFAULT_VALUE_ERROR_CODE = IRteErrorCodes.RTE_E_OK;

  private static final String TYPE_NAME = "Rte_TransformerError";

  public static RteTransformerErrorType getInstance()
  {
    final ImplementationDataTypes implementationDataTypes = ImplementationDataTypes.getInstance();
    // Whatever the registry holds under this name is cast to this type, so an entry of another
    // type there would throw ClassCastException.
    RteTransformerErrorType inst = (RteTransformerErrorType) implementationDataTypes.get(TYPE_NAME);
    if (inst == null)
    {
      inst = new RteTransformerErrorType(implementationDataTypes);
      implementationDataTypes.put(TYPE_NAME, inst);
    }
    return inst;
  }

  private final RteTransformerErrorCodeType m_errorCodeType;
  private final RteTransformerClassType m_transformerClassType;

  private RteTransformerErrorType(ImplementationDataTypes implementationDataTypes)
  {
    super(TYPE_NAME, true);

    final PrimitiveImplementationDataType uint8 = implementationDataTypes.getUint8();
    // Both member types share the registry's uint8 as their referenced type. Each is registered
    // before being added, so it can be looked up by name like the structure itself.
    m_errorCodeType = new RteTransformerErrorCodeType("Rte_TransformerErrorCode", uint8);
    implementationDataTypes.put(m_errorCodeType.getName(), m_errorCodeType);
    // Members are added as errorCode, then transformerClass, and getDefaultValue passes its values
    // in that same order.
    addElement("errorCode", m_errorCodeType);

    m_transformerClassType = new RteTransformerClassType("Rte_TransformerClass", uint8);
    implementationDataTypes.put(m_transformerClassType.getName(), m_transformerClassType);
    addElement("transformerClass", m_transformerClassType);
  }

  public RteTransformerErrorCodeType getTransformerErrorCodeType()
  {
    return m_errorCodeType;
  }

  public RteTransformerClassType getTransformerClassType()
  {
    return m_transformerClassType;
  }

  /**
   * Inner (non-static) class, so each instance belongs to an enclosing RteTransformerErrorType;
   * here it is created by that type's constructor.
   */
  public class RteTransformerErrorCodeType extends PrimitiveImplementationDataType
  {
    protected RteTransformerErrorCodeType(String typeName, PrimitiveImplementationDataType referencedType)
    {
      super(typeName, referencedType, true);
    }
  }

  public static class RteTransformerClassType extends PrimitiveImplementationDataType
  {
    /**
     * Class codes 0 to 3 cover unspecified, serializer, safety and security, and 255 covers custom
     * transformers.
     */
    public static final CDefine RTE_TRANSFORMER_UNSPECIFIED = new CDefine("RTE_TRANSFORMER_UNSPECIFIED", 0L);
    public static final CDefine RTE_TRANSFORMER_SERIALIZER = new CDefine("RTE_TRANSFORMER_SERIALIZER", 1L);
    public static final CDefine RTE_TRANSFORMER_SAFETY = new CDefine("RTE_TRANSFORMER_SAFETY", 2L);
    public static final CDefine RTE_TRANSFORMER_SECURITY = new CDefine("RTE_TRANSFORMER_SECURITY", 3L);
    public static final CDefine RTE_TRANSFORMER_CUSTOM = new CDefine("RTE_TRANSFORMER_CUSTOM", 255L);


    protected RteTransformerClassType(String typeName, PrimitiveImplementationDataType referencedType)
    {
      super(typeName, referencedType, true);
    }


    /**
     * Starts from RTE_TRANSFORMER_UNSPECIFIED and overwrites it only for the four listed enum
     * values. A null argument or any other constant returns unspecified (0); for example, SAFETY
     * returns RTE_TRANSFORMER_SAFETY with value 2.
     */
    public static CDefine getRteConstant(TransformerClassEnum transformerClass)
    {
      CDefine xfrmClassSymbol = RTE_TRANSFORMER_UNSPECIFIED;
      if (transformerClass != null)
      {
        switch (transformerClass)
        {
          case SERIALIZER:
            xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_SERIALIZER;
            break;
          case SAFETY:
            xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_SAFETY;
            break;
          case SECURITY:
            xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_SECURITY;
            break;
          case CUSTOM:
            xfrmClassSymbol = RteTransformerClassType.RTE_TRANSFORMER_CUSTOM;
            break;
          default:
            break;
        }
      }
      return xfrmClassSymbol;
    }
  }

  /**
   * Builds a new CComplexValue on every call, so variables created by createCVariable do not share
   * one value object.
   */
  public static CComplexValue getDefaultValue()
  {
    return new CComplexValue(DEFAULT_VALUE_ERROR_CODE, DEFAULT_VALUE_TRANSFORMER_CLASS);
  }

  /**
   * Narrows the return type to XfrmErrorVariable and always starts the variable at
   * getDefaultValue.
   */
  @Override
  public XfrmErrorVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope)
  {
    return new XfrmErrorVariable(this, name, getDefaultValue(), options, scope);
  }
}
