package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.preprocessor.CMacroVariableExpression;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.AbstractCAdressValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IArgument;

import java.util.EnumSet;

/**
 * The combination of c variable (pointer, primitive or function pointer type) and the RTE argument direction.<br>
 * Out/inout arguments, complex types and void types are passed by reference, everything else by value.<br>
 * A collection of arguments is kept in {@link Arguments}.
 */
public class Argument {
    
    
    /**
     * Chooses how an array passed by reference is typed: as a pointer to the whole array or as a
     * pointer to its base type. Only the private constructor and clone take it; every public
     * constructor uses PTR2ARRAYBASETYPE.
     */
    public static enum ArrayTypePassing {
        /** pointer to the whole array */
        PTR2ARRAYTYPE, 
        /** pointer to the array base type */ 
        PTR2ARRAYBASETYPE;
    }
    
    private final IDataTypePair dataTypes;
    private final ArgumentDirectionType direction;
    private final CVariable argumentVariable;
    private final ArrayTypePassing arrayTypePassing;
    /**
     * Built lazily on the first call to getCVariable and reused afterwards.
     */
    private CVariable referencedVariable;
    
    /** the argument indicating the size of the area referenced by this argument
     * @see #setSizeIndicator(Argument)
     */
    private Argument sizeIndicator;

    /** will be set by the code responsible for size indication
     * @see #setSizeIndicator(Argument)
     */
    private boolean reviewedForCopyWithSize = false;
    
    public Argument(final AbstractImplementationDataType dataType, String argumentName, final ArgumentDirectionType direction) {
        this(dataType, false, argumentName, direction);
    }
    
    
    public Argument(final IDataTypePair dataTypes, String argumentName, final ArgumentDirectionType direction) {
        this(dataTypes, false, argumentName, direction, ArrayTypePassing.PTR2ARRAYBASETYPE);
    }
    
    public Argument(final AbstractImplementationDataType dataType, boolean ptrConst, String argumentName, final ArgumentDirectionType direction) {
        this(new DataTypePairImpl(null, dataType), ptrConst, argumentName, direction, ArrayTypePassing.PTR2ARRAYBASETYPE);
    }
    
    /**
     * The argument name is a CharSequence so that createMacroArgument can pass a macro expression
     * instead of a plain name. For a by-reference argument, ptrConst makes the pointer itself
     * const; isTargetConst makes the pointee const.
     */
    private Argument(final IDataTypePair dataTypes, boolean ptrConst, final CharSequence argumentName, final ArgumentDirectionType direction, ArrayTypePassing arrayTypePassing) {
        this.dataTypes = dataTypes;
        this.direction = direction;
        this.arrayTypePassing = arrayTypePassing;
        
        if (isGivenByRef()) {
            
            // out/inout args, complex types (arrays, structs, ...) and void args are given as pointers
            
            AbstractImplementationDataType targetType = dataTypes.getDataType();
            // The pointee is const only for IN arguments that are complex or void; out and inout
            // pointees stay writable. For example, an IN struct becomes a pointer to a const
            // struct.
            final boolean isTargetConst = direction.equals(ArgumentDirectionType.IN) && (targetType.isComplexType() || targetType instanceof VoidImplementationDataType);
            if (targetType instanceof ArrayImplementationDataType && ArrayTypePassing.PTR2ARRAYBASETYPE == arrayTypePassing) {
                
                // pass a pointer to the array base type instead of a pointer to the array
                
                targetType = ((ArrayImplementationDataType) targetType).getBaseType();
            }
            final EnumSet<CVariable.Options> options = EnumSet.noneOf(CVariable.Options.class);
            if (ptrConst) {
                options.add(CVariable.Options.CONST);
            }
            // The pointer is created from the possibly replaced targetType, so an array of uint8
            // passed as PTR2ARRAYBASETYPE becomes a pointer to uint8, not a pointer to the array.
            argumentVariable =  new CPointer(new PointerImplementationDataType(targetType, isTargetConst), argumentName, null, options, CScope.LOCAL);
            
        } else if (dataTypes.getDataType() instanceof PrimitiveImplementationDataType) {
            
            argumentVariable = new CPrimitiveVariable((PrimitiveImplementationDataType) dataTypes.getDataType(), argumentName, null, null, CScope.LOCAL);
            
        } else if (dataTypes.getDataType() instanceof PointerImplementationDataType) {
            
            final EnumSet<CVariable.Options> options = EnumSet.noneOf(CVariable.Options.class);
            if (ptrConst) {
                options.add(CVariable.Options.CONST);
            }
            argumentVariable = new CPointer((PointerImplementationDataType) dataTypes.getDataType(), argumentName, null, options, CScope.LOCAL);
            
        } else if (dataTypes.getDataType() instanceof FunctionImplementationDataType) {
            
            argumentVariable = new CFunctionPointer((FunctionImplementationDataType) dataTypes.getDataType(), argumentName, null, null, CScope.LOCAL);
            
        } else {
            // Any by-value type other than primitive, pointer or function is rejected here, so a
            // new data type kind needs its own branch.
            throw new IllegalStateException("Unsupported argument type. Argument is of type " + dataTypes.getDataType().getClass());
        }        
    }

    
    public Argument(final IArgument operationArgument, final ArgumentDirectionType direction) {
        this(operationArgument.getDataTypes(), operationArgument.getName(), direction);
    }


    /**
     * Must agree with the constructor: whenever this returns true, argumentVariable is a CPointer,
     * and the casts in getCVariable and call rely on that.
     */
    private boolean isGivenByRef() {
        return direction.equals(ArgumentDirectionType.INOUT) || direction.equals(ArgumentDirectionType.OUT) 
                || dataTypes.getDataType().isComplexType()
                || dataTypes.getDataType() instanceof VoidImplementationDataType;
    }


    /**
     * @return the naturally defined c variable for this argument (a pointer for complex, void or out/inout types, the plain variable else),
     * which should go to the API function matching the argument.
     */
    public CVariable getRawCVariable() {
        return argumentVariable;
    }

    /**
     * @return the c variable referenced by the C pointer (or the variable itself for arguments passed by value).<br>
     * If an array is passed as a pointer to its base type, the referenced variable is created as an array
     * via <code>CPointer.asCArray()</code>, while the original argument pointer is not sized as an array.
     * 
     * @see #getRawCVariable()
     */
    public CVariable getCVariable() {
        if (referencedVariable == null) {
            if (isGivenByRef()) {
                if (dataTypes.getDataType() instanceof ArrayImplementationDataType && ArrayTypePassing.PTR2ARRAYBASETYPE == arrayTypePassing) {
                    // Pairs with the base-type pointer chosen in the constructor: the referenced
                    // variable is rebuilt as an array from the original array type, because simply
                    // following the pointer would yield only a single base element.
                    referencedVariable = ((CPointer) argumentVariable).asCArray((ArrayImplementationDataType) dataTypes.getDataType());
                } else {
                    referencedVariable = ((CPointer) argumentVariable).followRef();
                }
            } else {
                referencedVariable = argumentVariable;
            }
            // Runs only once, on the first call, when the variable is created.
            referencedVariable.setApplDataType(dataTypes.getApplDataType());
        }
        return referencedVariable;
    }


    public String getName() {
        return getRawCVariable().getName();
    }

    public ArgumentDirectionType getDirection() {
        return direction;
    }

    /**
     * @param value the value in <b>not-by-reference</b>-format which will be given to a called operation
     * @return the value in c-format which is actually given to a called operation.<br>
     * In case the argument is passed by reference, only expressions are supported. Variables are automatically
     * converted to a pointer to that variable.
     */
    public ICValue call(final ICValue value) {
        if (value instanceof CVariable) {
            final CVariable other = (CVariable) value;
            if (isGivenByRef()) {
                // Variables are turned into their address using the pointer type of this argument,
                // so the resulting value has the same pointee type and constness as the parameter.
                return other.getPointerTo(((CPointer) argumentVariable).getDataType());
            } else {
                return other;
            }
        } else if (isGivenByRef() && !(value instanceof AbstractCAdressValue)) {
            throw new IllegalArgumentException("pointer from value: " + value);
        } else {
            return value; 
        }
    }


    /**
     * @param passingMethod
     * @return clone of this argument with the setting to pass a pointer to the array or to the array base type
     */
    public Argument clone(ArrayTypePassing passingMethod) {
        // only a const pointer keeps its const modifier
        boolean ptrConst = (argumentVariable instanceof CPointer && argumentVariable.isConst()); 
        return new Argument(dataTypes, ptrConst, argumentVariable.getName(), direction, passingMethod);
    }


    public boolean isRteInstance() {
        return false;
    }    
    
    /**
     * create an argument which can be used in the context of macros
     */
    public Argument createMacroArgument() {
        // only a const pointer keeps its const modifier
        boolean ptrConst = (argumentVariable instanceof CPointer && argumentVariable.isConst()); 
        // Keeps the original array passing mode, unlike clone, which replaces it.
        return new Argument(dataTypes, ptrConst, new CMacroVariableExpression(argumentVariable.getName()), direction, arrayTypePassing);
    }
    
    @Override
    public String toString() {
        return getName();
    }


    public AbstractImplementationDataType getIDT() {
        return dataTypes.getDataType();
    }


    /**
     * Sets the argument indicating the size of the area referenced by this out/inout argument.
     * If it is not set, the pointer is handled as referring to a single item.
     */
    public void setSizeIndicator(Argument sizeIndicator) {
        // Only out and inout arguments can have a size indicator; calling this on an IN argument
        // fails the assertion.
        Assert.assertFalse("argument " + getName() + " is not an out/inout argument", getDirection() == ArgumentDirectionType.IN);
        this.sizeIndicator = sizeIndicator;
    }


    /**
     * @return the size indicator attribute
     * @see #setSizeIndicator(Argument)
     */
    public Argument getSizeIndicator() {
        return sizeIndicator;
    }


    public void setReviewedForCopyWithSize(boolean reviewed) {
        this.reviewedForCopyWithSize = reviewed;
    }
    
    public boolean isReviewedForCopyWithSize() {
        return this.reviewedForCopyWithSize;
    }
    
}
