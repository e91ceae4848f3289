/*
 * Models a C array variable for code generation: each array keeps one template element variable
 * built from the next-dimension type, hands out per-index element variables that link back to it,
 * and renders declarations, copies and comparisons as C expressions. Element access and
 * declarations produce text expressions, while assignment and equality produce TS_MemCpy and
 * TS_MemCmp call expressions sized by a sizeof expression. The package-set fromPointer flag
 * decides whether the target may be null or invalid.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IStdErrorCodes;
import lorlara.tresos.rte2.cobjects.api.BaseAPI;
import lorlara.tresos.rte2.cobjects.review.ISafetyReviewTemplates;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CArrayValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CArray extends AbstractCAddressVariable {

  /**
   * Template element built once from the next-dimension type with an empty name; followRef returns
   * it, and getElement copies its invalid value onto every element it creates.
   */
  private final CVariable referencedObject;

  private boolean fromPointer = false;

  public CArray(final ArrayImplementationDataType type, final CharSequence name,
      final CArrayValue initialValue, final EnumSet<Options> options, final CScope scope) {
    super(type, name, initialValue, options, scope);
    // Built with the array's own options and scope, whereas getElement creates its elements with
    // null options.
    referencedObject = type.getNextDimensionType().createCVariable("", options, scope);
    referencedObject.setInvalidValue(type.getInvalidValue());
  }

  public long getLengthOfCurrentDimension() {
    return getDataType().getLengthOfCurrentDimension();
  }

  public CVariable getElement(final int index) {
    // Delegates to the ICPrimitive overload, then copies the matching initializer entry; with no
    // init value or an index outside 0..size-1 the element gets none, e.g. init {1,2} and index 5
    // leaves it without one.
    final CVariable arrayElement = getElement(CPrimitiveValue.signedValue(index));
    if (getInitValue() != null && index >= 0 && index < getInitValue().getValues().size()) {
      final ICValue initValue = getInitValue().getValues().get(index);
      arrayElement.setInitValue(initValue);
    }
    return arrayElement;
  }

  public CVariable getElement(final ICPrimitive index) {
    // Every call creates a fresh variable, so two calls with the same index return distinct
    // objects; the stored index and back link let getExpressionTo render it as array[index].
    final CVariable arrayElement =
        getDataType().getNextDimensionType().createCVariable("", null, scope);
    arrayElement.setIndexInArray(index);
    arrayElement.setReferencedBy(this);
    arrayElement.setInvalidValue(referencedObject.getInvalidValue());

    final AbstractApplicationDataType applDataType = getApplDataType();
    // Only an array application type carries an element base type; for any other type the element
    // gets no application type.
    if (applDataType instanceof ArrayApplicationDataType) {
      arrayElement.setApplDataType(((ArrayApplicationDataType) applDataType).getBaseType());
    }

    return arrayElement;
  }

  @Override
  protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(
      final CVariableTypeDeclarationExpression expression) {
    ICValue variableExpression = expression.getVariableNameExpression();
    ArrayImplementationDataType type = getDataType();
    // Wraps the name once per non-typedef dimension while walking down the raw sub-array types, so
    // a 2x3 array named a becomes a[2][3]; typedef dimensions add no brackets.
    do {
      if (!type.isTypedef()) {
        variableExpression = new CArrayAccessExpression(variableExpression,
            CPrimitiveValue.signedValue(type.getLengthOfCurrentDimension()));
      }
    } while ((type = type.getRawSubArrayType()) != null);

    // A typedef array declares with its type name, a function-pointer element needs the bracketed
    // name inside its own declaration form, and otherwise the element's type text is placed before
    // the bracketed name.
    if (getDataType().isTypedef()) {
      return generateVariableDeclarationExpression(variableExpression);
    } else if (followRef() instanceof CFunctionPointer) {
      return followRef().generateVariableDeclarationExpression(
          new CVariableTypeDeclarationExpression(variableExpression));
    } else {
      final String typeExpression =
          followRef().generateVariableDeclarationExpression(expression).getType().toString();
      return new CVariableTypeDeclarationExpression(typeExpression, variableExpression);
    }
  }

  @Override
  public ICValue assignValue(final ICValue value) {
    Assert.assertTrue("value not of type CVariable", value instanceof CVariable);

    // check sizes
    long dstSize = getDataType().getSizeOfBits();
    // A non-array source has no known size and counts as -1; the assertion needs at least one side
    // to have a non-negative size.
    long srcSize = value instanceof CArray ? ((CArray) value).getDataType().getSizeOfBits() : -1;
    Assert.assertFalse("Array assignment without valid size", Math.max(srcSize, dstSize) < 0);

    ICPrimitive sizeOfExp;
    // Uses the source's sizeof when the destination size is unknown or the source is positive and
    // smaller, e.g. 16 bits copied into 32 bits; otherwise the destination's sizeof bounds the
    // copy.
    if (dstSize < 0 || (srcSize > 0 && srcSize < dstSize)) {
      sizeOfExp = ((CArray) value).getSizeOfExpression();
    } else {
      sizeOfExp = getSizeOfExpression();
    }

    return assignValue((CVariable) value, sizeOfExp);
  }

  @Override
  public ICValue assignValue(final CVariable variable, final ICPrimitive size) {
    return assignValue(variable, size, null);
  }

  public ICValue assignValue(final CVariable variable, final ICPrimitive size,
      final ICPrimitive offset) {
    // With an offset the copy starts at the element at that index; a pointer source is replaced by
    // the object it references.
    return BaseAPI.TS_MemCpy(offset != null ? getElement(offset) : this,
        (variable instanceof CPointer) ? ((CPointer) variable).followRef() : variable, size);
  }

  @Override
  public ArrayImplementationDataType getDataType() {
    return (ArrayImplementationDataType) super.getDataType();
  }

  @Override
  public Collection<CVariable> getElements() {
    final long length = getLengthOfCurrentDimension();
    final List<CVariable> elements = new ArrayList<CVariable>();
    // Lists only the outermost dimension, and unlike getElement(int) these elements get no init
    // value.
    for (int i = 0; i < length; i++) {
      elements.add(getElement(CPrimitiveValue.signedValue(i)));
    }
    return elements;
  }

  @Override
  public List<CVariable> getElementsInDepthFirstTraversal() {
    final List<CVariable> allElements = new ArrayList<CVariable>();
    // Recursing into each element makes a multi-dimensional array yield its innermost variables in
    // index order.
    for (final CVariable element : getElements()) {
      allElements.addAll(element.getElementsInDepthFirstTraversal());
    }
    return allElements;
  }

  @Override
  public CVariable clone(final CharSequence nameExpression) {
    return new CArray(getDataType(), nameExpression, getInitValue(), options, scope);
  }

  @Override
  public CArrayValue getInitValue() {
    return (CArrayValue) super.getInitValue();
  }

  @Override
  public void setInitValue(final ICValue initialValue) {
    // Null is accepted as well, to clear the initializer.
    Assert.assertTrue("initialValue must be of instance CArrayValue but is of type "
        + (initialValue != null ? initialValue.getClass().getSimpleName() : "null"),
        initialValue instanceof CArrayValue || initialValue == null);
    super.setInitValue(initialValue);
  }

  @Override
  protected ICValue getExpressionTo(final CVariable variable) {
    // Renders a child as this array's access expression with the child's stored index in brackets.
    return new CArrayAccessExpression(getAccessTo(), variable.getIndexInArray());
  }

  /**
   * Subscript node for left[index]; its precedence 1 and left-to-right associativity are what
   * parenthesiser consults for the left operand.
   */
  private class CArrayAccessExpression extends CValue {
    private final ICValue left;

    private final ICPrimitive index;

    public CArrayAccessExpression(final ICValue left, final ICPrimitive index) {
      this.left = left;
      this.index = index;
    }

    @Override
    public int getPrecedence() {
      return 1;
    }

    @Override
    public Associativity getAssociativity() {
      return Associativity.LEFT_TO_RIGHT;
    }

    @Override
    public String toString() {
      return parenthesiser(left) + "[" + index + "]";
    }

    @Override
    public void traverseCValues(final Set<ICValue> cValues, final Predicate<ICValue> predicate) {
      // traverse
      left.traverseCValues(cValues, predicate);

      // traverse
      index.traverseCValues(cValues, predicate);
    }
  }

  @Override
  public ICAddress getAddress(final boolean usePointerToArrayType) {
    // Without the pointer-to-array form the array itself serves as its address, as a C array name
    // decays to a pointer to its first element.
    if (usePointerToArrayType)
    {
      return super.getAddress(usePointerToArrayType);
    } else
    {
      return this;
    }

  }

  @Override
  public CVariable followRef() {
    return referencedObject;
  }

  @Override
  public ICBoolean isEqualTo(final ICValue right) {
    // Two arrays compare through a TS_MemCmp call over this array's sizeof expression, tested
    // against E_OK; any other operand uses the inherited comparison.
    if (right instanceof CArray) {
      final CArray other = (CArray) right;
      return BaseAPI.TS_MemCmp(this, other, getSizeOfExpression())
          .isEqualTo(IStdErrorCodes.E_OK);
    } else {
      return super.isEqualTo(right);
    }
  }

  @Override
  public ICBoolean isNotEqualTo(final ICValue right) {
    if (right instanceof CArray) {
      final CArray other = (CArray) right;
      return BaseAPI.TS_MemCmp(this, other, getSizeOfExpression())
          .isNotEqualTo(IStdErrorCodes.E_OK);
    } else {
      return super.isNotEqualTo(right);
    }
  }

  @Override
  public void setApplDataType(final AbstractApplicationDataType applDataType) {
    super.setApplDataType(applDataType);
    // The template element gets the base type of an array application type, or null otherwise,
    // matching what getElement gives new elements.
    final AbstractApplicationDataType elementType =
        applDataType instanceof ArrayApplicationDataType
            ? ((ArrayApplicationDataType) applDataType).getBaseType()
            : null;
    referencedObject.setApplDataType(elementType);
  }

  @Override
  public ICPrimitive getSizeOfExpression() {
    // An unnamed array type has no name to put in sizeof, so the size is emitted as an unsigned
    // literal from getSizeOf.
    if (getDataType().getName() == null) {
      return CPrimitiveValue.unsignedValue(getDataType().getSizeOf());
    } else {
      return super.getSizeOfExpression();
    }
  }

  @Override
  protected void addReviewInstructionsForReferencedElement(
      final List<ReviewComment> reviewInstructions, final CVariable child) {
    final Number arrayIndexValue = child.getArrayIndexValue();
    // A constant index 0 adds no ARRAY_ACCESS entry; a non-constant index (null value) or any
    // other constant adds one, and traverseReferencesForReviewInstructions runs in every case.
    if (arrayIndexValue == null || arrayIndexValue.longValue() != 0) {
      reviewInstructions
          .add(ISafetyReviewTemplates.ARRAY_ACCESS.createReviewComment(child.getArrayIndex(), this));
    }

    traverseReferencesForReviewInstructions(reviewInstructions);
  }

  @Override
  public boolean canTargetBeNull() {
    return isFromPointer();
  }

  @Override
  protected boolean canBeInvalid(final List<ReviewComment> reviewInstructions) {
    // An array not reached through a pointer is reported as never invalid, and that claim is
    // recorded as an ARRAY_POINTER_VALID_JUSTIFICATION entry naming the type.
    if (isFromPointer()) {
      return true;
    }

    reviewInstructions.add(
        ISafetyReviewTemplates.ARRAY_POINTER_VALID_JUSTIFICATION
            .createReviewComment(this, getDataType().getNameNotNull()));
    return false;
  }

  @Override
  public AbstractImplementationDataType getTargetType() {
    return getDataType();
  }

  @Override
  public String getMaximumNumberOfWritableBytes() {
    // The bound is returned as C sizeof text for the type name, not as a number.
    return "sizeof(" + getDataType().getNameNotNull() + ")";
  }

  private boolean isFromPointer() {
    return this.fromPointer;
  }

  /**
   * Package-private, so it can be set only from code in this package.
   */
  void setFromPointer(final boolean isPointer) {
    this.fromPointer = isPointer;
  }
}
