package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IAccessibleBuffer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.AbstractReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.datatypes.internal.ReceiveBufferInstance;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Represents the Rte_DE_* variable
 */
public class DataHandleVariable extends CStructure implements IAccessibleBuffer {

	private final Set<Partition> m_readerPartitions = new LinkedHashSet<>(8); // consider "Instances" with multiple shortName as "different" readers
	private boolean m_hasExplicitReaders = false;
	@XmlElement(name="writerPartitionRef")
	@XmlIDREF
	private Partition m_writerPartition;
	private boolean m_hasExplicitWriter = false;
	private boolean m_isAPIWriter = false;
	private boolean m_isCdsOptimizationPossibleForAnyApi = false;
	private boolean m_isManagedByRipsPlugin = false;
	private IAccessibleBuffer.Accessibility m_accessibility = IAccessibleBuffer.Accessibility.Local;
	private final Set<AbstractImplicitSRAPIFunction> m_ISRAPIs = new LinkedHashSet<>(); // consider "Instances" with multiple shortName as "different" receivers
	private final Map<Partition, Boolean> m_isCopyRequiredCache = new LinkedHashMap<> (); // lazily filled in isCopyFromReceiveBufferOrIPChannelRequired()
    private RVariableDataInstance m_referenceRvdi;

	public DataHandleVariable(ShortenedName dataHandleName, DataHandleType dataHandleType, ISwDataDefProps effectiveSwDataDefProps) {
        super(dataHandleType, dataHandleName.getShortenedName(), null, null, CScope.GLOBAL);
        setComment(dataHandleName.getOriginalName());
        setEffectiveSwDataDefProps(effectiveSwDataDefProps);
        options.add(Options.STATIC);
    }

    public DataHandleVariable(CharSequence name, DataHandleType type, EnumSet<Options> options, CScope scope) {
        super(type, name, null, options, scope);
    }

    /**
     * @return Returns the status element of the DataHandleVariable if present, else returns null
     */
    public CPrimitiveVariable getStatus(){
    	return (CPrimitiveVariable) getElement(DataHandleType.STATUS_ELEMENT);
    }
    /**
     * @return Returns the sender status element of the DataHandleVariable if present, else returns null
     */
    public CPrimitiveVariable getSenderStatus() {
        return (CPrimitiveVariable) getElement(DataHandleType.FEEDBACK_ELEMENT);
    }

    public CVariable getValue() {
        return getElement(DataHandleType.VALUE_ELEMENT);
    }
    public RVariableDataInstance getReferenceRVdi(){
    	return m_referenceRvdi;
    }
    public void setReferenceRVdi(RVariableDataInstance rvdi){
    	// The reference RVDI can be set only once; a second call fails the assertion, even if it
    	// passes null or the same instance.
    	Assert.assertTrue("Illegal attempt to reset referenceRvdi", m_referenceRvdi == null);
    	m_referenceRvdi = rvdi;
    }

    @Override
    public String getPartitionMemorySectionName() {
        // An empty name is returned while no writer partition is set.
        return getWriterPartition() != null ? getWriterPartition().toString() : "";
    }

    /**
     * Linkage only ever moves from static to non-static: STATIC is removed here and never added
     * back, so the result depends on every call made so far.
     */
    private void recalculateLinkage() {
        if (isStatic()) {
            // NOTE: The rules are sorted in order of precedence; only one rule can be applied.
            boolean isNecessary =
                isCdsOptimizationPossibleForAnyApi() // ensure that all IWriter/IReader share the same DE
                || getAccessibility() != IAccessibleBuffer.Accessibility.Local // ensure that variables which might be accessed by other units are declared extern
                || (m_hasExplicitWriter || m_hasExplicitReaders) && m_isAPIWriter && IntermediateModel.getInstance().getEcucAccessor().rte.isFunctionElision() // ensure that IW_WA/IW_STA share the same DE in same partition
                || isInterPartitionVariable() // ensure that we have a shared hdr file in case of multi-partition
                || isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() // cannot generate CDS because no exclusive control impl. is available
                ;
            if (isNecessary) {
                options.remove(Options.STATIC);
            }
        }
    }

    private void recalculateCoreScope() {
        if (isInterPartitionVariable()) {
            // Inter-core variables get the "_SHARED" prefix and an empty core-local keyword,
            // because one core-local section cannot serve several cores.
            if (isInterCoreVariable()) {
                setInterCorePrefix("_SHARED");
                setCoreScopeLocal("");
            } else {
                setCoreScopeLocal(IntermediateModel.getInstance().getEcucAccessor().rte.getRteCustomMemAllocKeywordCoreScopeLocal());
            }
        }
    }

    private boolean isCdsOptimizationPossibleForAnyApi() {
        return m_isCdsOptimizationPossibleForAnyApi;
    }

    // this variable is read accross partition borders
    private boolean isInterPartitionVariable() {
        // A single reader partition with no writer is still local. Two reader partitions, or one
        // reader partition that differs from the writer partition, make the variable
        // inter-partition.
        return m_readerPartitions.size() > 1 || (m_readerPartitions.size() > 0 && m_writerPartition != null && !m_readerPartitions.contains(m_writerPartition));
    }

    // this variable is read across core borders (which makes it an inter core variable); NOTE: every inter-core variable is also an inter-partition variable.
    private boolean isInterCoreVariable() {
        Set<Partition> allAccessingPartitions = new LinkedHashSet<>(m_readerPartitions);
        GeneralHelpers.nullSafeAdd(allAccessingPartitions, m_writerPartition);
        // inter-core = variable is read by multiple partitions which are assigned to multiple cores.
        return allAccessingPartitions.stream().mapToLong(p -> p.getCoreId()).distinct().count() > 1;
    }

    @Override
    public IAccessibleBuffer.Accessibility getAccessibility() {
        return m_accessibility;
    }

    @Override
    public void setAccessibility(IAccessibleBuffer.Accessibility acc) {
        // Accessibility only rises in enum order; a lower value passed in is ignored. An equal
        // value is still stored and triggers a linkage recalculation.
        if (m_accessibility.compareTo(acc) < 1) {
            m_accessibility = acc;
            recalculateLinkage();
        }
    }

    /*
     * Get corresponding data handle type
     */
    @Override
    public DataHandleType getDataType() {
        return (DataHandleType) super.getDataType();
    }

    public void addReaderPartition(Partition partitionReadAccess, boolean isExplicitReader) {
        m_readerPartitions.add(partitionReadAccess);
        // The explicit-reader flag is sticky: once one explicit reader is added it stays true.
        m_hasExplicitReaders |= isExplicitReader;
        recalculateLinkage();
        recalculateCoreScope();
    }

    public void setWriterPartition(Partition writerPartition, boolean isAPIWriter, boolean isExplicitWriter) {
        // The first writer partition is kept. A different one later is accepted only when the
        // RipsPlugin manages the buffer, and even then the first value is not replaced.
        if (m_writerPartition == null) {
            m_writerPartition = writerPartition;
        } else if (m_writerPartition != writerPartition) {
            Assert.assertTrue("Illegal attempt to reset writer partition", isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin());
        }
        m_isAPIWriter |= isAPIWriter;
        // An explicit writer counts only when it also writes through the API.
        m_hasExplicitWriter |= (isAPIWriter && isExplicitWriter);
        recalculateLinkage();
        recalculateCoreScope();
    }

    public Partition getWriterPartition() {
        return m_writerPartition;
    }

    public void addImplicitSRAPI(AbstractImplicitSRAPIFunction iSRAPI) {
        m_ISRAPIs.add(iSRAPI);
        // One implicit API that needs no CDS entry is enough to enable CDS optimisation for the
        // whole variable, and the flag never turns off again.
        m_isCdsOptimizationPossibleForAnyApi = m_isCdsOptimizationPossibleForAnyApi || !iSRAPI.isCdsEntryRequired();
        m_isManagedByRipsPlugin = m_isManagedByRipsPlugin || iSRAPI.getVariableDataInstance().isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin();
        recalculateLinkage();
    }

    /**
     * Returns whether the buffer handling for this DE is managed by the RipsPlugin.
     * @return True if buffer handling is managed by the RipsPlugin, otherwise false.
     **/
    public boolean isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() {
        return m_isManagedByRipsPlugin;
    }

    /**
     * Returns whether CDS optimization is possible for the buffer handled by the RipsPlugin.
     * @return True if the optimization is possible, false otherwise.
     **/
    public boolean isCdsOptimizationPossibleForBufferHandledByRipsPlugin() {
        return this.isCdsOptimizationPossibleForAnyApi() && this.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin();
    }
    /**
     * @return Set of all IWrites using this Variable
     */
    public Set<IWriteAPIFunction> getIWriteAPIs() {
        return m_ISRAPIs.stream()
                .filter(api -> api instanceof IWriteAPIFunction)
                .map(api -> (IWriteAPIFunction)api)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    /**
     * @return Set of all IReads using this Variable
     */
    public Set<IReadAPIFunction> getIReadAPIs() {
        return m_ISRAPIs.stream()
                .filter(api -> api instanceof IReadAPIFunction)
                .map(api -> (IReadAPIFunction)api)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
    /**
     * The following evaluation is executed for the partition of the provided read(!) API:<br>
     *
     * This evaluation checks, whether a copy (of the RTE-buffer/IP-channel) is necessary while executing the read API (the copy will be skipped, if the result of this method is false).<br>
     *
     * Any of the following cases will require the retrieval of the reader information:<br>
     * <li> If the reader's RVDi is connected with a parameter receiver port, then a get of this value is required, as the helper function bypassing the rx-df-push must be called (and due to this, the RVDI must also have set the dirty flag).</li>
     * <li> If the reader-implicit communication can't be optimized (for some reason), then the information must be directly copied from the RTE-buffer/IP-channel</li>
     * <li> If the reader's DataHandleVariable is used by any other writer, then the reader must only read the last value on the RTE-buffer/IP-channel.</li>
     * <li> All other readers must only read the value from the DH-Variable (which was the "last" value read in a previous execution-context).
     *      Therefore, if the value on the RTE-buffer/IP-channel has changed since the buffer was pulled,<br>
     *      then the reader's RVDi must be set dirty (to get the actual value if the reader is called first in an execution context).<br>
     *      This is possible if and only if there is exclusive control managing both (writer and reader).
     * </li><br>
     *
     * @param readPartition - the partition of the read API on this DHV
     * @return True, if a copy (of the reader information) is necessary prior to the read API, false otherwise.
     */
    public boolean isCopyFromReceiveBufferOrIPChannelRequired(Partition readPartition) {
        // The cache is keyed by partition and is never cleared. Readers or writers added after the
        // first query for a partition do not change its cached answer.
        return m_isCopyRequiredCache.computeIfAbsent(readPartition, (p) -> {
            return calculateIsCopyFromReceiveBufferOrIPChannelRequired(p);
        });
    }

    private boolean calculateIsCopyFromReceiveBufferOrIPChannelRequired(Partition readPartition) {

        // The RipsPlugin copies all buffers in one banked call, so no per-read copy is generated.
        if (isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
            /*
             * Since implicit communication is handled and coordinated by the RipsPlugin in this case,
             * the operations are banked in a single method copying all buffers/ip-channels on a specific API call.
             */
            return false;
        }

        for (IReadAPIFunction iReadApi : getIReadAPIs()) {
            // Only implicit reads from the queried partition are checked; with none there, the
            // result is false.
            if (iReadApi.getPartition() == readPartition) {

                RVariableDataInstance rvdi = iReadApi.getVariableDataInstance();
                if (rvdi.hasParameterConnection()) {
                    // the rte_read has a side effect which is emulating the push on a rx-parameter element
                    return true;
                }

                if (!rvdi.isImplicitExplicitOptimizationPossible()) {
                    // the rte_pull_buffer must be used on this rvdi, where the buffer-information is only available temporarily and therefore must be immediately used.
                    return true;
                }

                Set<PVariableDataInstance> connectedPVDIs = rvdi.getConnectedVariableDataInstances();
                for (PVariableDataInstance pvdi : connectedPVDIs) {
                    // Another writer of the same PVDI that uses a different data handle means this
                    // handle may be out of date, so the reader must copy from the source.
                    if (pvdi.getIWriteAPIs().stream().anyMatch(api -> api.getDataHandleBuffer() != this)) {
                        // In case of IW/IW configurations, the information must be directly taken from the IP-channel / RTE-Buffer.
                        // TODO: in case of cross-partition AR_STAs/WAs, it might be optimized to a temporary buffer and just copy the content to the rvdi-ip-channel.
                        return true;
                    }
                }

                TaskPreemptionInfo iReaderInfo = TaskPreemptionInfo.ofMappedTasks(iReadApi.getExecutables());

                // the tasks accessing the buffer decide whether the reader may share it with the writers
                if (iReaderInfo.hasUnknownTaskContext()) {
                    return true;
                }
                for (PVariableDataInstance pvdi : connectedPVDIs) {
                    // Writers forced unconnected, or with no send-write API, are skipped because
                    // they cannot preempt the reader.
                    if (pvdi.getSendWriteAPI() != null && !pvdi.getSendWriteAPI().isForceUnconnected()) {
                        TaskPreemptionInfo iWriterInfo = TaskPreemptionInfo.ofExecutables(pvdi.getSendWriteExecutables());
                        if (!iReaderInfo.isSharedBufferAccessPossible(iWriterInfo)) {
                            // The writer might be executed between two read executions.
                            return true;
                        }
                    }
                }
            }
        }

        return false; // add more optimization to reduce the number of copies between rvdi and dh-element (in the references to avoid the intermediate shadow buffer)
    }

    private DataHandleVariable initVariable;
    public DataHandleVariable getInitVariable() {
        return initVariable;
    }
    public DataHandleVariable getOrCreateInitVariable() {
        if (initVariable == null) {
            initVariable = new DataHandleVariable("tmp", getDataType(), null, CScope.LOCAL); // NOTE that it is a local variable, owned by the implicit srApi (not by the rv-buffer).
            // The temporary starts from the type's zero initialiser, so
            // isDirectAccessPossibleForExplicitReadAPI compares against that value.
            initVariable.setInitValue(initVariable.getDataType().getZeroInitializationValue());
        }
        return initVariable;
    }

    public boolean isDirectAccessPossibleForExplicitReadAPI(AbstractReadAPIFunction readAPI) {
        /* in case of writing this shadow variable, it is only used temporarily:
         * one possibility is, that both implicit DEva (initial and mapped DE value) and the explicit RDEva are "equal".
         */
        RVariableDataInstance rvdiOfReadAPI = readAPI.getVariableDataInstance();
        ICValue initValue = null;
        ICValue dhvValueInitValue = null;
        // With no implicit channel both init values stay null and compare equal, so only type
        // compatibility decides the result.
        if (this.initVariable != null) { // an implicit channel exists
            dhvValueInitValue = this.initVariable.getValue().getInitValue();

            ReceiveBufferInstance rb = rvdiOfReadAPI.getReceiveBuffer();
            if (rb != null) { // the explicit DEva uses a receive buffer
                initValue = rvdiOfReadAPI.getActualInitValue(false);

            } else {
                VariableDataIPChannel ipChannel;
                // A buffered IP channel (one with a status channel) leaves initValue null, so
                // direct access then holds only when the handle's value init is null too.
                if ((ipChannel = rvdiOfReadAPI.getMappedIPChannel()) != null && ipChannel.getStatusChannel() == null) { // the explicit RDEva uses an unbuffered IP channel
                    initValue = ipChannel.getInitValue();
                }
            }
        }
        return GeneralHelpers.nullSafeEquals(initValue, dhvValueInitValue) // the DEva of the implict DEs has the same initial value like the DEva of the explicit DE
                && RVariableDataInstance.areDataTypesCompatible(getDataType().getElement(DataHandleType.VALUE_ELEMENT), rvdiOfReadAPI.getDataTypes()); // the IDT of the implict DE has the same value format like the DataType of the explicit DE
    }
}
