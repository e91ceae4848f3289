package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractRteAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.EnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.ExitAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IWriteRefAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteIrTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.RteTriggerAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcInternalPTrigger;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.RunnableInstance;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.IRunnableEntity;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IVariableAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IExternalTriggeringPoint;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.trigger.IInternalTriggeringPoint;

import java.util.function.Supplier;

/**
 * Allocator of the RTE APIs of the runnables of the software component instances: the implicit
 * sender/receiver APIs of their data accesses, Rte_Trigger and Rte_IrTrigger of their triggering
 * points and Rte_Enter/Rte_Exit of the exclusive areas they can enter. Each API is registered with
 * its component instance (by its function name) and with the runnables that use it.
 */
public class APIAndRunnableAllocator extends AbstractAllocator
{
    public APIAndRunnableAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    @Override
    public void allocate(APIOperationStatus status)
    {
        for (Partition partition : IntermediateModel.getInstance().getPartitions())
        {
            for (AtomicSoftwareComponentInstance swci : partition.getAtomicComponentInstances())
            {
                for (RunnableInstance runnable : swci.getRunnables())
                {
                    final IRunnableEntity runnableEntity = runnable.getRunnableEntity();
                    allocateImplicitReadAPIs(swci, runnable, runnableEntity);
                    allocateImplicitWriteAPIs(swci, runnable, runnableEntity);
                    allocateTriggerAPIs(swci, runnable, runnableEntity);
                    allocateIrTriggerAPIs(swci, runnable, runnableEntity);
                    allocateExclusiveAreaAPIs(swci, runnable, runnableEntity);
                }
            }
        }
    }

    /**
     * Returns the instance reference when it is complete, i.e. names a port prototype and a
     * variable data prototype as its target; null otherwise.
     */
    public static IVariableInAtomicSWCTypeInstanceRef checkVariableInstanceRef(IVariableInAtomicSWCTypeInstanceRef instanceRef)
    {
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
        @SuppressWarnings("unchecked")
        final T api = (T) swci.getRteAPIFunctions().computeIfAbsent(key, k -> creator.get());
        api.addExecutable(runnable);
        runnable.addAPIFunction(api);
        return api;
    }

    private static IVariableInAtomicSWCTypeInstanceRef getVariable(IVariableAccess access)
    {
        return access.getAccessedVariable() != null ? checkVariableInstanceRef(access.getAccessedVariable().getAutosarVariable()) : null;
    }

    /** Rte_IRead_&lt;re&gt;_&lt;p&gt;_&lt;o&gt; of each data read access of a require port. */
    private void allocateImplicitReadAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IVariableAccess access : runnableEntity.getDataReadAccesss().values())
        {
            final IVariableInAtomicSWCTypeInstanceRef variable = getVariable(access);
            final SwcRPortInstance rpi = variable != null ? swci.getRequirePortInstance(variable.getPortPrototype()) : null;
            if (rpi != null)
            {
                final RVariableDataInstance rvdi = rpi.getVariableDataInstance((IVariableDataPrototype) variable.getAutosarDataPrototype());
                if (rvdi != null)
                {
                    final String name = runnableEntity.getShortName() + "_" + rpi.getName() + "_" + rvdi.getName();
                    getOrCreateAPI(swci, runnable, "IRead_" + name, () -> new IReadAPIFunction(swci, name, rvdi));
                }
            }
        }
    }

    /** Rte_IWrite and Rte_IWriteRef of each data write access of a provide port. */
    private void allocateImplicitWriteAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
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
                    getOrCreateAPI(swci, runnable, "IWrite_" + name, () -> new IWriteAPIFunction(swci, name, pvdi));
                    getOrCreateAPI(swci, runnable, "IWriteRef_" + name, () -> new IWriteRefAPIFunction(swci, name, pvdi));
                }
            }
        }
    }

    /** Rte_Trigger_&lt;p&gt;_&lt;o&gt; of each external triggering point; shared by the runnables. */
    private void allocateTriggerAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IExternalTriggeringPoint triggeringPoint : runnableEntity.getExternalTriggeringPoints())
        {
            if (triggeringPoint.getTrigger() == null || triggeringPoint.getTrigger().getContextPPort() == null)
            {
                continue;
            }
            final SwcPPortInstance ppi = swci.getProvidePortInstance(triggeringPoint.getTrigger().getContextPPort());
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
            final SwcInternalPTrigger trigger = swci.addOrGetInternalTriggerPoint(triggeringPoint);
            final String name = runnableEntity.getShortName() + "_" + triggeringPoint.getShortName();
            getOrCreateAPI(swci, runnable, "IrTrigger_" + name, () -> new RteIrTriggerAPIFunction(swci, name, trigger));
        }
    }

    /** Rte_Enter_&lt;o&gt; and Rte_Exit_&lt;o&gt; of each exclusive area the runnable can enter. */
    private void allocateExclusiveAreaAPIs(AtomicSoftwareComponentInstance swci, RunnableInstance runnable, IRunnableEntity runnableEntity)
    {
        for (IExclusiveArea exclusiveArea : runnableEntity.getCanEnterExclusiveAreas())
        {
            final ExclusiveArea ea = swci.addOrGetExclusiveArea(exclusiveArea);
            getOrCreateAPI(swci, runnable, "Enter_" + ea.getName(), () -> new EnterAPIFunction(swci, ea.getName(), ea));
            getOrCreateAPI(swci, runnable, "Exit_" + ea.getName(), () -> new ExitAPIFunction(swci, ea.getName(), ea));
        }
    }
}
