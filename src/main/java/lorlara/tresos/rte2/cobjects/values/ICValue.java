package lorlara.tresos.rte2.cobjects.values;

import lorlara.tresos.rte2.cobjects.ICStatement;
import lorlara.tresos.rte2.cobjects.ICValueTraversible;

public interface ICValue extends ICStatement, ICValueTraversible
	{
	public enum Associativity
		{
		LEFT_TO_RIGHT, RIGHT_TO_LEFT, NONE
		}

	/**
	 * By default the comment is dropped; implementations decide whether to keep it.
	 */
	default public void setComment( String comment )
        {
        }
	
	/**
	 * By default returns null; callers get a comma expression only where this is overridden.
	 */
	default public ICValue comma( ICValue right )
		{
		return null;
		}
	
	public Associativity getAssociativity();
	
	public int getPrecedence();
	
	/**
	 * Also returns null unless overridden.
	 */
	default public ICValue castToVoid()
		{
		return null;
		}

	default public boolean isReadOnly()
	    {
	    return false;
	    }
	
	/**
	 * @return the C expression
	 */
	public String toString();
	
	/**
	 * 
	 * @param strategy for newline/curly brace rendering etc
	 * @return the C expression, formatted for human consumption
	 */
	default public String toString( ComplexValueElementSeparatorStrategy strategy )
	    {
	    return toString();
	    }
	}
