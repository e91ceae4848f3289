package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

/**
 * Implicit write-by-reference API; it returns a pointer into the data handle buffer instead of
 * copying data, and it registers itself with its port data element so an IWrite of the same
 * runnable can hand over its buffer.
 */
public class IWriteRefAPIFunction extends AbstractIWriteAPIFunction {

    public IWriteRefAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
        super(swci, name, pvdi);
        pvdi.addIWriteRefAPI(this);
    }
    
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        final AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
        // A pointer to array can only be returned when the element type is an array.
        if (usePtr2ArrayType && !(targetType instanceof ArrayImplementationDataType)) {
            // No well defined mapping is possible, RTE cannot return a pointer to array because the target is a single element.
            return null;
        }
        final DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);

        // If optimization is possible, get the RIPS call
        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            // On the RIPS path no dirty flag is set here.
            return getRipsIWBufferRef(dataHandleVariable);
        }

        // Otherwise set the dirty flags and access the DHB buffer directly
        final ICAddress dataHandleValueAddress = dataHandleVariable.getValue().getAddress(usePtr2ArrayType);
        final ICValue assignedDirtyFlags = setDirtyFlagsToTrueForMacro(macroArguments);
        final ICAddress mapping = getDataHandleValueRef(dataHandleValueAddress, usePtr2ArrayType);
        // The dirty flags go before the address in the comma expression, so the macro's value is
        // the pointer.
        return assignedDirtyFlags == null ? mapping : assignedDirtyFlags.comma(mapping);
    }

    @Override
    protected void generateImplicitCFunctionImplementation() {
        final DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(this.function.getArguments());

        // If optimization is possible, get the RIPS call
        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            this.function.setReturn(getRipsIWBufferRef(dataHandleVariable));
        } else {
            // Otherwise set the dirty flags and access the DHB buffer directly
            this.function.appendsn(setDirtyFlagsToTrueForFunction(this.function.getArguments()));
            // The function variant always uses the plain pointer form, never the pointer to array.
            this.function.setReturn(getDataHandleValueRef(dataHandleVariable.getValue().getAddress(), false));
        }
    }

    /**
     * Returns the address of the DataHandleVariable value obtained via the RIPS IWBufferRef call.
     *
     * @param dataHandleVariable The corresponding data handle buffer
     * @return The address of the value payload
     */
    private ICValue getRipsIWBufferRef(final DataHandleVariable dataHandleVariable) {
        return ((DataHandleVariable) RIPSApi.callRteRipsIWBufferRef(getVariableDataInstance(),
                getRunnableName(), new PointerImplementationDataType(dataHandleVariable.getDataType(), false)) // ref to the value payload
                .followRef())  // dereference ref to the data handle
                .getValue()  // get value payload
                .getAddress();
    }

    private ICAddress getDataHandleValueRef(final ICAddress dataHandleValueAddress, final boolean usePtr2ArrayType) {
        final AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType();
        // Unless a pointer to array is requested, an array element is returned as a pointer to its
        // base type; for example, a uint8[4] element gives uint8*, and the pointer to array form
        // keeps the array type.
        return dataHandleValueAddress.castTo(new PointerImplementationDataType(!usePtr2ArrayType && 
                implDataType instanceof ArrayImplementationDataType ? ((ArrayImplementationDataType)implDataType).getBaseType() : implDataType, false));
    }

    @Override
    protected AbstractImplementationDataType getReturnType() {
        final AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
        // This matches the non pointer to array mapping so that the function and macro return
        // types agree.
        return new PointerImplementationDataType(targetType instanceof ArrayImplementationDataType ? ((ArrayImplementationDataType)targetType).getBaseType() :
            targetType, false);
    }

    @Override
    public String getAPIName() {
        return "IWriteRef";
    }


    @Override
    protected String getTraceHookPrefix() {
        // No trace hook prefix is given, so this API has no trace hooks.
        return null;
    }

    @Override
    public int getDetServiceId() {
        return 50;
    }

}
