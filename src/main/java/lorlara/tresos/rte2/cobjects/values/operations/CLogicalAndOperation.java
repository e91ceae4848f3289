/*
 * Represents logical AND over two boolean operands. Precedence 11 is tighter than || at 12, so an
 * || operand is parenthesised by the base precedence check. Example of grouping: (a && b) && c
 * prints as a && b && c, while a && (b && c) keeps its parentheses, because the right operand at
 * equal level triggers isRightAssociativity.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICValue;

public class CLogicalAndOperation extends AbstractCBinaryValueOperation
	{
	public CLogicalAndOperation(ICBoolean left, ICBoolean right)
    	{
		super ( left , right );
    	}

    @Override
    protected boolean isPrimary( final ICValue val )
        {
        // parenthesise every operand except a nested &&, a variable or a literal
        return val.getClass() != getClass() && !(val instanceof CVariable) && !(val instanceof CPrimitiveValue);
        }

	@Override
	public String getSymbol() {
		return "&&";
	}

	@Override
	public int getPrecedence()
		{
		return 11;
		}

	@Override
	public Associativity getAssociativity()
		{
		return Associativity.LEFT_TO_RIGHT;
		}
	}
