/*
 * Generates the implicit read-by-reference API for a required data element. The generated code
 * yields a typed pointer to the data handle value, either as a macro mapping or as the return of a
 * C function. getDataHandleValue picks the buffer: the buffer referenced through RIPS when the CDS
 * optimization is possible, otherwise the data handle variable's own value. getDataHandleRef casts
 * that buffer's address to a pointer to the element type, or to the array's base type for arrays.
 * getReturnType mirrors this pointer type, so the mapping and the function declaration agree.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

public class IReadRefAPIFunction extends AbstractIReadAPIFunction {

    /**
     * <p>
     * Constructor for IReadRefAPIFunction.
     * </p>
     * 
     * @param swci
     *            a
     *            {@link lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance}
     *            object.
     * @param aName
     *            a {@link java.lang.String} object.
     * @param rvdi
     *            a
     *            {@link lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance}
     *            object.
     */
    public IReadRefAPIFunction(AtomicSoftwareComponentInstance swci, String aName, RVariableDataInstance rvdi) {
        super(swci, aName, rvdi);
        // Registering here lets IReadAPIFunction.setDataHandleBuffer find this API through
        // getIReadRefAPIs and hand it the data handle buffer when both serve the same runnable.
        rvdi.addIReadRefAPI(this);
    }

    /** {@inheritDoc} */
    @Override
    public String getAPIName() {
        return "IReadRef";
    }

    /** {@inheritDoc} */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        // the pointer-to-array mapping only exists for array types
        AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
        // The pointer-to-array variant exists only for array element types; for others, null means
        // no such mapping is generated.
        if (usePtr2ArrayType && !(targetType instanceof ArrayImplementationDataType)) {
            return null;
        }

        // For an array type, the plain mapping casts to a pointer to the base type, while the
        // pointer-to-array variant takes getAddress(true) and casts to a pointer to the array type
        // itself.
        return getDataHandleRef(getDataHandleValue(getDataHandleVariableInstance(macroArguments)).getAddress(usePtr2ArrayType),
                !usePtr2ArrayType && targetType instanceof ArrayImplementationDataType);
    }

    /** {@inheritDoc} */
    @Override
    protected void generateImplicitCFunctionImplementation() {
        AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
        CVariable dataHandleValue = getDataHandleValue(getDataHandleVariableInstance(function.getArguments()));
        // The function body always uses the plain address and the array-to-base-type cast,
        // matching the plain macro mapping and never the pointer-to-array variant.
        ICAddress dataHandleAddress = dataHandleValue.getAddress();
        boolean arrayTypeCondition = targetType instanceof ArrayImplementationDataType;
        ICAddress mapping = getDataHandleRef(dataHandleAddress, arrayTypeCondition);
        function.setReturn(mapping);
    }

    private CVariable getDataHandleValue(DataHandleVariable dataHandleVariable) {
        CVariable dataHandleValue;
        // In the RIPS case, the referenced buffer is followed and cast to DataHandleVariable, and
        // its value is used in place of the local data handle value.
        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            // instead, get access to DataHandleVariable from RIPS:
            dataHandleValue = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(),
                    new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getValue();
        } else {
            dataHandleValue = dataHandleVariable.getValue();
        }
        return dataHandleValue;
    }

    private ICAddress getDataHandleRef(ICAddress dataHandleValueAddress, boolean arrayTypeCondition) {
        AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
        return dataHandleValueAddress.castTo(new PointerImplementationDataType(arrayTypeCondition
                ? ((ArrayImplementationDataType) targetType).getBaseType() : targetType, true));
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractImplementationDataType getReturnType() {
        AbstractImplementationDataType targetType = getVariableDataInstance().getImplementationDataType();
        // Only array types get a different return type; complex non-array types and simple types
        // both return a pointer to the type itself.
        if (targetType.isComplexType()) {
            return targetType instanceof ArrayImplementationDataType ? new PointerImplementationDataType(
                    ((ArrayImplementationDataType) targetType).getBaseType(), true)
                                                                    : new PointerImplementationDataType(targetType, true);
        }
        return new PointerImplementationDataType(targetType, true);
    }

    /** {@inheritDoc} */
    @Override
    protected String getTraceHookPrefix() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public int getDetServiceId() {
        return 50;
    }

}
