/*
 * Creates the basic-software module instances for the configured BswImplementation entities, then
 * wires their require and provide elements together according to the SchM connection containers.
 * allocate runs the steps in a fixed order: it adds the partition and module instances first, then
 * connects mode groups, sender-receiver data and client-server operations, then checks mode group
 * references, and connects triggers last. Each connect step first indexes every require and
 * provide element of every partition in the IntermediateModel singleton. The index key is the
 * module's implementation ref plus an AUTOSAR path or trigger ref. The step then resolves each
 * configured connection through those maps. Unresolvable references are recorded on the shared
 * APIOperationStatus, and resolved pairs are linked as intra- or inter-partition depending on
 * whether both sides share a partition.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswExternalRTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Relies on m_autosarRoot, m_ecucAccessor and m_bswImplRefToModuleInstance inherited from the base
 * class; every connect step reads SchM configuration through m_ecucAccessor.schM.
 */
public class BswModuleInstanceAllocator extends AbstractBswModuleInstanceAllocator {

    /**
     * Both arguments are handed straight to the base class, which keeps the model root and ECU id
     * used by the lookups below.
     */
    public BswModuleInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    @Override
    public void allocate(APIOperationStatus status) {
        // With no BswImplementation under the root, nothing is allocated, no partition is added
        // and status is left untouched.
        Set<IEntity> bswImplementations = DataModelAccess.getEntitiesByType(m_autosarRoot, IBswImplementation.class);
        if (bswImplementations.size() > 0) {
            addBswPartition();
            addBswModuleInstances(bswImplementations, status);
            // Must run after addBswModuleInstances, because it walks module instances in the model
            // and resolves provided modules through m_bswImplRefToModuleInstance; it takes no
            // status, so broken references are only reported later by
            // validateModeDeclarationGroupInstances.
            connectModeDeclarationGroupInstances(m_bswImplRefToModuleInstance);
            connectVariableDataInstances(status);
            connectOperationInstances(status);
            validateModeDeclarationGroupInstances(status);
            // Any error added by an earlier step, including an unresolved connection reference,
            // makes the status fail this check, so no trigger is connected at all in that run.
            if (status.isOk()) {
                allocateTriggerConnections(status);
            }
        }
    }

    /**
     * Pairs each configured required trigger connection with one released and one required trigger
     * instance and records the link on the released side.
     */
    private void allocateTriggerConnections(APIOperationStatus status) {
        // Both maps are keyed by (implementation ref, trigger ref); if two triggers in one module
        // share a key, the later put overwrites the earlier, so only the last one visited can be
        // connected.
        Map<Pair<String, String>, BswExternalPTrigger> releasedTriggers = new LinkedHashMap<>();
        Map<Pair<String, String>, BswExternalRTrigger> requiredTriggers = new LinkedHashMap<>();

        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    for (BswExternalRTrigger requiredTriggerInstance : rpi.getTriggerInstances()) {
                        // Unlike the other connect steps, the second key part is the trigger's own
                        // ref string rather than an AUTOSAR path computed by DataModelAccess.
                        requiredTriggers.put(new Pair<>(bswModuleInstance.getImplementationRef(), requiredTriggerInstance
                                .getTriggerRef()), requiredTriggerInstance);
                    }
                }
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    for (BswExternalPTrigger releasedTriggerInstance : ppi.getTriggerInstances()) {
                        releasedTriggers.put(new Pair<>(bswModuleInstance.getImplementationRef(), releasedTriggerInstance
                                .getTriggerRef()), releasedTriggerInstance);
                    }
                }
            }
        }

        // Each container names both sides by a module instance ref and an entry ref; the lookups
        // below rebuild the same pair shape as the map keys.
        for (DCtxt ctrRteBswRequiredTriggerConnection : m_ecucAccessor.schM.getAllRequiredTriggerConnections()) {

            String bswReleasedTriggerModInst = m_ecucAccessor.schM
                    .getBswReleasedTriggerModInstRef(ctrRteBswRequiredTriggerConnection);

            String releasedTriggerRef = m_ecucAccessor.schM.getEntryRef(ctrRteBswRequiredTriggerConnection,
                    "RteBswReleasedTriggerRef");

            String bswRequiredTriggerModInst = m_ecucAccessor.schM
                    .getBswRequiredTriggerModInstRef(ctrRteBswRequiredTriggerConnection);

            String requiredTriggerRef = m_ecucAccessor.schM.getEntryRef(ctrRteBswRequiredTriggerConnection,
                    "RteBswRequiredTriggerRef");

            BswExternalRTrigger requiredTriggerInstance = requiredTriggers.get(new Pair<>(bswRequiredTriggerModInst,
                    requiredTriggerRef));

            BswExternalPTrigger releasedTriggerInstance = releasedTriggers.get(new Pair<>(bswReleasedTriggerModInst,
                    releasedTriggerRef));

            // Either side unresolved yields one INCONSISTENT_BSW_CONNECTION_REFS entry naming the
            // container and its grandparent, and the connection is skipped rather than
            // half-linked.
            if (releasedTriggerInstance == null || requiredTriggerInstance == null) {
                status.addStatus(RteOperationStatus.INCONSISTENT_BSW_CONNECTION_REFS(
                        ctrRteBswRequiredTriggerConnection.getName(), ctrRteBswRequiredTriggerConnection.getParent()
                                .getParent().getName(), "RteBswReleasedTriggerModInstRef",
                        "RteBswReleasedTriggerRef", "RteBswRequiredTriggerRef",
                        "RteBswRequiredTriggerConnection"));
                continue;
            }

            // A required trigger accepts a single provider: if two containers both point at the
            // same required trigger, the first one processed is linked and the second is reported
            // as MORE_THAN_ONE_BSW_PROVIDED_TRIGGER and skipped.
            if (requiredTriggerInstance.isConnected()) {
                status.addStatus(RteOperationStatus
                        .MORE_THAN_ONE_BSW_PROVIDED_TRIGGER(requiredTriggerInstance.getName(), requiredTriggerInstance
                                .getSwcBswInstance().toString()));
                continue;
            }

            // The partition comes from the module instance that owns each port instance.
            Partition requiredPartition = requiredTriggerInstance.getPortInstance().getParent().getPartition();
            Partition providedPartition = releasedTriggerInstance.getPortInstance().getParent().getPartition();

            // Equal partitions give an intra-partition link; otherwise an inter-partition link is
            // added on the same released trigger.
            if (providedPartition.equals(requiredPartition)) {
                releasedTriggerInstance.addConnectedIntraPartitionRequireTrigger(requiredTriggerInstance);
            } else {
                releasedTriggerInstance.addConnectedInterPartitionRequireTrigger(requiredTriggerInstance);
            }
        }
    }

    /**
     * Builds the same kind of index as the connect steps, keyed by implementation ref and the
     * AUTOSAR path of the mode group prototype, for both provided and required mode groups.
     */
    private void validateModeDeclarationGroupInstances(APIOperationStatus status) {
        Map<Pair<String, String>, BswPModeDeclarationGroupInstance> providedModeGroups = new LinkedHashMap<>();
        Map<Pair<String, String>, BswRModeDeclarationGroupInstance> requiredModeGroups = new LinkedHashMap<>();

        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    BswRModeDeclarationGroupInstance requiredModeGroupInstance = rpi.getModeDeclarationGroupInstance();
                    // Ports without a mode group return null and are left out of the index, so a
                    // connection naming such a port is reported as inconsistent.
                    if (requiredModeGroupInstance != null) {
                        requiredModeGroups.put(new Pair<>(bswModuleInstance.getImplementationRef(), DataModelAccess
                                .getASPath(requiredModeGroupInstance.getModeDeclarationGroupPrototype())), requiredModeGroupInstance);
                    }
                }
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    BswPModeDeclarationGroupInstance providedModeGroupInstance = ppi.getModeDeclarationGroupInstance();
                    if (providedModeGroupInstance != null) {
                        providedModeGroups.put(new Pair<>(bswModuleInstance.getImplementationRef(), DataModelAccess
                                .getASPath(providedModeGroupInstance.getModeDeclarationGroupPrototype())), providedModeGroupInstance);
                    }
                }
            }
        }

        // Only reports connections whose references cannot be resolved; connecting is done elsewhere
        for (DCtxt ctrRteBswRequiredModeMConnection : m_ecucAccessor.schM.getRequiredModeManagementConnections()) {
            // The provided module instance ref is read through a parameter name, while the
            // required side uses a fixed getter, matching the other connection kinds.
            String bswProvidedDataModInst = m_ecucAccessor.schM.getProvidedDataModInstRef(
                    ctrRteBswRequiredModeMConnection, "RteBswProvidedModeGrpModInstRef");
            String providedEntryRef = m_ecucAccessor.schM.getEntryRef(ctrRteBswRequiredModeMConnection,
                    "RteBswProvidedModeGroupRef");
            String bswRequiredDataModInst = m_ecucAccessor.schM
                    .getRequiredDataModInstRef(ctrRteBswRequiredModeMConnection);
            String requiredEntryRef = m_ecucAccessor.schM.getEntryRef(ctrRteBswRequiredModeMConnection,
                    "RteBswRequiredModeGroupRef");

            BswRModeDeclarationGroupInstance rmm = requiredModeGroups
                    .get(new Pair<>(bswRequiredDataModInst, requiredEntryRef));
            BswPModeDeclarationGroupInstance pmm = providedModeGroups
                    .get(new Pair<>(bswProvidedDataModInst, providedEntryRef));

            // The error text lists the provided module ref, provided group ref and required group
            // ref parameter names together, so it does not say which of them failed to resolve.
            if (rmm == null || pmm == null) {
                status.addStatus(RteOperationStatus.INCONSISTENT_BSW_CONNECTION_REFS(
                        ctrRteBswRequiredModeMConnection.getName(),
                        ctrRteBswRequiredModeMConnection.getParent().getParent().getName(),
                        "RteBswProvidedModeGrpModInstRef",
                        "RteBswProvidedModeGroupRef", "RteBswRequiredModeGroupRef",
                        "RteBswRequiredModeGroupConnection"));
                continue;
            }

        }
    }

    /**
     * Starts from each required mode group, finds its SchM connection by implementation ref and
     * prototype path, then follows the connection to the provided module instance, its
     * implementation, the module object, the prototype and finally the provided group instance. A
     * null at any step of that chain silently skips the group.
     */
    private void connectModeDeclarationGroupInstances(Map<String, BswModuleInstance> bswImplRefToModuleInstance) {
        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswInstance.getRequirePortInstances()) {
                    BswRModeDeclarationGroupInstance rmdgi = rpi.getModeDeclarationGroupInstance();
                    if (rmdgi != null) {
                        // A lookup is made for each required mode group, so a group with no
                        // configured connection simply stays unconnected here.
                        DCtxt modeGroupConnection = m_ecucAccessor.schM.getRequiredModeGroupConnection(
                                bswInstance.getImplementationRef(),
                                DataModelAccess.getASPath(rmdgi.getModeDeclarationGroupPrototype()));
                        if (modeGroupConnection != null) {
                            DCtxt moduleInstanceRef = m_ecucAccessor.schM
                                    .getProvidedModeGroupModuleInstance(modeGroupConnection);
                            if (moduleInstanceRef != null) {
                                // The module instance context is turned back into an
                                // implementation ref so it can be matched against the keys of
                                // bswImplRefToModuleInstance.
                                String implementationRef = m_ecucAccessor.schM
                                        .getBswModuleImplementationRef(moduleInstanceRef.ref.getRef());
                                BswModuleInstance connectedBswmi = bswImplRefToModuleInstance.get(implementationRef);
                                if (connectedBswmi != null) {
                                    // The provided prototype is resolved by its AUTOSAR path
                                    // against the model root; the cast assumes the path names a
                                    // mode declaration group prototype.
                                    IModeDeclarationGroupPrototype connectedMdgp = (IModeDeclarationGroupPrototype) DataModelAccess
                                            .getEntityByASPath(
                                                    m_autosarRoot,
                                                    m_ecucAccessor.schM
                                                            .getProvidedModeDeclarationGroupPrototypeRef(modeGroupConnection));
                                    if (connectedMdgp != null) {
                                        BswPModeDeclarationGroupInstance pmdgi = connectedBswmi
                                                .getProvidedModeGroupInstance(connectedMdgp);
                                        if (pmdgi != null) {
                                            // The partition is taken from the two group instances
                                            // themselves, whereas the other connect steps go
                                            // through the port instance's parent module.
                                            if (pmdgi.getPartition().equals(rmdgi.getPartition())) {
                                                pmdgi.addConnectedIntraPartitionModeDeclarationGroupInstance(rmdgi);
                                            } else {
                                                pmdgi.addConnectedInterPartitionModeDeclarationGroupInstance(rmdgi);
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs each configured client-server connection with one required and one provided operation
     * instance, keyed by implementation ref and the AUTOSAR path of the client-server operation.
     */
    private void connectOperationInstances(APIOperationStatus status) {

        Map<Pair<String, String>, BswPOperationInstance> pois = new LinkedHashMap<>();
        Map<Pair<String, String>, BswROperationInstance> rois = new LinkedHashMap<>();

        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    for (BswROperationInstance roi : rpi.getOperationInstances()) {
                        rois.put(new Pair<>(bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(roi
                                .getClientServerOperation())), roi);
                    }
                }
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    for (BswPOperationInstance poi : ppi.getOperationInstances()) {
                        pois.put(new Pair<>(bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(poi
                                .getClientServerOperation())), poi);
                    }
                }
            }
        }

        for (DCtxt csConn : m_ecucAccessor.schM.getRequiredClientServerConnections()) {
            String bswProvidedDataModInst = m_ecucAccessor.schM.getProvidedDataModInstRef(csConn,
                    "RteBswProvidedClientServerEntryModInstRef");
            String providedCsEntryRef = m_ecucAccessor.schM.getEntryRef(csConn,
                    "RteBswProvidedClientServerEntryRef");
            // The required module ref comes from the same getter used for sender-receiver and mode
            // connections, so only the provided side carries a client-server specific parameter
            // name.
            String bswRequiredDataModInst = m_ecucAccessor.schM.getRequiredDataModInstRef(csConn);
            String requiredCsEntryRef = m_ecucAccessor.schM.getEntryRef(csConn,
                    "RteBswRequiredClientServerEntryRef");

            BswROperationInstance roi = rois.get(new Pair<>(bswRequiredDataModInst, requiredCsEntryRef));
            BswPOperationInstance poi = pois.get(new Pair<>(bswProvidedDataModInst, providedCsEntryRef));

            // A missing provider or client yields INCONSISTENT_BSW_CONNECTION_REFS and no link.
            if (poi == null || roi == null) {
                status.addStatus(RteOperationStatus.INCONSISTENT_BSW_CONNECTION_REFS(csConn.getName(), csConn
                        .getParent().getParent().getName(), "RteBswProvidedClientServerEntryModInstRef",
                        "RteBswProvidedClientServerEntryRef",
                        "RteBswRequiredClientServerEntryRef",
                        "RteBswRequiredClientServerConnection"));
                continue;
            }

            // A client operation may reach only one server: with two containers for the same
            // required operation, the first links and the second adds
            // BSW_CLIENT_REQUIRED_ENTRY_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS and is skipped.
            if (roi.isConnected()) {
                status.addStatus(RteOperationStatus
                        .BSW_CLIENT_REQUIRED_ENTRY_CANNOT_BE_CONNECTED_TO_MULTIPLE_SERVERS(roi.getName(), roi
                                .getPortInstance().getParent().getName()));
                continue;
            }

            // No partition check is made here, and the link is stored on the provided operation,
            // which may collect several clients.
            poi.addConnectedOperationInstance(roi);
        }
    }

    /**
     * Pairs each configured sender-receiver connection with a required and a provided variable
     * data instance, keyed by implementation ref and the AUTOSAR path of the variable data
     * prototype.
     */
    private void connectVariableDataInstances(APIOperationStatus status) {
        Map<Pair<String, String>, BswPVariableDataInstance> providedData = new LinkedHashMap<>();
        Map<Pair<String, String>, BswRVariableDataInstance> requiredData = new LinkedHashMap<>();

        for (Partition partition : IntermediateModel.getInstance().getPartitions()) {
            for (BswModuleInstance bswModuleInstance : partition.getBswModuleInstances()) {
                for (BswRPortInstance rpi : bswModuleInstance.getRequirePortInstances()) {
                    for (BswRVariableDataInstance rvdi : rpi.getVariableDataInstances()) {
                        requiredData.put(
                                new Pair<>(bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(rvdi
                                        .getVariableDataPrototype())), rvdi);
                    }
                }
                for (BswPPortInstance ppi : bswModuleInstance.getProvidePortInstances()) {
                    for (BswPVariableDataInstance pvdi : ppi.getVariableDataInstances()) {
                        providedData.put(
                                new Pair<>(bswModuleInstance.getImplementationRef(), DataModelAccess.getASPath(pvdi
                                        .getVariableDataPrototype())), pvdi);
                    }
                }
            }
        }

        for (DCtxt ctrRteBswRequiredSenderReceiverConnection : m_ecucAccessor.schM
                .getRequiredSenderReceiverConnections()) {
            String bswProvidedDataModInst = m_ecucAccessor.schM.getProvidedDataModInstRef(
                    ctrRteBswRequiredSenderReceiverConnection, "RteBswProvidedDataModInstRef");
            String providedDataRef = m_ecucAccessor.schM.getEntryRef(ctrRteBswRequiredSenderReceiverConnection,
                    "RteBswProvidedVariableDataPrototypeRef");
            String bswRequiredDataModInst = m_ecucAccessor.schM
                    .getRequiredDataModInstRef(ctrRteBswRequiredSenderReceiverConnection);
            String requiredDataRef = m_ecucAccessor.schM.getEntryRef(ctrRteBswRequiredSenderReceiverConnection,
                    "RteBswRequiredVariableDataPrototypeRef");

            // Keys must match exactly: an implementation ref or prototype path that differs in any
            // character from the indexed value gives null.
            BswRVariableDataInstance rvdi = requiredData.get(new Pair<>(bswRequiredDataModInst, requiredDataRef));
            BswPVariableDataInstance pvdi = providedData.get(new Pair<>(bswProvidedDataModInst, providedDataRef));

            // Either side missing produces INCONSISTENT_BSW_CONNECTION_REFS and the connection is
            // skipped.
            if (pvdi == null || rvdi == null) {
                status.addStatus(RteOperationStatus.INCONSISTENT_BSW_CONNECTION_REFS(
                        ctrRteBswRequiredSenderReceiverConnection.getName(),
                        ctrRteBswRequiredSenderReceiverConnection.getParent().getParent().getName(),
                        "RteBswProvidedDataModInstRef",
                        "RteBswProvidedVariableDataPrototypeRef",
                        "RteBswRequiredVariableDataPrototypeRef",
                        "RteBswRequiredSenderReceiverConnection"));
                continue;
            }

            // There is no already-connected check here, so one required data element can be linked
            // to several providers, once per container.
            Partition userPartition = rvdi.getPortInstance().getParent().getPartition();
            Partition providedPartition = pvdi.getPortInstance().getParent().getPartition();

            // The link is stored on the required element, the opposite side from operations and
            // triggers, and equal partitions choose the intra-partition list.
            if (userPartition.equals(providedPartition)) {
                rvdi.addConnectedIntraPartitionVariableDataInstance(pvdi);
            } else {
                rvdi.addConnectedInterPartitionVariableDataInstance(pvdi);
            }
        }
    }
}
