package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Renders C function calls for the call value classes.
 */
public final class CFunctionCall
{
  /** Function calls are postfix expressions, grouping left to right. */
  public static final ICValue.Associativity ASSOCIATIVITY = ICValue.Associativity.LEFT_TO_RIGHT;

  /**
   * Holds static helpers only.
   */
  private CFunctionCall()
  {
  }

  /**
   * @return "name(arg1, arg2)", each value converted by its parameter (e.g. a variable passed by
   *         reference becomes its address), marked up for review of written arguments
   */
  public static String toString(String name, Arguments arguments, ICValue[] values,
      CFunctionPrototype.FunctionType type)
  {
    // Insertion order keeps the parameters in call order for the markup.
    final Map<Argument, ICValue> paramToArgs = new LinkedHashMap<>();
    final StringBuilder call = new StringBuilder(name).append("(");
    // Parameters are matched to values by position; parameters left over after the last value do
    // not appear in the call.
    final Iterator<Argument> parameters = arguments.values().iterator();
    boolean first = true;
    for (ICValue value : values)
    {
      // values beyond the declared parameters (variadic macros) are passed unchanged
      final Argument parameter = parameters.hasNext() ? parameters.next() : null;
      final ICValue argument = parameter != null ? parameter.call(value) : value;
      if (parameter != null)
      {
        // Only values matched to a declared parameter are handed to the markup; extra variadic
        // values are not.
        paramToArgs.put(parameter, argument);
      }
      if (!first)
      {
        call.append(", ");
      }
      first = false;
      call.append(argument);
    }
    call.append(")");
    return CodeHTMLMarkup.addFunctionCallMarkup(paramToArgs, call.toString(), type);
  }
}
