/*
 * Generates the implicit status API for a required data element. The generated code yields the
 * status of the data handle as a macro mapping or as the return value of a C function typed as the
 * standard return type. getStatus serves both paths and picks the status from the buffer
 * referenced through RIPS when the CDS optimization is possible. Otherwise it uses the constant
 * RTE_E_OK for a parameter connection, or the data handle variable's own status. The API allocates
 * no OS objects and defines no trace hook prefix.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

public class IStatusAPIFunction extends AbstractImplicitSRAPIFunction {

    /**
     * <p>
     * Constructor for IStatusAPIFunction.
     * </p>
     * 
     * @param swci
     *            a
     *            {@link lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance}
     *            object.
     * @param aName
     *            a {@link java.lang.String} object.
     * @param vdi
     *            a
     *            {@link lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance}
     *            object.
     */
    public IStatusAPIFunction(AtomicSoftwareComponentInstance swci, String aName, RVariableDataInstance vdi) {
        super(swci, aName, vdi);
        // Registering here lets IReadAPIFunction.setDataHandleBuffer find this API through
        // getIStatusAPIs and pass it the data handle buffer when both belong to the same runnable.
        vdi.addIStatusAPI(this);
    }

    /** {@inheritDoc} */
    @Override
    public RVariableDataInstance getVariableDataInstance() {
        return (RVariableDataInstance) super.getVariableDataInstance();
    }

    /** {@inheritDoc} */
    @Override
    public void allocateOsObjects() {
        // no OS objects
    }

    /** {@inheritDoc} */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        // A pointer-to-array request on a non-array type yields null; for array types both
        // variants return the same status expression.
        return usePtr2ArrayType && !getVariableDataInstance().getImplementationDataType().isArrayType() ? null : getStatus(getDataHandleVariableInstance(macroArguments));
    }

    /** {@inheritDoc} */
    @Override
    protected void generateImplicitCFunctionImplementation() {
        function.setReturn(getStatus(getDataHandleVariableInstance(function.getArguments())));
    }

    private ICValue getStatus(DataHandleVariable dataHandleVariable) {
        ICValue status;
        // The RIPS check comes first, so a buffer handled through RIPS reports its own status even
        // when the data element has a parameter connection.
        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            // instead, get access to DataHandleVariable from RIPS:
            status = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(),
                    new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getStatus();
        } else {
            // a parameter connection always reports RTE_E_OK
            status = getVariableDataInstance().hasParameterConnection() ? IRteErrorCodes.RTE_E_OK 
                                                                       : dataHandleVariable.getStatus(); 
        }
        return status;
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractImplementationDataType getReturnType() {
        // The status is returned as the standard return type.
        return ImplementationDataTypes.getInstance().getStdReturnType();
    }

    /** {@inheritDoc} */
    @Override
    public String getAPIName() {
        return "IStatus";
    }

    /** {@inheritDoc} */
    @Override
    protected String getTraceHookPrefix() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public int getDetServiceId() {
        return 37;
    }

}
