/*
 * Checks how binary value operations and primitive literals print as C text: the shape of the
 * operation tree decides the parentheses, and the size of an unsigned value decides the literal
 * suffix.
 */
package lorlara.tresos.rte2.cobjects.values.operations;

import static org.junit.Assert.assertEquals;

import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;

import org.junit.Test;

/** C rendering of binary operations: parentheses keep the operation tree. */
public class CBinaryValueOperationTest {

  /**
   * Signed literals shared by the trees below. The expected strings show them printed without a
   * suffix.
   */
  private static final CPrimitiveValue ONE = CPrimitiveValue.signedValue(1);
  private static final CPrimitiveValue TWO = CPrimitiveValue.signedValue(2);
  private static final CPrimitiveValue THREE = CPrimitiveValue.signedValue(3);

  @Test
  public void parenthesesFollowAssociativityAndMixedOperators() {
    assertEquals("1 - 2 - 3", new CSubtractOperation(new CSubtractOperation(ONE, TWO), THREE).toString());
    // A right-nested subtraction is bracketed because 1 - (2 - 3) = 2 differs from 1 - 2 - 3 = -4,
    // while the left-nested tree above prints without parentheses.
    assertEquals("1 - (2 - 3)", new CSubtractOperation(ONE, new CSubtractOperation(TWO, THREE)).toString());
    // An operand that is a different operator is bracketed even where C precedence would not need
    // it.
    assertEquals("(1 * 2) + 3", new CAddOperation(new CMultiplicationOperation(ONE, TWO), THREE).toString());
    assertEquals("1 * (2 + 3)", new CMultiplicationOperation(ONE, new CAddOperation(TWO, THREE)).toString());
  }

  @Test
  public void unsignedLiteralsGetLongSuffixBeyond32Bits() {
    // 4294967295 is the largest value that fits in 32 unsigned bits and keeps the plain U suffix.
    // One more needs ULL.
    assertEquals("4294967295U", CPrimitiveValue.unsignedValue(4294967295L).toString());
    assertEquals("4294967296ULL", CPrimitiveValue.unsignedValue(4294967296L).toString());
  }
}
