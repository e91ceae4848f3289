/*
 * Models a C function-pointer variable typed by a function implementation type that supplies its
 * return type and arguments. Its declaration is rendered either through the inherited typedef form
 * or through FuncPointerDefinitionMacro, and a call is built from a generic prototype whose name
 * is the pointer's own expression. It refers to itself instead of a target and lists only itself
 * as an element.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.compilerabstraction.FuncPointerDefinitionMacro;
import lorlara.tresos.rte2.cobjects.review.CodeHTMLMarkup;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class CFunctionPointer extends AbstractCAddressVariable {

  public CFunctionPointer(final FunctionImplementationDataType dataType, final CharSequence name,
      final ICValue initialValue, final EnumSet<Options> options, final CScope scope) {
    super(dataType, name, initialValue, options, scope);
  }

  /**
   * Used only by clone, so the copy also keeps the original's comment.
   */
  private CFunctionPointer(final FunctionImplementationDataType dataType, final CharSequence name,
      final ICValue initialValue, final EnumSet<Options> options, final CScope scope,
      final String comment) {
    this(dataType, name, initialValue, options, scope);
    setComment(comment);
  }

  public CFunctionPointer(final FunctionImplementationDataType dataType) {
    // Declares the typedef itself: the type's name, no init value, no options and TYPEDEF scope.
    this(dataType, dataType.getName(), null, null, CScope.TYPEDEF);
  }

  @Override
  public FunctionImplementationDataType getDataType() {
    return (FunctionImplementationDataType) super.getDataType();
  }

  @Override
  public CFunctionPointer clone(final CharSequence nameExpression) {
    return new CFunctionPointer(getDataType(), nameExpression, getInitValue(), options, scope,
        getComment());
  }

  /**
   * Generates the variable declaration of this function pointer variable.
   */
  @Override
  protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(
      final CVariableTypeDeclarationExpression expression) {
     return new CFunctionPointerDeclarationExpression(expression.getVariableNameExpression());
  }

  public ICValue assignValue(final ICPrimitive functionAddress) {
    return super.assignValue(functionAddress);
  }

  @Override
  public List<CVariable> getElementsInDepthFirstTraversal() {
    return Collections.singletonList((CVariable) this);
  }

  public ICValue call(final List<? extends ICValue> args) {
    return call(args.toArray(new ICValue[args.size()]));
  }

  public ICValue call(final ICValue... args) {
    // When the RTE freedom-from-interference option is set, the pointer expression is wrapped in
    // HTML markup carrying the collected instructions before it becomes the callee.
    String expression = toString();
    if (IntermediateModel.getInstance().getEcucAccessor().rte
        .isGenerateRteFreedomFromInterferenceReviewInstructions()) {
      final List<ReviewComment> reviewInstructions = new ArrayList<ReviewComment>();
      addReviewInstructions(reviewInstructions, null);
      expression = CodeHTMLMarkup.wrap(expression, reviewInstructions);
    }

    final FunctionImplementationDataType pointerType = getDataType();
    // A throwaway prototype named by the pointer expression produces the call text with the
    // pointer type's return type and arguments.
    return CFunctionPrototype.Builder.createGeneric(expression, pointerType.getReturnType())
        .setArguments(pointerType.getArguments()).build().call(args);
  }

  @Override
  protected ICValue getExpressionTo(final CVariable variable) {
    // A function pointer has no sub-elements to render access to, so this always throws.
    throw new IllegalArgumentException("illegal reference type: " + getClass());
  }

  @Override
  public CVariable followRef() {
    return this;
  }

  private class CFunctionPointerDeclarationExpression
      extends CVariableTypeDeclarationExpression {

    protected CFunctionPointerDeclarationExpression(final ICValue variableNameExpression) {
      super(variableNameExpression);
    }

    @Override
    public String toString() {
      // STATIC is added only on the macro path; a typedef function type returns the inherited
      // rendering.
      final String qualifier = CFunctionPointer.this.isStatic() ? "STATIC " : "";
      if (CFunctionPointer.this.getDataType().isTypedef()) {
        return super.toString();
      }

      return qualifier + new FuncPointerDefinitionMacro(CFunctionPointer.this.isConst(),
          CFunctionPointer.this.getDataType().getReturnType().generateVariableDeclarationType(),
          CFunctionPointer.this.getDataType().getArguments().generateArgumentList(),
          variableNameExpression.toString());
    }

    @Override
    public CharSequence getType() {
      // Reports the referenced function type's name as the declared type.
      return CFunctionPointer.this.getDataType().getReferencedType().getName();
    }
  }

  @Override
  protected void addReviewInstructionsForReferencedElement(
          final List<ReviewComment> reviewInstructions, final CVariable referencedElement) {
      // for function pointers, we do not want to handle the references
  }
}
