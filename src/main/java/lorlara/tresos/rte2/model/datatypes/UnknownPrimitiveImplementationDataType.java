/*
 * A primitive integer implementation type whose bit size is given by the caller rather than
 * derived. The name-only constructor sets the size to zero and atomic access to true.
 */
package lorlara.tresos.rte2.model.datatypes;

public class UnknownPrimitiveImplementationDataType extends PrimitiveImplementationDataType {

  private final int sizeOfBits;

  public UnknownPrimitiveImplementationDataType(final String typeName) {
    super(typeName, true, false, AbstractImplementationDataType.TYPE.INTEGER);
    sizeOfBits = 0;
  }

  public UnknownPrimitiveImplementationDataType(final String typeName, boolean atomicAccess, int sizeOfBits) {
    super(typeName, atomicAccess, false, AbstractImplementationDataType.TYPE.INTEGER);
    this.sizeOfBits = sizeOfBits;
  }

  @Override
  public int getSizeOfBits() {
    // Replaces the superclass size with the stored value.
    return sizeOfBits;
  }

}
