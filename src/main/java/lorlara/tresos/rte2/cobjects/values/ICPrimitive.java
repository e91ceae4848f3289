/*
 * Each default method wraps this value and the argument in a new operation node and returns it, so
 * chained calls such as a.add(b).bitAnd(c) build an expression tree whose outer node is the last
 * call. The nodes are rendered as C text later; nothing here computes a number. Casting is handled
 * differently: it goes through a static factory, and getBitORedConditions joins several conditions
 * with bitwise OR.
 */
package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.values.operations.CAddOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitAndOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitNotOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitOrOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitShiftLeftOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitShiftRightOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CBitXorOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CDivisionOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CModuloOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CMultiplicationOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPrimitiveTypeCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CSubtractOperation;
import lorlara.tresos.rte2.cobjects.values.operations.ICNumComparable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

import java.util.Collection;

public interface ICPrimitive extends ICNumComparable, ICBoolean
    {
    
	public default ICPrimitive bitAnd(ICPrimitive right)
	    {
        return new CBitAndOperation(this, right);
	    }

	public default ICPrimitive bitOr(ICPrimitive right)
	    {
        return new CBitOrOperation(this, right);
	    }

	public default ICPrimitive bitXor(ICPrimitive right)
	    {
        return new CBitXorOperation(this, right);
	    }
	
	public default ICPrimitive bitNot()
	    {
        return new CBitNotOperation(this);
	    }

	public default ICPrimitive bitShiftRight(ICPrimitive right)
	    {
        return new CBitShiftRightOperation(this, right);
	    }
	
	public default ICPrimitive bitShiftLeft(ICPrimitive right)
	    {
        return new CBitShiftLeftOperation(this, right);
	    }
	
	public default ICPrimitive add(ICPrimitive right)
	    {
        return new CAddOperation(this, right);
	    }
	
	public default ICPrimitive subtract(ICPrimitive right)
	    {
        return new CSubtractOperation(this, right);
	    }
	
	public default ICPrimitive multiply(ICPrimitive right)
	    {
        return new CMultiplicationOperation(this, right);
	    }
	
	public default ICPrimitive division(ICPrimitive right)
	    {
        return new CDivisionOperation(this, right);
	    }
	
	public default ICPrimitive modulo(ICPrimitive right)
	    {
	    return new CModuloOperation(this, right);
	    }
	
	/**
	 * Unlike the other operators, this does not construct a node directly;
	 * CPrimitiveTypeCastOperation.addCast decides what is returned for the given target type.
	 */
	public default ICPrimitive castTo(PrimitiveImplementationDataType targetType)
	    {
	    return CPrimitiveTypeCastOperation.addCast(this, targetType);
	    }
	
    /**
     * Folds the conditions from the left in iteration order. For [a, b, c] the result is
     * a.bitOr(b).bitOr(c), that is Or(Or(a, b), c). A single condition is returned as it is,
     * without any operation wrapped around it.
     */
    static ICPrimitive getBitORedConditions( Collection<ICPrimitive> conditions )
        {
        // Null marks that no condition has been taken yet. It is also what an empty collection
        // returns, so callers must be ready for a null result.
        ICPrimitive oredConditions = null;
        for( ICPrimitive condition : conditions )
            {
            if( oredConditions == null )
                oredConditions = condition;
            else
                oredConditions = oredConditions.bitOr( condition );
            }
        return oredConditions;
        }
    
    
    }
