package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed by argument name in insertion order, so the iteration order is the C parameter order. An
 * argument whose name is already present replaces the earlier entry and keeps that entry's
 * position.
 */
public class Arguments extends LinkedHashMap<String, Argument> {
            
    /**
     * Create arguments from the given arguments, keyed by their names
     */
    public Arguments(final Argument... args) {
        for (final Argument argument : args) {
            add(argument);
        }
    }
    public Arguments(final IBswModuleEntry entry, DataTypesAllocator dta) throws OperationStatusException {
        for (final ISwServiceArg arg : entry.getArguments().values()) {
            final AbstractImplementationDataType idt;
            
            // Arguments of category DATA_REFERENCE are built as pointer types directly from the
            // service argument; all others resolve their implementation data type through the
            // allocator.
            if("DATA_REFERENCE".equals(arg.getCategory())) {
                idt = new PointerImplementationDataType(arg, dta);
            } else {
                idt = dta.processImplementationDataType(arg.getSwDataDefProps().getImplementationDataType());
            }
            add(new Argument(
                    idt,
                    arg.getShortName(),
                    AbstractArgumentInstance.getDirection(arg.getDirection())
            ));
        }
    }

    public Arguments(Collection<Argument> args) {
        args.forEach(arg -> add(arg));
    }

    public Arguments() {
    }
    
    /**
     * Creates a string representing all arguments as the parameter declaration
     * in a C method, for example <code>uint32 *v1, boolean val2</code>.
     * 
     * @return a java string
     */
    public String generateArgumentList() {
           
           final List<String> arguments = new ArrayList<String>();
           for (final Argument argument : values()) {
               arguments.add(argument.getRawCVariable().generateVariableDeclaration().toString());
           }
           
           if (arguments.isEmpty()) {
               // An empty list produces "void", so the C declaration reads f(void) rather than
               // f().
               arguments.add(VoidImplementationDataType.VOID.getName());
           }
           return commaList(arguments);
       }

    /**
     * Creates a string representing the types of all arguments in this
     * argument list, for example <code>uint32 *, bool</code>.
     * 
     * @return a java string
     */
    public String generateArgumentTypes() {
        final List<String> argumentTypes = new ArrayList<String>();
        for (final Argument argument : values()) {
            argumentTypes.add(argument.getRawCVariable().generateVariableDeclaration().getType().toString());
        }
        
        if(argumentTypes.isEmpty()) {
            argumentTypes.add(VoidImplementationDataType.VOID.getName());
        }
        return commaList(argumentTypes);
    }

    /**
     * Formats the given list of elements as a comma separated list.
     * 
     * @param elements list of java strings
     * @return java string representation of elements as a comma separated list
     */
    private String commaList(final List<String> elements) {
        final StringBuilder commaList = new StringBuilder();
        for (final String element : elements) {
            // A separator is added only after the first element, so the result has no leading or
            // trailing comma.
            GeneralHelpers.appendIf(commaList, commaList.length() != 0, ", ").append(element);
        }
        return commaList.toString();
    }

    
    public final void add(final Argument argument) {
        put(argument.getName(), argument);
    }
    
    public List<CVariable> getRawCVariables() {
        final ArrayList<CVariable> cVariables = new ArrayList<CVariable>(size());
        for (Argument arg : values()) {
            cVariables.add(arg.getRawCVariable());
        }
        return cVariables;
    }

    /**
     * @return all arguments as the list of c variables either representing the passed arguments as variables in the method implementation body
     * (for a pointer, complex or void type), or simply the list of c variables which should go to the API function
     * @see Argument#getCVariable()
     */    
    public List<CVariable> getCVariables() {
        return getCVariablesExcept(null);
    }
    
    public List<CVariable> getCVariablesExcept(final Argument ignored) {
        
        final List<CVariable> variables = new ArrayList<CVariable>(size());
        for (final Argument argument : values()) {
            // Compared by identity; passing null excludes nothing, which getCVariables relies on.
            if (argument != ignored) {
                variables.add(argument.getCVariable());
            }
        }
        return variables;
    }
    
    /**
     * Call the API.
     * 
     * @param values of this call for each argument
     * @return mapping from argument to call relevant concrete variable expression
     */
    public Map<Argument, ICValue> call(final ICValue... values) {
        // Null values are dropped before the count check, so the number of non-null values must
        // equal the number of arguments. These values are matched to arguments by position,
        // skipping the nulls.
        final List<ICValue> nullFilteredValues = GeneralHelpers.nullFilteredList(values);
        if (nullFilteredValues.size() != size()) {
            throw new IllegalArgumentException("given values does not match number of argument");
        }
        
        // A LinkedHashMap keeps the result in argument order.
        Map<Argument, ICValue> result = new LinkedHashMap<Argument, ICValue>();
        Iterator<Argument> iter = values().iterator();
        for (final ICValue value : nullFilteredValues) {
            Argument arg = iter.next();
            result.put(arg, arg.call(value));
        }
        return result;
    }
    
    
    /**
     * @return <code>true</code> if any of the arguments refers to an array in memory, <code>false</code> otherwise
     */
    public boolean hasArrayArgument() {
        for (final Argument argument : values()) {
            // Checks the referenced variable rather than the raw one, so an array passed as a
            // pointer to its base type still counts as an array argument.
            if (argument.getCVariable().getDataType() instanceof ArrayImplementationDataType) {
                return true;
            }
        }
        return false;
    }
    
    public Arguments clone(Argument.ArrayTypePassing passingMethod) {
        final Arguments clonedArguments = new Arguments();
        for (Argument argument : values()) {
            clonedArguments.add(argument.clone(passingMethod));
        }
        return clonedArguments;
    }
    
    public Arguments createMacroArguments() {
        
        final Arguments arguments = new Arguments();
        for (Argument argument : values()) {
            // keyed by the plain name, so that a mapping finds its argument as in a function
            arguments.put(argument.getName(), argument.createMacroArgument());
        }
        return arguments;
    }
    
}
