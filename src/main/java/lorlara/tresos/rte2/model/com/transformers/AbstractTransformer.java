package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.ecuc.XfrmEcuCAccessor;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.signals.LdComSendSignal;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

// IMPROVE: clean up class concept
public abstract class AbstractTransformer extends AbstractUUID {
    /**
     * Fixed from the buffer policy at construction; INPLACE_BUFFER makes this true.
     */
    @XmlElement(name = "inPlace")
    private final boolean m_isInplace;
    @XmlElement(name = "transformerModuleInfo")
    private final XfrmEcuCAccessor.TransformerModuleInfo m_transformerModuleInfo;
    protected final Partition m_partition;

    /**
     * Length of this transformer's own buffer; it also sets the initial value of the length
     * variable.
     */
    @XmlElement(name = "bufferLength")
    // Inplace transformers input buffer length may differ from the output buffer length. This must be the buffer length used by the transformer
    protected final long m_bufferLength;

    @XmlElement(name = "transformerDataRef")
    @XmlIDREF
    protected final TransformerData m_transformerData;
    protected final ArrayImplementationDataType m_byteArrayType;
    protected final LinkedList<Argument> m_arguments = new LinkedList<>();

    @XmlElementWrapper(name = "nextTransformers")
    @XmlElement(name = "transformerRef")
    @XmlIDREF
    protected final ArrayList<AbstractTransformer> m_nextTransformers = new ArrayList<>();
    protected final AbstractVariableDataInstance<? extends AbstractSwcPortInstance> m_vdi;

    /**
     * Not set by the constructor; assigned later through setBuffer. Buffer accessors throw until
     * then.
     */
    protected TransformerBuffer m_buffer;
    /**
     * Created lazily by getBufferLengthVar(); a sender may replace it with a global from the LdCom
     * signal.
     */
    protected CPrimitiveVariable m_bufferLengthVar;

    protected AbstractTransformer m_previousTransformer;

    protected AbstractTransformer(AbstractTransformer previousTransformer, TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi, Partition partition, XfrmEcuCAccessor.TransformerModuleInfo transformerModuleInfo, long bufferLength)
    {
        // Order matters: fields must be set before the partition and mapping registrations below
        // receive this object.
        m_previousTransformer = previousTransformer;
        m_transformerData = transformerData;
        m_vdi = vdi;
        m_isInplace = (transformerData.getBufferPolicy() == BufferPolicy.INPLACE_BUFFER);
        m_partition = partition;
        m_bufferLength = bufferLength;
        m_transformerModuleInfo = transformerModuleInfo;

        // Called only for the side effect of initialising the singleton before any error-type
        // constants are used.
        RteTransformerErrorType.getInstance();

        // Length -1 gives a uint8 array type with no fixed size.
        m_byteArrayType = new ArrayImplementationDataType(ImplementationDataTypes.getInstance().getUint8(), -1L);

        if (m_previousTransformer != null) {
            // A transformer adds itself as a successor of its predecessor; nothing else links the
            // chain forward.
            m_previousTransformer.m_nextTransformers.add(this);
        }

        getPartition().addTransformer(this);
        XfrmMappingFactory.allocateEntry(vdi, this);
    }

    protected abstract LdComSendSignal getLdComSendSignal(APIOperationStatus status);
    /**
     * Method tries to identify, if the instance of the subclass is still on the
     * same partition as the instance containing a LdComSendSignal. Typically
     * this is only the case if no intra or inter ECU transformation took place.
     * The method is thereby used to decide, whether the buffer memory references
     * must be converted from global to local scope and vice versa.
     *
     * NOTE: may only be called after xfrmChain is fully created by calling finalizeTransformerChain
     * @return true, if the BufferXY variables used by this instance, must
     * reference memory with global scope.
     */
    protected abstract boolean isOnLdComSendSignalPartition();
    protected abstract void generateBufferLengthReset(CBlock block);

    public Partition getPartition() {
        return m_partition;
    }

    @Override
    public String getName() {
        return m_transformerData.getName();
    }

    public TransformerData getTransformerData() {
        return m_transformerData;
    }

    public XfrmEcuCAccessor.TransformerModuleInfo getTransformerModuleInfo() {
        return m_transformerModuleInfo;
    }

    public AbstractVariableDataInstance<? extends AbstractSwcPortInstance> getVariableDataInstance() {
        return m_vdi;
    }

    /**
     * A global buffer is used directly only intra-ECU or on the LdCom signal partition. Elsewhere
     * a "_local" copy is declared in this block, so partitions never share the global.
     */
    public CArray getBufferVar(CBlock block) {
        CArray bufferVar = m_buffer.getBufferVar();

        if (m_buffer.isDefinedAsGlobalVariable()) {
            if ((isIntraEcu() || isOnLdComSendSignalPartition())) {
                // intra-ECU transformer or on the partition of the LdCom send signal: use the global buffer directly
                return bufferVar;
            }
            // but create a local variable for this specific block where the global buffer will be copied into for signal serialization on another partition!
            return (CArray) block.addLocalVariable(new CArray(
                    bufferVar.getDataType(),
                    bufferVar.getName()+"_local",
                    bufferVar.getInitValue(),
                    null,
                    CScope.LOCAL));
        }

        // A non-global buffer is declared as a local of this block.
        return (CArray) block.addLocalVariable(bufferVar);
    }

    protected CVariable getBufferAccess(CBlock function) {
        // The element at this transformer's offset inside a shared buffer, so in-place steps write
        // into the same array at different positions.
        return getBufferVar(function).getElement(m_buffer.getOffset(this));
    }

    public CPrimitiveVariable getBufferLengthVar(CBlock function) {
        return (CPrimitiveVariable) function.addLocalVariable(getBufferLengthVar());
    }

    protected CPrimitiveVariable getBufferLengthVar() {
        if (m_bufferLengthVar == null) {
            // Name is "<transformer>_<signal>_Length"; initial value is m_bufferLength.
            m_bufferLengthVar = new CPrimitiveVariable(ImplementationDataTypes.getInstance().getImplementationDataTypeForXfrmBufferLengthType(),
                    m_transformerData.getName() + "_" + getChainData().getSignalName() + "_Length",
                    CPrimitiveValue.unsignedValue(m_bufferLength), null, CScope.LOCAL);
        }

        return m_bufferLengthVar;
    }

    protected CDefine getType() {
        return RteTransformerErrorType.RteTransformerClassType.getRteConstant(m_transformerData.getTransformerClass());
    }

    public AbstractTransformer getPrev() {
        return m_previousTransformer;
    }

    public long getHeaderLength() {
        return m_transformerData.getHeaderLength();
    }

    public ChainData getChainData() {
        return m_transformerData.getChainData();
    }

    public boolean isInPlace() {
        return m_isInplace;
    }

    /**
     * The buffers of a chain are allocated together, when the chain is complete; a buffer requested
     * before that allocates the buffers of the whole chain.
     */
    public TransformerBuffer getBuffer() {
        if (m_buffer == null) {
            allocateBuffersOfChain();
        }
        return m_buffer;
    }

    /**
     * Allocates the buffers of the chain this transformer belongs to (from its root).
     */
    protected abstract void allocateBuffersOfChain();

    protected void setBuffer(TransformerBuffer transformerBuffer) {
        m_buffer = transformerBuffer;
    }

    public boolean isOnComPartition(Transformable transformable) {
        return m_partition == transformable.getPartition();
    }

    @Override
    public String toString() {
        return getName();
    }

    public CPrimitiveVariable getStatusVariable(CBlock function) {
        return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status", IRteErrorCodes.RTE_E_OK);
    }


    /**
     * @param statements
     * @param xfrmCall
     * @param status
     * @param xfrmError may be null
     * @param xfrmErrorCode
     *
     * @return the if block guarding the transformer call
     */
    public IfBlock generateWrapCall(CStatements statements, ICPrimitive xfrmCall, CPrimitiveVariable status, XfrmErrorVariable xfrmError, CPrimitiveVariable xfrmErrorCode) {
        // Once any earlier call set a hard transformer error, this and every later call are
        // skipped in the generated code.
        IfBlock xfrmBlock = statements.ifBlock(status.isNotEqualTo(IRteErrorCodes.RTE_E_HARD_TRANSFORMER_ERROR));

        // The length reset sits inside the guard, so it runs only when the call itself runs.
        generateBufferLengthReset(xfrmBlock);
        // The variable status is raised (from RTE_E_OK to RTE_E_HARD_TRANSFORMER_ERROR) only if an error occurs in any call of a xfrm in an xfrm-chain.
        // The following xfrm call is called if either
        //   a) status RTE_E_OK and no previous xfrm was called OR
        //   b) status RTE_E_TRANSFORMED and a previous xfrm has indicated a transformation steps has been performed OR
        //   c) status RTE_E_TRANSFORMED_SUPPRESSED and a previous xfrm has indicated a transformation steps has been suppressed due to E2E protection
        // In case of a),b) and c) variable status is updated, which is why a returnVal variable is required.
        // Status updating is implemented as part of RTE_XFRM_UPDATE_STATUS_AND_ERROR in case of an error.
        // But, if no previous transformation has been called status updating needs to be implemented in the following if block.
        //TODO: Status_Updating
        xfrmBlock.appendsn(xfrmErrorCode.assignValue(xfrmCall));

        generateErrorHandlingBlock(xfrmBlock, status, xfrmError, xfrmErrorCode);
        return xfrmBlock;
    }

    /**
     * @param xfrmBlock
     * @param status
     * @param xfrmError may be null
     * @param xfrmErrorCode
     */
    protected void generateErrorHandlingBlock(CStatements xfrmBlock, CVariable status, XfrmErrorVariable xfrmError, CPrimitiveVariable xfrmErrorCode) {
        // Which macro is used depends on whether an error variable exists; only the error variant
        // also records the transformer class.
        if (xfrmError != null) {
            xfrmBlock.appendsn(XfrmUtils.generateXfrmUpdateStatusAndXfrmErrorMacro().call(xfrmErrorCode, status , xfrmError, getType()));
        } else {
            xfrmBlock.appendsn( XfrmUtils.generateXfrmUpdateStatusMacro().call(xfrmErrorCode, status));
        }
    }

    @XmlElement(name = "function")
    public String getFunction() {
        // Throws if the module info is null; a transformer with no configured module cannot
        // produce a call.
        return m_transformerModuleInfo.getFunction();
    }

    @XmlElement
    public boolean getNeedsOriginalData() {
        return false;
    }

    private boolean isIntraEcu() {
        // A null data instance, as in client/server transformers, counts as not intra-ECU.
        return m_vdi != null && m_vdi.hasIntraEcuTransformer();
    }

    public long getBufferLength() {
        return m_bufferLength;
    }

    /**
     * A new Arguments object is built on each call; later additions to m_arguments show in later
     * calls.
     */
    protected final Arguments getArguments() {
        return new Arguments(m_arguments);
    }

    /**
     * generates a list of all transformers starting with the current one.
     * @return this transformer followed by all following transformers
     */
    //TODO: optimize as visitor on all transformers
    protected List<? extends AbstractTransformer> getAllNextTransformersAndSelf() {
        // Pre-order, depth first: this transformer first, then each subtree in successor order.
        List<AbstractTransformer> ret = new LinkedList<>();
        ret.add(this);

        for (AbstractTransformer next : m_nextTransformers) {
            ret.addAll(next.getAllNextTransformersAndSelf());
        }
        return ret;
    }
}
