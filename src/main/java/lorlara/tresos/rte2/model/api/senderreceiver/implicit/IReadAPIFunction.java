package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import javax.xml.bind.annotation.XmlElement;

/**
 * Implicit read API: returns scalars by value and structures, unions and arrays through a const
 * pointer to the data handle buffer.
 */
public class IReadAPIFunction extends AbstractIReadAPIFunction {

    /**
     * <p>
     * Constructor for IReadAPIFunction.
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
    public IReadAPIFunction(AtomicSoftwareComponentInstance swci, String aName, RVariableDataInstance rvdi) {
        super(swci, aName, rvdi);
        // Registers this API with its data instance so buffers and related APIs can be shared with
        // it.
        rvdi.addIReadAPI(this);
    }

    /** {@inheritDoc} */
    @Override
    public DataHandleType.DataHandleTypeSpecs getDataHandleTypeReq() {
        // The R_DE data handle type is upgraded to R_DES if a status is required, unless the data has a parameter connection
        RVariableDataInstance rvdi = getVariableDataInstance();
        // A parameter connection never has a status, so it stays R_DE even when a status is
        // requested.
        return rvdi.isStatusRequired() && !rvdi.hasParameterConnection() ? DataHandleType.DataHandleTypeSpecs.R_DES
                                                                        : DataHandleType.DataHandleTypeSpecs.R_DE;
    }

    /** {@inheritDoc} */
    @Override
    public void setDataHandleBuffer(DataHandleVariable dataHandleVariable) {
        // The base class stores the buffer first; the later registration steps rely on it.
        super.setDataHandleBuffer(dataHandleVariable);
        // register the current partition as reader of dataHandleVariable:
        dataHandleVariable.addReaderPartition(getPartition(), false);
        // provide read port with R_DE data handle variable:
        RVariableDataInstance rvdi = getVariableDataInstance();
        // The port is also told about the buffer so that later copy generation can use it.
        rvdi.addDataHandleVariable(dataHandleVariable);
        // report about use of this DataHandleVariable in the call to this runnable:
        RunnableInstance runnable = getRunnable();
        // IStatus and IReadRef in the same runnable must read the same buffer as IRead; APIs of
        // other runnables keep their own.
        for (IStatusAPIFunction istatusAPI : rvdi.getIStatusAPIs()) {
            if (istatusAPI.getRunnable() == runnable) {
                istatusAPI.setDataHandleBuffer(dataHandleVariable);
            }
        }
        // report about use of this DataHandleVariable in the call to this runnable:
        for (IReadRefAPIFunction iReadRefAPI : rvdi.getIReadRefAPIs()) {
            if (iReadRefAPI.getRunnable() == runnable) {
                iReadRefAPI.setDataHandleBuffer(dataHandleVariable);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected Arguments getHookArguments() {
        // hook has to access the data handle value
        Argument data = new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.IN);

        // Trace hooks get the data handle value as their single IN argument named data.
        Arguments hookArguments = new Arguments(data);
        return hookArguments;
    }

    /** {@inheritDoc} */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        // The pointer-to-array mapping only applies to array types; other types return null here.
        if (usePtr2ArrayType && !getVariableDataInstance().getImplementationDataType().isArrayType()) {
            return null;
        }
        // check which kind of result is expected:
        ICValue result = getResult(usePtr2ArrayType, getDataHandleVariableInstance(macroArguments));
        if (hasTraceHooks()) {
            // prepend the start and return trace hook calls to the result:
            ICValue traceHooks = generateTraceHookCall(getTraceHookStart(), result)
                    .comma(generateTraceHookCall(getTraceHookReturn(), result));
            // The comma expression runs both hooks first and still yields the read result as its
            // value.
            result = traceHooks.comma(result);
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    protected void generateImplicitCFunctionImplementation() {
        DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(function.getArguments());
        ICValue result = getResult(false, dataHandleVariable);
        // In the function form the hooks become start and end statements instead of a comma
        // expression.
        function.setFunctionHookStart(generateTraceHookCall(getTraceHookStart(), result));
        function.setFunctionHookEnd(generateTraceHookCall(getTraceHookReturn(), result));
        function.setReturn(result);
    }

    private ICValue getResult(boolean usePtr2ArrayType, DataHandleVariable dataHandleVariable) {
        AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType();

        // Structures, unions and arrays are returned by reference; every other type is returned by
        // value.
        if (implDataType instanceof AbstractStructureUnionImplementationDataType
                || implDataType instanceof ArrayImplementationDataType) {

            // return by reference:
            return getDataHandleValueAddress(dataHandleVariable, usePtr2ArrayType);
        }
        // return by value:
        return getDataHandleValue(dataHandleVariable);
    }

    private ICValue getDataHandleValue(DataHandleVariable dataHandleVariable) {
        ICValue resultValue;
        // When the RIPS plugin handles the buffer, the read goes through RIPS APIs instead of the
        // local data handle.
        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            resultValue = callsRipsImplicitReadAPI(dataHandleVariable);
        } else {
            resultValue = dataHandleVariable.getValue();
        }
        return resultValue;
    }

    private ICValue callsRipsImplicitReadAPI(DataHandleVariable dataHandleVariable) {
        ICValue resultValue;
        // If the RIPS IRead API is required, the read is registered at the RIPS instance through
        // that call; otherwise the value is read through the buffer reference RIPS provides.
        if (isRipsIReadIWriteApiRequired(dataHandleVariable)) {
            // optimized call:
            // generate an RteRipsIRead call in order to register the read operation at the RIPS instance:
            AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType();
            resultValue = RIPSApi.callRteRipsIRead(getVariableDataInstance(), getRunnableName(), implDataType);
        } else {
            // non-optimized call:

            // instead, get access to DataHandleVariable from RIPS:
            DataHandleVariable rteRipsBuffer = (DataHandleVariable) RIPSApi
                    .callRteRipsIRBufferRef(getVariableDataInstance(), getRunnableName(),
                            new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef();
            resultValue = rteRipsBuffer.getValue();
        }
        return resultValue;
    }

    private ICAddress getDataHandleValueAddress(DataHandleVariable dataHandleVariable, boolean usePtr2ArrayType) {

        ICAddress dataHandleAddress;
        AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType();

        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            // instead, get access to DataHandleVariable from RIPS:
            CVariable rteRipsBuffer = ((DataHandleVariable) RIPSApi.callRteRipsIRBufferRef(
                    getVariableDataInstance(), getRunnableName(),
                    new PointerImplementationDataType(dataHandleVariable.getDataType(), false)).followRef()).getValue();
            // access RipsBuffer DataHandleVariable:
            dataHandleAddress = isElided() ? rteRipsBuffer.getAddress(usePtr2ArrayType) : rteRipsBuffer.getAddress();
        } else {
            dataHandleAddress = isElided() ? dataHandleVariable.getValue().getAddress(usePtr2ArrayType) : dataHandleVariable.getValue()
                    .getAddress();
        }
        // An array decays to a pointer to its base type unless an elided pointer-to-array form was
        // requested, where the array type itself is kept.
        boolean dataTypeCondition = isElided()
              ? !usePtr2ArrayType && implDataType instanceof ArrayImplementationDataType
              : implDataType instanceof ArrayImplementationDataType;
        // The result pointer is const, so callers cannot write the buffer through it.
        return dataHandleAddress.castTo(new PointerImplementationDataType(getPointerDataType(dataTypeCondition, getVariableDataInstance()
                .getImplementationDataType()), true));
    }

    private AbstractImplementationDataType getPointerDataType(boolean condition, AbstractImplementationDataType implDataType) {
        return condition ? ((ArrayImplementationDataType) implDataType).getBaseType() : implDataType;
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractImplementationDataType getReturnType() {
        AbstractImplementationDataType implDataType = getVariableDataInstance().getImplementationDataType();
        // Arrays give a const pointer to the base type, other complex types a const pointer to the
        // type; simple types are returned directly.
        if (implDataType.isComplexType()) {
            if (implDataType instanceof ArrayImplementationDataType) {
                return new PointerImplementationDataType(((ArrayImplementationDataType) implDataType).getBaseType(), true);
            }
            return new PointerImplementationDataType(implDataType, true);
        }
        return implDataType;
    }

    @Override
    public void allocateTraceHooks() {
        allocateStartAndReturnHooks(hasTraceHooks());
    }

    /** {@inheritDoc} */
    @Override
    public String getAPIName() {
        return "IRead";
    }

    /** {@inheritDoc} */
    @Override
    protected String getTraceHookPrefix() {
        // Example: API IRead, component type C, port P, element E gives Rte_IReadHook_C_P_E.
        return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_"
                + getVariableDataOperationName();
    }

    /** {@inheritDoc} */
    @Override
    public int getDetServiceId() {
        // DET service id reported for errors of IRead.
        return 33;
    }

    /**
     * Tells whether the data handle buffer has to be filled by a copy from the
     * receive buffer or inter-partition channel for the current partition.
     * 
     * @return true if such a copy is required
     */
    @XmlElement
    public boolean isCopyFromReceiveBufferOrIPChannelOrParameterBufferRequired() {
        DataHandleVariable dhv = getDataHandleBuffer();
        // BSW_SCHED_ONLY allocates no data handles, so none is filled by a copy.
        if (dhv == null && GenerationPhase.BSW_SCHED_ONLY.equals(IntermediateModel.getInstance().getGenerationPhase())) {
            return false;
        }
        // Only valid after setDataHandleBuffer has given this API its buffer.
        Assert.assertNotNull("Illegal call before dhv allocation", dhv);
        // Whether a copy is needed depends on the partition, since the buffer may have several
        // reader partitions.
        return dhv.isCopyFromReceiveBufferOrIPChannelRequired(getPartition());
    }
}
