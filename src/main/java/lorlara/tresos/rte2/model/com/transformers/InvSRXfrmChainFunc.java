/*
 * Generates a static C function named Rte_InvXfrm_<chain>_<component>_<port> that runs the
 * receive-side re-transformers of a chain, ending with the deserializer. Instances come from
 * newInstance, either for a received data element or for an external trigger; the constructor
 * registers the function with the transformable and the partition and rebinds the deserializer's
 * com buffer to the function's rawValue parameter. generateCFunctionImplementation seeds the
 * buffer length from rawValueLength, emits each preceding inverse transformer call, then the
 * deserializer call into value either directly or through a temporary, and returns the error
 * variable. Equality and hashing use only the function name.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Function that applies all re-transformers that possibly exist before the
 * deserializer which is the last re-transformer.
 *
 */
public class InvSRXfrmChainFunc extends CFunctionBlock {

    /**
     * Chain this function belongs to; used to decide whether the raw value is passed to
     * transformer calls.
     */
    private final TransformerChain m_chain;
    /**
     * Alias of this, passed as the block to generated calls and local-variable helpers.
     */
    private final CFunctionBlock function = this;


    /**
     * Hashes only the name, consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + getName().hashCode();
        return result;
    }

    /**
     * Two functions with the same name are equal even if built separately; the name already
     * encodes chain, component and port.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        InvSRXfrmChainFunc other = (InvSRXfrmChainFunc) obj;
        return getName().equals(other.getName());
    }

    /**
     * These names are used both when declaring the parameters and when reading them back from the
     * prototype.
     */
    private static final String ARGUMENT_RAW_VALUE = "rawValue";
    public static final String ARGUMENT_RAW_VALUE_LENGTH = "rawValueLength";
    private static final String ARGUMENT_VALUE = "value";

    /**
     * Runs inside the super constructor call, hence static. The chain's buffer variables are
     * allocated first because the rawValue type is taken from the com interfacing transformer's
     * buffer variable. Order is rawValue, rawValueLength, then value only when rvdi is non-null.
     */
    private static Arguments getArguments(RVariableDataInstance rvdi, SRDeserializer deserializer) {
        deserializer.allocateBufferVariablesOfChain();

        // create function arguments
        Arguments arguments = new Arguments();

        Argument rawValueArg = new Argument(deserializer.getComInterfacingTransformer().getBuffer().getBufferVar().getDataType(), ARGUMENT_RAW_VALUE, ArgumentDirectionType.INOUT);
        arguments.add(rawValueArg);
        Argument rawValueLengthArg = new Argument(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(), ARGUMENT_RAW_VALUE_LENGTH, ArgumentDirectionType.IN);
        arguments.add(rawValueLengthArg);
        // Sometimes we export the re-transformation of input data only.
        if (rvdi != null) {
            arguments.add(new Argument(rvdi.getImplementationDataType(), ARGUMENT_VALUE, ArgumentDirectionType.OUT));
        }

        return arguments;
    }

    /**
     * The cast holds because rawValue is declared with the buffer variable's array type.
     */
    public CArray getRawValue() {
        return (CArray) getFunctionPrototype().getArguments().get(ARGUMENT_RAW_VALUE).getCVariable();
    }

    /**
     * The raw value is handed to transformer calls only when the chain executes despite data
     * unavailability; otherwise they get null.
     */
    private CArray getRawValueForXfrmCall() {
        return isExecuteDespiteDataUnavailability() ? getRawValue() : null;
    }

    private CVariable getRawValueLength() {
        return getFunctionPrototype().getArguments().get(ARGUMENT_RAW_VALUE_LENGTH).getCVariable();
    }

    /**
     * More than two parameters means a value parameter was declared, which happens only when an
     * rvdi was given; trigger functions return null here.
     */
    private CVariable getValue() {
        if (getFunctionPrototype().getArguments().size() > 2) {
            return getFunctionPrototype().getArguments().get(ARGUMENT_VALUE).getCVariable();
        } else {
            return null;
        }
    }

    private final RVariableDataInstance m_rvdi;
    private final SRDeserializer m_deserializer;


    private InvSRXfrmChainFunc(
            Partition partition,
            Transformable transformable,
            AbstractPortInstance portInstance,
            RVariableDataInstance rvdi,
            SRDeserializer deserializer) {
        super(CFunctionPrototype //
                .Builder.create(
                        String.format("Rte_InvXfrm_%s_%s_%s",
                                transformable.getTransformerChain().getName(),
                                portInstance.getParent().getName(),
                                portInstance.getName()),
                        RteTransformerErrorType.getInstance()) //
                .setArguments(getArguments(rvdi, deserializer)) //
                .setStatic(true) //
                .build());

        m_chain = transformable.getTransformerChain();
        // Registers this function with the transformable for the given data element, which is null
        // for triggers.
        transformable.addInvSRXfrmChainFunc(rvdi, this);
        m_deserializer = deserializer;
        // Rebinds the deserializer's com buffer to the rawValue parameter, so the generated calls
        // read from the function's argument.
        deserializer.getComInterfacingTransformer().getBuffer().setBufferVar(getRawValue());
        partition.addRetransformerFunction(this);
        m_rvdi = rvdi;
    }

    /**
     * Keeps the new function on the data element only if none is recorded yet or its raw buffer is
     * strictly larger. Example: an existing 16-element buffer is replaced by a 32-element one,
     * while an equal 32 keeps the existing function.
     */
    public static InvSRXfrmChainFunc newInstance(Partition partition, Transformable transformable, RVariableDataInstance rvdi) {
        InvSRXfrmChainFunc func = new InvSRXfrmChainFunc(partition, transformable, rvdi.getPortInstance(), rvdi, transformable.getTransformerChain().createChainedInvTransformers(rvdi, rvdi.getPortInstance()));
        if (func.isRawDataTypeSizeLarger(rvdi.getInvSRXfrmChainFunc())) {
            rvdi.setInvSRXfrmChainFunc(func);
        }
        return func;
    }

    /**
     * Trigger variant: no data element, so the chain is built with a null element and no value
     * parameter is declared.
     */
    public static InvSRXfrmChainFunc newInstance(Partition partition, Transformable transformable, SwcExternalRTrigger reqTrg) {
        InvSRXfrmChainFunc func = new InvSRXfrmChainFunc(partition, transformable, reqTrg.getPortInstance(), null, transformable.getTransformerChain().createChainedInvTransformers((RVariableDataInstance)null, reqTrg.getPortInstance()));
        if (func.isRawDataTypeSizeLarger(reqTrg.getInvSRXfrmChainFunc())) {
            reqTrg.setInvSRXfrmChainFunc(func);
        }
        return func;
    }

    /**
     * Emitted in this order: buffer length initialisation, preceding inverse transformers,
     * deserializer, optional copies, return.
     */
    @Override
    protected void generateCFunctionImplementation() {
        // initialize buffer
        m_deserializer.getComInterfacingTransformer().getBufferLengthVar(function).setInitValue(getRawValueLength());


        // Generate transformer chain execution
        CPrimitiveVariable errorCodeVariable = XfrmUtils.getErrorCodeVariable(function);
        // Local status variable initialised to RTE_E_OK and shared by every wrapped call.
        CPrimitiveVariable status = getStatusVariable();
        XfrmErrorVariable errorVariable = XfrmUtils.getErrorVariable(function);

        // transformers preceding the deserializer
        m_deserializer.getPrecedingInvChain().forEach(t ->
            t.generateWrapCall(function, t.generateCall(function, getRawValueForXfrmCall(), null),
                    status, errorVariable, errorCodeVariable));


        // With inter-ECU mapped elements, the outer port's data type differs from value, so
        // deserialization goes to a temporary and the elements are copied across.
        if (m_rvdi != null && m_rvdi.getInterECUMappedDataTypeElements().size() > 0) {
            // if there are eliminated data elements, we need to deserialize to a temporary variable
            CVariable deserializedData = addLocalVariable(m_rvdi.getDataTypesOfOuterPort(), "Rte_deserializedData", null);

            // getValue is non-null here because m_rvdi is non-null, so a value parameter was
            // declared.
            getValue().setApplDataType(m_rvdi.getApplicationDataType());

            // deserialize to temporary variable
            IfBlock xfrmBlock = m_deserializer.generateWrapCall(function,
                    m_deserializer.generateCall(function, deserializedData, getRawValueForXfrmCall()),
                       status, errorVariable, errorCodeVariable);

            //copy from temporary variable into value
            for (Map.Entry<VariableDescriptor, VariableDescriptor> mapping : m_rvdi.getInterECUMappedDataTypeElements().entrySet()) {
                // Each mapping key locates a leaf in the temporary; a null mapping value means the
                // whole value variable is the target.
                final CVariable mappedDataTypeElementOuter = mapping.getKey().findLeaf(deserializedData);
                final CVariable mappedDataTypeElementInner;
                if (mapping.getValue() != null) {
                    mappedDataTypeElementInner = mapping.getValue().findLeaf(getValue());
                }
                else {
                    mappedDataTypeElementInner = getValue();
                }
                // Mappings whose leaf is not found on either side are skipped; copies are appended
                // inside the if block returned by the deserializer's wrap call.
                if (mappedDataTypeElementOuter != null && mappedDataTypeElementInner != null) {
                    xfrmBlock.appendsn(mappedDataTypeElementInner.assignValue(mappedDataTypeElementOuter));
                }
            }

        }
        else {

            // no eliminated data elements: deserialize directly into value
            m_deserializer.generateWrapCall(function,
                    m_deserializer.generateCall(function, getValue(), getRawValueForXfrmCall()),
                       status, errorVariable, errorCodeVariable);
        }
        // The function returns the error variable filled by the wrapped calls.
        function.setReturn(errorVariable);
    }

    /**
     * Adds a new local on each call; generateCFunctionImplementation calls it once.
     */
    private CPrimitiveVariable getStatusVariable() {
        return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", IRteErrorCodes.RTE_E_OK);
    }

    public ArrayImplementationDataType getRawDataType() {
        return getRawValue().getDataType();
    }

    public boolean isExecuteDespiteDataUnavailability() {
        return m_chain.isExecuteDespiteDataUnavailability();
    }

    /**
     * True when other is null or its flattened raw buffer length is strictly smaller than this
     * one's.
     */
    private boolean isRawDataTypeSizeLarger(InvSRXfrmChainFunc other) {
        return other == null || other.getRawDataType().getLengthOfAllDimensions() < this.getRawDataType().getLengthOfAllDimensions();
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Returns a new list with the preceding inverse transformers in chain order and the
     * deserializer last.
     */
    public List<AbstractInvTransformer> getReTransformers() {
        List<AbstractInvTransformer> ret = new LinkedList<AbstractInvTransformer>(m_deserializer.getPrecedingInvChain());
        ret.add(m_deserializer);
        return ret;
    }
}
