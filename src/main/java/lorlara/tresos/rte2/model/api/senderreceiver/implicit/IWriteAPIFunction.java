package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractTriggerOccurredEventInstance;
import lorlara.tresos.rte2.model.events.BackgroundEventInstance;
import lorlara.tresos.rte2.model.events.DataReceiveErrorEventInstance;
import lorlara.tresos.rte2.model.events.DataReceivedEventInstance;
import lorlara.tresos.rte2.model.events.DataSendCompletedEventInstance;
import lorlara.tresos.rte2.model.events.DataWriteCompletedEventInstance;
import lorlara.tresos.rte2.model.events.InitEventInstance;
import lorlara.tresos.rte2.model.events.ModeSwitchedAckEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.events.TimingEventInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

/**
 * Implicit write API of a provided variable data element; each instance registers itself with its
 * port data element on construction, which later lets the data handle buffer be shared with the
 * IWriteRef, IInvalidate and IFeedback APIs of the same runnable.
 */
public class IWriteAPIFunction extends AbstractIWriteAPIFunction {
    
    /**
     * Collection containing {@link AbstractEventInstance} types for which
     * the Implicit Data Handle buffer is not initialized before the
     * runnable executes.
     */
    private static final List<Class<? extends AbstractEventInstance>> EVENT_TYPES_WHERE_DHB_INITIALIZATION_AVOIDED =  
            Arrays.asList(
                    TimingEventInstance.class,
                    DataReceivedEventInstance.class,
                    DataReceiveErrorEventInstance.class,
                    AbstractTriggerOccurredEventInstance.class,
                    BackgroundEventInstance.class,
                    DataSendCompletedEventInstance.class,
                    DataWriteCompletedEventInstance.class,
                    ModeSwitchedAckEventInstance.class,
                    InitEventInstance.class
                    );

    public IWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
        super(swci, name, pvdi);
        // Registration happens after super so the port element receives a fully initialized API
        // object.
        pvdi.addIWriteAPI(this);
    }

    /**
     * Returns the Implicit Write mapping for the specific component instance
     * and port.
     * 
     * The mapping assigns the passed data to the implicit buffer (DHB),
     * either directly or via the RIPS API if the optimization is possible.
     * In the direct case the dirty flags are set as well. If trace hooks
     * are enabled, the mapping is enclosed by the start and return hook calls.
     * 
     * @param usePtr2ArrayType  Pointer to Array type parameter is needed, if set to true
     * @param macroArguments    Map containing the passed arguments of the macro
     * @return                  Returns the C Code for the IWrite mapping, or null
     *                          if a pointer to array type is requested
     */
    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        if (usePtr2ArrayType) {
            // No mapping is provided for the pointer to array variant.
            return null;
        }
        final DataHandleVariable dataHandleVariable = getDataHandleVariableInstance(macroArguments);
        final CVariable data = macroArguments.get("data").getCVariable();
        ICValue result = getDataHandleValueAssignment(dataHandleVariable, data);
        // Dirty flags are only set for the direct buffer write; with the RIPS optimization the
        // RIPS call handles the buffer itself.
        if (!dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            final ICValue assignedDirtyFlags = setDirtyFlagsToTrueForMacro(macroArguments);
            // A null result means no dirty flag has to be set, so only the bare assignment is
            // kept.
            result = assignedDirtyFlags == null ? result :result.comma(assignedDirtyFlags);
        }
        if (hasTraceHooks()) {
            final ICVoid traceHookStart = generateTraceHookCall(getTraceHookStart(), data);
            final ICVoid traceHookEnd = generateTraceHookCall(getTraceHookReturn(), data);
            // The C comma operator keeps the order start hook, write, dirty flags, end hook, and
            // the whole mapping stays a single expression usable as a macro body.
            result = traceHookStart.comma(result.comma(traceHookEnd));
        }
        return result;
    }
    
    @Override
    protected void generateImplicitCFunctionImplementation() {
        // Unlike the macro mapping, the function body always appends the dirty flag setting and
        // adds no trace hooks.
        this.function.appendsn(getDataHandleValueAssignment(getDataHandleVariableInstance(this.function.getArguments()), this.function.getArguments().get("data").getCVariable()));
        this.function.appendsn(setDirtyFlagsToTrueForFunction(this.function.getArguments()));
    }
    
    /**
     * If the optimization is possible, this method returns the DataHandleValue access via the RIPS API.
     * Otherwise it returns the direct assignment to the DataHandleValue.
     *
     * @param dataHandleVariable The corresponding data handle buffer (DataHandleVariable)
     * @param data The data to be written
     * @return The {@link ICValue} the dataHandleValue access which can apply direct assignment or RIPS API call
     */
    private ICValue getDataHandleValueAssignment(final DataHandleVariable dataHandleVariable, final CVariable data) {
        final ICValue result;
        if (dataHandleVariable.isCdsOptimizationPossibleForBufferHandledByRipsPlugin()) {
            result = getRipsBufferValueAssignment(dataHandleVariable, data);
        } else {
            final CVariable dataHandleValue = dataHandleVariable.getValue();
            result = dataHandleValue.assignValue(data);
        }
        return result;
    }

    /**
     * Returns the RIPS based write access of the corresponding {@link DataHandleVariable} instance:
     * either the RIPS IWrite call, or an assignment to the buffer referenced by the RIPS IWBufferRef call.
     *
     * @param dataHandleVariable The corresponding data handle buffer
     * @param data The data to be written
     * @return The RIPS based write access
     */
    private ICValue getRipsBufferValueAssignment(final DataHandleVariable dataHandleVariable, final CVariable data) {
        // Either RIPS IWrite is called with the data, or the buffer reference from RIPS
        // IWBufferRef is dereferenced and the data is assigned to its value payload; the cast
        // assumes the dereferenced reference is a DataHandleVariable.
        return isRipsIReadIWriteApiRequired(dataHandleVariable) ? RIPSApi.callRteRipsIWrite(getVariableDataInstance(), data, getRunnableName()) :
                (((DataHandleVariable) RIPSApi.callRteRipsIWBufferRef(getVariableDataInstance(),
                        getRunnableName(), new PointerImplementationDataType(dataHandleVariable.getDataType(), false)) // ref to the value payload
                        .followRef())  // dereference ref to the data handle
                        .getValue())  // get value payload
                        .assignValue(data);  //assign 'data' value
    }
    
    
    @Override
    protected AbstractImplementationDataType getReturnType() {
        return VoidImplementationDataType.VOID;
    }

    @Override
    public void allocateTraceHooks() {
        allocateStartAndReturnHooks(hasTraceHooks());
    }

    @Override
    public String getAPIName() {
        return "IWrite";
    }


    @Override
    public Arguments getInternalArguments() {
        final Arguments arguments = new Arguments();
        arguments.add(new Argument(getVariableDataInstance().getDataTypes(), "data", ArgumentDirectionType.IN));
        return arguments;
    }
    
    @Override
    protected String getTraceHookPrefix() {
        // Example: component type "Swc", port "Pp" and operation "De" give the prefix
        // "Rte_IWriteHook_Swc_Pp_De".
        return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPortInstance().getName() + "_" + getVariableDataOperationName();
    }

    @Override
    public int getDetServiceId() {
        return 34;
    }


    @Override
    public DataHandleType.DataHandleTypeSpecs getDataHandleTypeReq() {
        final PVariableDataInstance pvdi = getVariableDataInstance();
        if (pvdi.isStatusRequired()) {
            // With a status a provide-require port needs the DEX handle type and a plain provided
            // port needs P_DES; without a status P_DE is always used.
            return pvdi.getPortInstance().isPRPort() ? DataHandleType.DataHandleTypeSpecs.DEX : DataHandleType.DataHandleTypeSpecs.P_DES;
        }
        return DataHandleType.DataHandleTypeSpecs.P_DE;
    }



    @Override
    public void setDataHandleBuffer(final DataHandleVariable dataHandleVariable) {
        // The same buffer is passed on to the other implicit APIs of this port that run in the
        // same runnable, so that all of them write to one DHB instance; runnables are compared by
        // identity.
        super.setDataHandleBuffer(dataHandleVariable);
        // Marks this API's partition as a writer of the buffer before the buffer is shared.
        dataHandleVariable.setWriterPartition(getPartition(), true, false);
        final PVariableDataInstance pvdi = getVariableDataInstance();
        pvdi.addDataHandleVariable(dataHandleVariable);
        final RunnableInstance runnable = getRunnable();
        for (IWriteRefAPIFunction iwriteRefAPI: pvdi.getIWriteRefAPIs()) {
            if (iwriteRefAPI.getRunnable() == runnable) {
                iwriteRefAPI.setDataHandleBuffer(dataHandleVariable);
            }
        }
        for (IInvalidateAPIFunction iinvalidateAPI: pvdi.getIInvalidateAPIs()) {
            if (iinvalidateAPI.getRunnable() == runnable) {
                iinvalidateAPI.setDataHandleBuffer(dataHandleVariable);
            }
        }
        for (IFeedbackAPIFunction ifeedbackAPI: pvdi.getIFeedbackAPIs()) {
            if (ifeedbackAPI.getRunnable() == runnable) {
                ifeedbackAPI.setDataHandleBuffer(dataHandleVariable);
            }
        }
    }
    
    /**
     * Whether initialization of the global buffer is required or not for the 
     * Implicit Writer mapping(s).
     *
     * Only following types of events do not Init the Data Handle Buffer from
     * the global buffer:
     *   - Timing event
     *   - Data Received or Data Receive Error event
     *   - Trigger occurred event
     *   - Background event
     *   - Data Send Completed event
     *   - Data Write Completed event
     *   - Mode switch acknowledge event
     *   - Init event
     *
     * The ECUC setting to initialize the implicit write buffer before the runnable
     * executes takes precedence, in which case the event filter is neglected.
     *
     * @param eventInstances for which the DHB initialization is required or
     *                       not
     * @return {@code true}, if initialization of the Data Handle Buffer
     *  is required for defined events; otherwise {@code false}.
     */
    private boolean isDHBInitializationRequired(final Set<AbstractEventInstance> eventInstances) {
        // The ECUC option is checked first and, when set, forces initialization whatever the
        // events. Otherwise one event of an unlisted type is enough. An empty event set gives
        // false. The match uses the exact class, so a subclass of a listed type still needs
        // initialization.
        return IntermediateModel.getInstance().getEcucAccessor().rte.isInitializeImplicitWriteBufferBeforeRunnableExecutes() ||
                eventInstances.stream().anyMatch( event -> !EVENT_TYPES_WHERE_DHB_INITIALIZATION_AVOIDED.contains(event.getClass()));
    }

    /**
     * Whether initialization of the global buffer is required or not for the
     * Implicit Writer mapping(s), considering the events exclusively
     * triggering the runnable.
     *
     * Only following types of events do not Init the Data Handle Buffer from
     * the global buffer:
     *   - Timing event
     *   - Data Received or Data Receive Error event
     *   - Trigger occurred event
     *   - Background event
     *   - Data Send Completed event
     *   - Data Write Completed event
     *   - Mode switch acknowledge event
     *   - Init event
     *
     * The ECUC setting to initialize the implicit write buffer before the runnable
     * executes takes precedence, in which case the event filter is neglected.
     *
     * @return {@code true}, if initialization of the Data Handle Buffer
     *  is required for defined events; otherwise {@code false}.
     */
    public boolean isDHBInitializationRequired() {
        // Only events mapped exclusively to this runnable are considered.
        return isDHBInitializationRequired(getRunnable().getTriggeredByEvents(AbstractExecutableInstance.EventMappingFilter.Exclusive));
    }
    
    /**
     * Whether the connected {@link RVariableDataInstance} uses
     * the same implicit buffer (DHB) instance as the current 
     * {@link PVariableDataInstance}.
     * 
     * @return  Returns true, if the connected 
     *          {@link RVariableDataInstance} uses the same
     *          implicit buffer instance as the current
     *          {@link PVariableDataInstance}. Otherwise false
     */
    public boolean isConnectedRVDISharesPVDIDHB() {
        final PVariableDataInstance pdi = getVariableDataInstance();
        final DataHandleVariable buffer = getDataHandleBuffer();
        // The buffer is compared by identity across all buffers of all connected receivers; if
        // there are no receivers the result is false.
        return pdi.getConnectedVariableDataInstances().stream().flatMap(rvdi -> rvdi.getDataHandleVariables().stream()).anyMatch(dhb -> dhb == buffer);
    }
    
    /**
     * Whether the DHB initialization is required before the
     * given event instance gets executed.
     *  
     * @param event  Event for which the DHB initialization is 
     *               tested.
     *                     
     * @return  Returns true, if the DHB initialization is required
     *          for the given event. Otherwise returns false */
    public boolean isDHBInitializationRequiredForTheEvent(final AbstractEventInstance event) {
        return isDHBInitializationRequired(Collections.singleton(event));
    }
  
    /**
     * Returns the connected {@link RVariableDataInstance} which has to
     * initialize the current DHB instance from the global buffer.
     *  
     * @return  Returns the {@link RVariableDataInstance} which is 
     *          connected to the current {@link PVariableDataInstance}
     *          and initializes the DHB instance from its receive buffer or
     *          mapped IP channel. null is returned if no such 
     *          {@link RVariableDataInstance} can be found or a connected
     *          one shares the DHB instance.
     */
    public RVariableDataInstance getRVDIToInitDHBFromGlobalBuffer() {
        // Holds the last receiver with a mapped IP channel seen so far and is used only if no
        // receiver has a receive buffer.
        RVariableDataInstance rvdiWithIPChannel = null;
        // no initialization source needed if a connected receiver shares the DHB
        if (isConnectedRVDISharesPVDIDHB()) {
            return null;
        }
        for (RVariableDataInstance rvdi: getVariableDataInstance().getConnectedVariableDataInstances()) {
            // Use first RVariableDataInstance with a receive buffer to initialize DHB
            if (rvdi.getReceiveBuffer() != null) {
                // A receive buffer takes precedence over an IP channel; of several receivers with
                // buffers, the first in iteration order wins.
                return rvdi;
            }
            if (rvdi.getMappedIPChannel() != null) {
                rvdiWithIPChannel = rvdi;
            }
        }
        // This is null when there are no connected receivers or none of them has a buffer or
        // channel.
        return rvdiWithIPChannel;
    }

    /**
     * Tests whether any executable the function is invoked within
     * is mapped to a task position at or before the last schedule point
     * of that task.
     *
     * @return  Returns true, if any task mapping of the executables is
     *          followed by a schedule point. Otherwise false is returned.
     */
    @XmlElement(name="isMappedToTaskWithSubsequentSchedulePoint")
    public boolean isMappedToTaskWithExplicitSchedulePoints() {
        for (final AbstractExecutableInstance executable : getExecutables()) {
            for (final TaskEventMapping mapping : executable.getTaskMappings(AbstractExecutableInstance.EventMappingFilter.All)) {
                // Each task mapping of every executable is checked across all its event's tasks,
                // and the method stops at the first match.
                final long iWriteRunnablePos = mapping.getPosition();
                for (final OsTask task : mapping.getEventInstance().getOsTasks()) {
                    // A position equal to the last schedule point still counts as followed by a
                    // schedule point.
                    if (iWriteRunnablePos <= task.getLastSchedulePointPosition()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
