/*
 * Walks each runnable of each atomic component instance in each partition of the intermediate
 * model and turns the runnable's AUTOSAR access points into RTE API objects, one allocate method
 * per kind of point. Each method resolves the model reference through the component instance to
 * its port, data, operation, trigger, area or mode group instance and skips the point when any
 * link of that chain resolves to null. Every API object goes through getOrCreateAPI, which keeps
 * one object per string key in the component instance's API map and links it with the runnable in
 * both directions. Keys built with the runnable's short name (implicit sender/receiver, both kinds
 * of inter-runnable variable, internal triggers) are per runnable; the other keys carry only port,
 * element or area names, so runnables of the same component instance share those objects. Blocking
 * and non-blocking variants are chosen by looking for a wait point of the runnable that waits on
 * the matching event.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.AsynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.SynchronousClient;
import lorlara.tresos.rte2.model.api.clientserver.call.CallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.CallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.result.ResultNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.irv.ExplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.ImplicitInterRunnableVariable;
import lorlara.tresos.rte2.model.api.irv.IrvIReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvIWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvReadAPIFunction;
import lorlara.tresos.rte2.model.api.irv.IrvWriteAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteEnhancedModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.mode.RteSwitchAckNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.prm.PrmAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.FeedbackNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.InvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.IsUpdatedAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.ReceiveNonBlockingAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.SendAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.explicit.WriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.HandleInvalidEnum;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IFeedbackAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IInvalidateAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IStatusAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.LocalParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IModeGroupInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IPModeGroupInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRModeGroupInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IROperationInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.instancerefs.IRVariableInAtomicSwcInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IParameterAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IParameterInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeAccessPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.modedeclarationgroup.IModeSwitchPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IAsynchronousServerCallReturnsEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataReceivedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IDataSendCompletedEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IModeSwitchedAckEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IRTEEvent;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.rteevents.IWaitPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IAsynchronousServerCallResultPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servercall.IServerCallPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IExternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Allocator of the RTE APIs of the runnables of the software component instances: the implicit
 * and explicit sender/receiver APIs of their data accesses and receive/send points (with their
 * status, invalidate, feedback and is-updated APIs), the implicit and explicit inter-runnable variable APIs, Rte_Prm and Rte_CData of the parameters they access, Rte_Trigger
 * and Rte_IrTrigger, Rte_Enter/Rte_Exit, Rte_Call/Rte_Result, Rte_Switch and Rte_Mode. Each API is
 * registered with its component instance (by API and name) and with the runnables using it. The
 * exclusive areas a runnable runs inside are recorded on the runnable.
 */
public class APIAndRunnableAllocator extends AbstractAllocator
{
    /**
     * Keeps no state of its own; the model root and ECU id are only handed to the base allocator.
     */
    public APIAndRunnableAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    /**
     * Reads partitions, component instances and runnables from the intermediate model singleton,
     * so those must already be built; the status argument is not used by this method.
     */
    @Override
    public void allocate(APIOperationStatus status)
    {
        for (Partition partition : IntermediateModel.getInstance().getPartitions())
        {
            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances())
            {
                // All allocations for one runnable run before the next runnable starts, and a
                // shared API created by an earlier runnable is reused by later ones through its
                // key.
                for (RunnableInstance runnable : swci.getRunnables())
                {
                    // Fetched once and passed to every step so each step works on the same entity
                    // as the runnable instance.
                    final IRunnableEntity runnableEntity = runnable.getRunnableEntity();
                    // The steps run in this fixed order, so the APIs reach runnable.addAPIFunction
                    // in this order as well; the steps do not read each other's results.
                    allocateImplicitReadAPIs(swci, runnable, runnableEntity);
                    allocateImplicitWriteAPIs(swci, runnable, runnableEntity);
                    allocateExplicitReceiveAPIs(swci, runnable, runnableEntity);
                    allocateExplicitSendAPIs(swci, runnable, runnableEntity);
                    // The implicit and explicit inter-runnable steps walk the same read and
                    // written local variable accesses; each access is taken by only the step whose
                    // lookup finds it.
                    allocateImplicitIrvAPIs(swci, runnable, runnableEntity);
                    allocateExplicitIrvAPIs(swci, runnable, runnableEntity);
                    allocateParameterAPIs(swci, runnable, runnableEntity);
                    allocateTriggerAPIs(swci, runnable, runnableEntity);
                    allocateIrTriggerAPIs(swci, runnable, runnableEntity);
                    // Exclusive areas are reached twice, here for the areas the runnable can enter
                    // and at the end for those it runs inside, both through addOrGetExclusiveArea,
                    // so either order gives the same area objects.
                    allocateExclusiveAreaAPIs(swci, runnable, runnableEntity);
                    allocateCallAPIs(swci, runnable, runnableEntity);
                    allocateResultAPIs(swci, runnable, runnableEntity);
                    allocateSwitchAPIs(swci, runnable, runnableEntity);
                    allocateModeAPIs(swci, runnable, runnableEntity);
                    allocateRunsInsideExclusiveAreas(swci, runnable, runnableEntity);
                }
            }
        }
    }

    /**
     * Returns the instance reference of the variable reference when it is complete, i.e. names a
     * port prototype and a variable data prototype as its target; null otherwise.
     */
    public static IVariableInAtomicSWCTypeInstanceRef checkVariableInstanceRef(IAutosarVariableRef variableRef)
    {
        // A null variable reference yields null here rather than an exception, so callers only
        // need one null check.
        final IVariableInAtomicSWCTypeInstanceRef instanceRef = variableRef != null ? variableRef.getAutosarVariable() : null;
        // The instanceof test is what allows the callers to cast getAutosarDataPrototype() to
        // IVariableDataPrototype without checking again; a local variable reference with no port
        // prototype is rejected here.
        if (instanceRef != null && instanceRef.getPortPrototype() != null
                && instanceRef.getAutosarDataPrototype() instanceof IVariableDataPrototype)
        {
            return instanceRef;
        }
        return null;
    }

    /**
     * The API of the component instance with the key, created when missing; the runnable is added
     * to its users.
     */
    private static <T extends AbstractRteAPIFunction> T getOrCreateAPI(AtomicSoftwareComponentInstance swci, RunnableInstance runnable,
            String key, Supplier<T> creator)
    {
        // The map stores the common API base type, so the cast to T is unchecked; each key prefix
        // is used with one API class per call site (Receive_, Feedback_, Result_, SwitchAck_ and
        // Mode_ choose between two classes under the same key).
        @SuppressWarnings("unchecked")
        final T api = (T) swci.getRteAPIFunctions().computeIfAbsent(key, k -> creator.get());
        // Both links are made on every call, including when the API already existed, so each
        // runnable using a shared API is added to its users; a runnable reaching the same key
        // through two access points reaches this line twice.
        api.addExecutable(runnable);
        runnable.addAPIFunction(api);
        return api;
    }

    private static IVariableInAtomicSWCTypeInstanceRef getVariable(IVariableAccess access)
    {
        // Returns null both when the access has no accessed variable and when the reference is
        // incomplete, so callers treat both cases alike.
        return checkVariableInstanceRef(access.getAccessedVariable());
    }

    /**
     * Rte_IRead_&lt;re&gt;_&lt;p&gt;_&lt;o&gt; of each data read access of a require port, with Rte_IStatus
     * when the data has a status (timeout, invalidation kept, never received, transformer).
     */
    private void allocateImplicitReadAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // Only the map values are used; the map keys play no part in the allocation.
        for (IVariableAccess access : runnableEntity.getDataReadAccesss().values())
        {
            final IVariableInAtomicSWCTypeInstanceRef variable = getVariable(access);
            // A null variable makes the port lookup null too, so one null check on rpi covers an
            // incomplete reference and an unknown require port.
            final SwcRPortInstance rpi = variable != null ? swci.getRequirePortInstance(variable.getPortPrototype()) : null;
            if (rpi != null)
            {
                // The cast holds because getVariable only returns references whose target is a
                // variable data prototype.
                final RVariableDataInstance rvdi = rpi.getVariableDataInstance((IVariableDataPrototype) variable.getAutosarDataPrototype());
                if (rvdi != null)
                {
                    // The name carries runnable, port and data, e.g. runnable Run1, port RP and
                    // data Speed give Run1_RP_Speed and the key IRead_Run1_RP_Speed, so each
                    // runnable gets its own implicit read API.
                    final String name = runnableEntity.getShortName() + "_" + rpi.getName() + "_" + rvdi.getName();
                    getOrCreateAPI(swci, runnable, "IRead_" + name, () -> new IReadAPIFunction(swci, name, rvdi));
                    // The status API reuses the same name under the IStatus_ prefix and is added
                    // only for data whose status is required.
                    if (rvdi.isStatusRequired())
                    {
                        getOrCreateAPI(swci, runnable, "IStatus_" + name, () -> new IStatusAPIFunction(swci, name, rvdi));
                    }
                }
            }
        }
    }

    /**
     * Rte_IWrite and Rte_IWriteRef of each data write access of a provide port, with Rte_IInvalidate
     * when the data has an invalidation policy and Rte_IFeedback when its transmission is
     * acknowledged.
     */
    private void allocateImplicitWriteAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // Mirrors the implicit read step on the provide side, with provide port and P data
        // instance lookups.
        for (IVariableAccess access : runnableEntity.getDataWriteAccesss().values())
        {
            final IVariableInAtomicSWCTypeInstanceRef variable = getVariable(access);
            final SwcPPortInstance ppi = variable != null ? swci.getProvidePortInstance(variable.getPortPrototype()) : null;
            if (ppi != null)
            {
                final PVariableDataInstance pvdi = ppi.getVariableDataInstance((IVariableDataPrototype) variable.getAutosarDataPrototype());
                if (pvdi != null)
                {
                    final String name = runnableEntity.getShortName() + "_" + ppi.getName() + "_" + pvdi.getName();
                    // Write and write-by-reference are always allocated together for each resolved
                    // write access.
                    getOrCreateAPI(swci, runnable, "IWrite_" + name, () -> new IWriteAPIFunction(swci, name, pvdi));
                    getOrCreateAPI(swci, runnable, "IWriteRef_" + name, () -> new IWriteRefAPIFunction(swci, name, pvdi));
                    // The test is written as NONE.equals(policy), so a null invalidation policy
                    // counts as not NONE and still creates the IInvalidate API.
                    if (!HandleInvalidEnum.NONE.equals(pvdi.getInvalidationPolicy()))
                    {
                        getOrCreateAPI(swci, runnable, "IInvalidate_" + name, () -> new IInvalidateAPIFunction(swci, name, pvdi));
                    }
                    // The same status flag that adds IStatus on the receive side adds IFeedback
                    // here.
                    if (pvdi.isStatusRequired())
                    {
                        getOrCreateAPI(swci, runnable, "IFeedback_" + name, () -> new IFeedbackAPIFunction(swci, name, pvdi));
                    }
                }
            }
        }
    }

    /**
     * Rte_Read (last-is-best data, with Rte_IsUpdated when updates are flagged) or Rte_Receive
     * (queued data) of each data receive point; the receive is blocking when the runnable waits at
     * a wait point for the reception of the data.
     */
    private void allocateExplicitReceiveAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // Receive points come from the by-argument map, and each value is one access to a variable
        // of a require port.
        for (IVariableAccess access : runnableEntity.getDataReceivePointByArguments().values())
        {
            final IVariableInAtomicSWCTypeInstanceRef variable = getVariable(access);
            final SwcRPortInstance rpi = variable != null ? swci.getRequirePortInstance(variable.getPortPrototype()) : null;
            // The conditional chain leaves rvdi null whenever variable, port or data lookup fails,
            // so the single check below skips all such points.
            final RVariableDataInstance rvdi = rpi != null ? rpi.getVariableDataInstance((IVariableDataPrototype) variable.getAutosarDataPrototype()) : null;
            if (rvdi == null)
            {
                continue;
            }
            // Without the runnable name the key is shared, e.g. port RP and data Speed give
            // Read_RP_Speed for every runnable of this component instance that reads it
            // explicitly.
            final String name = rpi.getName() + "_" + rvdi.getName();
            // Non-queued data get Rte_Read regardless of wait points; only queued data are split
            // into blocking and non-blocking receive.
            if (!rvdi.isQueued())
            {
                getOrCreateAPI(swci, runnable, "Read_" + name, () -> new ReadAPIFunction(swci, name, rvdi));
                // IsUpdated is tied to the non-queued branch; queued data never get it here.
                if (rvdi.isEnableUpdate())
                {
                    getOrCreateAPI(swci, runnable, "IsUpdated_" + name, () -> new IsUpdatedAPIFunction(swci, name, rvdi));
                }
            }
            else if (isReceptionWaitedFor(runnableEntity, variable))
            {
                // Blocking and non-blocking receive share the key Receive_ plus name, so the
                // variant is fixed by the first runnable that reaches this point for the data.
                getOrCreateAPI(swci, runnable, "Receive_" + name, () -> new ReceiveBlockingAPIFunction(swci, name, rvdi));
            }
            else
            {
                getOrCreateAPI(swci, runnable, "Receive_" + name, () -> new ReceiveNonBlockingAPIFunction(swci, name, rvdi));
            }
        }
    }

    /** True when a wait point of the runnable waits for a data received event of the variable. */
    private static boolean isReceptionWaitedFor(IRunnableEntity runnableEntity, IVariableInAtomicSWCTypeInstanceRef variable)
    {
        // Matches on both the require port prototype and the data element, so a received event for
        // another element of the same port does not count.
        return hasWaitPointFor(runnableEntity, event ->
        {
            // Events of other types map to null data and fail the check, so wait points on
            // unrelated events are ignored.
            final IRVariableInAtomicSwcInstanceRef data = event instanceof IDataReceivedEvent ? ((IDataReceivedEvent) event).getData() : null;
            return data != null && variable.getPortPrototype().equals(data.getContextRPort())
                    && variable.getAutosarDataPrototype().equals(data.getTargetDataElement());
        });
    }

    /** True when a wait point of the runnable waits for an event the predicate accepts. */
    private static boolean hasWaitPointFor(IRunnableEntity runnableEntity, Predicate<IRTEEvent> awaitedEvent)
    {
        // Walks the wait point values in map order and stops at the first match; a runnable
        // without wait points always gets false.
        for (IWaitPoint waitPoint : runnableEntity.getWaitPoints().values())
        {
            // The trigger is handed to the predicate as is; each predicate in this class starts
            // with an instanceof test, which is false for a null trigger.
            if (awaitedEvent.test(waitPoint.getTrigger()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rte_Write (last-is-best data, with Rte_Invalidate when the data has an invalidation policy)
     * or Rte_Send (queued data) of each data send point, with Rte_Feedback when the transmission is acknowledged: blocking when the runnable waits for it.
     */
    private void allocateExplicitSendAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // Send points follow the same resolution chain as receive points, on the provide side.
        for (IVariableAccess access : runnableEntity.getDataSendPoints().values())
        {
            final IVariableInAtomicSWCTypeInstanceRef variable = getVariable(access);
            final SwcPPortInstance ppi = variable != null ? swci.getProvidePortInstance(variable.getPortPrototype()) : null;
            final PVariableDataInstance pvdi = ppi != null ? ppi.getVariableDataInstance((IVariableDataPrototype) variable.getAutosarDataPrototype()) : null;
            if (pvdi == null)
            {
                continue;
            }
            // Shared key like the receive side, e.g. port PP and data Speed give Write_PP_Speed or
            // Send_PP_Speed.
            final String name = ppi.getName() + "_" + pvdi.getName();
            // Queued data get Rte_Send only; invalidation is offered only for the last-is-best
            // Rte_Write.
            if (pvdi.isQueued())
            {
                getOrCreateAPI(swci, runnable, "Send_" + name, () -> new SendAPIFunction(swci, name, pvdi));
            }
            else
            {
                getOrCreateAPI(swci, runnable, "Write_" + name, () -> new WriteAPIFunction(swci, name, pvdi));
                if (!HandleInvalidEnum.NONE.equals(pvdi.getInvalidationPolicy()))
                {
                    getOrCreateAPI(swci, runnable, "Invalidate_" + name, () -> new InvalidateAPIFunction(swci, name, pvdi));
                }
            }
            // Feedback is decided separately from the send or write choice, so both queued and
            // non-queued data can get it when their status is required.
            if (pvdi.isStatusRequired() && isSendCompletionWaitedFor(runnableEntity, access))
            {
                // Blocking and non-blocking feedback share the key Feedback_ plus name, so the
                // runnable reaching it first decides the variant.
                getOrCreateAPI(swci, runnable, "Feedback_" + name, () -> new FeedbackBlockingAPIFunction(swci, name, pvdi));
            }
            else if (pvdi.isStatusRequired())
            {
                getOrCreateAPI(swci, runnable, "Feedback_" + name, () -> new FeedbackNonBlockingAPIFunction(swci, name, pvdi));
            }
        }
    }

    /** True when a wait point of the runnable waits for the data send completed event of the send point. */
    private static boolean isSendCompletionWaitedFor(IRunnableEntity runnableEntity, IVariableAccess sendPoint)
    {
        // The wait point must name this very send point as its event source; waiting on another
        // send point of the same data does not make the feedback blocking.
        return hasWaitPointFor(runnableEntity, event -> event instanceof IDataSendCompletedEvent
                && sendPoint.equals(((IDataSendCompletedEvent) event).getEventSource()));
    }

    /**
     * Rte_IrvIRead_&lt;re&gt;_&lt;o&gt; of each implicit inter-runnable variable the runnable reads,
     * Rte_IrvIWrite and Rte_IrvIWriteRef of each one it writes.
     */
    private void allocateImplicitIrvAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // A variable that is both read and written by the runnable passes through both loops and
        // gets read, write and write-by-reference APIs.
        for (IVariableAccess access : runnableEntity.getReadLocalVariables().values())
        {
            final ImplicitInterRunnableVariable irv = getImplicitIrv(swci, access);
            if (irv != null)
            {
                // Per runnable name, e.g. runnable Run1 and variable Cnt give IrvIRead_Run1_Cnt.
                final String name = runnableEntity.getShortName() + "_" + irv.getName();
                getOrCreateAPI(swci, runnable, "IrvIRead_" + name, () -> new IrvIReadAPIFunction(swci, name, irv));
            }
        }
        for (IVariableAccess access : runnableEntity.getWrittenLocalVariables().values())
        {
            final ImplicitInterRunnableVariable irv = getImplicitIrv(swci, access);
            if (irv != null)
            {
                final String name = runnableEntity.getShortName() + "_" + irv.getName();
                getOrCreateAPI(swci, runnable, "IrvIWrite_" + name, () -> new IrvIWriteAPIFunction(swci, name, irv));
                // Write and write-by-reference are always allocated as a pair for each implicit
                // variable written.
                getOrCreateAPI(swci, runnable, "IrvIWriteRef_" + name, () -> new IrvIWriteRefAPIFunction(swci, name, irv));
            }
        }
    }

    /** The implicit inter-runnable variable the access refers to; null for an explicit one. */
    private static ImplicitInterRunnableVariable getImplicitIrv(AtomicSoftwareComponentInstance swci, IVariableAccess access)
    {
        // The local variable is looked up by its short name, so it must match the name under which
        // the component instance registered its implicit variable.
        final IVariableDataPrototype localVariable = access.getAccessedVariable() != null ? access.getAccessedVariable().getLocalVariable() : null;
        return localVariable != null ? swci.getImplicitInterRunnableVariable(localVariable.getShortName()) : null;
    }

    /**
     * Rte_IrvRead_&lt;re&gt;_&lt;o&gt; of each explicit inter-runnable variable the runnable reads,
     * Rte_IrvWrite_&lt;re&gt;_&lt;o&gt; of each one it writes.
     */
    private void allocateExplicitIrvAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // Same two loops as the implicit step, but only accesses found in the explicit variable
        // map produce APIs.
        for (IVariableAccess access : runnableEntity.getReadLocalVariables().values())
        {
            final ExplicitInterRunnableVariable irv = getExplicitIrv(swci, access);
            if (irv != null)
            {
                // Per runnable name, e.g. runnable Run1 and variable Cnt give IrvRead_Run1_Cnt;
                // explicit variables have no write-by-reference API.
                final String name = runnableEntity.getShortName() + "_" + irv.getName();
                getOrCreateAPI(swci, runnable, "IrvRead_" + name, () -> new IrvReadAPIFunction(swci, name, irv));
            }
        }
        for (IVariableAccess access : runnableEntity.getWrittenLocalVariables().values())
        {
            final ExplicitInterRunnableVariable irv = getExplicitIrv(swci, access);
            if (irv != null)
            {
                final String name = runnableEntity.getShortName() + "_" + irv.getName();
                getOrCreateAPI(swci, runnable, "IrvWrite_" + name, () -> new IrvWriteAPIFunction(swci, name, irv));
            }
        }
    }

    /** The explicit inter-runnable variable the access refers to; null for an implicit one. */
    private static ExplicitInterRunnableVariable getExplicitIrv(AtomicSoftwareComponentInstance swci, IVariableAccess access)
    {
        // Same lookup as for implicit variables, against the component instance's explicit
        // variable map.
        final IVariableDataPrototype localVariable = access.getAccessedVariable() != null ? access.getAccessedVariable().getLocalVariable() : null;
        return localVariable != null ? swci.getExplicitInterRunnableVariable(localVariable.getShortName()) : null;
    }

    /**
     * Rte_Prm_&lt;p&gt;_&lt;o&gt; of each accessed parameter of a require port, Rte_CData_&lt;name&gt; of each
     * accessed per-instance or shared parameter; shared by the runnables.
     */
    private void allocateParameterAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IParameterAccess access : runnableEntity.getParameterAccesss().values())
        {
            final IAutosarParameterRef parameterRef = access.getAccessedParameter();
            // An access without an accessed parameter produces no API.
            if (parameterRef == null)
            {
                continue;
            }
            final IParameterInAtomicSWCTypeInstanceRef portParameter = parameterRef.getAutosarParameter();
            // A reference that names a port is treated as a port parameter even if it also names a
            // local parameter; only references without a port reach the local branch.
            if (portParameter != null && portParameter.getPortPrototype() != null)
            {
                final SwcRPortInstance rpi = swci.getRequirePortInstance(portParameter.getPortPrototype());
                // The instanceof test guards the cast; a target of another type leaves prm null
                // and skips the access.
                final RParameterDataInstance prm = rpi != null && portParameter.getTargetDataPrototype() instanceof IParameterDataPrototype
                        ? rpi.getParameterDataInstance((IParameterDataPrototype) portParameter.getTargetDataPrototype()) : null;
                if (prm != null)
                {
                    // Shared key without runnable name, e.g. port RP and parameter Gain give
                    // Prm_RP_Gain.
                    final String name = rpi.getName() + "_" + prm.getName();
                    getOrCreateAPI(swci, runnable, "Prm_" + name, () -> new PrmAPIFunction(swci, name, prm));
                }
            }
            else if (parameterRef.getLocalParameter() != null)
            {
                // Scans all local parameter instances of the component instance; every instance
                // whose prototype equals the referenced parameter gets a CData API, so more than
                // one can result.
                for (LocalParameterDataInstance cdata : swci.getLocalParameterDataInstances())
                {
                    if (parameterRef.getLocalParameter().equals(cdata.getParameterDataPrototype()))
                    {
                        // The key is only CData_ plus the instance name, so every runnable
                        // accessing that parameter shares one API.
                        getOrCreateAPI(swci, runnable, "CData_" + cdata.getName(), () -> new CDataAPIFunction(swci, cdata.getName(), cdata));
                    }
                }
            }
        }
    }

    /** Rte_Trigger_&lt;p&gt;_&lt;o&gt; of each external triggering point; shared by the runnables. */
    private void allocateTriggerAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // This list is iterated directly, unlike the map-valued points of the other steps.
        for (IExternalTriggeringPoint triggeringPoint : runnableEntity.getExternalTriggeringPoints())
        {
            // Triggering points without a trigger reference or provide port context are skipped.
            if (triggeringPoint.getTrigger() == null || triggeringPoint.getTrigger().getContextPPort() == null)
            {
                continue;
            }
            final SwcPPortInstance ppi = swci.getProvidePortInstance(triggeringPoint.getTrigger().getContextPPort());
            // A null port instance or an unknown target trigger leaves trigger null and skips the
            // point.
            final SwcExternalPTrigger trigger = ppi != null ? ppi.getTriggerInstance(triggeringPoint.getTrigger().getTargetTrigger()) : null;
            if (trigger != null)
            {
                final String name = ppi.getName() + "_" + trigger.getName();
                getOrCreateAPI(swci, runnable, "Trigger_" + name, () -> new RteTriggerAPIFunction(swci, name, trigger));
            }
        }
    }

    /** Rte_IrTrigger_&lt;re&gt;_&lt;o&gt; of each internal triggering point of the runnable. */
    private void allocateIrTriggerAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IInternalTriggeringPoint triggeringPoint : runnableEntity.getInternalTriggeringPoints().values())
        {
            // Creates the internal trigger on the component instance on first use and returns the
            // existing one afterwards, so the trigger object exists before the API is built around
            // it.
            final SwcInternalPTrigger trigger = swci.addOrGetInternalTriggerPoint(triggeringPoint);
            // Per runnable name, e.g. runnable Run1 and point Tp gives IrTrigger_Run1_Tp.
            final String name = runnableEntity.getShortName() + "_" + triggeringPoint.getShortName();
            getOrCreateAPI(swci, runnable, "IrTrigger_" + name, () -> new RteIrTriggerAPIFunction(swci, name, trigger));
        }
    }

    /** Rte_Enter_&lt;o&gt; and Rte_Exit_&lt;o&gt; of each exclusive area the runnable can enter. */
    private void allocateExclusiveAreaAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IExclusiveArea exclusiveArea : runnableEntity.getCanEnterExclusiveAreas())
        {
            // addOrGetExclusiveArea gives all runnables of the instance the same area object,
            // which the shared Enter_ and Exit_ keys then wrap.
            final ExclusiveArea ea = swci.addOrGetExclusiveArea(exclusiveArea);
            getOrCreateAPI(swci, runnable, "Enter_" + ea.getName(), () -> new EnterAPIFunction(swci, ea.getName(), ea));
            // Enter and exit are always allocated together, so no runnable holds one without the
            // other.
            getOrCreateAPI(swci, runnable, "Exit_" + ea.getName(), () -> new ExitAPIFunction(swci, ea.getName(), ea));
        }
    }

    /**
     * Rte_Call_&lt;p&gt;_&lt;o&gt; of each server call point: synchronous or asynchronous like the call
     * point; shared by the runnables calling the same operation. Each call point makes its runnable
     * a client of the operation; the clients are merged per task once the runnables are mapped.
     */
    private void allocateCallAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IServerCallPoint callPoint : runnableEntity.getServerCallPoints().values())
        {
            // A null result means the call point's port or operation could not be resolved, and
            // the point is skipped without allocating anything.
            final ROperationInstance roi = getOperationInstance(swci, callPoint);
            if (roi != null)
            {
                // Shared key without runnable name, e.g. port RP and operation Op give Call_RP_Op.
                final String name = roi.getPortInstance().getName() + "_" + roi.getName();
                // The operation instance is shared by all call points of that operation, so the
                // timeout left on it is the one from the last call point processed.
                roi.setTimeout(GeneralHelpers.toNanos(callPoint.getTimeout()));
                // The class of the call point, not any wait point, chooses between the
                // asynchronous and synchronous call API.
                if (callPoint instanceof IAsynchronousServerCallPoint)
                {
                    getOrCreateAPI(swci, runnable, "Call_" + name, () -> new CallAsynchronousAPIFunction(swci, name, roi));
                    // The new client object is not kept by this method; the runnable is added to
                    // it right after creation.
                    new AsynchronousClient(roi).addExecutableInstance(runnable);
                }
                else
                {
                    getOrCreateAPI(swci, runnable, "Call_" + name, () -> new CallSynchronousAPIFunction(swci, name, roi));
                    new SynchronousClient(roi).addExecutableInstance(runnable);
                }
            }
        }
    }

    /**
     * Rte_Result_&lt;p&gt;_&lt;o&gt; of each asynchronous server call result point: blocking when the
     * runnable waits for the return of the call at a wait point, else non-blocking.
     */
    private void allocateResultAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IAsynchronousServerCallResultPoint resultPoint : runnableEntity.getAsynchronousServerCallResultPoints().values())
        {
            // A result point without its asynchronous call point produces no API.
            final ROperationInstance roi = resultPoint.getAsynchronousServerCallPoint() != null
                    ? getOperationInstance(swci, resultPoint.getAsynchronousServerCallPoint()) : null;
            if (roi != null)
            {
                final String name = roi.getPortInstance().getName() + "_" + roi.getName();
                // Blocking and non-blocking results share the key Result_ plus name, so the first
                // runnable allocated decides which variant the component instance gets.
                if (isWaitedFor(runnableEntity, resultPoint))
                {
                    getOrCreateAPI(swci, runnable, "Result_" + name, () -> new ResultBlockingAPIFunction(swci, name, roi));
                }
                else
                {
                    getOrCreateAPI(swci, runnable, "Result_" + name, () -> new ResultNonBlockingAPIFunction(swci, name, roi));
                }
            }
        }
    }

    /** True when a wait point of the runnable waits for the return of the result point's call. */
    private static boolean isWaitedFor(IRunnableEntity runnableEntity, IAsynchronousServerCallResultPoint resultPoint)
    {
        // Compares the event source with the result point itself, so each result point needs its
        // own wait point to become blocking.
        return hasWaitPointFor(runnableEntity, event -> event instanceof IAsynchronousServerCallReturnsEvent
                && resultPoint.equals(((IAsynchronousServerCallReturnsEvent) event).getEventSource()));
    }

    /** The operation instance the call point calls; null when its port or operation is unknown. */
    private static ROperationInstance getOperationInstance(AtomicSoftwareComponentInstance swci, IServerCallPoint callPoint)
    {
        final IROperationInAtomicSwcInstanceRef operation = callPoint.getOperation();
        // An operation reference without a require port context resolves to nothing.
        if (operation == null || operation.getContextRPort() == null)
        {
            return null;
        }
        final SwcRPortInstance rpi = swci.getRequirePortInstance(operation.getContextRPort());
        // An unknown port or target operation gives null, which callers treat as an unresolved
        // call point.
        return rpi != null ? rpi.getOperationInstance(operation.getTargetRequiredOperation()) : null;
    }

    /**
     * Rte_Switch_&lt;p&gt;_&lt;o&gt; of each mode switch point, shared by the runnables; with
     * Rte_SwitchAck when the switch is acknowledged: blocking when the runnable waits for it.
     */
    private void allocateSwitchAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IModeSwitchPoint switchPoint : runnableEntity.getModeSwitchPoints().values())
        {
            // Switch points without a mode group or provide port context are skipped.
            if (switchPoint.getModeGroup() == null || switchPoint.getModeGroup().getContextPPort() == null)
            {
                continue;
            }
            final SwcPPortInstance ppi = swci.getProvidePortInstance(switchPoint.getModeGroup().getContextPPort());
            // Each provide port instance yields at most one mode group instance, which the switch
            // and its acknowledgement both use.
            final RtePModeDeclarationGroupInstance mdgi = ppi != null ? ppi.getModeDeclarationGroupInstance() : null;
            if (mdgi != null)
            {
                final String name = ppi.getName() + "_" + mdgi.getName();
                // Shared key without runnable name, e.g. port PP and mode group Mg give
                // Switch_PP_Mg.
                getOrCreateAPI(swci, runnable, "Switch_" + name, () -> new RteSwitchAPIFunction(swci, name, mdgi));
                // Acknowledgement APIs exist only for mode groups with switch acknowledgement; the
                // wait point check picks the blocking variant, under a key shared with the
                // non-blocking one.
                if (mdgi.isModeSwitchedAck() && isSwitchAckWaitedFor(runnableEntity, switchPoint))
                {
                    getOrCreateAPI(swci, runnable, "SwitchAck_" + name, () -> new RteSwitchAckBlockingAPIFunction(swci, name, mdgi));
                }
                else if (mdgi.isModeSwitchedAck())
                {
                    getOrCreateAPI(swci, runnable, "SwitchAck_" + name, () -> new RteSwitchAckNonBlockingAPIFunction(swci, name, mdgi));
                }
            }
        }
    }

    /** True when a wait point of the runnable waits for the acknowledgement of the mode switch point. */
    private static boolean isSwitchAckWaitedFor(IRunnableEntity runnableEntity, IModeSwitchPoint switchPoint)
    {
        // The event must name this switch point as its source, so a wait on another switch point
        // of the same group does not count.
        return hasWaitPointFor(runnableEntity, event -> event instanceof IModeSwitchedAckEvent
                && switchPoint.equals(((IModeSwitchedAckEvent) event).getEventSource()));
    }

    /**
     * Rte_Mode_&lt;p&gt;_&lt;o&gt; of each mode access point, on a require port (the mode of the
     * connected manager) or a provide port (the own mode); shared by the runnables.
     */
    private void allocateModeAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IModeAccessPoint accessPoint : runnableEntity.getModeAccessPoints())
        {
            // Resolves a require or provide port reference; any other reference type gives null
            // and the point is skipped.
            final AbstractModeDeclarationGroupInstance mdgi = getModeGroupInstance(swci, accessPoint.getModeGroup());
            if (mdgi != null)
            {
                // The port name comes from the mode group instance itself, so the key matches the
                // port the instance belongs to.
                final String name = mdgi.getPortInstance().getName() + "_" + mdgi.getName();
                // The enhanced flag is a property of the mode group instance, so every runnable
                // sharing this key would pick the same class.
                getOrCreateAPI(swci, runnable, "Mode_" + name, () -> mdgi.isEnhancedModeApi()
                        ? new RteEnhancedModeAPIFunction(swci, name, mdgi) : new RteModeAPIFunction(swci, name, mdgi));
            }
        }
    }

    /** The mode group instance of the port the reference names; null when it names no port. */
    private static AbstractModeDeclarationGroupInstance getModeGroupInstance(AtomicSoftwareComponentInstance swci,
            IModeGroupInAtomicSwcInstanceRef modeGroup)
    {
        // Require port references are checked first; each branch also needs its port context to be
        // set.
        if (modeGroup instanceof IRModeGroupInAtomicSwcInstanceRef && ((IRModeGroupInAtomicSwcInstanceRef) modeGroup).getContextRPort() != null)
        {
            final SwcRPortInstance rpi = swci.getRequirePortInstance(((IRModeGroupInAtomicSwcInstanceRef) modeGroup).getContextRPort());
            return rpi != null ? rpi.getModeDeclarationGroupInstance() : null;
        }
        if (modeGroup instanceof IPModeGroupInAtomicSwcInstanceRef && ((IPModeGroupInAtomicSwcInstanceRef) modeGroup).getContextPPort() != null)
        {
            final SwcPPortInstance ppi = swci.getProvidePortInstance(((IPModeGroupInAtomicSwcInstanceRef) modeGroup).getContextPPort());
            return ppi != null ? ppi.getModeDeclarationGroupInstance() : null;
        }
        // A reference of neither type, or one without port context, yields null.
        return null;
    }

    /** Records each exclusive area the runnable runs inside: its call is made inside the area. */
    private void allocateRunsInsideExclusiveAreas(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        // Uses the same addOrGetExclusiveArea as the enter/exit step, so an area a runnable both
        // enters and runs inside is one object.
        for (IExclusiveArea exclusiveArea : runnableEntity.getRunsInsideExclusiveAreas())
        {
            runnable.addRunsInExclusiveArea(swci.addOrGetExclusiveArea(exclusiveArea));
        }
    }
}
