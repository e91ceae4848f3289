/*
 * Checks the preprocessed RTE intermediate model and its EcuC configuration against a long list of
 * AUTOSAR constraints, and records each violation as an RteOperationStatus entry on the inherited
 * status object instead of failing. verify drives everything. It first runs a fixed series of
 * per-partition checks for every partition of the IntermediateModel singleton. It then runs a set
 * of model-wide checks that walk all partitions themselves. Findings accumulate in m_status in the
 * order the checks run, and configuration is read through the inherited m_ecucAccessor. The
 * constructor flag decides whether the dirty flag check, and the first part of the transformer
 * check, run at all.
 */
package lorlara.tresos.rte2.verifier;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.ecuc.RteEcuCAccessor;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.ecuc.XfrmEcuCAccessor;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.helpers.types.CallingChain;
import lorlara.tresos.rte2.model.CoherencyGroup;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.api.AbstractAPIFunction;
import lorlara.tresos.rte2.model.api.AbstractImplicitAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.irv.AbstractImplicitIrvAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.nvm.NvRamBlock;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.DataFilter;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.AbstractImplicitSRAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.mainfunctions.ComMainFunctionRx;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractComSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.LdComReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.AbstractInvTransformer;
import lorlara.tresos.rte2.model.com.transformers.AbstractStdTransformer;
import lorlara.tresos.rte2.model.com.transformers.AbstractTransformer;
import lorlara.tresos.rte2.model.com.transformers.ChainData;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CompoundPrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.ipchannel.AbstractSingleIpChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.os.ChainedTask;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsInterrupt;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.os.TaskChain;
import lorlara.tresos.rte2.model.os.TaskPreemptionInfo;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RipsDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.BswCalledInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.rte2.preprocessor.APIAndRunnableAllocator;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.types.Numerical;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.calibrationvalue.ISwValues;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IApplicationValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.INonqueuedReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IROperationInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.nvblockcomponent.INvBlockDataMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.INvDataInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ITriggerInterface;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IOperationInvokedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import eb.tresos.swcutils.api.asr40.EventRunnableTaskUtils;
import eb.tresos.swcutils.api.compatibility.asr40.CompatibilityHelpers;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class verifies the AUTOSAR model during preprocessing and generates issues if necessary.
 *
 */
public class RteConfigurationVerifier extends AbstractConfigurationVerifier {

    /**
     * Set once by the constructor. When true, verifyDirtyFlagMechanism reports nothing.
     * verifyTransformers then skips only its first step, the search for transformers without
     * module information; its other transformer checks still run.
     */
    private final boolean m_isTriggeredBySvcAs;

    /**
     * Constructor
     *
     * @param isTriggeredBySvcAs
     *            Flag whether the preprocessor is triggered by the RTEPrototypeSVC
     * @param result
     *            OperationStatus to add messages.
     */
    public RteConfigurationVerifier(final boolean isTriggeredBySvcAs, final APIOperationStatus result) {
        // The status passed here is handed to the base class. Every check in this class reports by
        // adding entries to the inherited m_status rather than by returning a value, so callers
        // read the results from that status after verify returns.
        super(result);
        m_isTriggeredBySvcAs = isTriggeredBySvcAs;
    }

    @Override
    public void verify() {
        // Per-partition checks run in this fixed order for one partition before the next partition
        // is started, so issues appear grouped by partition. Some checks called here also read
        // model-wide data. verifyTriggers walks all model events, and verifyTaskMappingGeneral
        // compares against all BSW and Com tasks of the model.
        for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
            verifyInternalBehavImpl(partition);
            verifyConnections(partition);
            verifyValueSpecificationOfApplicationPrimitiveDataType(partition);
            verifyInitValuesQueueLengths(partition);
            verifyRunnableEntity(partition);
            verifyTaskMappingGeneral(partition);
            verifyDirectCallingChains(partition);
            verifyTaskMappingClientServer(partition);
            verifyUnmappedResultFreeAsynchronousClients(partition);
            // The two shared checks in GeneralConfigurationVerifier receive m_status directly.
            // Their findings therefore land in the same status as the checks of this class,
            // interleaved in call order.
            GeneralConfigurationVerifier.verifySameTaskMappedAsynchronousClients(partition, m_status);
            GeneralConfigurationVerifier.verifyMultipleEventsOfResultExecutablesMappedToTheSameTask(partition, m_status);
            verifyTaskChain(partition);
            verifyTriggers(partition);
            verifySpinlocksAndOsResources(partition);
            // A new ModeTaskVerifier is built for every partition, with its third constructor
            // argument false, and it reports into the same status.
            final ModeTaskVerifier modeTaskVerifier = new ModeTaskVerifier(m_status, partition, false);
            modeTaskVerifier.verify();
            verifyBackgroundTaskMapping(partition);
            verifyDataFilters(partition);
            verifyTransformers(partition);
            verifyLdComTimeout(partition);
            verifyDirtyFlagMechanism(partition);
            verifyRunnablesOfSignalPortMappedToTask(partition);
            verifyOsAlarmsParametrs(partition);
            verifyComPreparationMainFunctionsTx(partition);
            verifyComCallbacksMainFunctionsRx(partition);
        }
        // Model-wide checks start only after every partition has been visited. Each of them
        // iterates the partitions or model collections on its own, so these checks are not
        // repeated per partition.
        verifyUsedOsEvents();
        verifyISignalToIPduMapping();
        verifyQueuedDataReceivedEventMapping();
        verifyDataMappings();
        verifyPartitioning();
        verifyRteInitializationBehavior();
        verifyRteInitPolicyAndStrategy();
        verifyNvmRamBlockAccessInDifferentPartitions();
        verifyCsToSignalMapping();
        verifyCoherencyGroups();
        verifyParameterComponent();
        verifyRunnableInstancesMapToInitRunnableBatch();
        verifyComContainerEcucPartitions();
    }

    /**
     * A runnable of category CAT2 that runs inside at least one exclusive area is reported once,
     * naming the runnable and its component instance. Runnables of any other category are never
     * reported here, and neither is a null category, because equals is called on the constant.
     */
    private void verifyRunnableEntity(final Partition partition) {
        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            for (final RunnableInstance runnableInstance : swci.getRunnables()) {
                if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(runnableInstance.getCategory()) //
                        && runnableInstance.getRunsInExclusiveAreas().size() > 0) {
                    m_status.addStatus(RteOperationStatus.CAT2_RUNNABLE_MUST_NOT_RUN_IN_EA(//
                            runnableInstance.getName(), swci.getName()));
                }
            }
        }
    }

    /**
     * Checks across all partitions that each used OS event name is referenced by at most one event
     * instance on any OS task. Event instances without a used OS event are ignored.
     */
    private void verifyUsedOsEvents() {
        final Set<String> allUsedOsEvents = new LinkedHashSet<>();
        // allUsedOsEvents is filled as a side effect inside the stream's filter. Set.add returns
        // false for a name already seen, so only second and later occurrences reach
        // multipleUsedOsEvents. Example: event instances using A, B, A, A give allUsedOsEvents {A,
        // B}. The filter lets both repeated A through, and the collecting LinkedHashSet keeps a
        // single A, so one issue is raised for A. The stream runs sequentially, which this
        // counting relies on.
        final Set<String> multipleUsedOsEvents = IntermediateModel.getInstance()//
                .getPartitions().stream()//
                .flatMap(partition -> partition.getOsTasks().stream())//
                .flatMap(task -> task.getEventInstances().stream())//
                .filter(ei -> ei.getRteUsedOsEvent() != null)//
                .map(ei -> ei.getRteUsedOsEvent())//
                .filter(name -> name != null)//
                .filter(n -> !allUsedOsEvents.add(n))//
                .collect(Collectors.toCollection(LinkedHashSet::new));
        // Each duplicated name yields exactly one issue, in the order of its first repetition,
        // however many further times it occurs.
        multipleUsedOsEvents.forEach(//
                usedOsEventName -> m_status.addStatus(RteOperationStatus.ECUC_MULTIPLE_USE_OF_USED_OS_EVENT(usedOsEventName)));
    }

    /**
     * When m_isTriggeredBySvcAs is true nothing is checked. Otherwise each NV RAM block of the
     * partition's NV component instances with dirty flag support has its identifier compared with
     * CPrimitiveValue.unsignedValue(-1L). A match produces one issue naming the block descriptor
     * and the NV component instance. Blocks without dirty flag support are skipped before their
     * identifier is read.
     */
    private void verifyDirtyFlagMechanism(final Partition partition) {
        if (!m_isTriggeredBySvcAs) {
            for (final NvSoftwareComponentInstance nvComponentInstance : partition.getNvComponentInstances()) {
                for (final NvRamBlock nvRamBlock : nvComponentInstance.getNvRamBlocks().values()) {
                    if (nvRamBlock.isDirtyFlagSupportEnabled() //
                            && nvRamBlock.getNvmNvramBlockIdentifier().equals(
                                    CPrimitiveValue.unsignedValue(-1L))) {
                        m_status.addStatus(RteOperationStatus.NO_NVRAM_BLOCKID_IN_CASE_OF_DIRTY_FLAG(//
                                nvRamBlock.getBlockDescriptorName(), nvComponentInstance.getName()));
                    }
                }
            }
        }
    }

    /**
     * Takes every receiving data instance of the partition that has communication timeout set.
     * Each LdComReceiveSignal among its receive signals produces one issue. Receive signals of any
     * other class do not pass the instanceof filter and raise nothing.
     */
    private void verifyLdComTimeout(final Partition partition) {
        for (final RVariableDataInstance rvdi : partition.getRVariableDataInstances().stream()//
                .filter(rvdi1 -> rvdi1.isCommunicationTimeout()).collect(Collectors.toList())) {
            // Intra- and inter-partition receive signals are concatenated, so an LdCom signal is
            // reported whichever side of the partition boundary it comes from.
            for (final ReceiveSignal rSig : Stream.concat(//
                    rvdi.getIntraPartitionReceiveSignals().stream(), //
                    rvdi.getInterPartitionReceiveSignals().stream()//
            ).filter(rSig1 -> rSig1 instanceof LdComReceiveSignal)//
                    .collect(Collectors.toList())) {
                m_status.addStatus(RteOperationStatus.ALIVE_TIMEOUT_LDCOM_SIG(rSig.getName(), rvdi.toString()));
            }
        }
    }

    private void verifyTransformers(final Partition partition) {
        if (!m_isTriggeredBySvcAs) {
            // First step, run only when m_isTriggeredBySvcAs is false: every transformer of the
            // partition without transformer module info is reported. The SignalTransformationKey
            // supplies the paths shown in the message. It is built from the chain's signal path,
            // the transformer path and the variable data instance.
            for (final AbstractTransformer t : partition
                    .getAllTransformers().stream().filter(t1 -> t1.getTransformerModuleInfo() == null)
                    .collect(Collectors.toList())) {
                final XfrmEcuCAccessor.SignalTransformationKey xfrmKey = new XfrmEcuCAccessor.SignalTransformationKey(
                        t.getChainData().getSignalPath(), t.getTransformerData().getTransformerPath(),
                        t.getVariableDataInstance()
                );
                // additionalInfo stays empty when the key has no signal path and the transformer
                // has no variable data instance. When only the instance is known, the text starts
                // with a space before VariableDataPrototype, because the parts are appended
                // without a separator check.
                final StringBuilder additionalInfo = new StringBuilder();
                if (xfrmKey.m_signalPath != null) {
                    additionalInfo.append("Signal(Group): ").append(xfrmKey.m_signalPath);
                }
                if (t.getVariableDataInstance() != null) {
                    additionalInfo.append(" VariableDataPrototype: ").append(xfrmKey.m_variablePath);
                    additionalInfo.append(" Port: ").append(xfrmKey.m_portPath);
                    additionalInfo.append(" SoftwareComponent: ").append(xfrmKey.m_swcPath);
                }
                m_status.addStatus(RteOperationStatus.NO_XFRM_IMPLEMENTATION_MAPPING_FOUND(//
                        xfrmKey.m_transformationPath, additionalInfo.toString()));
            }
        }

        // A provider that has an intra-ECU transformer must talk to exactly one receiver. More
        // than one connected receiving instance, or any inter-ECU connection, raises the not
        // 1-to-1 issue for that provider.
        for (final PVariableDataInstance pvdi : partition.getPVariableDataInstances()) {
            if (pvdi.hasIntraEcuTransformer() && //
                    (pvdi.getConnectedVariableDataInstances().size() > 1 ||
                            pvdi.isConnectedInterECU())) {
                m_status.addStatus(
                        RteOperationStatus.INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION(pvdi.toString()));
            }
        }

        // transformedAllReceiveSignals is the union of the transformed ordinary and transformed IP
        // receive signals. sysSigs keeps one system signal per entry, repeats included, so the
        // number of receive signals sharing a system signal can be counted below.
        for (final RVariableDataInstance rvdi : partition.getRVariableDataInstances()) {
            final Set<ReceiveSignal> transformedAllReceiveSignals = GeneralHelpers.unionSet(
                    rvdi.getTransformedReceiveSignals(),
                    rvdi.getTransformedIPReceiveSignals()
            );
            final List<ISystemSignal> sysSigs = transformedAllReceiveSignals.stream()//
                    .map(rSig1 -> rSig1.getComContainer().getISignal().getSystemSignal())//
                    .collect(Collectors.toList());
            for (final ReceiveSignal rSig : transformedAllReceiveSignals) {
                final IISignal iSig = rSig.getComContainer().getISignal();
                final ISystemSignal sysSig = iSig.getSystemSignal();
                // A system signal that appears more than once, compared by reference, means
                // several receive signals of this receiver come from it. If the I-signal also has
                // a data transformation with executeDespiteDataUnavailability set, an issue is
                // raised for that receive signal. Example: S1 and S2 both carry system signal X,
                // and both have that flag. X counts 2 for each of them, so two issues are added,
                // one per I-signal path.
                if (sysSigs.stream().filter(elem -> elem == sysSig).count() > 1 //
                        && iSig.getDataTransformation() != null //
                        && iSig.getDataTransformation().getExecuteDespiteDataUnavailability()) {
                    m_status.addStatus(RteOperationStatus.FAN_IN_EXECUTE_DESPITE_DATA_UNAVAILABILITY(//
                            DataModelAccess.getASPath(iSig)));
                }
            }
            // A directly connected intra-ECU transformer is checked against this receiver's own
            // data type. Otherwise an intra-ECU retransformer also needs 1-to-1 communication. It
            // is checked against the data type of the first connected provider returned by the
            // set's iterator, which is the only provider when the 1-to-1 rule holds.
            if (rvdi.getConnectedIntraEcuTransformer() != null) {
                verifyIntraEcuTransformer(rvdi, rvdi.getConnectedIntraEcuTransformer());
            } else if (rvdi.getIntraEcuReTransformer() != null) {
                if (rvdi.getConnectedVariableDataInstances().size() > 1 || rvdi.isConnectedInterECU()) {
                    m_status.addStatus(
                            RteOperationStatus.INTRA_ECU_TRANSFORMER_NOT_1_TO_1_COMMUNICATION(rvdi.toString()));
                }
                verifyIntraEcuTransformer(rvdi.getConnectedVariableDataInstances().iterator().next(),
                        rvdi.getIntraEcuReTransformer()
                );
            }
        }

        // Buffer sizes of inter-ECU chains are checked in both directions after the intra-ECU
        // checks. Both helpers look only at chains whose Com container passes
        // needsBufferLengthCheck.
        verifyInterEcuTransformersBufferSize(partition);
        verifyInterEcuReTransformersBufferSize(partition);
    }

    // the buffer length is only checked for ComSignalGroups and for ComSignals
    // of type UINT8_DYN
    private boolean needsBufferLengthCheck(final AbstractTransformer transformer) {
        // Because && binds tighter than ||, any signal group container qualifies, while a signal
        // container qualifies only if its type is UINT8_DYN. Every other container kind returns
        // false. The cast runs only after its instanceof test has passed.
        final ComContainer comContainer = transformer.getChainData().getComContainer();
        return comContainer instanceof SignalGroupContainer ||
                comContainer instanceof SignalContainer && (
                        (SignalContainer) comContainer).getType() == SignalContainer.SignalType.UINT8_DYN;
    }

    /**
     * Selects standard transformers with an empty getNext collection, that is, with no transformer
     * after them in the chain, whose container needs a length check. The buffer length is taken in
     * bytes and the container size in bits, so the comparison multiplies by 8. Example: a 10-byte
     * buffer is 80 bits, which exceeds a 64-bit container and is reported. The message word comes
     * from the container's direction.
     */
    private void verifyInterEcuTransformersBufferSize(final Partition partition) {
        for (final AbstractTransformer transformer : partition.getAllTransformers()
                .stream()
                .filter(t -> t instanceof AbstractStdTransformer && ((AbstractStdTransformer)t).getNext().isEmpty() && needsBufferLengthCheck(t))
                .collect(Collectors.toList())
        ) {
            final ChainData chainData = transformer.getChainData();
            final ComContainer comContainer = chainData.getComContainer();
            final long bufferLengthInBytes = transformer.getBufferLength();
            final long comSizeInBits = comContainer.getSizeInBits();
            if (bufferLengthInBytes * 8 > comSizeInBits) {
                m_status.addStatus(RteOperationStatus.TRANSFORMER_BUFFER_LENGTH_COM_CONTAINER_LENGTH_MISMATCH(//
                        chainData.getChainName(),//
                        bufferLengthInBytes, //
                        bufferLengthInBytes * 8, //
                        comSizeInBits, //
                        ModelHelpers.getASPathWithPrefix(comContainer.getSignalToIPduMapping()), //
                        comContainer.getDCtxt().getPath(), //
                        getArraySizeComMismatchMessage(comContainer)//
                ));
            }
        }
    }

    /**
     * Inverse transformers with no next transformer are grouped by their Com container in
     * first-seen order, so several chains reading the same container are judged together. Only the
     * group's largest buffer is compared, and it is reported when smaller than the container.
     * Example: buffers of 4 and 6 bytes on a 64-bit container give a maximum of 6 bytes. That is
     * 48 bits, below 64, so one issue names the 6-byte transformer's chain.
     */
    private void verifyInterEcuReTransformersBufferSize(final Partition partition) {
        final Map<ComContainer, List<AbstractTransformer>> rootReTransformers = partition
                .getAllTransformers()
                .stream()
                .filter(t -> t instanceof AbstractInvTransformer && ((AbstractInvTransformer)t).getNext() == null && needsBufferLengthCheck(t))
                .collect(Collectors.groupingBy(t -> t.getChainData().getComContainer(),
                                               LinkedHashMap::new,
                                               Collectors.mapping(Function.identity(), Collectors.toList())
                         ));
        for (final List<AbstractTransformer> reTransformers : rootReTransformers.values()) {
            // groupingBy never creates an empty group, so max always finds an element and get
            // cannot fail here. On equal buffer lengths Stream.max keeps the earlier transformer
            // in list order.
            final AbstractTransformer maxBufReTransformer = reTransformers.stream()
                    .max(Comparator.comparingLong(AbstractTransformer::getBufferLength))
                    .get();
            final long bufferLengthInBytes = maxBufReTransformer.getBufferLength();
            final ChainData chainData = maxBufReTransformer.getChainData();
            final ComContainer comContainer = chainData.getComContainer();
            final long comSizeInBits = comContainer.getSizeInBits();
            // The direction is the reverse of the sending side. Here only a buffer that cannot
            // hold all of the container's bits is reported; a larger buffer passes.
            if (bufferLengthInBytes * 8 < comSizeInBits) {
                m_status.addStatus(RteOperationStatus.TRANSFORMER_BUFFER_LENGTH_COM_CONTAINER_LENGTH_MISMATCH(//
                        chainData.getChainName(),//
                        bufferLengthInBytes, //
                        bufferLengthInBytes * 8, //
                        comSizeInBits, //
                        ModelHelpers.getASPathWithPrefix(comContainer.getSignalToIPduMapping()), //
                        comContainer.getDCtxt().getPath(), //
                        getArraySizeComMismatchMessage(comContainer)//
                ));
            }
        }
    }

    /**
     * The data instance's implementation type must be a byte array; anything else gets the
     * not-byte-array issue and no length check. For byte arrays the transformer buffer length must
     * equal getSizeOf exactly. Example: a byte array whose getSizeOf is 8, paired with a
     * transformer buffer of 16, is reported with both numbers. A buffer of 8 passes.
     */
    private void verifyIntraEcuTransformer(
            final AbstractVariableDataInstance<? extends AbstractPortInstance> vdi,
            final AbstractTransformer intraEcuTransformer
    ) {
        final AbstractImplementationDataType idt = vdi.getImplementationDataType();
        final long transformerBufferLength = intraEcuTransformer.getBuffer().getBufferLength();
        // isArrayType is tested first, so the cast to ArrayImplementationDataType is reached only
        // for array types. && short-circuits before isByteArrayType is called on a non-array type.
        if (idt.isArrayType() && ((ArrayImplementationDataType)idt).isByteArrayType()) {
            if (transformerBufferLength != idt.getSizeOf()) {
                m_status.addStatus(RteOperationStatus
                        .INTRA_ECU_TRANSFORMER_BUFFER_LENGTH_AND_BYTE_ARRAY_SIZE_MISMATCH(//
                                vdi.toString(),//
                                idt.getName(), //
                                idt.getSizeOf(), //
                                intraEcuTransformer.toString(), //
                                transformerBufferLength//
                        ));
            }
        } else {
            m_status.addStatus(
                    RteOperationStatus.INTRA_ECU_TRANSFORMER_NOT_BYTE_ARRAY(vdi.toString(), idt.getName()));
        }
    }

    /**
     * The first loop walks every event of the whole model, not only those of this partition. A
     * trigger event counts as queued only when it has a trigger source and that source is queued.
     * A queued event with mode disabling dependencies is reported under the source's qualified
     * name.
     */
    private void verifyTriggers(final Partition partition) {
        for (final AbstractEventInstance event : IntermediateModel.getInstance().getEvents()) {
            if (event instanceof AbstractTriggerOccurredEventInstance) {
                final AbstractTriggerOccurredEventInstance triggerEvent = ((AbstractTriggerOccurredEventInstance)event);
                final boolean isQueued = triggerEvent.getTriggerSource() != null
                        && triggerEvent.getTriggerSource().isQueued();
                if (isQueued && triggerEvent.hasModeDisablingDependencys()) {
                    m_status.addStatus(RteOperationStatus.QUEUED_TRIGGER_WITH_MODE_DISABLING_DEPENDENCIES( //
                            ((AbstractTriggerOccurredEventInstance)event).getTriggerSource().getQualifiedName()));
                }
            }
        }
        for (final AtomicSoftwareComponentInstance swc : partition.getAtomicComponentInstances()) {
            for (final SwcRPortInstance port : swc.getRequirePortInstances()) {
                if (port.getPort().getInterface() instanceof ITriggerInterface) {
                    // Trigger require ports count providers over both intra- and inter-partition
                    // connections. More than one provider of any kind raises an issue; zero or one
                    // passes.
                    final int numProviders = port.getIntraPartitionConnectedPorts().size() + port.getInterPartitionConnectedPorts().size();
                    if (numProviders > 1) {
                        m_status.addStatus(RteOperationStatus.MULTIPLE_PROVIDERS_TRIGGER_COMMUNICATION(port.getName()));
                    }
                }
            }
        }
    }

    private void verifySpinlocksAndOsResources(final Partition partition) {
        // Fewer than two configured OS cores counts as single-core. The loop covers every
        // exclusive area of the partition's atomic component instances and BSW module instances.
        // An area without an EA implementation gets a null mechanism and matches neither branch.
        final boolean isSingleCore = m_ecucAccessor.os.getNumCores() < 2;
        for (final AbstractSwcBswInstance swcBsw : GeneralHelpers.lightweightIterable(partition.getAtomicComponentInstances(),
                                                                                      partition.getBswModuleInstances())) {
            for (final ExclusiveArea ea : swcBsw.getExclusiveAreas()) {
                final EcuCDataModelAccessor.EaImplMechanism configuredEaImpl = ea.getEaImplementation() == null ? null : ea.getEaImplementation().eaImplMechanism;
                // Calling equals on the enum constant keeps a null mechanism from throwing. The
                // branch is entered only for a non-null mechanism, so getEaImplementation is
                // non-null inside it. An OS spinlock can collect up to three issues: use on a
                // single core, use by a software component instance, and a reference whose
                // spinlock name cannot be resolved.
                if (EcuCDataModelAccessor.EaImplMechanism.OS_SPINLOCK.equals(configuredEaImpl)) {
                    if (isSingleCore) {
                        m_status.addStatus(//
                                RteOperationStatus.SPINLOCK_ON_SINGLECORE(ea.getName(), swcBsw.toString()));
                    }
                    if (ea.getSwcBswInstance() instanceof AtomicSoftwareComponentInstance) {
                        m_status.addStatus(//
                                RteOperationStatus.SWC_USING_SPINLOCK(ea.getName(), swcBsw.toString(), "[SWS_Rte_CONSTR_03510]"));
                    }
                    // The missing-container issue needs the reference to be set while the
                    // referenced name resolves to null.
                    if (ea.getEaImplementation().osResourceSpinlockRef != null //
                            && ea.getEaImplementation().getNameOfReferencedOsResourceSpinlock() == null) {
                        m_status.addStatus(//
                                RteOperationStatus.RTE_BSWMI_MISSING_OS_SPINLOCK_CONTAINER_USED_FOR_EXCLUSIVE_AREA(//
                                        ea.getEaImplementation().getNameOfReferencedOsResourceSpinlock(),//
                                        ea.getName(),//
                                        ea.getSwcBswInstance().getSwcBswInstanceName()//
                                )//
                        );
                    }
                } else if (EcuCDataModelAccessor.EaImplMechanism.OS_RESOURCE.equals(configuredEaImpl) //
                        && ea.getEaImplementation().osResourceSpinlockRef != null //
                        && ea.getEaImplementation().getNameOfReferencedOsResourceSpinlock() == null) {
                    // OS resources are checked only for the unresolved reference. The single-core
                    // and component restrictions apply to spinlocks alone.
                    m_status.addStatus(
                            RteOperationStatus.RTE_MISSING_OS_RESOURCE_CONTAINER_USED_FOR_EXCLUSIVE_AREA(//
                                    ea.getEaImplementation().getNameOfReferencedOsResourceSpinlock(),//
                                    ea.getName(),//
                                    ea.getSwcBswInstance().getSwcBswInstanceName()//
                            )//
                    );
                }
            }
        }
    }

    /**
     * Model-wide. For every queued receiving data instance, each data received event with at least
     * one mapping contributes two names: the runnable of its first mapping and its one OS task. An
     * issue is raised only when both sets hold more than one name. Example: events mapped to R1 in
     * T1 and to R2 in T2 give two runnables and two tasks and are reported. R1 and R2 both in T1
     * give one task and pass.
     */
    private void verifyQueuedDataReceivedEventMapping() {
        for (final Partition p : IntermediateModel.getInstance().getPartitions()) {
            for (final AtomicSoftwareComponentInstance swci : p.getAtomicComponentInstances()) {
                for (final SwcRPortInstance portInstance : swci.getRequirePortInstances()) {
                    for (final RVariableDataInstance rvdi : portInstance.getVariableDataInstances()) {
                        if (rvdi.isQueued()) {
                            final Set<String> runnables = new LinkedHashSet<>();
                            final Set<String> tasks = new LinkedHashSet<>();
                            for (final DataReceivedEventInstance drei : rvdi.getDataReceivedEvents()) {
                                // Events without mappings are ignored. Only the first mapping of
                                // each remaining event is used, and its executable is cast to
                                // RunnableInstance, so mappings on this path must point at
                                // runnables.
                                if (!drei.getMappings().isEmpty()) {
                                    final RunnableInstance triggeredRunnable = (RunnableInstance) drei.getMappings()
                                            .iterator().next()
                                            .getExecutableInstance();
                                    final OsTask task = drei.getOneOsTask();
                                    runnables.add(triggeredRunnable.getName());
                                    tasks.add(task.getName());
                                }
                            }
                            if (runnables.size() > 1 && tasks.size() > 1) {
                                m_status.addStatus(
                                        RteOperationStatus.VDP_ACCESSED_BY_MULTIPLE_RUNNABLES_MAPPED_TO_DIFFERENT_TASKS(rvdi.getName(),
                                                swci.getComponentTypeName(), "[SWS_Rte_07403]"));
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Tracks the numerically smallest priority over all tasks of the partition. The first
     * background task found is kept, and each further one is reported together with that first.
     * Example: priorities 5, 2 and 7 with the background task at 2 pass. A background task at 5 is
     * reported because 5 > 2. Ties with the minimum pass, and a partition without a background
     * task raises nothing.
     */
    private void verifyBackgroundTaskMapping(final Partition partition) {
        OsTask backgroundTask = null;
        long lowestPriority = Long.MAX_VALUE;
        for (final OsTask task : partition.getOsTasks()) {
            if (task.getPriority() < lowestPriority) {
                lowestPriority = task.getPriority();
            }
            if (task.isBackgroundTask()) {
                if (backgroundTask == null) {
                    backgroundTask = task;
                } else {
                    m_status.addStatus(
                            RteOperationStatus.MORE_THAN_ONE_BACKGROUND_TASK(task.getName(), backgroundTask.getName()));
                }
            }
        }
        // The priority test runs once after the loop, when the lowest priority of all tasks is
        // known, so task order does not change the outcome.
        if (backgroundTask != null && backgroundTask.getPriority() > lowestPriority) {
            m_status.addStatus(RteOperationStatus.BACKGROUND_TASK_HAS_NOT_LOWEST_PRIORITY(backgroundTask.getName()));
        }
    }

    private void verifyInternalBehavImpl(final Partition partition) {
        final Set<String> instantiatedComponentTypes = new LinkedHashSet<>();
        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            // Component types are tracked by their type reference. Set.add returns false for a
            // type already seen in this partition, so the second and later instances of a type are
            // reported unless they support multiple instantiation. The first instance of a type is
            // never reported.
            if (!instantiatedComponentTypes.add(swci.getComponentTypeRef()) && !swci.isSupportsMultipleInstantiation()) {
                m_status.addStatus(RteOperationStatus.INTERNAL_BEHAVIOR_MULTIPLE_INSTANTIATION_NOT_SUPPORTED(swci.toString(), "SWS_Rte_02009"));
            }

            for (final RunnableInstance runnable : swci.getRunnables()) {
                IOperationInvokedEvent oie = null;
                // Only the first OperationInvokedEvent among a runnable's triggering events is
                // used. The argument check applies only when the runnable is mapped to a
                // BswCalledInstance.
                for (final IRTEEvent event : runnable.getExecutableEntity().getTriggeredByEvents()) {
                    if (event instanceof IOperationInvokedEvent) {
                        oie = (IOperationInvokedEvent)event;
                        break;
                    }
                }
                if (oie != null && runnable.getMappedModuleEntityInstance() instanceof BswCalledInstance) {
                    final SwcPPortInstance ppi = runnable.getAtomicSoftwareComponentInstance().getProvidePortInstance(
                            oie.getOperation().getContextPPort());
                    final POperationInstance poi = ppi.getOperationInstance(
                            oie.getOperation().getTargetProvidedOperation());
                    final BswCalledInstance calledEntity = (BswCalledInstance)runnable.getMappedModuleEntityInstance();
                    final int numberOfCalledEntityArguments = calledEntity.getArgumentNames().size();
                    final int numberOfPortDefinedArguments = poi.getPortInstance()
                            .getPortArgumentValues().size();
                    final int numberOfOperationArguments = poi.getArguments().size();

                    // The called entity must have exactly as many arguments as the port-defined
                    // argument values plus the operation's own arguments. Example: 1 port value
                    // and 2 operation arguments need 3 entity arguments; an entity with 2 is
                    // reported with the three counts as strings. An entity with no arguments is
                    // never reported.
                    if (numberOfCalledEntityArguments > 0 && numberOfCalledEntityArguments != numberOfPortDefinedArguments
                            + numberOfOperationArguments) {
                        m_status.addStatus(//
                                RteOperationStatus.RUNNABLE_ENTITY_WRONG_NUMBER_OF_SERVICE_ARGUMENTS(//
                                        runnable.getName(),//
                                        calledEntity.getName(),//
                                        Integer.toString(numberOfCalledEntityArguments),//
                                        Integer.toString(numberOfPortDefinedArguments),//
                                        Integer.toString(numberOfOperationArguments)//
                                )//
                        );
                    }
                }
            }
        }
    }

    private void verifyTaskMappingGeneral(final Partition partition) {
        // setOfTaskAndPositionInTaskPairs is shared by all components of the partition, so
        // position clashes are found between runnables of different components too. bswAndComTasks
        // covers the whole model.
        final Set<Pair<String, Long>> setOfTaskAndPositionInTaskPairs = new LinkedHashSet<>();
        final Set<OsTask> bswAndComTasks = IntermediateModel.getInstance().getBswAndComTasks();

        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {

            /*
             * SWS_Rte_CONSTR_07000
             */
            for (final RunnableInstance runnableInstance : swci.getRunnables()) {
                // isExclusivelyMappedToTask decides this check. A CAT2 runnable fails as soon as
                // any other executable has a mapping on one of its tasks.
                if (EventRunnableTaskUtils.ExecutableCategoryType.CAT2.equals(runnableInstance.getCategory()) //
                        && !isExclusivelyMappedToTask(runnableInstance)) {
                    m_status.addStatus(RteOperationStatus.CAT2_RUNNABLE_NOT_MAPPED_TO_TASK_EXCLUSIVELY( //
                            runnableInstance.getName(), swci.toString()));
                }
            }

            for (final RunnableInstance runnableInstance : swci.getRunnables()) {
                // A preemption info is built for this runnable alone. The checks below fire only
                // when its events map it to more than one task. Both rules pass when none of those
                // tasks can interrupt another. A runnable spread over such tasks is therefore
                // accepted even if it cannot be invoked concurrently or uses implicit
                // communication.
                final TaskPreemptionInfo tpi = TaskPreemptionInfo.ofExecutables(Collections.singleton(runnableInstance));

                if (tpi.getTasks().size() > 1) {
                    if (!runnableInstance.isCanBeInvokedConcurrently() && //
                            !tpi.areAllNotInterruptible()) {
                        m_status.addStatus(
                                RteOperationStatus.EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_NOT_CONCURRENTLY(runnableInstance.getName(),
                                                                                                            swci.toString(),
                                                                                                            "SWS_Rte_05083"));
                    }

                    // Implicit communication is detected by any API function of the
                    // AbstractImplicitAPIFunction kind; one such function is enough.
                    final boolean usesImplicitCommunication = runnableInstance.getAPIFunctions(
                            AbstractImplicitAPIFunction.class).size() > 0;
                    if (usesImplicitCommunication && !tpi.areAllNotInterruptible()) {
                        m_status.addStatus(RteOperationStatus.EVENT_MAPPINGS_MUST_POINT_TO_SAME_TASK_IMPLICIT_COM(//
                                runnableInstance.getName(), swci.toString(), "SWS_Rte_07007"));
                    }

                }

            }

            for (final RunnableInstance runnableInstance : swci.getRunnables()) {

                /*
                 * [rte_sws_5580]
                 */
                if (!runnableInstance.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.All)) {
                    // For a runnable with no task mapping at all, its API functions are scanned
                    // once. Implicit IRV or implicit sender-receiver functions set one flag, and
                    // any of the four blocking kinds sets the other. Each kind is therefore
                    // reported at most once per runnable, however many matching functions it has.
                    boolean usesImplicitCom = false;
                    boolean blockingAPI = false;
                    for (final AbstractAPIFunction apiFunc : runnableInstance.getAPIFunctions()) {
                        if (apiFunc instanceof AbstractImplicitIrvAPIFunction || //
                                apiFunc instanceof AbstractImplicitSRAPIFunction) {
                            usesImplicitCom = true;
                        }
                        if (apiFunc instanceof FeedbackBlockingAPIFunction || //
                                apiFunc instanceof RteSwitchAckBlockingAPIFunction || //
                                apiFunc instanceof ReceiveBlockingAPIFunction || //
                                apiFunc instanceof ResultBlockingAPIFunction) {
                            blockingAPI = true;
                        }
                    }

                    if (usesImplicitCom) {
                        m_status.addStatus(
                                RteOperationStatus.RUNNABLE_USING_IMPLICIT_COMMUNICATION_NOT_MAPPED_TO_TASK(runnableInstance.getName(),
                                                                                                             swci.getName()));
                    }

                    if (blockingAPI) {
                        m_status.addStatus(
                                RteOperationStatus.RUNNABLE_WITH_BLOCKING_API_NOT_MAPPED_TO_TASK(runnableInstance.getName(),
                                                                                                  swci.getName()));
                    }
                }
                // Independent of the unmapped checks, every BSW or Com task of the model that is
                // among the runnable's mapped tasks produces its own issue. A runnable mapped to
                // two such tasks gets two.
                for (final OsTask bswOrComTask : bswAndComTasks) {
                    final boolean isMappedToBswOsTask = runnableInstance.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All)
                            .contains(bswOrComTask);
                    if (isMappedToBswOsTask) {
                        m_status.addStatus(RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_BSW_OS_TASK(//
                                runnableInstance.getName(), swci.getName(), bswOrComTask.getName()));
                    }
                }
            }

            for (final RunnableInstance runnableInstance : swci.getRunnables()) {
                // get all exclusively mapped events except server calls
                for (final AbstractEventInstance aei : runnableInstance
                        .getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
                    // Server-call events are excluded here, because operation invoked events are
                    // skipped. Each task mapping that points back to this runnable claims a task
                    // name and position pair.
                    if (aei instanceof OperationInvokedEventInstance) {
                        continue;
                    }
                    for (final TaskEventMapping mapping : aei.getMappings()) {
                        if (mapping.isMappedToTask() && mapping.getExecutableInstance().equals(runnableInstance)) {
                            // Init events mapped into an init runnable batch are keyed by the task
                            // name from the event key; all other events use the mapping's task
                            // name. Both kinds share one set. Example: two runnables mapped to
                            // task T at position 3 yield the pair (T, 3) twice, and the second
                            // raises the same-position issue.
                            if (aei instanceof InitEventInstance && ((InitEventInstance)aei)
                                    .getMappingType() == TriggerExecutableEventInstanceInfo.MappingType.INITRUNNABLEBATCH) {
                                final InitEventInstance initEvent = (InitEventInstance)aei;
                                if (!setOfTaskAndPositionInTaskPairs.add(
                                        new Pair<>(initEvent.getKey().getTaskName(), mapping.getPosition()))) {
                                    m_status.addStatus(
                                            RteOperationStatus.MULTIPLE_USE_OF_POSITION_IN_OS_TASK_OR_RTE_INIT_FUNCTION(
                                                    runnableInstance.getName(),
                                                    swci.getName(),
                                                    initEvent
                                                            .getKey().getTaskName(),
                                                    Long.toString(mapping.getPosition())
                                            )
                                    );
                                }
                            } else {
                                if (!setOfTaskAndPositionInTaskPairs.add(
                                        new Pair<>(mapping.getTaskName(), mapping.getPosition()))) {
                                    m_status.addStatus(
                                            RteOperationStatus.EXECUTABLE_ENTITY_MAPPED_TO_THE_SAME_POSITION_IN_OS_TASK(
                                                    runnableInstance.getName(),
                                                    swci.getName(),
                                                    mapping.getTaskName(),
                                                    Long.toString(mapping.getPosition())
                                            )
                                    );
                                }
                            }
                        }
                    }
                }
            }

        }

        // check for each OS task that it has an valid scenario
        for (final OsTask osTask : partition.getOsTasks()) {
            // A basic task with mapping scenario B2 is reported only when the RTE configuration
            // asks to respect the configured task type.
            if (osTask.getTaskType().equals(OsTask.TaskType.BASIC)
                    && osTask.getMappingScenario().equals(TaskMappingScenarioType.B2)
                    && IntermediateModel.getInstance().getEcucAccessor().rte.isRespectConfiguredTaskType()
            ) {
                m_status.addStatus(RteOperationStatus.CONFIGURED_TASK_TYPE_NOT_USABLE(osTask.getName()));
            }

            // a used OS event is only taken into account for tasks of scenario B2
            if (osTask.getMappingScenario() != TaskMappingScenarioType.B2) {
                // Every event instance of a non-B2 task that names a used OS event raises its own
                // issue.
                for (final AbstractEventInstance eventInstance : osTask.getEventInstances()) {
                    if (eventInstance.getRteUsedOsEvent() != null) {
                        m_status.addStatus(RteOperationStatus.USED_OS_EVENT_REF_DEFINED_BUT_NOT_USED(//
                                eventInstance.getRteUsedOsEvent(), osTask.getName()));
                    }
                }
            }
        }
    }

    /**
     * Returns false as soon as a task reached through one of the executable's exclusive events
     * also has a mapping for another executable. A mapping counts as the executable's own when it
     * points at the executable itself or at its mapped executable instance. Events without a task
     * are skipped, and an executable with no such events yields true.
     */
    private boolean isExclusivelyMappedToTask(final AbstractExecutableInstance executable) {
        // Events whose task is an OsInterrupt are filtered out before the loop, so sharing an
        // interrupt never makes the result false.
        for (final AbstractEventInstance event : executable.getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive).stream()
                .filter(e -> !(e.getOneOsTask() instanceof OsInterrupt)).collect(Collectors.toCollection(LinkedHashSet::new))) {
            final OsTask task = event.getOneOsTask();
            if (task != null) {
                for (final AbstractEventInstance other : task.getEventInstances()) {
                    for (final TaskEventMapping mapping : other.getMappings()) {
                        // The test runs over every mapping of every event on that task, not only
                        // the executable's own events, so any foreign mapping on the task ends the
                        // search with false.
                        if (executable != mapping.getExecutableInstance() //
                                && executable.getMappedExecutableInstance() != mapping.getExecutableInstance()) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void verifyDirectCallingChains(final Partition partition) {
        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            for (final AbstractExecutableInstance executable : swci.getRunnables()) {
                verifyDirectCallingChains(executable);
            }
        }
        for (final BswModuleInstance bswmi : partition.getBswModuleInstances()) {
            for (final BswSchedulerNamePrefix bsnp : bswmi.getBsnps()) {
                for (final AbstractExecutableInstance executable : bsnp.getBswModuleEntitys()) {
                    verifyDirectCallingChains(executable);
                }
            }
        }
    }

    /**
     * Constraint: Cycle in direct call-chains SWS_Rte_00409 + Constraint: check Partition respectively Core, if asynchronous and SWS_Rte_01252 +
     * SWS_Rte_01237
     *
     * @param executable
     *            the executable
     */
    private void verifyDirectCallingChains(final AbstractExecutableInstance executable) {
        // calculateCallingChains supplies the direct-call chains of this executable. A chain that
        // already contains the executable means a cycle. The issue then lists all chains and the
        // loop stops, so the partition checks of later chains are skipped. The concurrency check
        // after the loop still runs.
        final List<CallingChain> directCallCallingChains = CallingChain.calculateCallingChains(executable);

        for (final CallingChain callingChain : directCallCallingChains) {
            if (callingChain.contains(executable)) {
                m_status.addStatus(
                        RteOperationStatus.EXECUTABLE_ENTITY_HAS_CYCLE_IN_DIRECT_CALLING_CHAIN( //
                                executable.getName(), executable.getParent().toString(), //
                                GeneralConfigurationVerifier.generateCallingChainsOutput(directCallCallingChains)));
                break;
            }

            /*
             * SWS_Rte_01252 + SWS_Rte_01237
             */
            for (final AbstractExecutableInstance callingChainExecutable : callingChain) {
                // Applies to each member of a chain that lies in another partition than the
                // executable. Categories other than CAT1A and CAT1B are reported. Then each API
                // function that is neither direct-callable nor a parameter function is reported,
                // and so is each direct-callable one without any direct-called executable. The
                // same issue can be added several times, once per offending member and function.
                if (executable.getParent().getPartition() != callingChainExecutable.getParent().getPartition()) {
                    if (!(/*
                           * CAT 1A allowed by [SWS_Rte_06975]
                           */
                    EventRunnableTaskUtils.ExecutableCategoryType.CAT1A.equals(executable.getCategory()) ||
                            /*
                             * CAT 1B allowed by [SWS_Rte_06975]
                             */
                    EventRunnableTaskUtils.ExecutableCategoryType.CAT1B.equals(executable.getCategory()) //
                    )) {
                        m_status.addStatus(
                                RteOperationStatus.WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(executable.getName(),
                                        CompatibilityHelpers.getOrigins(executable.getExecutableEntity(), null)));
                    }

                    // [rte_sws_5981] executable.getExecutableEntity() is a
                    // server operation at CS
                    // if it is a direct call then it must be an
                    // AsynchronousClient
                    // (YES, API name is misleading).
                    // Asynchronous Clientserver are allowed with Inter-Partition,
                    // see [SWS_Rte_06975]
                    // [rte_sws_5983] executable.getExecutableEntity() is a server
                    // mode switch notification
                    // [rte_sws_5985] executable.getExecutableEntity() is a Prm
                    // explicit server
                    for (final AbstractAPIFunction apiFunc : executable.getAPIFunctions()) {
                        // Each API function of the executable is judged again for every chain
                        // member in another partition.
                        if (!(apiFunc instanceof IDirectCallable) && !(apiFunc instanceof PrmAPIFunction)) {
                            m_status.addStatus(
                                    RteOperationStatus.WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(executable.getName(),
                                            CompatibilityHelpers.getOrigins(executable.getExecutableEntity(), null)));
                        }

                        if (apiFunc instanceof IDirectCallable) {
                            // the executable must contain a direct call, otherwise
                            // this is a failure
                            if (((IDirectCallable)apiFunc).getDirectCalledExecutables().size() < 1) {
                                m_status.addStatus(
                                        RteOperationStatus.WRONG_ACCESS_POINTS_IP_DIRECT_CALL_SERVER(executable
                                                .getName(),
                                                CompatibilityHelpers.getOrigins(executable.getExecutableEntity(), null)
                                        ));
                            }
                        }
                    }
                }
            }
        }

        // Non-concurrent executables with direct-call chains must have all chain ends on
        // non-interruptible tasks. Executables without chains, or that can be invoked
        // concurrently, skip this.
        if (directCallCallingChains.size() > 0 && !executable.isCanBeInvokedConcurrently()) {
            verifyTaskMappingRequiredNonConcurrentInvocation(executable, directCallCallingChains);
        }
    }

    private void verifyTaskMappingClientServer(final Partition partition) {

        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            for (final RunnableInstance runnableInstance : swci.getRunnables()) {
                /*
                 * If runnable is mapped to a task and other functions call this runnable then additional constraints must be met
                 */
                if (runnableInstance.isMappedToTask(AbstractExecutableInstance.EventMappingFilter.Exclusive)) {
                    // Runnables exclusively mapped to a task go through the priority check and
                    // then through their non-direct-call chains. At most one issue is raised per
                    // runnable, at the first chain whose last executable is not a result-free
                    // asynchronous client and has no mapped task.
                    GeneralConfigurationVerifier.verifyClientServerTaskPriorities(runnableInstance, m_status);

                    /*
                     * SWS_RTE_05052, RTE_04859, [RTE_sws_7013]: executable is asynchronously called from at least two asychronous clients
                     */
                    final List<CallingChain> nonDirectCallCallingChains = GeneralConfigurationVerifier
                            .getCallingChainsOfServerExecutableInstancesNonDC(runnableInstance);
                    for (final CallingChain callingChain : nonDirectCallCallingChains) {
                        if (!GeneralConfigurationVerifier.isAsynchronousResultFreeClient(callingChain.getLast()) && //
                                callingChain.getMappedTasksOfLastExecutableInstance().size() == 0) {
                            m_status.addStatus(
                                    RteOperationStatus.SERVER_RUNNABLE_ENTITY_IS_CALLED_FROM_CLIENT_RUNNABLES_NOT_MAPPED_TO_TASK(//
                                            runnableInstance.getName(), swci.toString(),
                                            GeneralConfigurationVerifier
                                                    .generateCallingChainsOutput(nonDirectCallCallingChains)));
                            break;
                        }
                    }
                } else if (//
                /*
                 * A client should be mapped to a task, except for UnlockAdjacent, see [rte_sws_7005]. UnlockAdjacent is only allowed in a ResultClient
                 */
                !runnableInstance.getExecutableEntity().getServerCallPoints().isEmpty() && //
                        !GeneralConfigurationVerifier.isAsynchronousResultFreeClient(runnableInstance)) {
                    // Applies to unmapped client runnables with server call points, other than
                    // result-free asynchronous clients. Each server call point whose resolved
                    // operation instance has a call signal is reported. Call points lacking an
                    // operation, port or operation prototype are passed over, as are operations
                    // without a call signal.
                    for (final IServerCallPoint scp : runnableInstance.getExecutableEntity().getServerCallPoints()
                            .values()) {
                        final IROperationInAtomicSwcInstanceRef opInSwci = scp.getOperation();
                        if (opInSwci != null) {
                            final IAbstractRequiredPortPrototype port = opInSwci.getContextRPort();
                            final IClientServerOperation operation = opInSwci.getTargetRequiredOperation();
                            if (port != null && operation != null) {
                                final SwcRPortInstance rpi = swci.getRequirePortInstance(port);
                                final ROperationInstance oi = rpi.getOperationInstance(operation);
                                if (oi != null && oi.getCallSignal() != null) {
                                    m_status.addStatus(RteOperationStatus
                                            .CLIENT_RUNNABLE_ENTITY_CONNECTED_INTER_ECU_IS_NOT_MAPPED_TO_TASK(
                                                    runnableInstance.getName(),
                                                    swci.toString()));
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    private void verifyTaskMappingRequiredNonConcurrentInvocation(final AbstractExecutableInstance executableInstance, //
            final List<CallingChain> directCallingChains) {

        // The last executable of each chain is gathered once, even when several chains end in the
        // same one. A single preemption info over these ends then decides one issue naming all
        // chains.
        final Set<AbstractExecutableInstance> lasts = new LinkedHashSet<>();

        for (final CallingChain callingChain : directCallingChains) {
            lasts.add(callingChain.getLast());
        }

        final TaskPreemptionInfo tpi = TaskPreemptionInfo.ofExecutables(lasts);

        if (!tpi.areAllNotInterruptible()) {
            m_status.addStatus(
                    RteOperationStatus.EXECUTABLE_CAN_BE_INVOKED_CONCURRENTLY_NOT_MAPPED_TO_TASK(//
                            executableInstance.getName(), executableInstance.getParent().toString(), //
                            GeneralConfigurationVerifier
                                    .generateCallingChainsOutput(directCallingChains)));
        }
    }

    /**
     * Constraint:
     *
     * - verify Port connected [rte_sws_5575] [SWS_RTE_05012],
     *
     * - RTE v2.0 requirement being checked [RTE_SWS_4690]
     *
     * @param partition
     */
    private void verifyConnections(final Partition partition) {
        // Client require ports, those with operation instances, may be connected to at most one
        // server across intra- and inter-partition connections.
        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            for (final SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                // Only require ports that carry operation instances count as client ports here.
                // Data-only ports may have several providers without this issue.
                if (rpi.getOperationInstances().size() > 0) {
                    if (rpi.getIntraPartitionConnectedPorts().size() + rpi.getInterPartitionConnectedPorts()
                            .size() > 1) {
                        m_status.addStatus(
                                RteOperationStatus.CLIENT_PORT_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS(rpi.getName(),
                                        swci.toString()));
                    }
                }
                // The following loops collect every unconnected element of the port: data elements
                // that are not connected, a mode group that is not connected, and operations that
                // are unconnected or forced unconnected. Names are appended with "; ".
                // allUnconnectedRVDIsHaveInitValue turns false if any unconnected data element has
                // no actual init value.
                boolean completePortIsConnected = true;
                final StringBuilder unconnectedElementNames = new StringBuilder();
                boolean allUnconnectedRVDIsHaveInitValue = true;
                for (final RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
                    if (!rdi.isConnected()) {
                        completePortIsConnected = false;
                        unconnectedElementNames.append(rdi.getName() + "; ");
                        //need to account for possible received calpm parameter as initvalue 
                        if (rdi.getActualInitValue(false) == null) {
                            allUnconnectedRVDIsHaveInitValue = false;
                        }
                    }
                }
                final AbstractRModeDeclarationGroupInstance mdi = rpi.getModeDeclarationGroupInstance();
                if (mdi != null && !mdi.isConnected()) {
                    completePortIsConnected = false;
                    unconnectedElementNames.append(mdi.getName() + "; ");
                }
                for (final ROperationInstance roi : rpi.getOperationInstances()) {
                    if (!roi.isConnected() || (roi.getCallAPIFunction() != null && roi
                            .getCallAPIFunction().isForceUnconnected())) {
                        completePortIsConnected = false;
                        unconnectedElementNames.append(roi.getName() + "; ");
                    }
                }
                // The trailing separator is cut off. Example: "a; b; " becomes "a; b". An empty
                // builder is left as it is.
                if (unconnectedElementNames.length() > 0) {
                    unconnectedElementNames.delete(unconnectedElementNames.length() - 2,
                            unconnectedElementNames.length());
                }

                /*
                 * ECUC SWS_CalibrationPrm_00024
                 *
                 * Checking whether Calibration Parameter Requires Port is unconnected or not
                 */
                if (rpi.getParameterDataInstances().size() > 0 && rpi.getIntraPartitionConnectedPorts().isEmpty()) {
                    // Only intra-partition connections count here. For an unconnected calibration
                    // port, the first parameter without an init value raises one issue for the
                    // whole port and the loop stops.
                    for (final RParameterDataInstance dataInstance : rpi.getParameterDataInstances()) {
                        if (dataInstance.getInitValue() == null) {
                            m_status.addStatus(RteOperationStatus
                                    .UNCONNECTED_CALPRM_REQUIRE_PORTS_NOT_ALLOWED_ERROR(rpi.getName(),
                                            swci.toString()));
                            break;
                        }
                    }
                }
                // An incomplete NvData port is accepted on an NV block component; elsewhere it is
                // accepted only if every unconnected data element has an init value. All other
                // incomplete ports are reported as error or warning according to the configured
                // unconnected-require-ports setting. Any other setting raises nothing.
                if (!completePortIsConnected) {
                    if (rpi.getPort().getInterface() instanceof INvDataInterface) {
                        if (rpi.getPort().getSwComponentType() instanceof INvBlockSwComponentType) {
                            // [rte_sws_7166]
                            // The unconnected require port is located in an NV
                            // Block BSW module. The unconnected NvData ports will default to this value.
                        } else if (!allUnconnectedRVDIsHaveInitValue) {
                            m_status.addStatus(
                                    RteOperationStatus.UNCONNECTED_REQUIRE_PORTS_WITH_NV_DATA_INTERFACE_NO_INIT_VALUES(rpi.getName(), swci.toString()));
                        }
                    } else { // regular checks for all ports

                        // The setting is read for every offending port. The error variant names
                        // SWS_Rte_03019 in the message, next to the list of unconnected elements.
                        if (EcuCDataModelAccessor.UnconnectedRequirePortsType.ERROR
                                .equals(m_ecucAccessor.rte.getUnconnectedRequirePorts())) {
                            m_status.addStatus(//
                                    RteOperationStatus.UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_ERROR(//
                                            rpi.getName(), swci.toString(), "SWS_Rte_03019", unconnectedElementNames.toString()));
                        } else if (EcuCDataModelAccessor.UnconnectedRequirePortsType.WARNING
                                .equals(m_ecucAccessor.rte.getUnconnectedRequirePorts())) {
                            m_status.addStatus(//
                                    RteOperationStatus.UNCONNECTED_REQUIRE_PORTS_NOT_ALLOWED_WARNING(//
                                            rpi.getName(), swci.toString(), unconnectedElementNames.toString()));
                        }
                    }
                }
            }

            for (final SwcPPortInstance ppi : swci.getProvidePortInstances()) {
                for (final PVariableDataInstance pvdi : ppi.getVariableDataInstances()) {
                    /*
                     * [SWS_Rte_06675]
                     */
                    if (pvdi.isStatusRequired() && (pvdi.getConnectedIntraPartitionVariableDataInstances().size()
                            + pvdi.getConnectedInterPartitionVariableDataInstances()
                            .size() + pvdi.getIntraPartitionSendSignals().size()
                            + pvdi.getInterPartitionSendSignals().size()
                            + pvdi.getIntraPartitionSendSignalGroupMappings().size()
                            + pvdi.getInterPartitionSendSignalGroupMappings().size()) > 1) {
                        // A provider that requests acknowledgement may reach only one destination.
                        // The count covers connected receivers, send signals and send signal group
                        // mappings, in both partition scopes. Example: one connected receiver plus
                        // one send signal adds up to 2 and is reported.
                        m_status.addStatus(
                                RteOperationStatus.DATA_ACCESS_ONE_TO_N_COMMUNICATION_WITH_ACK_REQUEST_NOT_ALLOWED(
                                        pvdi.getName(), ppi.getName(), swci.toString(), "rte_sws_5506"));
                    }

                    if (ppi.getParent().isCdsEntryRequired()) {

                        /*
                         * either dirty flag or nv service dependency for the nv block(s) that are written from this VDP
                         */

                        if (pvdi.hasNvDataElementServiceDependency() && ppi.hasNvDataPortServiceDependency()) {
                            // This part applies only within a component whose CDS entry is
                            // required. Having both the data element and the port service
                            // dependency is reported. Implicitly written RAM blocks with more than
                            // one dirty flag are reported. Dirty flags without any service
                            // dependency are reported too.
                            m_status.addStatus(
                                    RteOperationStatus.SWC_SERVICE_DEPENDENY_PORT_AND_VDP_USED_SAME_TIME(//
                                            pvdi.getName(),
                                            ppi.getName(),
                                            swci.toString()
                                    )
                            );
                        }
                        Set<CPrimitiveVariable> dirtyFlagsOfVDPConnectedRamBlocks = pvdi
                                .getDirtyFlagsOfImplicitlyWrittenRamBlocks();
                        if (!dirtyFlagsOfVDPConnectedRamBlocks.isEmpty()) {

                            if (dirtyFlagsOfVDPConnectedRamBlocks.size() > 1) {
                                m_status.addStatus(
                                        RteOperationStatus.MULTIPLE_DF_RAMBLOCKS_WRITTEN_FROM_VDP_BUT_CDS_ENTRY_REQUIRED(//
                                                pvdi.getName(),
                                                ppi.getName(),
                                                swci.toString()
                                        )
                                );
                            }
                            if (!pvdi.hasNvDataElementServiceDependency() && !ppi.hasNvDataPortServiceDependency()) {
                                m_status.addStatus(//
                                        RteOperationStatus.NO_SWC_SERVICE_DEPENDENY_IN_CASE_OF_DIRTY_FLAG(
                                                pvdi.getName(),
                                                ppi.getName(),
                                                swci.toString(),
                                                "SWS_Rte_08092/SWS_Rte_03879"//
                                        )
                                );
                            }
                        }
                    }

                    // RIPS checks run for every provided data element, whether or not a CDS entry
                    // is required.
                    verifyRteRipsConfigurationForVariableDataInstance(pvdi);
                }

                final Set<CPrimitiveVariable> dirtyFlagsOfPortConnectedRamBlocks = ppi
                        .getDirtyFlagsOfImplicitlyWrittenRamBlocks();
                // At port level, more than one dirty flag among implicitly written RAM blocks is
                // reported only when a CDS entry is required and the port itself has the NvData
                // port service dependency.
                if (ppi.getParent().isCdsEntryRequired() && dirtyFlagsOfPortConnectedRamBlocks
                        .size() > 1 && ppi.hasNvDataPortServiceDependency()) {
                    m_status.addStatus(
                            RteOperationStatus.MULTIPLE_DF_RAMBLOCKS_WRITTEN_FROM_PORT_BUT_CDS_ENTRY_REQUIRED(//
                                    ppi.getName(),
                                    swci.toString()//
                            )
                    );
                }
            }

        }
    }

    private void verifyDataMappings() {
        // These two maps gather, across all partitions, which acknowledgement-requiring providers
        // are mapped to each send signal and send signal group. They are evaluated only after
        // every partition has been walked, so clashes between partitions are found too.
        final Map<SendSignal, Set<PVariableDataInstance>> sendSigMappingsWithTAck = new LinkedHashMap<>();
        final Map<SendSignalGroup, Set<PVariableDataInstance>> sendSigGroupMappingsWithTAck = new LinkedHashMap<>();

        for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                for (final SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                    for (final RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
                        // SWS_Rte_03023 for non-NV data interfaces
                        if (!rdi.isConnected() && rdi.getActualInitValue(false) == null && !rdi.isQueued()//
                                /*
                                 * NV Prototypes which do not have an init value, the init value is instead set by SWS_Rte_01731
                                 */
                                && !(swci instanceof NvSoftwareComponentInstance) && //
                                /*
                                 * only if read is used
                                 */
                                (rdi.getReadReceiveAPI() != null || !rdi.getIReadAPIs().isEmpty())) {
                            // Queued receivers, NV component instances and receivers without any
                            // read or receive API are exempt from this initial value rule.
                            m_status.addStatus(RteOperationStatus.UNCONNECTED_RPORT_PROTOTYPE_MUST_HAVE_INITIAL_VALUE(
                                    rpi.getName(), swci
                                            .toString()
                            ));
                        }

                        // Each receive signal group mapping and each single receive signal of the
                        // receiver is checked against its data type, intra- and inter-partition
                        // alike.
                        for (final ReceiveSignalGroupMapping signalGroupMapping : GeneralHelpers.lightweightIterable(
                                rdi.getIntraPartitionReceiveSignalGroupMappings(), rdi
                                        .getInterPartitionReceiveSignalGroupMappings())) {
                            verifyComSignalTypes(signalGroupMapping, rdi);
                        }
                        for (final ReceiveSignal signal : GeneralHelpers.lightweightIterable(rdi
                                .getIntraPartitionReceiveSignals(), rdi.getInterPartitionReceiveSignals())) {
                            verifyComSignalType(signal, rdi);
                        }

                        /*
                         * [rte_sws_5816]
                         */
                        if (rdi.getReadReceiveAPI() != null && (rdi
                                .getReadReceiveAPI() instanceof ReceiveBlockingAPIFunction) && //
                                rdi.getConnectedInterPartitionVariableDataInstances() != null && //
                                !rdi.getConnectedInterPartitionVariableDataInstances().isEmpty()
                        ) {
                            // A blocking receive API is reported when the receiver has senders in
                            // another partition. The null test comes before isEmpty, so a missing
                            // collection counts as no sender.
                            m_status.addStatus(
                                    RteOperationStatus.RECEIVE_BLOCKING_API_WITH_INTER_PARTITION_SENDER_NOT_SUPPORTED(//
                                            rdi.getPortInstance().getName(), swci.toString()));
                        }
                    }
                }

                for (final SwcPPortInstance ppi : swci.getProvidePortInstances()) {
                    for (final PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
                        for (final SendSignalGroupMapping signalGroupMapping : GeneralHelpers.lightweightIterable(
                                pdi.getInterPartitionSendSignalGroupMappings(), pdi
                                        .getIntraPartitionSendSignalGroupMappings())) {
                            verifyComSignalTypes(signalGroupMapping, pdi);
                            if (pdi.isStatusRequired()) {
                                // computeIfAbsent creates the set on first use. Because it is a
                                // set, the same provider added twice for one group still counts
                                // once.
                                sendSigGroupMappingsWithTAck.computeIfAbsent(signalGroupMapping.getSignalGroup(),
                                        v -> new LinkedHashSet<>()).add(pdi);
                            }
                        }
                        for (final SendSignal signal : GeneralHelpers.lightweightIterable(pdi
                                .getIntraPartitionSendSignals(), pdi.getInterPartitionSendSignals())) {
                            verifyComSignalType(signal, pdi);
                            if (pdi.isStatusRequired()) {
                                sendSigMappingsWithTAck.computeIfAbsent(signal, v -> new LinkedHashSet<>()).add(pdi);
                            }
                        }
                    }
                }
            }
        }

        // Only signals with two or more acknowledging providers raise an issue, one per signal.
        // Each provider is listed as data element, port and component, and entries are joined by
        // ", ". Example: two providers give "data element A from provide port P1 in software
        // component C1, data element B from provide port P2 in software component C2".
        for (final SendSignal signal : sendSigMappingsWithTAck.keySet()) {
            if (sendSigMappingsWithTAck.get(signal).size() > 1) {
                String affectedPDataElements = "";
                for (final Iterator<PVariableDataInstance> iterator = sendSigMappingsWithTAck.get(signal).iterator(); iterator.hasNext();) {
                    final PVariableDataInstance pvdiWithTAck = iterator.next();
                    affectedPDataElements += "data element " + pvdiWithTAck.getName() + " from provide port "
                            + pvdiWithTAck.getPortInstance().getName() + " in software component "
                            + pvdiWithTAck.getPortInstance().getParent().getName();
                    // The separator is added only while another entry follows, so the text never
                    // ends with ", ".
                    if (iterator.hasNext()) {
                        affectedPDataElements += ", ";
                    }
                }

                m_status.addStatus(
                        RteOperationStatus.MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL(
                                signal.getName(),
                                affectedPDataElements
                        ));
            }
        }

        // Works like the signal loop above, with one issue per send signal group.
        for (final SendSignalGroup signalGroup : sendSigGroupMappingsWithTAck.keySet()) {
            if (sendSigGroupMappingsWithTAck.get(signalGroup).size() > 1) {
                String affectedPDataElements = "";
                for (final Iterator<PVariableDataInstance> iterator = sendSigGroupMappingsWithTAck.get(signalGroup).iterator(); iterator
                        .hasNext();) {
                    final PVariableDataInstance pdiWithTAck = iterator.next();
                    affectedPDataElements += "data element " + pdiWithTAck.getName() + " from provide port "
                            + pdiWithTAck.getPortInstance().getName() + " in software component "
                            + pdiWithTAck.getPortInstance().getParent().getName();
                    if (iterator.hasNext()) {
                        affectedPDataElements += ", ";
                    }
                }

                m_status.addStatus(
                        RteOperationStatus.MULTIPLE_PROVIDE_DATA_ELEMENTS_WITH_TACK_MAPPED_TO_SAME_SIGNAL_GROUP(
                                signalGroup.getName(),
                                affectedPDataElements
                        ));
            }
        }
    }

    private void verifyComSignalTypes(final AbstractSignalGroupMapping sigGroupMapping,
            final AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
        final List<? extends AbstractComSignal> mappedGroupSignals = sigGroupMapping
                .getMappedGroupSignals();
        final IDataTypePair dataTypesOfOuterPort = vdi.getDataTypesOfOuterPort();
        // match pairs the mapped group signals with variables of the outer port's data type. An
        // empty result raises the invalid number of signals issue, with the count of mapped group
        // signals. Otherwise every matched pair is checked using the variable's own data type and
        // descriptor.
        final List<Pair<CVariable, AbstractComSignal>> matches = AbstractSignalGroupMapping.match(mappedGroupSignals,
                dataTypesOfOuterPort, null, null
        );
        if (matches.isEmpty()) {
            m_status.addStatus(RteOperationStatus.SR_MAPPING_INVALID_NUMBER_OF_SIGNALS(vdi.getName(),
                    vdi.getPortInstance().getName(), vdi.getPortInstance().getParent().toString(),
                    Integer.toString(mappedGroupSignals.size())
            ));
        } else {
            for (final Pair<CVariable, AbstractComSignal> pair : matches) {
                verifyComSignalType(pair.getLast(), sigGroupMapping.getSignalGroup(), pair.getFirst().getDataType(),
                        vdi, new VariableDescriptor(pair
                        .getFirst())
                );
            }
        }
    }

    private void verifyComSignalType(final AbstractComSignal signal,
            final AbstractVariableDataInstance<? extends AbstractPortInstance> vdi) {
        // A single signal is checked against the instance's whole implementation data type and its
        // inter-ECU mapped element, with no signal group.
        verifyComSignalType(signal, null, vdi.getImplementationDataType(), vdi, vdi.getInterEcuMappedDataTypeElement());
    }

    private void verifyComSignalType(final AbstractComSignal signal, final AbstractComSignalGroup signalGroup,
            final AbstractImplementationDataType dt,
            final AbstractVariableDataInstance<? extends AbstractPortInstance> vdi,
            final VariableDescriptor element) {
        // Serialization is decided by the group when there is one, otherwise by the signal.
        // Serialized data skips every type check.
        final boolean isSerialized = signalGroup != null ? signalGroup
                .isSerialized() : signal.isSerialized();
        if (!isSerialized /* ## Serialized signals do not need verification ## */) {
            // For a grouped signal the message name joins the group and signal names with a slash,
            // for example "G/S". A lone signal uses its own name.
            final String signalName = signalGroup == null ? signal
                    .getName() : signalGroup.getName() + "/" + signal.getName();
            // If the signal has a network representation base type, only the ceiled bit sizes of
            // the signal type and that base type are compared. The implementation data type is
            // then ignored.
            final ISwBaseType networkRepBaseType = signal.getBaseTypeFromNetworkRepresentation(vdi, element);
            final SignalContainer.SignalType signalType = signal.getType();
            if (networkRepBaseType != null) { /* ## Base type is used ## */
                if (!SignalContainer.SignalType.isCeiledBitsizeCompatible(signalType.getBaseTypeSize(), networkRepBaseType
                        .getBaseTypeSize())) {
                    m_status.addStatus(RteOperationStatus
                            .DATA_MAPPING_COM_SIGNAL_TYPE_NOT_COMPATIBLE_TO_BASETYPE_NETWREP_DATA_ELEMENT(signalName,
                                    vdi
                                            .toString(),
                                    signalType.toString(),
                                    DataModelAccess.getASPath(networkRepBaseType),
                                    networkRepBaseType.getBaseTypeSize()
                            ));
                }
            } else { /* ## Implementation data type is used ## */
                // Without a base type the check depends on the signal type. UINT8_N needs an array
                // type and then the array length check. UINT8_DYN compares a VSA size indicator
                // with the container's dynamic length type, then always runs the array length
                // check. Every other signal type needs a primitive type at the end of the type
                // reference chain.
                switch (signalType) {
                case UINT8_N:
                    if (!(dt instanceof ArrayImplementationDataType)) {
                        m_status.addStatus(RteOperationStatus.UINT8_N_SIGNAL_TO_NON_ARRAY_DATA_TYPE_MAPPING(
                                vdi.toString(),
                                signal.getComContainer()
                                        .getDCtxt().getPath()
                        ));
                    } else {
                        verifyArraySizeAgainstComContainerLength(dt, signal, vdi);
                    }
                    break;

                case UINT8_DYN:
                    if ((dt instanceof VSALinearDataType)) {
                        final AbstractImplementationDataType sizeIndicatorType =
                                ((VSALinearDataType)dt).getSizeIndicatorElement().getDataType();
                        final SignalContainer signalContainer = signal.getComContainer();
                        final AbstractImplementationDataType dynamicLengthDataType = signalContainer
                                .getDynamicLengthDataType();
                        // Widths are compared in bits, so a 16-bit size indicator against an 8-bit
                        // dynamic length type is reported. A data type that is not a
                        // VSALinearDataType skips this and goes straight to the array length
                        // check.
                        if (sizeIndicatorType.getSizeOfBits() != dynamicLengthDataType.getSizeOfBits()) {
                            m_status.addStatus(RteOperationStatus.VSA_SIZE_INDICATOR_DYNAMIC_LENGTH_DATA_TYPE_MISMATCH(
                                    vdi.toString(),
                                    sizeIndicatorType.getName(),
                                    signalContainer.getDCtxt().getPath(),
                                    dynamicLengthDataType.getName()
                            ));
                        }
                    }
                    // This runs after the size indicator check whatever its outcome, so both
                    // issues can appear for one mapping.
                    verifyArraySizeAgainstComContainerLength(dt, signal, vdi);
                    break;

                default:
                    final AbstractImplementationDataType referencedIdtOrSelf = dt
                            .getLastTypeOfTypeReferenceChain();
                    // A primitive type whose source is not a base type raises nothing. One with a
                    // base type must have a bit size that, after ceiling, is compatible with the
                    // signal type.
                    if (referencedIdtOrSelf instanceof PrimitiveImplementationDataType) {
                        final IIdentifiable identifiable = referencedIdtOrSelf.getSrcType();
                        if (identifiable instanceof ISwBaseType) {
                            final long baseTypeSize = ((ISwBaseType)identifiable).getBaseTypeSize();
                            if (!SignalContainer.SignalType.isCeiledBitsizeCompatible(baseTypeSize, signalType.getBaseTypeSize())) {
                                m_status.addStatus(RteOperationStatus
                                        .DATA_MAPPING_COM_SIGNAL_DATA_TYPE_NOT_COMPATIBLE_TO_DATA_ELEMENT(//
                                                signalName, vdi.toString(),
                                                signalType.toString(), dt.getName(), baseTypeSize//
                                        ));
                            }
                        }
                    } else {
                        m_status.addStatus(RteOperationStatus.PRIMITIVE_SIGNAL_TO_NON_PRIMITIVE_DATA_TYPE_MAPPING(vdi
                                .toString(),
                                signal.getComContainer()
                                        .getDCtxt().getPath(),
                                signalType.toString()
                        ));
                    }
                }
            }
        }
    }

    private void verifyArraySizeAgainstComContainerLength(final AbstractImplementationDataType idt,
            final AbstractComSignal sig, final AbstractVariableDataInstance<?> vdi) {
        final SignalContainer comContainer = sig.getComContainer();
        // The data type must be a byte array; otherwise the byte array issue is raised and no
        // length is computed. For byte arrays, the payload type's total length over all dimensions
        // is converted to bits. Example: a byte array of 8 gives 64 bits for the compatibility
        // test. The message shows the container size in whole bytes, its bits divided by 8 with
        // integer division.
        if (!idt.isByteArrayType()) {
            m_status.addStatus(RteOperationStatus.BYTE_ARRAY_SIGNAL_TO_NON_BYTE_ARRAY_DATA_TYPE_MAPPING(//
                    vdi.toString(), //
                    comContainer.getDCtxt().getPath()));
        } else {
            final long arraySize = ((ArrayImplementationDataType)idt.getPayloadDataType()).getLengthOfAllDimensions();
            if (!sig.isArraySizeCompatibleToSignalLength(arraySize * 8)) {
                m_status.addStatus(RteOperationStatus.ARRAY_SIZE_COM_CONTAINER_LENGTH_MISMATCH(//
                        vdi.toString(), arraySize, comContainer.getSizeInBits() / 8,
                        comContainer.getDCtxt().getPath(), getArraySizeComMismatchMessage(comContainer)));
            }
        }
    }

    /**
     * Tx containers get "larger" and all others "smaller"; the word only fills the mismatch
     * messages.
     */
    private String getArraySizeComMismatchMessage(final ComContainer comContainer) {
        return comContainer.isTx() ? "larger" : "smaller";
    }

    private void verifyISignalToIPduMapping() {
        final Set<IISignalToIPduMapping> usedMappings = new LinkedHashSet<>();
        for (final IISignalToIPduMapping mapping : IntermediateModel.getInstance().getPartitions().stream()//
                .flatMap(p -> p.getSignals().stream())//
                .map(t -> t.getComContainer().getSignalToIPduMapping())//
                .collect(Collectors.toList()//
                )) {
            // Every signal of every partition contributes its Com container's I-signal to I-PDU
            // mapping. A mapping already seen is reported again on each repeat. Null mappings are
            // recorded but never reported. Example: three signals sharing mapping M give two
            // issues.
            if (usedMappings.contains(mapping) && mapping != null) {
                m_status.addStatus(RteOperationStatus.MULTIPLE_COM_LDCOM_SAME_IPDUREF(DataModelAccess.getASPath(mapping)));
            }
            // add runs after the check, so the first occurrence of a mapping is only recorded and
            // never reported.
            usedMappings.add(mapping);
        }
    }

    /**
     * Verifies the value specifications of application primitive datatypes
     *
     * <p>
     * This includes usually only pyhsToInternal
     * </p>
     *
     * @param partition
     *            the partition to verify
     */
    private void verifyValueSpecificationOfApplicationPrimitiveDataType(final Partition partition) {
        // Only receivers with an application data type are considered. For each, the check takes
        // the non-queued receiver com specs of its port whose data element is the receiver's own
        // prototype, compared by reference.
        for (final RVariableDataInstance rdi : partition.getAtomicComponentInstances().stream()
                .flatMap(swci -> swci.getRequirePortInstances().stream())//
                .flatMap(rpi -> rpi.getVariableDataInstances().stream())//
                .filter(rdi1 -> rdi1.getApplicationDataType() != null).collect(Collectors.toList())) {
            final IApplicationDataType applDataType = rdi.getApplicationDataType().getApplicationDataType();
            for (final IRPortComSpec portComSpec : rdi.getPortInstance().getPort().getRequiredComSpecs().stream() //
                    // no special case for queued non-NV, must apply to all
                    // non-NV ReceiverComSpecs
                    .filter(comSpec -> comSpec instanceof INonqueuedReceiverComSpec && rdi
                            .getVariableDataPrototype() == ((IReceiverComSpec)comSpec).getDataElement())
                    .collect(Collectors.toList())) {

                // Each matching com spec checks its init value and then the application type's
                // invalid value. A missing SwDataDefProps passes null, which
                // verifyValueSpecification ignores because null is no
                // IApplicationValueSpecification.
                verifyValueSpecification(applDataType, ((INonqueuedReceiverComSpec)portComSpec).getInitValue());
                /*
                 * SWS_Rte_08165: verify the invalid value
                 */
                verifyValueSpecification(applDataType,
                        ((applDataType.getSwDataDefProps() != null) ? applDataType.getSwDataDefProps()
                                .getInvalidValue() : null)
                );

            }
        }
    }

    private void verifyValueSpecification(final IApplicationDataType applDataType,
            IValueSpecification valueSpecification) {
        // A constant reference is resolved one level to the constant's value specification. After
        // that only application value specifications are checked; any other kind is ignored.
        if (valueSpecification instanceof IConstantReference) {
            final IConstantSpecification applConstantSpec = ((IConstantReference)valueSpecification).getConstant();
            valueSpecification = applConstantSpec.getValueSpec();
        }
        if ((valueSpecification instanceof IApplicationValueSpecification)) {
            final IApplicationValueSpecification applValueSpec = (IApplicationValueSpecification)valueSpecification;
            Numerical value = null;
            final ISwValues valuesPhys;
            // One value is taken from the physical values. The first VTF entry's value is
            // preferred, then the first VF, then the first V. Later entries are not checked, and
            // all-empty lists leave value null.
            if (applValueSpec.getSwValueCont() != null //
                    && (valuesPhys = applValueSpec.getSwValueCont().getSwValuesPhys()) != null) {
                if (!valuesPhys.getVtfs().isEmpty()) { /* ##SW-TEXT## */
                    value = valuesPhys.getVtfs().iterator().next().getVf();
                } else if (!valuesPhys.getVfs().isEmpty()) { /* ##SW-CODE## */
                    value = valuesPhys.getVfs().iterator().next();
                } else if (!valuesPhys.getVs().isEmpty()) { /* ##SW-VALUE## */
                    value = valuesPhys.getVs().iterator().next();
                }
            }
            if (value != null) {
                final Collection<CompuScaleSemantics> internalToPhysSemantics = CompuScaleSemantics
                        .from(applDataType.getSwDataDefProps());
                // Without compu scales nothing is reported. Otherwise the value passes if it lies
                // inside the interval of the inverse of at least one scale. Example: scales whose
                // inverse intervals are [0, 10] and [20, 30] accept 25 and report 15.
                if (internalToPhysSemantics.size() > 0) { /*
                                                           * ## TODO: and phys to internal conversion?? ##
                                                           */
                    boolean foundSemantic = false;
                    for (final CompuScaleSemantics next : internalToPhysSemantics) {
                        if (next.getInverse().getInterval().containsValue(value)) {
                            foundSemantic = true;
                            break;
                        }
                    }
                    if (!foundSemantic) {
                        m_status.addStatus(RteOperationStatus.NO_COMPU_SCALE_FOUND_CONTAINING_VALUE(value.toString(),
                                DataModelAccess.getASPath(applDataType), CompatibilityHelpers
                                        .getOrigins(applDataType, null)
                        ));
                    }
                }
            }
        }
    }

    /**
     * Verifies the init values and queue length of all atomic instances
     *
     * @param partition
     */
    private void verifyInitValuesQueueLengths(final Partition partition) {
        // Receive containers start with the Rx signal infos and then take the Tx infos, so a name
        // present in both maps to the Tx container. The send containers are an unmodifiable view
        // of the Tx infos only.
        final Map<String, SignalContainer> receiveSignalContainers = new LinkedHashMap<>(
                m_ecucAccessor.com.getComRxSignalInfos());
        receiveSignalContainers.putAll(m_ecucAccessor.com.getComTxSignalInfos());

        final Map<String, SignalContainer> sendSignalContainers = Collections.unmodifiableMap(
                m_ecucAccessor.com.getComTxSignalInfos()
        );
        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            for (final SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                for (final RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
                    // Queued receivers take no part in the init value, invalid value or Com signal
                    // checks.
                    if (rdi.isQueued()) {
                        continue;
                    }

                    // The effective init value is the receiver's own, else the first defined one
                    // among connected providers, else signed 0. Falling back to 0 raises an issue
                    // in two cases. A compound primitive application type implemented as a
                    // structure is always reported. Otherwise the issue is raised only when a read
                    // or receive API uses the element.
                    CValue initValueDataElement = rdi.getDefinedInitValue();

                    if (initValueDataElement == null) {
                        for (final PVariableDataInstance pdi : rdi.getConnectedVariableDataInstances()) {
                            if (pdi.getDefinedInitValue() != null) {
                                initValueDataElement = pdi.getDefinedInitValue();
                                break;
                            }
                        }
                        if (initValueDataElement == null) {
                            // The fallback 0 stays the effective value for the Com signal
                            // comparison below, even when an issue is raised for it.
                            initValueDataElement = CPrimitiveValue.signedValue(0L);
                            if (rdi.getApplicationDataType() instanceof CompoundPrimitiveApplicationDataType //
                                    && rdi.getImplementationDataType() instanceof StructureImplementationDataType) {
                                m_status.addStatus(//
                                        RteOperationStatus.DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(//
                                                rdi.getApplicationDataType().getName(), //
                                                rdi.getImplementationDataType().getName(), //
                                                rdi.getName(), rpi.getName(), swci.toString()));
                            } else if (rdi.getReadReceiveAPI() != null || !rdi.getIReadAPIs().isEmpty()) { /*
                                                                                                            * ## ONLY IF USED BY READ API ##
                                                                                                            */
                                m_status.addStatus(RteOperationStatus.NO_INIT_VALUE_FOR_DATA_ELEMENT(rdi.getName(), rpi
                                        .getName(),
                                        swci.toString()
                                ));
                            }
                        }
                    }
                    /*
                     * SWS_Rte_08181
                     */
                    if (HandleInvalidEnum.REPLACE.equals(rdi.getInvalidationPolicy())) {
                        // With the REPLACE policy, an invalid value that can be obtained and
                        // equals the init value is reported. A null invalid value skips the
                        // comparison.
                        final ICValue invalidValue = rdi.getInvalidValue(m_status);
                        if (invalidValue != null) {
                            if (rdi.initValueEqualsInvalidValue()) {
                                m_status.addStatus(//
                                        RteOperationStatus.INIT_VALUE_EQUALS_INVALID_VALUE_WITH_REPLACE_INVALIDATION_STRATEGY(
                                                rdi.getName(), rpi.getName(), swci.toString()));
                            }
                        }
                    }

                    for (final ReceiveSignal signal : GeneralHelpers.lightweightIterable(
                            rdi.getIntraPartitionReceiveSignals(), rdi.getInterPartitionReceiveSignals())) {
                        // SWS_Rte_01792
                        final SignalContainer signalContainer = receiveSignalContainers.get(
                                signal.getName());
                        // Signals are looked up by name. A signal without a container entry is
                        // skipped for both the init value and the invalid value checks.
                        if (signalContainer == null) {
                            continue;
                        }
                        // The Com init value comparison applies only to integer implementation
                        // types; other types go straight to the invalidation check.
                        if (rdi.getImplementationDataType().isIntegerType()) {
                            boolean warning = false;
                            /*
                             * The initial value of COM signals has USIGNED_INTEGER type (in EcuC)
                             */
                            final String initValueComSignal = signalContainer.getInitValue();
                            CPrimitiveValue primitiveInitValueComSignal;
                            // Com init values are strings. Every "U" character is removed and the
                            // rest is parsed as long into an unsigned value. Example: "10U"
                            // becomes 10 and is compared with the element's effective init value.
                            // A string that does not parse as a decimal long is kept as a raw
                            // CPrimitiveValue. A missing Com init value is compared as signed 0.
                            if (initValueComSignal != null) {
                                try {
                                    long value = Long.parseLong(initValueComSignal.replace("U", ""));
                                    primitiveInitValueComSignal = CPrimitiveValue.unsignedValue(value);
                                } catch (NumberFormatException e) {
                                    primitiveInitValueComSignal = new CPrimitiveValue(initValueComSignal);
                                }
                                // Any difference between the element's effective init value and
                                // the Com value, as judged by CPrimitiveValue equals, raises the
                                // warning.
                                if (!initValueDataElement.equals(primitiveInitValueComSignal)) {
                                    warning = true;
                                }
                            } else if (!initValueDataElement.equals(CPrimitiveValue.signedValue(0L))) {
                                /*
                                 * ## In COM, sig->init is NULL, which is then treated by COM as 0 ##
                                 */
                                warning = true;
                            }

                            if (warning) {
                                m_status.addStatus(
                                        RteOperationStatus.DIFFERENT_INIT_VALUE_FOR_DATA_ELEMENT_AND_COM_SIGNAL(rdi
                                                .getName(), rpi.getName(), swci
                                                .toString(), signal.getName()
                                        )
                                );
                            }
                        }

                        // SWS_Rte_01793
                        if (m_ecucAccessor.rte.isInterECUInvalidationHandledByRte() && //
                                !HandleInvalidEnum.NONE.equals(rdi.getInvalidationPolicy())) {
                            // Only when the RTE handles inter-ECU invalidation and the receiver's
                            // policy is not NONE must the Com signal define an invalid value. That
                            // value must also be one SenderReceiverHelpers can generate for the
                            // signal type.
                            final String invalidValueComSignal = signalContainer.getInvalidValue();
                            final SignalContainer.SignalType type = signalContainer.getType();
                            if (invalidValueComSignal == null) {
                                m_status.addStatus(RteOperationStatus.NO_INVALID_VALUE_FOR_COM_SIGNAL(rdi.getName(), rpi
                                        .getName(),
                                        swci.toString(), signal.getName()
                                ));
                            } else if (SenderReceiverHelpers
                                    .generateSignalInvalidValue(invalidValueComSignal, type) == null) {
                                m_status.addStatus(RteOperationStatus.COM_SIGNAL_INVALID_VALUE_NOT_VALID(signal
                                        .getName(),
                                        type.toString(), invalidValueComSignal
                                ));
                            }
                        }
                    }
                }
            }
            for (final SwcPPortInstance ppi : swci.getProvidePortInstances()) {
                for (final PVariableDataInstance pdi : ppi.getVariableDataInstances()) {
                    // Queued providers are skipped entirely, including their invalidation, init
                    // value and send signal checks.
                    if (pdi.isQueued()) {
                        continue;
                    }
                    /*
                     * SWS_Rte_08181
                     */
                    if (!HandleInvalidEnum.NONE.equals(pdi.getInvalidationPolicy())) {
                        // The return value is discarded; the call is made with m_status for
                        // whatever it reports.
                        pdi.getInvalid(m_status);
                    }

                    boolean sameInitValue = true;
                    CValue initValue = pdi.getDefinedInitValue();
                    // The provider's own init value is compared with each connected receiver's
                    // defined one, and missing values are skipped. If the provider has none, the
                    // first receiver's value becomes the reference. Example: an undefined provider
                    // with receivers at 5 and 7 takes 5 as reference, and 7 then counts as a
                    // mismatch.
                    for (final RVariableDataInstance rdi : pdi.getConnectedVariableDataInstances()) {
                        if (rdi.getDefinedInitValue() != null) {
                            if (initValue == null) {
                                initValue = rdi.getDefinedInitValue();
                            } else if (!initValue.equals(rdi.getDefinedInitValue())) {
                                sameInitValue = false;
                            }
                        }
                    }

                    // With no init value anywhere, one issue is raised. A compound primitive type
                    // implemented as a structure gets the structure issue. Otherwise the missing
                    // init value issue is raised, only when a send or write API uses the element.
                    if (initValue == null) {
                        if (pdi.getApplicationDataType() instanceof CompoundPrimitiveApplicationDataType //
                                && pdi.getImplementationDataType() instanceof StructureImplementationDataType) {
                            m_status.addStatus(//
                                    RteOperationStatus.DEFAULT_INITIAL_VALUE_FOR_COMPOUND_PRIMITIVE_AS_STRUCTURES(//
                                            pdi.getApplicationDataType().getName(), //
                                            pdi.getImplementationDataType().getName(), //
                                            pdi.getName(), ppi.getName(), swci.toString()));
                        } else if (pdi.getSendWriteAPI() != null || !pdi.getIWriteAPIs().isEmpty()) { /* ## ONLY IF USED BY WRITE API ## */
                            m_status.addStatus(RteOperationStatus.NO_INIT_VALUE_FOR_DATA_ELEMENT(pdi.getName(), ppi
                                    .getName(),
                                    swci.toString()
                            ));
                        }
                    }
                    // The mismatch issue is independent of the missing-value issue; a mismatch can
                    // only occur when a reference value was found.
                    if (!sameInitValue) {
                        m_status
                                .addStatus(RteOperationStatus.CONNECTED_DATA_ELEMENTS_DO_NOT_HAVE_SAME_INIT_VALUE(pdi
                                        .getName(),
                                        ppi.getName(), swci.toString()
                                ));
                    }

                    /*
                     * SWS_Rte_01796 if invalidation strategy is not NONE
                     */
                    if (!HandleInvalidEnum.NONE.equals(pdi.getInvalidationPolicy()) && //
                            m_ecucAccessor.rte.isInterECUInvalidationHandledByRte() && //
                            (pdi.getIntraPartitionSendSignals().size() > 0 || //
                                    pdi.getInterPartitionSendSignals().size() > 0)) {
                        // Send signals are checked against Tx containers only, with the same
                        // invalid value rules as on the receive side.
                        for (final SendSignal signal : GeneralHelpers.lightweightIterable(pdi
                                .getIntraPartitionSendSignals(), pdi.getInterPartitionSendSignals())) {
                            // SWS_Rte_04216
                            final SignalContainer signalContainer = sendSignalContainers.get(
                                    signal.getName());
                            if (signalContainer == null) {
                                continue;
                            }
                            final String invalidValueComSignal = signalContainer.getInvalidValue();
                            final SignalContainer.SignalType type = signalContainer.getType();
                            if (invalidValueComSignal == null) {
                                m_status.addStatus(RteOperationStatus.NO_INVALID_VALUE_FOR_COM_SIGNAL(pdi.getName(), ppi
                                        .getName(),
                                        swci.toString(), signal.getName()
                                ));
                            } else if (SenderReceiverHelpers
                                    .generateSignalInvalidValue(invalidValueComSignal, type) == null) {
                                m_status.addStatus(RteOperationStatus.COM_SIGNAL_INVALID_VALUE_NOT_VALID(signal
                                        .getName(),
                                        type.toString(), invalidValueComSignal
                                ));
                            }
                        }
                    }
                }
                for (final POperationInstance poi : ppi.getOperationInstances()) {
                    // Servers that are not directly called and have more than one connected client
                    // need a queue for all of them. Example: three clients with queue length 2
                    // give the smaller-queue issue with "3". A queue length of 0 gives the missing
                    // queue issue instead.
                    if (poi.getDirectCallExecutableInstance() == null //
                            && poi.getConnectedOperationInstances().size() > 1) {
                        if (poi.getQueueLength() == 0) {
                            m_status.addStatus(RteOperationStatus.NO_QUEUE_LENGTH_SPECIFIED_FOR_SERVER_OPERATION_PROTOTYPE(//
                                    poi.getName(), ppi.getName(), swci.toString()));
                        } else if (poi.getQueueLength() < //
                                poi.getConnectedOperationInstances().size()) {
                            m_status.addStatus(
                                    RteOperationStatus.SERVER_QUEUE_LENGTH_SMALLER_THAN_NUMBER_OF_CONNECTED_CLIENTS(//
                                            poi.getName(), ppi.getName(), swci.toString(),
                                            Integer.toString(
                                                    poi.getConnectedOperationInstances().size())));
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * <p>
     * Verifies that a ONE_EVERY_N data filter is not used for a receiver whose inter-partition channel has more than one source
     * partition.
     * </p>
     *
     * @param partition
     */
    private void verifyDataFilters(final Partition partition) {
        for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
            for (final SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                for (final RVariableDataInstance rdi : rpi.getVariableDataInstances()) { /* SWS_Rte_01775 */
                    if (!rdi.isQueued()) {
                        final DataFilter dataFilter = rdi.getDataFilter();
                        // A one-every-N filter on a non-queued receiver is reported under three
                        // conditions: the receiver has inter-partition senders, it has a mapped IP
                        // channel, and that channel has more than one source partition. A receiver
                        // without a mapped channel passes.
                        if (dataFilter.isOneEveryN() //
                                && rdi.getConnectedInterPartitionVariableDataInstances().size() > 0 && //
                                rdi.getMappedIPChannel() != null && //
                                rdi.getMappedIPChannel().getSrcPartitions().size() > 1) {
                            m_status.addStatus(RteOperationStatus.DATA_FILTER_ONEEVERYN_USED_IN_DIFFERENT_SOURCE_PARTITIONS(
                                    rdi.getName(), rpi
                                            .getName(),
                                    swci.toString()/*
                                                    * SWS_Rte_01920
                                                    */
                            ));
                        }
                    }
                }
            }
        }
    }

    private void verifyTaskChain(final Partition partition) {
        for (final TaskChain taskChain : partition.getTaskChains()) {
            verifyTaskChain(taskChain);
        }
    }

    /**
     * Chains with a cycle return at once. Otherwise the first chained task sets the base. Every
     * following task, reached through getNextTask until null, needs a period that is a multiple of
     * the first period. The difference between its offset and the first offset must be such a
     * multiple too. Example: first task 10/0, next task 20/5. 20 % 10 is 0 but 5 % 10 is 5, so it
     * is reported.
     */
    private void verifyTaskChain(final TaskChain taskChain) {
        if (taskChain.isContainsCycle()) {
            // task chains containing a cycle are not checked here
            return;
        }
        final List<ChainedTask> chainedTasks = taskChain.getChainedTasks();

        // iterator().next() requires the chain to hold at least one chained task.
        final ChainedTask firstTask = chainedTasks.iterator().next();
        final long firstPeriod = firstTask.getPeriod();
        final long firstOffset = firstTask.getOffset();

        ChainedTask currentTask = firstTask;

        // The assignment inside the condition moves to the next task first, so the first task is
        // never compared with itself.
        while ((currentTask = currentTask.getNextTask()) != null) {
            if ((currentTask.getPeriod() % firstPeriod != 0 || (currentTask.getOffset() - firstOffset) % firstPeriod != 0)) {
                m_status.addStatus(RteOperationStatus.PERIODS_OR_OFFSETS_OF_TASKS_IN_TASK_CHAIN_NOT_COMPATIBLE(//
                        currentTask.getName(),//
                        Long.toString(currentTask.getPeriod()),//
                        Long.toString(currentTask.getOffset()),//
                        Long.toString(firstTask.getPeriod()),//
                        firstTask.getName()//
                ));
            }
        }
    }

    private void verifyPartitioning() {
        final Set<AtomicSoftwareComponentInstance> unmappedComponents = new LinkedHashSet<>();
        final Set<AtomicSoftwareComponentInstance> mappedComponents = new LinkedHashSet<>();
        boolean partitioningEnabled = false;
        // Partitioning counts as enabled once any partition has an OS application. Components of
        // partitions without one are all unmapped. In other partitions each component is mapped or
        // unmapped by its own EcuC OS application mapping.
        for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
            if (partition.getOsApplication() == null) {
                unmappedComponents.addAll(partition.getAtomicComponentInstances());
            } else {
                partitioningEnabled = true;
                for (final AtomicSoftwareComponentInstance softwareComponentInstance : partition
                        .getAtomicComponentInstances()) {
                    final String softwareComponentInstanceRef = softwareComponentInstance
                            .getSoftwareComponentInstanceRef();
                    // The lookup uses the instance reference string. A null result leaves the
                    // component unmapped even though its partition has an OS application.
                    final DCtxt osApplication = m_ecucAccessor.rte.getMappedOsApplication(softwareComponentInstanceRef);
                    if (osApplication == null) {
                        unmappedComponents.add(softwareComponentInstance);
                    } else {
                        mappedComponents.add(softwareComponentInstance);
                    }
                }
            }
        }
        final int numberOfPartitions = IntermediateModel.getInstance().getPartitions().size();
        // Enabled partitioning with at most one partition is reported. Separately, inter-partition
        // communication other than Disabled with no mapped component at all is reported.
        if (partitioningEnabled && numberOfPartitions <= 1) {
            m_status.addStatus(RteOperationStatus.PARTITIONING_ENABLED_WITH_ONLY_ONE_PARTITION_CONFIGURED());
        }

        final RteEcuCAccessor.InterPartitionCommunication interPartitionCommunication = m_ecucAccessor.rte
                .getInterPartitionCommunication();
        if (!interPartitionCommunication.equals(RteEcuCAccessor.InterPartitionCommunication.Disabled) && mappedComponents.isEmpty()) {
            m_status.addStatus(RteOperationStatus.PARTITIONING_ENABLED_WITH_NO_PARTITION_CONFIGURED());
        }

        // The rest runs only with partitioning enabled. It covers unmapped components, the BSW OS
        // application and tasks, component type placement, inter-partition timeouts, event
        // placement and init batches.
        if (partitioningEnabled) {
            // add issues for each unmapped SwC
            for (final AtomicSoftwareComponentInstance swci : unmappedComponents) {
                m_status.addStatus(RteOperationStatus.COMPONENT_INSTANCE_MUST_BE_MAPPED_TO_OS_APPLICATION(swci
                        .toString()));
            }

            /*
             * now verify refs to bsw module
             */
            final DCtxt bswOsApplication = m_ecucAccessor.rte.getBswOsApplication();

            /*
             * [SWS_Rte_CONSTR_07028]
             */
            if (bswOsApplication == null) {
                // A missing BSW OS application skips the BSW task checks, but the component type,
                // event and batch checks after this block still run.
                m_status.addStatus(RteOperationStatus.BSW_OS_APPLICATION_NOT_CONFIGURED());
            } else {

                final DCtxt bswOsTask = m_ecucAccessor.rte.getBswOsTask();

                // Without configured Com tasks, the legacy single BSW task setup is checked; with
                // Com tasks, the Com distribution is checked instead. IP transformables are
                // checked in both cases.
                if (m_ecucAccessor.rte.getComTasks().isEmpty()) {
                    verifyLegacyBswConfig(bswOsApplication, bswOsTask);
                } else {
                    verifyComDistribution(bswOsTask);
                }

                verifyComTasksOfIPSendTransformables();
            }

            /*
             * [SWS_Rte_01085]
             */
            final Map<String, Partition> componentTypeMappings = new LinkedHashMap<>();
            for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
                for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                    // Each component type is bound to the first partition it appears in. Any
                    // instance of that type in another partition reports the type name, once per
                    // such instance.
                    if (componentTypeMappings.get(swci.getComponentTypeRef()) == null) {
                        componentTypeMappings.put(swci.getComponentTypeRef(), partition);
                    } else if (componentTypeMappings.get(
                            swci.getComponentTypeRef()) != partition) {
                        m_status.addStatus(RteOperationStatus
                                .MULTIPLE_COMPONENT_INSTANCES_MUST_BE_MAPPED_TO_SAME_OS_APPLICATION(swci
                                        .getComponentTypeName()));
                    }
                }

                for (final AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances()) {
                    for (final SwcRPortInstance rpi : swci.getRequirePortInstances()) {
                        for (final RVariableDataInstance rdi : rpi.getVariableDataInstances()) {
                            // Timeout monitoring is not accepted on receivers that have
                            // inter-partition senders.
                            if (rdi.getConnectedInterPartitionVariableDataInstances().size() > 0 && rdi
                                    .isCommunicationTimeout()) {
                                m_status.addStatus(
                                        RteOperationStatus.INTER_PARTITION_COMMUNICATION_TIMEOUT_NOT_SUPPORTED(rdi
                                                .getName(),
                                                rpi.getName(), swci
                                                        .toString()
                                        ));
                            }
                        }
                    }
                }
            }

            /*
             * Check [SWS_Rte_01130]
             */
            for (final AbstractEventInstance event : IntermediateModel.getInstance().getEvents()) {

                for (final OsTask osTask : event.getOsTasks()) {
                    final String name = osTask.getName();
                    final DCtxt osApplication = m_ecucAccessor.os.getOsApplicationAssignmentOfTask(name);
                    final DCtxt destOsApplication = event.getDestPartition().getOsApplication();
                    // For each task of each event, the task's OS application must equal the
                    // destination partition's. If it does not, every runnable mapping of the event
                    // is reported, with an empty OS application path when the task has none.
                    // Events whose destination partition has no OS application are skipped.
                    if (destOsApplication != null && !destOsApplication.equals(osApplication)) {
                        for (final TaskEventMapping mapping : event.getMappings()) {
                            final AbstractExecutableInstance executableInstance = mapping.getExecutableInstance();
                            if (executableInstance instanceof RunnableInstance) {
                                final String runnableEntityName = executableInstance.getName();
                                final AtomicSoftwareComponentInstance swci = ((RunnableInstance)executableInstance)
                                        .getAtomicSoftwareComponentInstance();
                                m_status.addStatus(RteOperationStatus.RUNNABLE_ENTITY_MAPPED_TO_WRONG_PARTITION(
                                        runnableEntityName, swci
                                                .toString(), name,
                                        osApplication != null ? osApplication.getPathWithoutType("ASPath") : "",
                                        destOsApplication.getPathWithoutType("ASPath")
                                ));
                            }
                        }
                    }
                }
            }

            /*
             * check that Rte_Init_XXX is unique to one partition because all runnables must run on the same core. [SWS_Rte_07366]
             */
            final Set<String> batchesOfAllPartitions = new LinkedHashSet<>();
            // Batch names go into one model-wide set, so a name that appears in a second partition
            // is reported there.
            for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
                for (final String batchName : partition.getRteInitializationRunnableBatchs().keySet()) {
                    if (!batchesOfAllPartitions.add(batchName)) {
                        m_status.addStatus(
                                RteOperationStatus.INITIALIZATION_RUNNABLE_BATCH_IS_MAPPED_TO_MULTIPLE_PARTITIONS(
                                        batchName
                                ));
                    }
                }
            }
        }
    }

    private void verifyLegacyBswConfig(final DCtxt bswOsApplication, final DCtxt bswOsTask) {
        if (bswOsTask != null) { /*
                                  * If BswTask is given then check whether BswTask is referenced by bswOsApplication
                                  */
            boolean found = false;
            // With a BSW task given, it must appear among the BSW OS application's OsAppTaskRef
            // references. Without one, a missing task is reported only for models with IP signals
            // or signal groups. The Det check runs in either case.
            for (final DCtxt task : bswOsApplication.ref.getRefs("OsAppTaskRef")) {
                if (task.equals(bswOsTask)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                m_status.addStatus(RteOperationStatus.BSW_TASK_NOT_REFERENCED_BY_BSW_OS_APPLICATION(//
                        bswOsTask.getPathWithoutType("ASPath"),//
                        bswOsApplication.getPathWithoutType("ASPath")//
                ));
            }
        } else if (IntermediateModel.getInstance().hasIPSignals() || //
                IntermediateModel.getInstance().hasIPSignalGroups()) {
            /*
             * [SWS_Rte_07028]If an IP, derived from Signals or SignalGroups by XFRM is used, bswOsTask must be configured (whether in a DataMapping or explicitly) and must
             * be referenced by RteBswOsApplication in RteSwComponentPrototypeToOsApplicationMapping
             */
            m_status.addStatus(RteOperationStatus.BSW_TASK_NOT_CONFIGURED());
        }

        /*
         * [SWS_Rte_eCUC_00010]: bswTask must be configured that used for Det_ReportError
         */
        verifyBswTaskForDet(bswOsTask);
    }

    private void verifyCsToSignalMapping() {
        final Map<ReceiveSignal, SendSignal> csMappingSignals = collectCsMappingSignals();

        // Send signals of the collected mappings are checked first, then receive signals, each in
        // map order. A send signal that is the value of several entries is checked once per entry.
        csMappingSignals.entrySet().stream().forEachOrdered(e -> verifyCsSignal(e.getValue()));

        // Receive signals are the map keys, so each is checked only once.
        csMappingSignals.entrySet().stream().forEachOrdered(e -> verifyCsSignal(e.getKey()));
    }

    /**
     * Checks that a ComSignal mapped by a client/server to signal mapping has a byte array type.
     */
    private void verifyCsSignal(final AbstractComSignal sig) {
        // A signal whose type is outside BYTE_ARRAY_TYPES is reported by signal name.
        if (!SignalContainer.SignalType.BYTE_ARRAY_TYPES.contains(sig.getType())) {
            m_status.addStatus(RteOperationStatus.CS_MAPPING_SIG_MAPPED_TO_COM_SIGNAL_OF_WRONG_TYPE(sig.getName()));
        }
    }

    private Map<ReceiveSignal, SendSignal> collectCsMappingSignals() {
        final List<AtomicSoftwareComponentInstance> allSwics = IntermediateModel.getInstance().getPartitions()
                .stream()//
                .flatMap(p -> p.getAtomicComponentInstances()
                        .stream())//
                .collect(Collectors.toList());

        final Map<ReceiveSignal, SendSignal> csMappingSignals = new LinkedHashMap<>();

        // Client operations with a call signal add their result signal mapped to the call signal.
        // After that, each server operation's call-to-result map is added with putAll. A key added
        // later replaces the earlier entry, so each receive signal keeps only its last partner.
        allSwics.stream().flatMap(a -> a.getRequirePortInstances().stream())//
                .flatMap(r -> r.getOperationInstances().stream())//
                .filter(o -> o.getCallSignal() != null)//
                .forEachOrdered(o -> {
                    final SendSignal signal = csMappingSignals.put(o.getResultSignal(),
                            o.getCallSignal());
                });//

        allSwics.stream().flatMap(a -> a.getProvidePortInstances().stream())//
                .flatMap(p -> p.getOperationInstances().stream())//
                .forEachOrdered(o -> csMappingSignals.putAll(o.getCall2ResultSignalMap()));//

        return csMappingSignals;
    }

    /**
     * This method verifies the ComTasks of Inter-partition channels.
     */
    private void verifyComTasksOfIPSendTransformables() {
        /* the destination partition needs a ComTask if it contains RVDI */
        IntermediateModel.getInstance().getIpChannelValues().stream()//
                .filter(chn -> chn instanceof VariableDataIPChannel)//
                .flatMap(chn -> ((VariableDataIPChannel)chn).getDestSendTransformables().stream())//
                .filter(s -> s.getPartition().getComTask() == null && s.getPartition().isComTaskNeededForSendSigs())//
                .forEachOrdered(
                        s -> m_status.addStatus(RteOperationStatus.COM_DISTRIBUTION_NO_COM_TASK_FOR_TX_IP_TRANSFORMABLE(//
                                s.getName(), s.getPartition().getName()))//
                );
    }

    /**
     * Verifies the EcuC configuration with regard to the distribution of Com tasks.
     *
     * @param bswOsTask
     *            the bsw task
     */
    private void verifyComDistribution(final DCtxt bswOsTask) {

        //
        // First step: verify, that src and dest port of any cs mapping signals
        // are in the same partition
        //

        final Map<ReceiveSignal, SendSignal> csMappingSignals = collectCsMappingSignals();

        // Each mapping pair whose two signals lie in different partitions, compared by reference,
        // raises one issue naming both signals and both partitions.
        csMappingSignals.entrySet().stream()//
                .filter(e -> e.getKey().getPartition()!= e.getValue().getPartition())//
                .forEachOrdered(e -> m_status.addStatus(RteOperationStatus.COM_DISTRIBUTION_CS_MAPPING_SIGS_NOT_ON_SAME_PARTITION(//
                        e.getKey().getName(), e.getValue().getName(),//
                        e.getKey().getPartition().getName(), e.getValue().getPartition().getName())));

        //
        // Second step: verify, that there is atmost one task per partition
        //
        for (final List<ComTaskConfigContainer> configsPerPartition : IntermediateModel.getInstance()//
                .getEcucAccessor().rte.getComTaskConfigContainers()//
                .stream()//
                .collect(Collectors.groupingBy(c -> c.osApplication, LinkedHashMap::new, Collectors.mapping(Function.identity(), Collectors.toList()))).values()) {

            // Com task configurations are grouped by OS application. A group with more than one
            // entry raises a single issue naming only its first two tasks, even if there are more.
            if (configsPerPartition.size() > 1) {
                m_status.addStatus(RteOperationStatus.COM_DISTRIBUTION_MULTIPLE_COM_TASKS_PER_PARTITION(//
                        configsPerPartition.get(0).osTask.getName(), configsPerPartition.get(1).osTask.getName(),//
                        configsPerPartition.get(0).osApplication.getName()));
            }
        }

        verifyBswTaskForDet(bswOsTask);
    }

    /**
     * A missing BSW task is reported only when the model has an IP channel keyed
     * "Rte_Det_ReportError".
     */
    private void verifyBswTaskForDet(final DCtxt bswOsTask) {
        if (bswOsTask == null  
                && IntermediateModel.getInstance().getIpChannels().containsKey("Rte_Det_ReportError")) {
            m_status.addStatus(RteOperationStatus.BSW_TASK_NOT_CONFIGURED_FOR_DET());
        }
    }

    private void verifyRteInitializationBehavior() {
        final Map<String, RteInitializationStrategy> mapOfInitializationPolicyToStrategy = new LinkedHashMap<>();
        for (final DCtxt initializationBehavior : m_ecucAccessor.rte.getRteInitializationBehaviors()) {
            final RteInitializationStrategy strategy = m_ecucAccessor.rte.getRteInitializationStrategy(initializationBehavior);
            for (final String policy : m_ecucAccessor.rte.getRteSectionInitializationPolicy(initializationBehavior)) {
                // Each policy is compared with the strategy last recorded for it, and the map is
                // overwritten every time. Example: behaviors mapping policy P to A, then B, then B
                // report once, naming A and B. The third behavior matches the stored B and raises
                // nothing.
                final RteInitializationStrategy mappedStrategy = mapOfInitializationPolicyToStrategy.get(policy);
                if (mappedStrategy != null && !mappedStrategy.equals(strategy)) {
                    m_status.addStatus(RteOperationStatus.RTE_INITIALIZATION_BEHAVIOR_MULTIPLE_STRATEGIES_PER_POLICY(//
                            policy, mapOfInitializationPolicyToStrategy.get(policy).name(), strategy.name()));
                }
                mapOfInitializationPolicyToStrategy.put(policy, strategy);
            }
        }
    }

    /**
     * Verifies that every section initialization policy used by a SwAddrMethod has a configured initialization strategy.
     */
    private void verifyRteInitPolicyAndStrategy() {
        final IAUTOSAR autosarRoot = (IAUTOSAR)DataModelAccess.getRootFromAutosarModel(IAUTOSAR.class,
                m_ecucAccessor.getRteConfigurationNode()
        );
        final Set<IEntity> entitiesByType = DataModelAccess.getEntitiesByType(autosarRoot, ISwAddrMethod.class);
        final Map<String, RteInitializationStrategy> mappingOfInitializationPolicyToStrategy = m_ecucAccessor.rte.getMappingOfInitializationPolicyToStrategy();
        final Set<String> policies = new LinkedHashSet<>();
        // All SwAddrMethods under the AUTOSAR root of the RTE configuration give their section
        // initialization policies. The set removes duplicates, so each policy missing from the
        // strategy mapping is reported once. Null policies are skipped.
        entitiesByType.forEach(swadd -> policies.add(((ISwAddrMethod)swadd).getSectionInitializationPolicy()));
        for (final String policy : policies) {
            if (policy != null && !mappingOfInitializationPolicyToStrategy.keySet().contains(policy)) {
                m_status.addStatus(RteOperationStatus.RTE_INITIALIZATION_BEHAVIOR_NO_STRATEGY_FOR_POLICY(policy));
            }
        }
    }

    private void verifyRunnablesOfSignalPortMappedToTask(final Partition partition) {
        verifyRunnablesOfSendSignal(partition);
        verifyRunnablesOfSendSignalGroup(partition);
        verifyRunnablesOfReceiveSignal(partition);
        verifyRunnablesOfReceiveSignalGroup(partition);
    }

    private void verifyRunnablesOfSendSignal(final Partition partition) {
        for (final SendSignal signal : partition.getSendSignals()) {
            verifyRunnablesOfSendTransformable(signal, signal.getVariableDataInstances());
        }
    }

    private void verifyRunnablesOfSendSignalGroup(final Partition partition) {
        for (final SendSignalGroup signalGroup : partition.getSendSignalGroups()) {
            verifyRunnablesOfSendTransformable(signalGroup, signalGroup.getVariableDataInstances());
        }
    }

    private void verifyRunnablesOfSendTransformable(final Transformable signal, final Set<PVariableDataInstance> pvdis) {
        for (final PVariableDataInstance pvdi : pvdis) {
            /*
             * [SWS_Rte_07149] if calling runnable is not known, the send signal port will not have a task context. Do not check if all publishing runnables use the same task
             * context, this will be done at other places.
             */
            if (pvdi.getProducerInfo().hasUnknownTaskContext()) {
                // The first provider with an unknown task context raises one issue for the signal
                // and ends the loop. Unlike the receive side, this applies even with a single
                // provider.
                m_status.addStatus(//
                        RteOperationStatus.SEND_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK(signal.getName(), "SWS_Rte_03762"));
                break;
            }
        }
    }

    private void verifyRunnablesOfReceiveSignal(final Partition partition) {
        for (final ReceiveSignal signal : partition.getReceiveSignals()) {
            verifyRunnablesOfReceiveTransformable(signal, signal.getVariableDataInstances());
        }
    }

    private void verifyRunnablesOfReceiveSignalGroup(final Partition partition) {
        for (final ReceiveSignalGroup signalGroup : partition.getReceiveSignalGroups()) {
            verifyRunnablesOfReceiveTransformable(signalGroup, signalGroup.getVariableDataInstances());
        }
    }

    private void verifyRunnablesOfReceiveTransformable(final Transformable signal,
            final Set<RVariableDataInstance> rvdis) {
        // Receive signals with a single receiver are not checked. With more, the first receiver
        // with an unknown task context raises one issue for the signal.
        if (rvdis.size() > 1) {
            for (final RVariableDataInstance rvdi : rvdis) {
                /*
                 * [SWS_Rte_07149] same as in sendSignals: get Activating task or report an error
                 */
                if (rvdi.getConsumerInfo().hasUnknownTaskContext()) {
                    m_status.addStatus(//
                            RteOperationStatus.RECEIVE_SIGNAL_PORT_RUNNABLE_NOT_MAPPED_TO_TASK(signal.getName(),
                                    "SWS_Rte_03762"));
                    break;
                }
            }
        }
    }

    private void verifyRteRipsConfigurationForVariableDataInstance(final PVariableDataInstance pvdi) {
        final Set<RVariableDataInstance> rvdis = pvdi.getConnectedVariableDataInstances();

        // The provider is checked against its receivers as 1-to-N, then each receiver against its
        // own providers as N-to-1.
        verifyRipsConfiguration(pvdi, rvdis, true);
        for (final RVariableDataInstance rvdi : rvdis) {
            verifyRipsConfiguration(rvdi, rvdi.getConnectedVariableDataInstances(), false);
        }

        final int rvdisSize = rvdis.size();
        if (pvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin() && rvdisSize > 1) {
            /*
             * [SWS_Rte_08080]
             */
            final RVariableDataInstance[] rvdisArray = rvdis.toArray(new RVariableDataInstance[rvdisSize]);
            // Every unordered pair of receivers is compared once, because j starts after i.
            // Example: 3 receivers give the pairs 0-1, 0-2 and 1-2. A pair is reported when it is
            // not compatible yet has the same RIPS enabled FID, compared with ==. Several such
            // pairs give several identical issues.
            for (int i = 0; i < rvdisSize; i++) {
                for (int j = i + 1; j < rvdisSize; j++) {
                    /*
                     * Consider the FIDs of those RVDIs which are not compatible in [SWS_Rte_08081]
                     */
                    if (!rvdisArray[i].isCompatibleTo(rvdisArray[j])//
                            && rvdisArray[i].getRipsEnabledFID() == rvdisArray[j].getRipsEnabledFID()) {
                        m_status.addStatus(
                                RteOperationStatus.INVALID_RIPS_CONFIGURATION_IMPLICIT_1_TO_N_COMMUNICATION(
                                        pvdi.getPortInstance()
                                                .getName(),
                                        DataModelAccess
                                                .getASPath(pvdi.getVariableDataPrototype())
                                ));
                    }
                }
            }
        }
        /*
         * [SWS_Rte_08080]
         */
        if (pvdi.isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()
                && pvdi.getIWriteAPIs().stream().anyMatch(iWrite -> iWrite.getCoherencyGroups().size() > 0)) {
            // RIPS buffer handling combined with an implicit write that belongs to a coherency
            // group raises one issue. It lists the distinct groups of all implicit writes of the
            // provider.
            m_status.addStatus(
                    RteOperationStatus.COHERENCY_GROUP_IMPLICIT_COMMUNICATION_WITH_RIPS(//
                            pvdi.getIWriteAPIs().stream().flatMap(iWrite -> iWrite.getCoherencyGroups().stream())//
                                    .collect(Collectors.toCollection(LinkedHashSet::new)).toString(),//
                            pvdi.getRipsContainer().getName()//
                    ));
        }
    }

    private void verifyRipsConfiguration(
            final AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
            Set<? extends AbstractVariableDataInstance<? extends AbstractSwcPortInstance>> connectedVdis,
            final boolean is1ToN) {
        // For a PR port, connected instances on the same port prototype, compared by reference,
        // are dropped before the FID check. The filtered set replaces the parameter.
        if (vdi.getPortInstance().isPRPort()) {
            /*
             * [SWS_Rte_08080] restricted to Pr Port, do not include interconnected ports of a Pr Port
             */
            connectedVdis = connectedVdis.stream()
                    .filter(cvdi -> ((AbstractSwcPortInstance)cvdi.getPortInstance()).getPort() != vdi.
                            getPortInstance().getPort()).collect(Collectors.toCollection(LinkedHashSet::new));
        }
        verifiyRipsEnabledFID(vdi, vdi.getName(), connectedVdis, is1ToN);
    }

    /**
     * According to [SWS_Os_00090] the offset parameter value of OsAlarms with action ActivateTask or SetEvent must always be greater than zero. According to [SWS_Os_00080] the
     * cycle parameter of OsAlarms with action ActivateTask or SetEvent must always be greater than zero.
     *
     * Verifies the OsAlarm parameters offset and cycle with regards to that they are configured properly according to the rule described above. This is done by checking that they
     * are greater than the seconds per tick parameter in the OsCounter. Furthermore we need to check, that the configured value for offset and cycle are multiples of the OsCounter
     * SecondsPerTick.
     *
     * @param partition
     *            the parition to check for valid OsAlarms configuration
     */
    private void verifyOsAlarmsParametrs(final Partition partition) {

        // The counter tick is converted to nanoseconds so that it can be compared with the alarm
        // offset and period using integer arithmetic.
        final long nsSecondsPerTick = GeneralHelpers.toNanos(m_ecucAccessor.os.getOsCounterSecondsPerTick(
                partition.getCounter()));

        // SWS_Rte_00635 and SWS_Rte_01668

        for (final OsAlarm oa : partition.getOsAlarms().values()) {
            // Only autostarting alarms are checked, and of those only alarms that activate a task
            // or set an event. The continue in the default case skips the alarm in the enclosing
            // for loop, not just the switch.
            if (oa.isAutostart()) {
                final long alarmOffset = oa.getOffset();
                final long alarmPeriod = oa.getPeriod();
                final String name;
                // The name used in messages is prefixed by its kind, for example "OsTask: T1".
                switch (oa.getAction()) {
                case ACTIVATETASK: // [SWS_Rte_91006]
                    name = "OsTask: " + oa.getOsTask().getName();
                    break;
                case SETEVENT: // [SWS_Rte_91007]
                    name = "OsEvent: " + oa.getSetOsEvent().getName();
                    break;
                default:
                    continue;
                }

                // The offset is checked only when positive; the period is always checked.
                if (/*
                     * Only verify alarmOffset if it is set (offset = 0 means it should not be set and thus is not checked at all). see [SWS_Rte_03878]
                     */
                alarmOffset > 0) {
                    checkOsAlarmValues("offset", name, alarmOffset, nsSecondsPerTick);
                }

                checkOsAlarmValues("period", name, alarmPeriod, nsSecondsPerTick);
            }
        }
    }

    private void checkOsAlarmValues(final String type, final String name, final long nsTime,
            final long nsSecondsPerTick) {
        // A value below one tick is reported as too small; otherwise it must be a whole multiple
        // of the tick. Example: a tick of 1,000,000 ns and a period of 2,500,000 ns leave a
        // remainder of 500,000 and are reported, while 500,000 ns would be too small. With a tick
        // of 0 only negative values are reported, and the modulo is never run. Messages show the
        // value in seconds.
        if (nsTime < nsSecondsPerTick) {
            m_status.addStatus(
                    RteOperationStatus.OSALARM_OFFSET_OR_PERIOD_SMALLER_THAN_COUNTER_SECOND_PER_TICK(//
                            type, name, Double.toString(GeneralHelpers.toSeconds(nsTime))));
        }
        // the multiple check is skipped if no tick duration is known
        else if (nsSecondsPerTick != 0 && nsTime % nsSecondsPerTick != 0) {
            m_status.addStatus(
                    RteOperationStatus.OSALARM_OFFSET_OR_PERIOD_NOT_MULTIPLE_OF_COUNTER_SECOND_PER_TICK(//
                            type, name, Double.toString(GeneralHelpers.toSeconds(nsTime))));
        }
    }

    private void verifyUnmappedResultFreeAsynchronousClients(final Partition partition) {

        // Covers every client operation instance of the partition. The rule applies only with at
        // least two asynchronous clients. If the operation then has no result API function and any
        // of those clients has no task for its CALL API, one issue is raised and the loop ends.
        // The result API test does not depend on the client, so an operation with a result API is
        // never reported.
        final List<ROperationInstance> rois = partition.getSwcROperationInstances().collect(Collectors.toList());
        for (final ROperationInstance roi : rois) {
            /*
             * [rte_sws_7019] don't allow asynchronous ResultFree clients if one of more AsynchronousClients are configured without Asynchronous Clients
             */
            final List<AsynchronousClient> asynClients = roi.getClients() //
                    .stream() //
                    .filter(c -> c instanceof AsynchronousClient) //
                    .map(c -> (AsynchronousClient)c) //
                    .collect(Collectors.toList());

            if (asynClients.size() >= 2) {
                for (final AsynchronousClient asynClient : asynClients) {
                    if (roi.getResultAPIFunction() == null && asynClient.getClientTask(AbstractClient.CSApiFunction.CALL) == null) {
                        m_status.addStatus(
                                RteOperationStatus.NOT_MAPPED_ASYNC_CLIENT_SAME_PORT_OPERATION(//
                                        roi.getPortInstance().toString(), //
                                        DataModelAccess.getASPath(roi.getClientServerOperation())));
                        break;
                    }
                }
            }
        }
    }

    private void verifyNvmRamBlockAccessInDifferentPartitions() {
        for (final NvRamBlock nvRamBlock : IntermediateModel.getInstance().getPartitions().stream()
                .flatMap(p -> p.getNvComponentInstances().stream())
                .flatMap(nv -> nv.getNvRamBlocks().values().stream())
                .collect(Collectors.toList())) {
            // Each NV block data mapping is read through checkVariableInstanceRef, and a null
            // result skips that kind. Read data is looked up on a provide port and written data on
            // a require port. Written-read data is looked up on both. Each port with
            // inter-partition connections is reported, so one mapping can raise up to four issues.
            for (final INvBlockDataMapping nvBlockDataMapping : nvRamBlock.getBlockDescriptor().getNvBlockDataMappings()) {
                final IVariableInAtomicSWCTypeInstanceRef readNvData = APIAndRunnableAllocator.checkVariableInstanceRef(//
                        nvBlockDataMapping.getReadNvData());
                if (readNvData != null) {
                    final SwcPPortInstance pPortInstance =
                            nvRamBlock.getNvSoftwareComponentInstance()
                                    .getProvidePortInstance(readNvData.getPortPrototype());
                    if (!pPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
                        m_status.addStatus(
                                RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(//
                                        nvRamBlock.getName(),//
                                        nvRamBlock.getNvSoftwareComponentInstance().getName(),//
                                        "[SWS_Rte_07343]"//
                                ));
                    }
                }
                final IVariableInAtomicSWCTypeInstanceRef writtenNvData = APIAndRunnableAllocator.checkVariableInstanceRef(//
                        nvBlockDataMapping.getWrittenNvData());
                if (writtenNvData != null) {
                    final SwcRPortInstance rPortInstance =
                            nvRamBlock.getNvSoftwareComponentInstance()
                                    .getRequirePortInstance(writtenNvData.getPortPrototype());
                    if (!rPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
                        m_status.addStatus(
                                RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(//
                                        nvRamBlock.getName(),//
                                        nvRamBlock.getNvSoftwareComponentInstance().getName(),//
                                        "[SWS_Rte_07343]"//
                                ));
                    }
                }
                final IVariableInAtomicSWCTypeInstanceRef writtenReadNvData = APIAndRunnableAllocator.checkVariableInstanceRef(//
                        nvBlockDataMapping.getWrittenReadNvData());
                if (writtenReadNvData != null) {
                    final SwcPPortInstance pPortInstance =
                            nvRamBlock.getNvSoftwareComponentInstance()
                                    .getProvidePortInstance(writtenReadNvData.getPortPrototype());
                    if (!pPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
                        m_status.addStatus(
                                RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(//
                                        nvRamBlock.getName(),//
                                        nvRamBlock.getNvSoftwareComponentInstance().getName(),//
                                        "[SWS_Rte_07343]"//
                                ));
                    }
                    final SwcRPortInstance rPortInstance =
                            nvRamBlock.getNvSoftwareComponentInstance()
                                    .getRequirePortInstance(writtenReadNvData.getPortPrototype());
                    if (!rPortInstance.getInterPartitionConnectedPorts().isEmpty()) {
                        m_status.addStatus(
                                RteOperationStatus.NVRAM_BLOCK_REFRENCED_BY_SWCS_IN_DIFFERENT_PARTITIONS(//
                                        nvRamBlock.getName(),//
                                        nvRamBlock.getNvSoftwareComponentInstance().getName(),//
                                        "[SWS_Rte_07343]"//
                                ));
                    }
                }
            }
        }
    }

    /**
     * [SWS_Rte_03909]
     *
     *
     */
    private void verifyCoherencyGroups() {
        final Collection<CoherencyGroup> coherencyGroups = IntermediateModel.getInstance().getCoherencyGroups()
                .values();
        for (final CoherencyGroup coherencyGroup : coherencyGroups) {
            // All tasks of the coherency group's runnables are collected, with the second argument
            // false. More than one task raises one issue named by the group's path.
            final Set<OsTask> mappedTasks = TaskPreemptionInfo.collectMappedTasks(coherencyGroup.getRunnableInstances(),
                                                                                  false
            );
            if (mappedTasks.size() > 1) {
                m_status.addStatus(//
                        RteOperationStatus.ONE_TASK_PER_COHERENCY_GROUP(coherencyGroup.getDCtxt().getPath())//
                );
            }
        }
    }

    // [SWS_Rte_08029] - done here since need to pass BSW and Composition DI together
    private void verifyParameterComponent() {
        // Each parameter data instance on the provide ports of the parameter component instances
        // is checked as 1-to-N against its connected parameter instances.
        IntermediateModel.getInstance().getParameterComponentInstances().stream()//
                .flatMap(p -> p.getProvidePortInstances().stream())//
                .flatMap(port -> port.getParameterDataInstances().stream())//
                .forEachOrdered(pdi -> verifiyRipsEnabledFID(pdi, pdi.getName(), pdi
                        .getConnectedParameterDataInstances(), true));
    }

    /**
     * Verify that only one unique FID is present within a group of connected Data Instances where RipsEnabledFID is true
     * [SWS_Rte_08031] [SWS_Rte_08029] [SWS_Rte_08080]
     *
     * @param connectedDIs
     * @param is1ToN
     */
    private void verifiyRipsEnabledFID(final RipsDataInstance.IRipsDataInstance di, final String dataPrototypeName,
            final Set<? extends RipsDataInstance.IRipsDataInstance> connectedDIs, final boolean is1ToN) {
        // Only a data instance without its own RIPS container and with more than one connected
        // instance is checked. If any connected instance has a container, one issue names that
        // instance's FID and container. findAny does not promise which instance is chosen when
        // several qualify.
        if (di.getRipsContainer() == null && connectedDIs.size() > 1) {
            final Optional<? extends RipsDataInstance.IRipsDataInstance> connectedDIWithRipsContainer = //
                    connectedDIs.stream()//
                            .filter(cdi -> (cdi.getRipsContainer() != null))//
                            .findAny();
            if (connectedDIWithRipsContainer.isPresent()) {
                // is1ToN only picks the message: 1-to-N when a provider was checked against its
                // receivers, N-to-1 otherwise.
                m_status.addStatus(is1ToN //
                        ? RteOperationStatus.INVALID_RIPS_CONFIGURATION_1_TO_N_COMMUNICATION(dataPrototypeName, //
                                connectedDIWithRipsContainer.get().getRipsEnabledFIDName(),  //
                                connectedDIWithRipsContainer.get().getRipsContainer().getName()) //
                        : RteOperationStatus.INVALID_RIPS_CONFIGURATION_N_TO_1_COMMUNICATION(dataPrototypeName, //
                                connectedDIWithRipsContainer.get().getRipsEnabledFIDName(),  //
                                connectedDIWithRipsContainer.get().getRipsContainer().getName()) //
                );
            }
        }
    }

    private void verifyRunnableInstancesMapToInitRunnableBatch() {
        for (final Map.Entry<AbstractPModeDeclarationGroupInstance, List<AbstractExecutableInstance>> entry : IntermediateModel.getInstance().getAllExecInstances().entrySet()) {
            final AbstractPModeDeclarationGroupInstance msegi = entry.getKey();
            // Only mode groups present in the mapped-executables map are checked. removeAll then
            // leaves in the list from the all-executables entry only the executables that are not
            // mapped. Example: R1, R2 and R3 with R1 mapped leave R2 and R3. The message then
            // reads "R1" and "R2,R3 : " followed by the group name.
            final List<AbstractExecutableInstance> mappedExecutables = IntermediateModel.getInstance().getMappedExecInstances().get(msegi);
            if (mappedExecutables != null) {
                final List<AbstractExecutableInstance> allExecutables = entry.getValue();
                allExecutables.removeAll(mappedExecutables);
                if (!allExecutables.isEmpty()) {
                    m_status.addStatus(//
                            RteOperationStatus.RTE_ON_ENTRY_RUNNABLES_NOT_MAPPED_TO_INIT_RUNNABLE_BATCH(//
                                    mappedExecutables.stream().map(ri -> ri.getName()).collect(Collectors.joining(",")), allExecutables.stream().map(ri -> ri.getName())
                                            .collect(Collectors.joining(",")) + " : " + msegi.getName())//
                    );
                }
            }
        }
    }

    /**
     * [SWS_Rte_07308]
     *
     */
    private void verifyComContainerEcucPartitions() {
        final Set<ComContainer> allContainers = new LinkedHashSet<>();
        allContainers.addAll(IntermediateModel.getInstance().getEcucAccessor().com.getComSignalsAndSignalGroups());
        allContainers.addAll(IntermediateModel.getInstance().getEcucAccessor().ldcom.getLdComSignals());
        for (final ComContainer comContainer : allContainers) {
            final DCtxt ecucPartition = comContainer.getEcucPartition();
            // Containers without an EcuC partition are skipped. For the others, some model
            // partition must share that EcuC partition, compared with null-safe equality. That
            // partition must also contain a BSW module instance whose description short name is
            // "LdCom" for LdCom containers or "Com" for all others.
            final String moduleName = comContainer instanceof LdComSignalContainer ? "LdCom" : "Com";
            if (ecucPartition == null) {
                /*
                 * [SWS_Rte_07307] failure at validation time, no verification here
                 */
            } else if (!IntermediateModel.getInstance().getPartitions().stream().anyMatch(p -> //
                    GeneralHelpers.nullSafeEquals(p.getEcucPartition(), ecucPartition) && //
                            p.getBswModuleInstances().stream().anyMatch(bswmi -> bswmi.getBswModuleDescription().getShortName().equals(moduleName)))) {
                m_status.addStatus(//
                        RteOperationStatus.COM_LDCOM_CONTAINER_ECUC_PARTITION_COM_LDCOM_MODULE_ECUC_PARTITION_MISMATCH(comContainer.getIpdu().getPath(), ecucPartition.getPath()));
            }
        }
    }

    private void verifyComPreparationMainFunctionsTx(final Partition p) {
        // Runs only with the one-per-main-function send queue strategy, and only for Com IP
        // channels whose destinations include this partition.
        if (m_ecucAccessor.rte.getSendSignalQueueStrategy() ==
                EcuCDataModelAccessor.SendSignalQueueStrategy.ONE_PER_MAIN_FUNCTION) {
            final Collection<AbstractSingleIpChannel> values = IntermediateModel.getInstance().getIpChannels().values();
            final LinkedHashSet<ComIPChannel> comIPChannels = values.stream()
                                                                    .filter(chn -> chn instanceof ComIPChannel)
                                                                    .map(chn -> (ComIPChannel)chn)
                                                                    .filter(chn -> chn.getDestPartitions().contains(p))
                                                                    .collect(Collectors.toCollection(LinkedHashSet::new));
            for (final ComIPChannel comIPChannel : comIPChannels) {
                // A channel without a transmission preparation callback raises the invalid main
                // function issue with an empty name and is skipped.
                if (comIPChannel.getComTransPrepCallback() == null) {
                    m_status.addStatus(
                            RteOperationStatus.COM_PREPARATION_INVALID_COM_MAIN_FUNC_REF_FOR_TX_IP_PDU(""
                            ));
                    continue;
                }
                final String mainFunctionName = comIPChannel.getComTransPrepCallback().getComMainFunction().
                        getMainFunctionName();
                final AbstractBswModuleEntity mainFunctionExecutable = comIPChannel.getComTransPrepCallback().
                        getComMainFunction().getMainFunctionExecutable();
                // A known main function executable must be mapped to exactly one task; zero or
                // several tasks raise an issue. Without an executable, the name is looked up in
                // the other partitions. If found elsewhere, the wrong-partition issue is raised;
                // if found nowhere, the invalid reference issue.
                if (mainFunctionExecutable != null) {
                    final Set<OsTask> tasks =
                            mainFunctionExecutable.getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All);
                    if (tasks.size() != 1) {
                        // [SWS_Rte_06560]
                        m_status.addStatus(
                                RteOperationStatus.COM_PREPARATION_INVALID_MAPPING_COM_MAIN_FUNC_FOR_TX_IP(
                                        mainFunctionName));
                    }
                } else {
                    final Optional<Partition> foundOnWrongPartition =//
                            IntermediateModel.getInstance().getPartitions().stream()//
                                    .filter(other -> other != p && other.getBswModuleEntity(mainFunctionName) != null)//
                                    .findFirst();
                    if (foundOnWrongPartition.isPresent()) {
                        m_status.addStatus(
                                RteOperationStatus.COM_PREPARATION_MAPPING_COM_MAIN_FUNC_TASK_AND_PDU_NOT_ON_SAME_PARTITION(
                                        mainFunctionName, foundOnWrongPartition.get().getName(),
                                        p.getName()
                                ));

                    } else {
                        m_status.addStatus(
                                RteOperationStatus.COM_PREPARATION_INVALID_COM_MAIN_FUNC_REF_FOR_TX_IP_PDU(
                                        mainFunctionName
                                ));
                    }
                }
            }
        }
    }

    private void verifyComCallbacksMainFunctionsRx(final Partition p) {
        // Empty names are filtered out, and the LinkedHashSet keeps each name once in first-seen
        // order.
        final LinkedHashSet<String> mainFuncNames =
                // names of all Rx main functions of this partition
                p.getComMainFunctions().stream()
                 .filter(c -> c instanceof ComMainFunctionRx)
                 .map(mainFunc -> ((ComMainFunctionRx)mainFunc).getMainFunctionName())
                 .filter(mainFuncName -> !mainFuncName.isEmpty()) // skip empty main function names
                 .collect(Collectors.toCollection(LinkedHashSet::new));

        for (final String mainFunctionName : mainFuncNames) {
            // A name missing from this partition is reported only when another partition has it. A
            // name found nowhere raises nothing here.
            if (p.getBswModuleEntity(mainFunctionName) == null) {
                final Optional<Partition> foundOnWrongPartition =//
                        IntermediateModel.getInstance().getPartitions().stream()//
                                .filter(other -> other != p && other.getBswModuleEntity(mainFunctionName) != null)//
                                .findFirst();
                // findFirst returns the first other partition in model order, and that partition
                // is the one named in the message.
                if (foundOnWrongPartition.isPresent()) {
                    m_status.addStatus(
                            RteOperationStatus.COM_CALLBACK_MAPPING_COM_MAIN_FUNC_TASK_AND_PDU_NOT_ON_SAME_PARTITION(
                                    mainFunctionName, foundOnWrongPartition.get().getName(),
                                    p.getName()
                            ));

                }
            }
        }
    }
}
