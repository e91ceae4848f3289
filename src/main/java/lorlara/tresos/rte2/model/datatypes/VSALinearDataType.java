/*
 * Models an implementation data type made of a size indicator followed by a payload array, and the
 * C variables of that type. The data type takes the first two elements of its structure as size
 * indicator and payload. createCVariable wraps each new variable in VSALinear, which finds the
 * same two elements by position in its own structure. VSALinear's assignValue returns one comma
 * expression that first copies payload bytes and then writes the element count into the size
 * indicator.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.math.BigInteger;
import java.util.EnumSet;
import java.util.Iterator;

public class VSALinearDataType extends StructureImplementationDataType {

    /**
     * Inner class representing a variable of this type.
     */
    public class VSALinear extends CStructure {

        private final CPrimitiveVariable sizeIndicator;
        private final CArray payload;

        private VSALinear(VSALinearDataType dataType, CharSequence name, ICComplex initialValue,
                EnumSet<CVariable.Options> options, CScope scope) {
            super(dataType, name, initialValue, options, scope);

            // The element order of the structure is relied on: index 0 must be a primitive
            // variable and index 1 an array, or these casts throw ClassCastException.
            sizeIndicator = (CPrimitiveVariable)getElements().toArray()[0];
            payload = (CArray)getElements().toArray()[1];
        }

        @Override
        public ICValue assignValue(ICValue value) {
            ICPrimitive elementsToCopy, payloadBaseTypeSize;
            if(value instanceof VSALinear) {
                VSALinear vsaToCopy = (VSALinear)value;
                CPrimitiveVariable sizeIndicatorToCopy = vsaToCopy.sizeIndicator;
                // Largest count the source's indicator can hold is 2^bits − 1, capped at
                // Long.MAX_VALUE so longValue cannot wrap. For example, an 8-bit indicator gives
                // 255 and a 64-bit one gives Long.MAX_VALUE.
                long maxNumberOfElementsSizeIndicator =
                        BigInteger.valueOf(2L).pow(sizeIndicatorToCopy.getDataType().getSizeOfBits()).subtract(BigInteger.ONE)
                                .min(BigInteger.valueOf(Long.MAX_VALUE)).longValue();
                long maxNumberOfElementsPayload = payload.getDataType().getLengthOfAllDimensions();
                
                // Byte size of one payload element, used to turn an element count into a byte
                // count for the copy.
                payloadBaseTypeSize = payload.getElement(0).getSizeOfExpression();
                // If the source indicator can never exceed this payload's capacity, its value is
                // used as is. For example, 255 against a 300-element payload needs no clamp, while
                // against 100 elements the generated expression clamps the count to 100.
                if(maxNumberOfElementsSizeIndicator <= maxNumberOfElementsPayload) {
                    elementsToCopy = sizeIndicatorToCopy;
                } else {
                    // elementsToCopy = sizeIndicator > maxNumberOfElementsPayload ? maxNumberOfElementsPayload : sizeIndicator
                    elementsToCopy = sizeIndicatorToCopy.isGreaterThan(CPrimitiveValue.unsignedValue(maxNumberOfElementsPayload))
                            .ternaryConditional(CPrimitiveValue.unsignedValue(maxNumberOfElementsPayload),
                                    sizeIndicatorToCopy);
                }
                // The payload copy comes before the indicator write in the comma expression. The
                // byte count is count times element size, so 10 elements of 4 bytes copy 40 bytes.
                return assignPayload(vsaToCopy, elementsToCopy.multiply(payloadBaseTypeSize))
                        .comma(assignSizeIndicator(elementsToCopy));
            } else if(value instanceof CArray){
                // Copying a plain array uses the full byte size of this payload, and the size
                // indicator is set to the payload element count.
                ICPrimitive payloadSizeBytes = payload.getSizeOfExpression();
                return assignPayload((CArray)value, payloadSizeBytes)
                        .comma(assignSizeIndicator(CPrimitiveValue.unsignedValue(payload.getDataType().getLengthOfAllDimensions())));
            } else {
                // Any other value falls back to ordinary structure assignment.
                return super.assignValue(value);
            }
        }

        @Override
        public ICValue assignValue(CVariable value, ICPrimitive size) {
            // The same size expression is used both as the byte count for the payload copy and as
            // the value written to the size indicator.
            return assignPayload(value, size)
                    .comma(assignSizeIndicator(size));
        }

        /**
         * 
         * @param value The data to copy
         * @param bytesToCopy The number of bytes to copy
         * @return Expression to copy <code>bytesToCopy</code>-many bytes from <code>value</code> to this object
         */
        private ICValue assignPayload(CVariable value, ICPrimitive bytesToCopy) {
            // The source's payload comes from its own getPayload, so any CVariable that supplies
            // one can be the source.
            return payload.assignValue(value.getPayload(), bytesToCopy);
        }

        public ICValue assignSizeIndicator(ICPrimitive size) {
            return sizeIndicator.assignValue(size);
        }

        @Override
        public ICPrimitive getSizeIndicator(ICPrimitive dataLength) {
            return sizeIndicator;
        }

        @Override
        public CArray getPayload() {
            return payload;
        }
    }

    private final CVariable sizeIndicatorElement;
    private final CVariable payloadElement;

    public VSALinearDataType(IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException {
        super(dataType, dta);

        Iterator<CVariable> iterator = getElements().iterator();
        // Element order fixes the roles: the first element is the size indicator and the second
        // the payload. A structure with fewer than two elements throws NoSuchElementException
        // here.
        this.sizeIndicatorElement = iterator.next();
        this.payloadElement = iterator.next();
    }

    private VSALinearDataType(IImplementationDataType typeRef, VSALinearDataType referencedType) {
        super(typeRef, referencedType);
        
        // A type reference shares the element variables of the referenced type instead of reading
        // its own.
        this.sizeIndicatorElement = referencedType.sizeIndicatorElement;
        this.payloadElement = referencedType.payloadElement;
    }

    public CVariable getSizeIndicatorElement() {
        return sizeIndicatorElement;
    }

    public CVariable getPayloadElement() {
        return payloadElement;
    }

    @Override
    public boolean isByteArrayType() {
        return payloadElement.getDataType().isByteArrayType();
    }

    @Override
    public AbstractImplementationDataType getPayloadDataType() {
        return payloadElement.getDataType();
    }

    @Override
    public CStructure createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
        // New variables start with no initial value.
        return new VSALinear(this, name, null, options, scope);
    }

    @Override
    public VSALinearDataType createTypeReference(IImplementationDataType typeRef) {
        return new VSALinearDataType(typeRef, this);
    }

}
