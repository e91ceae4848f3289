/*
 * Models a C pointer variable and the C text needed to declare it, dereference it and assign to
 * it. The pointed-to variable is built lazily by followRef from the pointer type's target type and
 * cached, and getElements, array declarations and pointer assignment all go through that cached
 * variable. Declarations take one of three routes: a typedef'd pointer uses its type name, a
 * pointer to an array that is not typedef'd hands the declaration to the array variable with a
 * dereferenced name, and any other pointer wraps the target's declared type in a
 * PointerDefinitionMacro. CDereferenceExpression renders the "*" prefix used both for access and
 * for those array declarations.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.compilerabstraction.PointerDefinitionMacro;
import lorlara.tresos.rte2.cobjects.compilerabstraction.VarDefinitionMacro;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class CPointer extends AbstractCAddressVariable {
   /**
    * Cached pointed-to variable, null until followRef first builds it; after that the same object
    * is returned on every call.
    */
   private CVariable referencedVariable;


   /**
    * Follows pointer reference. If the referenced variable is not set yet, it will be created from the target type.
    */
   @SuppressWarnings("unchecked")
   @Override
   public <T extends CVariable> T followRef() {
      // If the target type is null nothing is created and null is returned, which is why
      // getElements checks the result.
      if (referencedVariable == null) {
         AbstractImplementationDataType targetType = getDataType().getTargetType();
         if (targetType != null) {
            boolean isConst = getDataType().isTargetConst();
            // The target variable reuses this pointer's name expression and is local; it gets the
            // CONST option only when the pointer type marks its target const, and otherwise gets
            // null options.
            referencedVariable = targetType.createCVariable(m_nameExpression, isConst ? EnumSet.of(Options.CONST) : null, CScope.LOCAL);
            // Back-link so the created variable knows it is reached through this pointer.
            referencedVariable.setReferencedBy(this);
         }
      }
      return (T) referencedVariable;
   }

   public CPointer(PointerImplementationDataType dataType, CharSequence name, ICValue initialValue, EnumSet<Options> options, CScope scope) {
      super(dataType, name, initialValue, options, scope);
   }

   /**
    * Do not invoke directly. Overwrite this method in all subclasses.
    */
   @Override
   public CPointer clone(CharSequence nameExpression) {
      // Data type, init value, options and scope are carried over, but the cached referenced
      // variable is not, so the clone's followRef builds its own.
      CPointer clone = new CPointer(this.getDataType(), nameExpression, this.getInitValue(), this.options, this.scope);
      clone.setComment(this.getComment());
      return clone;
   }

   @Override
   public PointerImplementationDataType getDataType() {
      // The cast holds for variables made by this class's constructor, which only accepts a
      // PointerImplementationDataType.
      return (PointerImplementationDataType) super.getDataType();
   }

   @Override
   public Collection<CVariable> getElements() {
      // Members are those of the pointed-to variable, which may be created here; with no target
      // type the result is an empty list.
      CVariable ref = followRef();
      if (ref != null) {
         return ref.getElements();
      }
      return Collections.emptyList();
   }

   @Override
   public List<CVariable> getElementsInDepthFirstTraversal() {
      // Unlike getElements, the depth-first traversal stops at the pointer and does not descend
      // into the target.
      return Collections.singletonList(this);
   }

   @Override
   protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(CVariableTypeDeclarationExpression expression) {
      ICValue variableExpression = expression.getVariableNameExpression();
      PointerImplementationDataType pointer = getDataType();
      CharSequence typeExpression; 
      
      // A typedef'd pointer type is declared by its type name, wrapped in a VarDefinitionMacro
      // with static, const and scope when compiler abstraction is on.
      if (pointer.isTypedef()) {
         if (useCompilerAbstraction()) {
            typeExpression = new VarDefinitionMacro(isStatic(), isConst(), scope, getDataType().getName());
         } else {
            typeExpression = getDataType().getName();
         }  
      } else {
         // Only an array target that has no typedef of its own takes this route; a typedef'd array
         // target falls through to the pointer macro below.
         if ((pointer.getTargetType() instanceof ArrayImplementationDataType) && !pointer.getTargetType().isTypedef()) {
            // P2CONST|P2VAR(uint8, RTE_VAR, AUTOMATIC) * variableName;
            // which is pretty unusable, we complicate things:
            // P2CONST|P2VAR(uint8, RTE_VAR, AUTOMATIC) (*variableName);
            // This might resolve everything if our target is an array.
            // (*messages)[0], ...

            variableExpression = new CDereferenceExpression(variableExpression);
            // The declaration is produced by the pointed-to array variable with the dereferenced
            // name, so no pointer macro is built; the target type is non-null here, so followRef
            // yields a variable.
            return followRef().generateVariableDeclarationExpression(new CVariableTypeDeclarationExpression(expression.getType(), variableExpression));
         }

         /*
          * Check if target type of the pointer is pointer. If so, we create a pointer typedef for this type as well. But for RTE variables
          * only, where the basis is the pointer-to pointer typedef. Variables of the application, even if of scope RTE, reference the
          * application pointer typedef, and that was used.
          */
         PointerDefinitionMacro pointerDefinition = new PointerDefinitionMacro(
               isStatic(),
               pointer.isConstPointer() || isConst(),
               pointer.isTargetConst(),
               scope,
               pointer.getTargetType()
                     .createCVariable(
                           "dummy",
                           null,
                           (pointer.getTargetType() instanceof PointerImplementationDataType) && scope == CScope.TYPEDEF && !pointer.getTargetType().isTypedef() ? CScope.TYPEDEF : CScope.LOCAL)
                     .generateVariableDeclarationExpression(expression).getType());
         // Native type qualifiers for the pointer and for its target are copied onto the macro
         // after it is constructed.
         pointerDefinition.setAdditionalNativeTypeQualifier(pointer.getAdditionalNativeTypeQualifier());
         pointerDefinition.setTargetAdditionalNativeTypeQualifier(pointer.getTargetAdditionalNativeTypeQualifier());
         typeExpression = pointerDefinition;
      }
      return new CVariableTypeDeclarationExpression(typeExpression, variableExpression);
   }

   @Override
   protected ICValue getExpressionTo(CVariable variable) {
      // Reaching the pointed-to variable means applying "*" to this pointer's own access
      // expression, e.g. access p renders as *p, with parentheses decided by parenthesiser.
      return new CDereferenceExpression(getAccessTo());
   }

   /**
    * Unary dereference expression; the precedence and associativity it reports are what
    * parenthesiser works with when rendering the operand.
    */
   private static class CDereferenceExpression extends CValue {

      private final ICValue right;

      public CDereferenceExpression(ICValue right) {
         super();
         this.right = right;
      }

      @Override
      public int getPrecedence() {
         return 2;
      }

      @Override
      public Associativity getAssociativity() {
         return Associativity.RIGHT_TO_LEFT;
      }

      @Override
      public String toString() {
         return "*" + parenthesiser(right);
      }

      @Override
      public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
         // Traversal passes straight to the operand; the dereference wrapper itself is not offered
         // to the predicate.
         right.traverseCValues(cValues, predicate);
      }
   };

   /**
    * Reinterprets this pointer as an array variable of the given type with the same name, scope
    * and referencing variable, flagged as coming from a pointer.
    */
   public CArray asCArray(ArrayImplementationDataType dataType) {
      EnumSet<CVariable.Options> arrayOptions = EnumSet.noneOf(Options.class);
      // array constness is representated by item (target) type constness
      if (getDataType().isTargetConst()) {
         arrayOptions.add(Options.CONST);
      }
      CArray array = dataType.createCVariable(m_nameExpression, arrayOptions, getScope());
      array.setReferencedBy(getReferencedBy());
      array.setFromPointer(true);
      return array;
   }

   /**
    * Create an array variable with undefined size from the variable.
    */
   public CArray asCArray() {
      // A size of -1 is passed for the undefined length.
      return asCArray(new ArrayImplementationDataType(getDataType().getTargetType(), -1L));
   }

   @Override
   public ICValue assignValue(ICValue value) {
      // pointer creation semantics
      if ((value instanceof CPointer) && !getDataType().getTargetType().isArrayType()) {
         // Assigning another pointer whose target is not an array uses that pointer's referenced
         // variable, re-expressed as a pointer of this pointer's data type; array targets and all
         // other values are assigned unchanged.
         return super.assignValue(((CPointer) value).followRef().getPointerTo(getDataType()));
      }
      return super.assignValue(value);
   }

   @Override
   protected void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions, CVariable referencedElement) {
      // Review instructions come from the target type first, then from walking this pointer's
      // references.
      addReviewInstructionForTargetType(reviewInstructions, null);
      traverseReferencesForReviewInstructions(reviewInstructions);
   }

   @Override
   public String getMaximumNumberOfWritableBytes() {
      // A void target has no known size, so null is returned; otherwise the C text is built from
      // the target name, e.g. target uint8 gives "sizeof(uint8)".
      if (getDataType().getTargetType() instanceof VoidImplementationDataType) {
         return null;
      }
      return "sizeof(" + getDataType().getTargetType().getNameNotNull() + ")";
   }

   @Override
   public boolean isReadOnly() {
      // Read-only depends only on the constness of the pointed-to data, not on whether the pointer
      // itself is const.
      return (getDataType().isTargetConst());
   }
}
