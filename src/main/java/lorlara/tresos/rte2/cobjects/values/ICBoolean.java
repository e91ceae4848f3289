package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.values.operations.AbstractCUnaryValuePrefixOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalAndOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CLogicalOrOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CTernaryConditionalAddressOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CTernaryConditionalOperation;

import java.util.Collection;

/**
 * A C expression usable as a condition.
 */
public interface ICBoolean extends ICValue
	{
	/**
	 * @return "this && right"
	 */
	default public ICBoolean logicalAnd( ICBoolean right )
		{
		return new CLogicalAndOperation( this, right );
		}

	/**
	 * @return "this || right"
	 */
	default public ICBoolean logicalOr( ICBoolean right )
		{
		return new CLogicalOrOperation( this, right );
		}

	/**
	 * @return "!this"
	 */
	default public ICBoolean logicalNot()
		{
		// Built as an anonymous prefix operation that only supplies the symbol.
		return new AbstractCUnaryValuePrefixOperation( this )
			{
			@Override
			public String getSymbol()
				{
				return "!";
				}
			};
		}
	
	/**
	 * @return "this ? conditionTrue : conditionFalse" of primitive values
	 */
	default public CTernaryConditionalOperation ternaryConditional( ICPrimitive conditionTrue, ICPrimitive conditionFalse )
		{
		// The overload picks the result class by the kind of the branches; there is no overload
		// mixing an address with a primitive.
		return new CTernaryConditionalOperation( this, conditionTrue, conditionFalse );
		}

	/**
	 * @return "this ? conditionTrue : conditionFalse" of addresses
	 */
	default public CTernaryConditionalAddressOperation ternaryConditional( ICAddress conditionTrue, ICAddress conditionFalse )
		{
		return new CTernaryConditionalAddressOperation( this, conditionTrue, conditionFalse );
		}

	/**
	 * Returns null for an empty collection and the single element unchanged for one, e.g. a, b, c
	 * gives ((a || b) || c).
	 */
	static ICBoolean getORedConditions( Collection<ICBoolean> conditions )
		{
		ICBoolean oredConditions = null;
		for( ICBoolean condition : conditions )
			{
			// The collection's iteration order fixes the operand order, and with C's
			// short-circuiting "||" that decides which conditions get evaluated.
			oredConditions = oredConditions == null ? condition : oredConditions.logicalOr( condition );
			}
		return oredConditions;
		}
	}
