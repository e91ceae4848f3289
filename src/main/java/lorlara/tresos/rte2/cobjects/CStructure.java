/*
 * Models a C struct variable and its initialiser. An init value is kept either whole, when it is
 * another CStructure, or split across the member variables in order, when it is a CComplexValue;
 * getInitValue rebuilds a complex value from the members when no whole struct is stored. Members
 * named availabilityBitfield may be zero-initialised and left out of the split when the value has
 * a different number of entries. assignValue copies matching members by name for structs of
 * differing member count, and otherwise reinterprets the source through a pointer to this struct
 * type when the types differ.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CStructure extends CStructureUnion implements ICComplex {
   public CStructure(StructureImplementationDataType dataType, CharSequence name, ICComplex initialValue, EnumSet<Options> options, CScope scope) {
      // Null goes to the super constructor and setInitValue runs afterwards, so the value is split
      // across members once the data type is in place.
      super(dataType, name, null, options, scope);
      setInitValue(initialValue);
   }

   /**
    * Constructor for subclasses so they can add individual sorting
    */
   public CStructure(StructureImplementationDataType dataType, Comparator<CVariable> comparator) {
      super(dataType, comparator);
   }

   /**
    * Do not invoke directly. Overwrite this method in all subclasses.
    */
   @Override
   public CStructure clone(CharSequence nameExpression) {
      // Built through the data type's factory, so the clone gets its own members; the init value
      // is then split again across them.
      CStructure cloned = this.getDataType().createCVariable(nameExpression, this.options, this.scope);
      cloned.setInitValue(this.getInitValue());
      cloned.setComment(this.getComment());
      return cloned;
   }

   @Override
   public final void setInitValue(ICValue initialValue) {
      // Another struct is kept whole as the init value and the members' own init values are left
      // as they are.
      if (initialValue instanceof CStructure) {
         super.setInitValue(initialValue);
      } else {
         // The whole-struct value is cleared so that getInitValue rebuilds the value from the
         // members.
         super.setInitValue(null);
         Collection<CVariable> elements = getElements();
         if (initialValue instanceof CComplexValue) {
            CComplexValue value = (CComplexValue) initialValue;
            Predicate<CVariable> availabilityBitFieldPre = e -> e.getName().equals("availabilityBitfield");
            // If the init value has a different number of entries, availability bitfield elements are zero-initialized
            // and left out of the element count check.
            Map<Boolean, List<CVariable>> partitionedElements = elements.stream().collect(Collectors.partitioningBy(availabilityBitFieldPre));
            // Only when counts differ and an availabilityBitfield member exists, e.g. three
            // members including the bitfield and two value entries: the bitfield is zeroed and the
            // other two members take the entries in order.
            if (elements.size() != value.size() && partitionedElements.get(Boolean.TRUE).size() > 0) {
               setAvailabilityBitFieldInitValue(partitionedElements.get(Boolean.TRUE));
               elements = partitionedElements.get(Boolean.FALSE);
            }
            // After any bitfield removal, the member count must equal the number of value entries;
            // equal counts leave a bitfield to take its entry positionally.
            Assert.assertTrue("Init value for variable " + getName() + " of type " + getDataType().getName()
               + " has not the same number of elements as the struct " + value, value.size() == elements.size());

            Iterator<ICValue> valueIter = value.iterator();
            for (CVariable element : elements) {
               // Members and value entries are paired by position in getElements order.
               element.setInitValue(valueIter.next());
            }
         } else {
            for (CVariable element : elements) {
               // Any other value, null included, clears every member's init value.
               element.setInitValue(null);
            }
         }
      }
   }

   private void setAvailabilityBitFieldInitValue(Collection<CVariable> elementsWithAvailabilityBitField) {
      for (CVariable element : elementsWithAvailabilityBitField) {
         // Each bitfield member gets its own type's zero-initialisation value.
         element.setInitValue(element.getDataType().getZeroInitializationValue());
      }
   }

   @Override
   public ICComplex getInitValue() {
      if (super.getInitValue() instanceof CStructure) {
         return (CStructure) super.getInitValue();
      } else {
         Collection<CVariable> elements = getElements();
         if (!elements.isEmpty()) {
            CComplexValue value = new CComplexValue();
            for (CVariable element : elements) {
               ICValue elementValue = element.getInitValue();
               if (elementValue == null) {
                  // A single member without an init value makes the whole struct report none;
                  // partial values are never returned.
                  return null;
               } else {
                  String elementComment = element.getComment();
                  if (!elementComment.isEmpty()) {
                     // The member's comment is written onto the member's value object, so it
                     // appears next to that entry.
                     elementValue.setComment(elementComment);
                  }
                  value.addCValue(elementValue);
               }
            }
            return value;
         }
      }
      // A struct with no members reports no init value.
      return null;
   }

   @Override
   public StructureImplementationDataType getDataType() {
      return (StructureImplementationDataType) super.getDataType();
   }

   @Override
   public void setApplDataType(AbstractApplicationDataType applDataType) {
      // structs can only be of the type record
      if (applDataType instanceof RecordApplicationDataType) {
         // Other application types are ignored, leaving the previous application type in place.
         super.setApplDataType(applDataType);
      }
   }

   @Override
   public RecordApplicationDataType getApplDataType() {
      return (RecordApplicationDataType) super.getApplDataType();
   }

   @Override
   public ICValue assignValue(ICValue value) {
      if (value instanceof CVariable) {
         CVariable variable = (CVariable) value;
         if (variable instanceof CStructure) {
            Collection<CVariable> elements = getElements();
            // Members are matched by name over this struct's members; members missing from the
            // source are skipped and the pieces are joined by ";\n" with no trailing separator.
            if (variable.getElements().size() != elements.size()) {
               // value struct does not have the same size as the target struct
               // => we assume that value was intended to be a subset of this struct
               StringBuilder buffer = new StringBuilder();
               // iterate over the elements of this struct, not over those of value
               for (CVariable element : elements) {
                  CVariable srcElement = ((CStructure) variable).getElement(element.getName());
                  if (srcElement != null) {
                     GeneralHelpers.appendIf(buffer, buffer.length() > 0, ";\n").append(element.assignValue(srcElement));
                  }
               }
               // Returned as raw text, e.g. target a, b, c and source a, c give the assignment for
               // a, then ";\n", then the one for c.
               return new CPrimitiveValue(buffer.toString());
            }
            // Compares the types at the ends of both typedef chains, so two typedefs of one struct
            // type count as the same.
            if (!variable.getDataType().getLastTypeOfTypeReferenceChain().equals(getDataType().getLastTypeOfTypeReferenceChain())) {
               // Structs with the same size but different data type
               return super.assignValue(variable
                  .getPointerTo(new PointerImplementationDataType(getDataType(), true)).followRef());
            }
         } else if (!(variable.getDataType() instanceof VoidImplementationDataType)) {
            // A non-struct, non-void variable is also viewed through a pointer to this struct type
            // and dereferenced, and the result is assigned by calling this method again.
            return assignValue(variable.getPointerTo(new PointerImplementationDataType(getDataType(), true)).followRef());
         }
      }
      // Same-typed structs and values that are not variables are assigned as they are.
      return super.assignValue(value);
   }
}
