package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.compilerabstraction.FuncDefinitionMacro;
import lorlara.tresos.rte2.cobjects.compilerabstraction.MemoryClass;
import lorlara.tresos.rte2.cobjects.files.IMemSection;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.List;

/**
 * C function declaration. It renders itself by its FunctionType and creates call expressions whose
 * class follows the return type.
 */
public class CFunctionPrototype<T extends ICValue> extends CStatement implements IMemSection
{
  private final String name;
  private final Arguments arguments;
  private final AbstractImplementationDataType returnType;
  private final String codeSection;
  private final boolean m_isStatic;
  private final String m_memorySection;
  private final String m_prefix;
  private final String m_includePrefix;
  private final FunctionType funcType;

  private CFunctionPrototype(String name, AbstractImplementationDataType returnType, Arguments args, String codeSection, boolean isStatic,
      String prefix, String includePrefix, String memorySection, FunctionType functionType)
  {
    Assert.assertNotNull("name", name);
    this.name = name;
    Assert.assertNotNull("args", args);
    this.arguments = args;
    // The return type is not checked here. Only a null name or null arguments are rejected.
    this.returnType = returnType;
    // A null code section falls back to RTE_CODE.
    this.codeSection = codeSection != null ? codeSection : MemoryClass.RTE_CODE.toString();
    this.m_isStatic = isStatic;
    // A null prefix falls back to "RTE".
    this.m_prefix = prefix != null ? prefix : "RTE";
    m_memorySection = memorySection;
    // Kept as given and may be null. The builder supplies "Rte_" unless it is changed.
    this.m_includePrefix = includePrefix;
    this.funcType = functionType;
  }

  public String getName()
  {
    return name;
  }

  public Arguments getArguments()
  {
    return arguments;
  }

  public AbstractImplementationDataType getReturnType()
  {
    return returnType;
  }

  public FunctionImplementationDataType getPointerDataType()
  {
    // A new function type object is created on every call, built from this prototype's name,
    // return type and arguments.
    return new FunctionImplementationDataType(name, returnType, arguments);
  }

  public boolean isStatic()
  {
    return m_isStatic;
  }

  @SuppressWarnings("unchecked")
  public T call(List<? extends ICValue> args)
  {
    // The list is copied into an array, so later changes to it do not reach the call.
    return call(args.toArray(new ICValue[args.size()]));
  }

  @SuppressWarnings("unchecked")
  public T call(ICValue... values)
  {
    // Identity check, so only the shared VOID instance counts as void. The first matching branch
    // decides the call class.
    if (returnType == VoidImplementationDataType.VOID)
    {
      return (T) new CExternalVoidFunctionCall(this, values);
    } 
    if (returnType instanceof PrimitiveImplementationDataType)
    {
      return (T) new CExternalPrimitiveFunctionCall(this, values);
    } 
    if (returnType instanceof StructureImplementationDataType)
    {
      return (T) new CExternalStructureFunctionCall(this, values);
    } 
    if (returnType instanceof PointerImplementationDataType)
    {
      return (T) new CExternalAddressFunctionCall(this, values);
    }
    else
    {
      // Any other return type, including null, ends here.
      throw new UnsupportedOperationException("unsupported function return type");
    }
  }
  
  @Override
  public String getMemorySection()
  {
    if (m_memorySection == null)
    {
      // Without an explicit memory section, "CODE" is used.
      return "CODE";
    }
    return m_memorySection;
  }

  @Override
  public String getPrefix()
  {
    return m_prefix;
  }

  @Override
  public String getIncludePrefix()
  {
    return m_includePrefix;
  }

  @Override
  public String getInterCorePrefix()
  {
    return "";
  }

  @Override
  public String getCoreScopeLocal()
  {
    return "";
  }
  
  public enum FunctionType
  {
    /**
     * DEFAULT and HOOK render the full declaration. TASK and ISR render as a macro around the
     * name, so a task named X gives TASK(X).
     */
    DEFAULT,
    HOOK,
    TASK {
      public String toString(CFunctionPrototype<?> func)
      {
        return new StringBuilder("TASK")
          .append("(")
          .append(func.getName())
          .append(")")
          .toString();
      }
    },
    ISR {
      public String toString(CFunctionPrototype<?> func)
      {
        return new StringBuilder("ISR")
          .append("(")
          .append(func.getName())
          .append(")")
          .toString();
      }
    };
    
    /**
     * Gives an optional STATIC, the return type wrapped with the code section, the name, a space,
     * then the argument list in parentheses.
     */
    public String toString(CFunctionPrototype<?> func)
    {
      StringBuilder builder = new StringBuilder();
      if(func.isStatic())
      {
        builder.append("STATIC ");
      }
      builder.append(new FuncDefinitionMacro(func.returnType.generateVariableDeclarationType(), func.codeSection));
      builder.append(" ");
      builder.append(func.name);
      builder.append(" (");
      builder.append(func.arguments.generateArgumentList());
      builder.append(")");
      return builder.toString();
    }
  }

  public FunctionType getType()
  {
    return funcType;
  }
  
  @Override
  public String toString()
  {
    return funcType.toString(this);
  }

  /**
   * Prefix and code section stay null unless set, so the prototype's own defaults apply. The
   * include prefix starts as "Rte_".
   */
  public static class Builder<T extends ICValue>
  {
    private final String name;
    private Arguments arguments = new Arguments();
    private final AbstractImplementationDataType returnType;
    private String codeSection;
    private boolean isStatic = false;
    private String memorySection = null;
    private String prefix;
    private String includePrefix = "Rte_";
    private FunctionType funcType = FunctionType.DEFAULT;

    /**
     * Private so that only the factories pick T, and T then matches the class call() creates for
     * the return type.
     */
    private Builder(String name, AbstractImplementationDataType returnType)
    {
      this.name = name;
      this.returnType = returnType;
    }

    /**
     * Creates a builder for a function with a given name and return type.
     * 
     * @param name - of the function
     * @param returnType - of the function
     * @return a Builder that can be used to create the {@link CFunctionPrototype}.
     */
    public static Builder<ICValue> createGeneric(String name, AbstractImplementationDataType returnType)
    {
      // T stays ICValue here, so callers must narrow call results themselves.
      return new Builder<ICValue>(name, returnType);
    }

    /**
     * Creates a builder for a function with a given name and primitive return type.
     * 
     * @param name - of the function
     * @param returnType - of the function
     * @return a Builder that can be used to create the {@link CFunctionPrototype}.
     */
    public static Builder<ICPrimitive> create(String name, PrimitiveImplementationDataType returnType)
    {
      return new Builder<ICPrimitive>(name, returnType);
    }

    /**
     * Creates a builder for a function with a given name and no return type.
     * 
     * @param name - of the function
     * @return a Builder that can be used to create the {@link CFunctionPrototype}.
     */
    public static Builder<ICVoid> create(String name)
    {
      return new Builder<ICVoid>(name, VoidImplementationDataType.VOID);
    }

    /**
     * Creates a builder for a function with a given name and structure return type.
     * 
     * @param name - of the function
     * @param returnType - of the function
     * @return a Builder that can be used to create the {@link CFunctionPrototype}.
     */
    public static Builder<ICComplex> create(String name, StructureImplementationDataType returnType)
    {
      return new Builder<ICComplex>(name, returnType);
    }
    
    /**
     * Creates a builder for a function with a given name and pointer return type.
     * 
     * @param name - of the function
     * @param returnType - of the function
     * @return a Builder that can be used to create the {@link CFunctionPrototype}.
     */
    public static Builder<ICAddress> create(String name, PointerImplementationDataType returnType)
    {
      return new Builder<ICAddress>(name, returnType);
    }

    /**
     * Adds an argument to this builder
     * @param argument to add
     * @return the builder for continuing setup
     */
    public Builder<T> addArgument(Argument argument)
    {
      // Adds to whatever Arguments object is current, including one passed to setArguments.
      arguments.add(argument);
      return this;
    }

    /**
     * Sets the arguments of the function
     */
    public Builder<T> setArguments(Arguments arguments)
    {
      // Replaces earlier added arguments. The object is kept as given, not copied.
      this.arguments = arguments;
      return this;
    }
    
    public Builder<T> setCodeSection(String codeSection)
    {
      this.codeSection = codeSection;
      return this;
    }

    public Builder<T> setStatic(boolean isStatic)
    {
      this.isStatic = isStatic;
      return this;
    }

    public Builder<T> setMemorySection(String memorySection)
    {
      this.memorySection = memorySection;
      return this;
    }

    public Builder<T> setPrefix(String prefix)
    {
      this.prefix = prefix;
      return this;
    }

    public Builder<T> setIncludePrefix(String includePrefix)
    {
      // An underscore is always appended, so "Com" becomes "Com_".
      this.includePrefix = includePrefix + "_";
      return this;
    }

    public Builder<T> setType(FunctionType functType)
    {
      this.funcType = functType;
      return this;
    }

    /**
     * @param sizeArgumentName of the argument that indicates size
     * @param payloadArgumentName of the argument that points to the payload
     * @param reviewedForCopyWithSize indicates if the {@link Argument} was verified for use 
     * of copy with size
     * @return the builder for continuing setup
     */
    public Builder<T> setSizeIndicator(String sizeArgumentName, String payloadArgumentName,
        boolean reviewedForCopyWithSize)
    {
      // Both arguments must already be added, so call this after addArgument or setArguments. The
      // payload argument is changed in place.
      Argument sizeArgument = arguments.get(sizeArgumentName);
      Assert.assertNotNull("size argument " + sizeArgumentName + " does not exist", sizeArgument);
      Argument argument = arguments.get(payloadArgumentName);
      Assert.assertNotNull("argument " + payloadArgumentName + " does not exist", argument);
      argument.setSizeIndicator(sizeArgument);
      argument.setReviewedForCopyWithSize(reviewedForCopyWithSize);
      return this;
    }
    
    /**
     * build function prototype object
     */
    public CFunctionPrototype<T> build()
    {
      // Arguments is passed on as the same object, so later addArgument calls on this builder also
      // change the built prototype.
      final CFunctionPrototype<T> prototype = new CFunctionPrototype<T>(name, returnType, arguments, codeSection, isStatic, prefix, includePrefix, memorySection, funcType);
      // A hook is declared (or defined away) by the hook header.
      return funcType == FunctionType.HOOK ? RteAPI.traceHook(prototype) : prototype;
    }
  }
}
