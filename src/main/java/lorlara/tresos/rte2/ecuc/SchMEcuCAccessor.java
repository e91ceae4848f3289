/*
 * Answers queries against the BSW scheduling (SchM) configuration node, which is fetched from the
 * EcuC accessor once at construction. It covers BSW module instances and their event-to-task and
 * event-to-ISR mappings, exclusive area implementations, trigger, mode group, client-server and
 * sender-receiver connections, and general SchM settings. Most per-instance lookups first find the
 * module instance by its implementation reference string through getBswModuleInstance, then read
 * child parameters or run xpath queries relative to it. Two maps keyed by exclusive area path and
 * implementation reference are filled on first use, and nothing in this class clears or rebuilds
 * them. When the SchM node is absent, several list queries return empty lists and the general
 * settings fall back to defaults.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor.ScheduleTableActivation;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;

public class SchMEcuCAccessor
{
    /**
     * Source of the SchM and OS configuration nodes and of the RTE settings used when building the
     * RIPS cache.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;
    /**
     * Null when no SchM configuration exists; the null-checking methods below fall back to empty
     * lists or defaults in that case.
     */
    private final DCtxt m_ctxtSchM;

    // Map<ExclusiveAreaRef+BswImplementationRef, EAUserCalloutApis>
    private Map<Pair<String, String>, Pair<String, String>> schMEaUserCalloutApisCache = null;

    // Map<ExclusiveAreaRef+BswImplementationRef, RipsContainer>
    private Map<Pair<String, String>, RipsContainer> schmEaRipsContainerCache = null;

    public SchMEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor)
    {
        this.m_ecuCDataModelAccessor = ecuCDataModelAccessor;
        // Relies on the accessor field assigned just above; the node is read once here and not
        // looked up again later.
        this.m_ctxtSchM = this.m_ecuCDataModelAccessor.getSchMConfigurationNode();
    }

    /**
     * Returns the enter and exit callout names for the exclusive area as used by the given module
     * instance, or null when no USER_CALLOUT implementation matches. The first call builds the
     * cache from every matching implementation across all instances. Later calls only read it.
     */
    public Pair<String, String> getSchMUserCalloutEnterExitApis(IExclusiveArea ea, BswModuleInstance bswModuleInst)
    {
        if(this.schMEaUserCalloutApisCache == null)
        {
            this.schMEaUserCalloutApisCache = new LinkedHashMap<>();
            for(Pair<DCtxt, DCtxt> eai : this.getPairsOfBswExclsuiveAreaImplAndBswModuleInstanceForEAMechanism("USER_CALLOUT"))
            {
                // The configured reference is stripped of its AS prefixes, so that it compares
                // equal to the plain AS path used as the lookup key below.
                final String eaRef = EcuCDataModelAccessor.stripASPrefixes(eai.getFirst().get("RteBswExclusiveAreaRef").var.getValue());
                // The second key part is the implementation reference of the module instance that
                // owns this exclusive area implementation.
                final Pair<String, String> key = new Pair<String, String>(eaRef, EcuCDataModelAccessor.getRefString(eai.getLast(), "RteBswImplementationRef"));
                // When the same area and implementation appear more than once, the first entry
                // found is kept and later ones are ignored.
                if(this.schMEaUserCalloutApisCache.get(key) == null)
                {
                    Pair<String, String> eaUCApis = new Pair<String, String>(
                            eai.getFirst().get("ExclusiveAreaUserCalloutEnter").var.getValue(),
                            eai.getFirst().get("ExclusiveAreaUserCalloutExit").var.getValue());
                    this.schMEaUserCalloutApisCache.put(key, eaUCApis);
                }
            }
        }

        // A hit needs DataModelAccess.getASPath to produce exactly the same text as the stripped
        // reference stored in the key. The instance's implementation reference must also equal the
        // stored one.
        return this.schMEaUserCalloutApisCache.get(new Pair<String, String>(DataModelAccess.getASPath(ea), bswModuleInst.getImplementationRef()));
    }

    /**
     * Returns the RIPS container responsible for the exclusive area within the given module
     * instance, or null. The cache is built on the first call. If RIPS support is disabled at that
     * moment, the map stays empty, and every later call returns null.
     */
    public RipsContainer getRipsContainerForExclusiveArea(IExclusiveArea ea, BswModuleInstance bswModuleInst)
    {
        if(this.schmEaRipsContainerCache == null)
        {
            this.schmEaRipsContainerCache = new LinkedHashMap<>();
            if(m_ecuCDataModelAccessor.rte.isRteRipsSupportEnabled())
            {
                for(Pair<DCtxt, DCtxt> eai : this.getPairsOfBswExclsuiveAreaImplAndBswModuleInstanceForEAMechanism("RTE_PLUGIN"))
                {
                    final String eaRef = EcuCDataModelAccessor.stripASPrefixes(eai.getFirst().get("RteBswExclusiveAreaRef").var.getValue());
                    // Entries whose responsible plugin reference is missing or unset are skipped,
                    // so they yield null on lookup.
                    final DCtxt ripsRef = eai.getFirst().get("RteBswExclusiveAreaResponsibleRipsPluginRef");
                    if(ripsRef != null && ripsRef.ref.getRef() != null)
                    {
                        // Unlike the user callout cache, put overwrites, so the last duplicate
                        // wins. The value is null when the referenced plugin is not in the RTE's
                        // RIPS cache.
                        this.schmEaRipsContainerCache.put(new Pair<String, String>(eaRef, EcuCDataModelAccessor.getRefString(eai.getLast(), "RteBswImplementationRef")),
                                this.m_ecuCDataModelAccessor.rte.getRipsDcTxtToRipsContainerCache().get(ripsRef.ref.getRef()));
                    }
                }
            }
        }

        return this.schmEaRipsContainerCache.get(new Pair<String, String>(DataModelAccess.getASPath(ea), bswModuleInst.getImplementationRef()));
    }

    /**
     * Pairs each exclusive area implementation whose mechanism equals the given literal with its
     * owning module instance. Order follows instance order, then implementation order within each
     * instance.
     */
    private List<Pair<DCtxt, DCtxt>> getPairsOfBswExclsuiveAreaImplAndBswModuleInstanceForEAMechanism(String implMechanism)
    {
        final List<Pair<DCtxt, DCtxt>> instances = new LinkedList<Pair<DCtxt, DCtxt>>();
        for(DCtxt bswi : this.getBswModuleInstances())
        {
            // The mechanism string is embedded as a single-quoted literal in the xpath predicate.
            for(DCtxt eai : bswi.xpath.getAll("RteBswExclusiveAreaImpl/*[RteExclusiveAreaImplMechanism='" + implMechanism + "']"))
            {
                instances.add(new Pair<DCtxt, DCtxt>(eai, bswi));
            }
        }
        return instances;
    }

    /**
     * Entries of the RteBswModuleInstance list, or an empty immutable list when there is no SchM
     * node.
     */
    public List<DCtxt> getBswModuleInstances()
    {
        if(m_ctxtSchM != null)
        {
            return m_ctxtSchM.ctr.getEntries("RteBswModuleInstance");
        }

        return Collections.<DCtxt> emptyList();
    }

    /**
     * Linear scan that returns the first instance whose implementation reference equals the
     * argument. Instances without that reference are skipped. A null argument or no match gives
     * null.
     */
    public DCtxt getBswModuleInstance(String bswModuleImplementationRef)
    {
        for(final DCtxt bswmi : this.getBswModuleInstances())
        {
            final String ref = this.getBswModuleImplementationRef(bswmi);
            if((ref != null) && ref.equals(bswModuleImplementationRef))
            {
                return bswmi;
            }
        }

        return null;
    }

    public String getBswModuleImplementationRef(DCtxt bswModuleInstance)
    {
        return EcuCDataModelAccessor.getRefString(bswModuleInstance, "RteBswImplementationRef");
    }

    /**
     * The second argument is matched against the instance's implementation reference. The event
     * reference gets the AS path prefix added before it is compared in the xpath. The first
     * matching mapping is returned, or null when the instance or the mapping is missing.
     */
    public DCtxt getBswEventToTaskMapping(String bswEventRef, String bswModuleInstanceRef)
    {
        DCtxt eventToTaskMapping = null;
        final DCtxt bswModuleInstance = this.getBswModuleInstance(bswModuleInstanceRef);
        if(bswModuleInstance != null)
        {
            final List<DCtxt> eventToTaskMappings = bswModuleInstance.xpath.getAll(
                    "RteBswEventToTaskMapping/*[RteBswEventRef='" + EcuCDataModelAccessor.addASPathPrefix(bswEventRef) + "']");

            if((eventToTaskMappings != null) && !eventToTaskMappings.isEmpty())
            {
                eventToTaskMapping = eventToTaskMappings.get(0);
            }
        }
        return eventToTaskMapping;
    }

    /**
     * Builds the task reference as the OS node's ASPath, a slash, and the task name. For example,
     * with an OS path "/P/Os" and task "T1", it matches mappings whose RteBswMappedToTaskRef
     * equals "/P/Os/T1". Results span all module instances. Both the SchM node and the OS node
     * must exist.
     */
    public List<DCtxt> getBswEventToTaskMappings(String taskName)
    {
        if((this.m_ctxtSchM != null) && (this.m_ecuCDataModelAccessor.getOsConfigurationNode() != null))
        {
            return m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswEventToTaskMapping/*[RteBswMappedToTaskRef='" + m_ecuCDataModelAccessor
                    .getOsConfigurationNode().getPath("ASPath") + "/" + taskName + "']");
        }

        return Collections.<DCtxt> emptyList();
    }

    /**
     * Every task mapping of every module instance, in model order.
     */
    public List<DCtxt> getBswEventToTaskMappings()
    {
        if(m_ctxtSchM != null)
        {
            return m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswEventToTaskMapping/*");
        }

        return Collections.<DCtxt> emptyList();
    }

    /**
     * Full reference string of the mapped task, as opposed to the short name returned by the next
     * method.
     */
    public String getTaskRefOfMapping(DCtxt bswEventToTaskMapping)
    {
        return EcuCDataModelAccessor.getRefString(bswEventToTaskMapping, "RteBswMappedToTaskRef");
    }

    public String getTaskNameOfMapping(DCtxt bswEventToTaskMapping)
    {
        return EcuCDataModelAccessor.getRefName(bswEventToTaskMapping, "RteBswMappedToTaskRef");
    }

    /**
     * A missing activation offset is reported as 0.0.
     */
    public double getBswActivationOffsetOfMapping(DCtxt bswEventToTaskMapping)
    {
        Double ret = EcuCDataModelAccessor.getDouble(bswEventToTaskMapping, "RteBswActivationOffset");
        return(ret == null ? 0.0 : ret.doubleValue());
    }

    /**
     * Returns -1 when the mapping or its position parameter is absent. The int value is widened to
     * long.
     */
    public long getPosititionInTaskOfMapping(DCtxt bswEventToTaskMapping)
    {
        long retVal = -1;
        if(bswEventToTaskMapping != null)
        {
            final DCtxt positition = bswEventToTaskMapping.get("RteBswPositionInTask");
            if(positition != null)
            {
                retVal = positition.var.getInt();
            }
        }
        return retVal;
    }

    /**
     * An absent queue length parameter is reported as 0.
     */
    public long getServerQueueLengthOfMapping(DCtxt bswEventToTaskMapping)
    {
        final DCtxt length = bswEventToTaskMapping.get("RteBswServerQueueLength");
        return(length != null ? length.var.getInt() : 0);
    }

    /**
     * An absent limit is reported as 0.
     */
    public long getMaxNrOfProcessedRequestsOfMapping(DCtxt bswEventToTaskMapping)
    {
        final DCtxt maxReq = bswEventToTaskMapping.get("RteMaxNrOfProcessedRequests");
        return(maxReq != null ? maxReq.var.getInt() : 0);
    }

    /**
     * Same lookup as the task variant, but over the ISR mapping list. The first match or null is
     * returned.
     */
    public DCtxt getBswEventToIsrMapping(String bswEventRef, String bswModuleInstanceRef)
    {
        DCtxt eventToIsrMapping = null;
        final DCtxt bswModuleInstance = this.getBswModuleInstance(bswModuleInstanceRef);
        if(bswModuleInstance != null)
        {
            final List<DCtxt> eventToIsrMappings = bswModuleInstance.xpath
                    .getAll("RteBswEventToIsrMapping/*[RteBswEventRef='" + EcuCDataModelAccessor.addASPathPrefix(bswEventRef) + "']");

            if((eventToIsrMappings != null) && !eventToIsrMappings.isEmpty())
            {
                eventToIsrMapping = eventToIsrMappings.get(0);
            }
        }
        return eventToIsrMapping;
    }

    /**
     * Every ISR mapping of every module instance.
     */
    public List<DCtxt> getBswEventToIsrMappings()
    {
        if(m_ctxtSchM != null)
        {
            return m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswEventToIsrMapping/*");
        }

        return Collections.<DCtxt> emptyList();
    }

    public String getIsrRefOfMapping(DCtxt bswEventToIsrMapping)
    {
        return EcuCDataModelAccessor.getRefString(bswEventToIsrMapping, "RteBswMappedToIsrRef");
    }

    public String getIsrNameOfMapping(DCtxt bswEventToIsrMapping)
    {
        return EcuCDataModelAccessor.getRefName(bswEventToIsrMapping, "RteBswMappedToIsrRef");
    }

    /**
     * Returns -1 when the position parameter is absent.
     */
    public long getPositionInIsrOfMapping(DCtxt bswEventToIsrMapping)
    {
        final DCtxt positition = bswEventToIsrMapping.get("RteBswPositionInIsr");
        if(positition == null)
        {
            return -1;
        }
        return positition.var.getInt();
    }

    /**
     * Exposed for XML binding under the given element name. The default is RELATIVE. ABSOLUTE is
     * chosen only when the configured text, upper-cased, equals ABSOLUTE's name, so "absolute"
     * gives ABSOLUTE and any other value gives RELATIVE.
     */
    @XmlElement(name = "schMOsScheduleTableActivationMechanism")
    public ScheduleTableActivation getOsScheduleTableActivationMechanism()
    {
        ScheduleTableActivation retVal = ScheduleTableActivation.RELATIVE;
        DCtxt node;
        if(m_ctxtSchM != null
                && (node = m_ctxtSchM.get("RteBswGeneral/RteSchMOsScheduleTableActivationMechanism")) != null)
        {
            final String schedTablActivation = node.var.getValue();
            if((schedTablActivation != null)
                    && ScheduleTableActivation.ABSOLUTE.toString().equals(schedTablActivation.toUpperCase()))
            {
                retVal = ScheduleTableActivation.ABSOLUTE;
            }

        }

        return retVal;
    }

    /**
     * Falls back to 0.1 when the SchM node or the offset parameter is missing. The float value is
     * widened to double.
     */
    public double getOsScheduleTableOffset()
    {
        double retVal = 0.1;
        DCtxt node;
        if(m_ctxtSchM != null
                && (node = m_ctxtSchM.get("RteBswGeneral/RteSchMOsScheduleTableOffset")) != null)
        {
            retVal = node.var.getFloat();
        }

        return retVal;
    }

    /**
     * True only when the SchM node exists, the parameter exists and its value is true.
     */
    @XmlElement
    public boolean isSchMVersionAPIUsed()
    {
        DCtxt node;
        return(m_ctxtSchM != null
                && (node = m_ctxtSchM.get("RteBswGeneral/RteSchMVersionInfoApi")) != null
                && node.var.getBool());
    }

    /**
     * The instance is found by implementation reference. A missing instance or parameter counts as
     * false.
     */
    public boolean isASR31SchMExclusiveAreaAPISupport(String bswmImplementationRef)
    {
        final DCtxt bswModuleInstance = this.getBswModuleInstance(bswmImplementationRef);
        final DCtxt eaApiSupport = (bswModuleInstance != null) ? bswModuleInstance.get("ASR31SchMExclusiveAreaAPISupport") : null;
        return ((eaApiSupport != null) && eaApiSupport.var.getBool());
    }

    /**
     * Same pattern as above for the instance-parameter flag; missing data counts as false.
     */
    public boolean isASR31SchMExclusiveAreaAPIUseInstanceParameter(String bswmImplementationRef)
    {
        final DCtxt bswModuleInstance = this.getBswModuleInstance(bswmImplementationRef);
        final DCtxt useInstanceParameter = (bswModuleInstance != null) ? bswModuleInstance.get("ASR31SchMExclusiveAreaAPIUseInstanceParameter") : null;
        return ((useInstanceParameter != null) && useInstanceParameter.var.getBool());
    }

    /**
     * A null xpath result is replaced by a new, modifiable empty list.
     */
    public List<DCtxt> getAllRequiredTriggerConnections()
    {
        final List<DCtxt> allRequiredTriggerConnections = this.m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswRequiredTriggerConnection/*");
        return((allRequiredTriggerConnections != null) ? allRequiredTriggerConnections : new ArrayList<DCtxt>());
    }

    /**
     * Follows the released-side reference to its module instance and returns that instance's
     * implementation reference, or null when the reference parameter is absent.
     */
    public String getBswReleasedTriggerModInstRef(DCtxt ctrRteBswRequiredTriggerConnection)
    {
        final DCtxt node = ctrRteBswRequiredTriggerConnection.get("RteBswReleasedTriggerModInstRef");
        if(node == null)
        {
            return null;
        }

        return getBswModuleImplementationRef(node.ref.toRef());
    }

    /**
     * The required side is the instance that owns the connection. The connection's parent is the
     * connection list, and the grandparent is the module instance.
     */
    public String getBswRequiredTriggerModInstRef(DCtxt ctrRteBswRequiredTriggerConnection)
    {
        final DCtxt node = ctrRteBswRequiredTriggerConnection.getParent().getParent();
        if(node == null)
        {
            return null;
        }

        return getBswModuleImplementationRef(node);
    }

    /**
     * Uses a single-result xpath with the prefixed mode group reference. Returns null when the
     * instance is not found.
     */
    public DCtxt getRequiredModeGroupConnection(String bswModuleImplementationRef, String requiredModeGroupRef)
    {
        final DCtxt bswmInstance = this.getBswModuleInstance(bswModuleImplementationRef);
        if(bswmInstance != null)
        {
            final DCtxt connection = bswmInstance.xpath
                    .get("RteBswRequiredModeGroupConnection/*[RteBswRequiredModeGroupRef='" + EcuCDataModelAccessor.addASPathPrefix(requiredModeGroupRef) + "']");
            return connection;
        }
        return null;
    }

    /**
     * Returns the reference parameter node itself, not the instance it points to, or null when the
     * connection or parameter is absent.
     */
    public DCtxt getProvidedModeGroupModuleInstance(DCtxt modeGroupConnection)
    {
        DCtxt moduleInstance = null;
        if(modeGroupConnection != null)
        {
            moduleInstance = modeGroupConnection.get("RteBswProvidedModeGrpModInstRef");
        }
        return moduleInstance;
    }

    /**
     * Returns an empty string, not null, when the connection or its reference is absent. Otherwise
     * the referenced path is returned with AS prefixes stripped.
     */
    public String getProvidedModeDeclarationGroupPrototypeRef(DCtxt modeGroupConnection)
    {
        String mdgp = "";
        if(modeGroupConnection != null)
        {
            DCtxt moduleInstance;
            if((moduleInstance = modeGroupConnection.get("RteBswProvidedModeGroupRef")) != null)
            {
                mdgp = EcuCDataModelAccessor.stripASPrefixes(moduleInstance.ref.getValue());
            }

        }
        return mdgp;
    }

    // TODO: to use RteBswModuleInstanceEcuCMapping from
    // /AUTOSAR/EcucDefs/Rte/Common?
    public DCtxt getMappedOsApplication(String bswModuleImplementationRef)
    {
        // Dereferences the OS application reference of the instance. Null when the instance or the
        // reference parameter is missing.
        final DCtxt bswmInstance = this.getBswModuleInstance(bswModuleImplementationRef);
        if(bswmInstance != null)
        {
            final DCtxt osApplicationRef = bswmInstance.xpath.get("RteMappedToOsApplicationRef");
            if(osApplicationRef != null)
            {
                return osApplicationRef.ref.toRef();
            }
        }
        return null;
    }

    /**
     * Loads the model root from the entry's own database and compares the entry's AS path with
     * each connection's stripped required-entry reference. The first connection whose provided
     * reference resolves to a client-server entry wins. Null is returned when none does.
     */
    public IBswModuleClientServerEntry getConnectedProvidedClientServerEntry(IBswModuleClientServerEntry csEntry)
    {
        final IEntity asr = csEntry.dbGetTresosDB().load(IAUTOSAR.class);
        final String csEntryASPath = DataModelAccess.getASPath(csEntry);

        // find first matching client server connection and map it to the referenced client server entry, if it exists
        final Optional<IBswModuleClientServerEntry> connectedEntry = this.getRequiredClientServerConnections().stream()
                .filter(conn -> csEntryASPath.equals(this.getEntryRef(conn, "RteBswRequiredClientServerEntryRef")))
                .map(conn -> DataModelAccess.getEntityByASPath(asr, this.getEntryRef(conn, "RteBswProvidedClientServerEntryRef")))
                .filter(entry -> entry instanceof IBswModuleClientServerEntry)
                .map(entry -> (IBswModuleClientServerEntry)entry)
                .findFirst();

        return connectedEntry.orElse(null);
    }

    /**
     * Required client-server connections across all module instances.
     */
    public Collection<DCtxt> getRequiredClientServerConnections()
    {
        return this.m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswRequiredClientServerConnection/*");
    }

    /**
     * Reads the named reference of the connection and strips its AS prefixes, so the result
     * compares with DataModelAccess.getASPath values.
     */
    public String getEntryRef(DCtxt connection, String refName)
    {
        return EcuCDataModelAccessor.stripASPrefixes(connection.ref.getValue(refName));
    }

    /**
     * @return A collection of all required mode management connections
     */
    public Collection<DCtxt> getRequiredModeManagementConnections()
    {
        // TODO: add RteBswRequiredModeSwitchConnection here?
        return this.m_ctxtSchM.xpath.getAll("RteBswModuleInstance/*/RteBswRequiredModeGroupConnection/*");
    }

    /**
     * @return A collection of all required sender receiver connections
     */
    public Collection<DCtxt> getRequiredSenderReceiverConnections()
    {
        // A null xpath result is replaced by an empty list, as for trigger connections.
        final List<DCtxt> allRequiredSenderReceiverConnections = this.m_ctxtSchM.xpath
                .getAll(
                        "RteBswModuleInstance/*/RteBswRequiredSenderReceiverConnection/*");
        return((allRequiredSenderReceiverConnections != null) ? allRequiredSenderReceiverConnections : new ArrayList<DCtxt>());
    }

    /**
     * Generic provided-side lookup. providedRefName names the reference parameter, which is
     * followed to its module instance. Returns null when that parameter is absent.
     */
    public String getProvidedDataModInstRef(DCtxt ctrRteBswRequiredConnection, String providedRefName)
    {
        final DCtxt node = ctrRteBswRequiredConnection.get(providedRefName);
        if(node == null)
        {
            return null;
        }

        return getBswModuleImplementationRef(node.ref.toRef());
    }

    /**
     * The connection's grandparent is its owning module instance, whose implementation reference
     * is returned.
     */
    public String getRequiredDataModInstRef(DCtxt ctrRteBswRequiredSenderReceiverConnection)
    {
        final DCtxt node = ctrRteBswRequiredSenderReceiverConnection.getParent().getParent();
        if(node == null)
        {
            return null;
        }

        return getBswModuleImplementationRef(node);
    }

    /**
     * Gets the RteBswTriggerSourceQueueLength for the given bswmi and the given ITrigger. Search will be done in SchM Trigger Connections using
     * RteBswExternalTriggerConfig.
     *
     * @param bswmi the BSW module instance
     * @param trigger the trigger source
     * @return long, 0 if no queue length was found
     */
    public long getRteBswExternalTriggerSourceQueueLength(BswModuleInstance bswmi, ITrigger trigger)
    {
        // Delegates with the external trigger configuration container name.
        return getRteBswTriggerSourceQueueLength(bswmi, trigger, "RteBswExternalTriggerConfig");
    }

    /**
     * Gets the RteBswTriggerSourceQueueLength for the given bswmi and the given internal triggering point. Search will be done in SchM Trigger Connections using
     * RteBswInternalTriggerConfig.
     *
     * @param bswmi the BSW module instance
     * @param triggerPoint the internal triggering point
     * @return long, 0 if no queue length was found
     */
    public long getRteBswInternalTriggerSourceQueueLength(BswModuleInstance bswmi, IBswInternalTriggeringPoint triggerPoint)
    {
        // Delegates with the internal trigger configuration container name.
        return getRteBswTriggerSourceQueueLength(bswmi, triggerPoint, "RteBswInternalTriggerConfig");
    }

    /**
     * Finds the instance by the BSW module instance's implementation reference, then scans the
     * named configuration container. The first entry whose source reference resolves to an entity
     * equal to the trigger decides the result. Its queue length is returned, or 0 when that
     * parameter is missing. No instance or no match also gives 0.
     */
    private long getRteBswTriggerSourceQueueLength(BswModuleInstance bswmi, IEntity trigger, String triggerConfigCtr)
    {
        final String instanceRef = bswmi.getImplementationRef();
        final DCtxt bswInstance = getBswModuleInstance(instanceRef);

        if(bswInstance != null)
        {
            final List<DCtxt> entries = bswInstance.ctr.getEntries(triggerConfigCtr);
            if(entries != null)
            {
                for(final DCtxt rteBswTriggerConfig : entries)
                {
                    final DCtxt target = rteBswTriggerConfig.get("RteBswTriggerSourceRef");
                    final IEntity targetEntity = (target != null) ? DataModelAccess.getReferencedEntity(target) : null;
                    // An entry without a source reference yields a null entity here.
                    if(GeneralHelpers.nullSafeEquals(targetEntity, trigger))
                    {
                        final DCtxt rteBswTriggerSourceQueueLength = rteBswTriggerConfig.get("RteBswTriggerSourceQueueLength");
                        return(rteBswTriggerSourceQueueLength != null ? rteBswTriggerSourceQueueLength.var.getInt() : 0);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Full reference string of the OS event used by the mapping, versus the short name from the
     * next method.
     */
    public String getBswUsedOsEventRefOfMapping(DCtxt eventToTaskMapping)
    {
        return EcuCDataModelAccessor.getRefString(eventToTaskMapping, "RteBswUsedOsEventRef");
    }

    public String getBswUsedOsEventName(DCtxt eventToTaskMapping)
    {
        return EcuCDataModelAccessor.getRefName(eventToTaskMapping, "RteBswUsedOsEventRef");
    }

}
