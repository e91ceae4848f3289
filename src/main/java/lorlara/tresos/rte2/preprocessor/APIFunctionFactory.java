package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallAsynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.call.SchMCallSynchronousAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.result.SchMResultAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.AbstractSchMExclusiveAreaAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMEnterAPIFunction;
import lorlara.tresos.rte2.model.api.exclusivearea.SchMExitAPIFunction;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.BswPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.SchMEnhancedModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMModeAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAPIFunction;
import lorlara.tresos.rte2.model.api.mode.SchMSwitchAckAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMReceiveAPIFunction;
import lorlara.tresos.rte2.model.api.senderreceiver.SchMSendAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.BswExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.BswInternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SchMActMainFunctionAPIFunction;
import lorlara.tresos.rte2.model.api.trigger.SchMTriggerAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Creates the SchM API functions of the BSW module entities. Each function belongs to the BSW
 * scheduler name prefix of its entity and is registered with the entity; the "getOrCreate"
 * methods return the function already created for the same prefix and model element.
 */
public final class APIFunctionFactory
{
    /**
     * The single instance is created eagerly when the class loads. Its cache lives as long as the
     * class does, and is reset only by a change of intermediate model.
     */
    private static final APIFunctionFactory INSTANCE = new APIFunctionFactory();

    /** The intermediate model the known functions belong to; a new model starts empty. */
    private IntermediateModel m_model = null;
    /**
     * Keys are lists of the form (kind, prefix, element). The linked map keeps the functions in
     * creation order.
     */
    private final Map<List<Object>, AbstractSchMAPIFunction> m_functions = new LinkedHashMap<>();

    private APIFunctionFactory()
    {
    }

    public static APIFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the function known under the key, or creates and keeps it. Only functions of the
     * current intermediate model are known.
     */
    @SuppressWarnings("unchecked")
    private <T extends AbstractSchMAPIFunction> T getOrCreate(final Supplier<T> creator, final Object... key)
    {
        // The cache belongs to one intermediate model, compared by identity. When getInstance()
        // returns a different object, every function of the previous model is dropped. On the
        // first call m_model is null, so the empty map is simply cleared.
        if (m_model != IntermediateModel.getInstance())
        {
            m_model = IntermediateModel.getInstance();
            m_functions.clear();
        }
        // The key is the list of kind, prefix and model element, compared element by element. The
        // leading kind string keeps Enter and Exit, Switch and SwitchAck, and Mode and
        // EnhancedMode apart for the same prefix and element. The creator runs only on a miss, so
        // the function is built with the entity of the first caller. The cast holds only while
        // each kind string is used with a single function class.
        return (T) m_functions.computeIfAbsent(Arrays.asList(key), k -> creator.get());
    }

    /** Registers the function with the entity that uses it and returns it. */
    private static <T extends AbstractSchMAPIFunction> T register(final T function, final AbstractBswModuleEntity entity)
    {
        // A null entity occurs for the AUTOSAR 3.1 functions. The function is then returned
        // without being registered anywhere.
        if (entity != null)
        {
            entity.addAPIFunction(function);
        }
        return function;
    }

    /**
     * The prefix of the module instance named after its module description, created when missing;
     * used by the functions that do not belong to an entity.
     */
    private static BswSchedulerNamePrefix getModuleBsnp(final BswModuleInstance bswmi)
    {
        // The prefix is looked up by the module description name. It is added to the module
        // instance when created, so later calls reuse the same prefix and hit the same cache
        // entry.
        BswSchedulerNamePrefix bsnp = bswmi.getBsnp(bswmi.getModuleDescriptionName());
        if (bsnp == null)
        {
            bsnp = new BswSchedulerNamePrefix(bswmi, bswmi.getModuleDescriptionName());
            bswmi.addBsnp(bsnp);
        }
        return bsnp;
    }

    /** SchM_Call of an asynchronous server call point. */
    public SchMCallAsynchronousAPIFunction createSchMCallAsynchronousAPIFunction(final BswModuleInstance bswmi,
            final AbstractBswModuleEntity entity, final BswROperationInstance roi)
    {
        // The entity must not be null. Its prefix is read before any lookup, so a null entity
        // throws NullPointerException.
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMCallAsynchronousAPIFunction function = getOrCreate(
                () -> new SchMCallAsynchronousAPIFunction(bsnp, roi.getName(), roi, entity), "CallAsync", bsnp, roi);
        // This runs on every call, including when the function was reused. Each entity calling the
        // same operation through the same prefix is added as an executable of the shared function.
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_Call of a synchronous server call point. */
    public SchMCallSynchronousAPIFunction createSchMCallSynchronousAPIFunction(final BswModuleInstance bswmi,
            final AbstractBswModuleEntity entity, final BswROperationInstance roi)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMCallSynchronousAPIFunction function = getOrCreate(
                () -> new SchMCallSynchronousAPIFunction(bsnp, roi.getName(), roi, entity), "CallSync", bsnp, roi);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_Result of an asynchronous server call; one per prefix and operation. */
    public SchMResultAPIFunction getOrCreateSchMResultAPIFunction(final BswModuleInstance bswmi,
            final AbstractBswModuleEntity entity, final BswROperationInstance roi)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMResultAPIFunction function = getOrCreate(
                () -> new SchMResultAPIFunction(bsnp, roi.getName(), roi, entity), "Result", bsnp, roi);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_Receive of a required data element. */
    public SchMReceiveAPIFunction createSchMReceiveAPIFunction(final BswModuleInstance bswmi,
            final BswRVariableDataInstance rvdi, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMReceiveAPIFunction function = getOrCreate(
                () -> new SchMReceiveAPIFunction(bsnp, rvdi.getName(), rvdi, entity), "Receive", bsnp, rvdi);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_Send of a provided data element. */
    public SchMSendAPIFunction createSchMSendAPIFunction(final BswModuleInstance bswmi,
            final BswPVariableDataInstance pvdi, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMSendAPIFunction function = getOrCreate(
                () -> new SchMSendAPIFunction(bsnp, pvdi.getName(), pvdi, entity), "Send", bsnp, pvdi);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_Trigger of a released trigger. */
    public SchMTriggerAPIFunction createTriggerAPIFunction(final BswModuleInstance bswmi,
            final BswExternalPTrigger releasedTrigger, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMTriggerAPIFunction function = getOrCreate(
                () -> new SchMTriggerAPIFunction(bsnp, releasedTrigger.getName(), releasedTrigger, entity), "Trigger", bsnp, releasedTrigger);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_ActMainFunction of an activation point. */
    public SchMActMainFunctionAPIFunction createActMainFunctionAPIFunction(final BswModuleInstance bswmi,
            final BswInternalPTrigger internalTriggerPoint, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        final SchMActMainFunctionAPIFunction function = getOrCreate(
                () -> new SchMActMainFunctionAPIFunction(bsnp, internalTriggerPoint.getName(), internalTriggerPoint, entity),
                "ActMainFunction", bsnp, internalTriggerPoint);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** SchM_Switch of a provided mode group; one per prefix and mode group. */
    public SchMSwitchAPIFunction getOrCreateSchMSwitchAPIFunction(final BswModuleInstance bswmi,
            final BswPModeDeclarationGroupInstance mdgi, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        // Unlike the call, send and receive functions, the mode functions are only registered with
        // the entity. No executable is added to them.
        return register(getOrCreate(() -> new SchMSwitchAPIFunction(bsnp, mdgi.getName(), mdgi, entity), "Switch", bsnp, mdgi), entity);
    }

    /** SchM_SwitchAck of a provided mode group; one per prefix and mode group. */
    public SchMSwitchAckAPIFunction getOrCreateSchMSwitchAckAPIFunction(final BswModuleInstance bswmi,
            final BswPModeDeclarationGroupInstance mdgi, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        return register(getOrCreate(() -> new SchMSwitchAckAPIFunction(bsnp, mdgi.getName(), mdgi, entity), "SwitchAck", bsnp, mdgi), entity);
    }

    /** SchM_Mode of an accessed mode group; one per prefix and mode group. */
    public SchMModeAPIFunction getOrCreateSchMModeAPIFunction(final BswModuleInstance bswmi,
            final AbstractModeDeclarationGroupInstance mdgi, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        return register(getOrCreate(() -> new SchMModeAPIFunction(bsnp, mdgi.getName(), mdgi, entity), "Mode", bsnp, mdgi), entity);
    }

    /** The enhanced SchM_Mode (with previous and next mode) of an accessed mode group. */
    public SchMModeAPIFunction getOrCreateSchMEnhancedModeAPIFunction(final BswModuleInstance bswmi,
            final AbstractModeDeclarationGroupInstance mdgi, final AbstractBswModuleEntity entity)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        // The "EnhancedMode" kind differs from "Mode", so both functions can exist for the same
        // prefix and mode group.
        return register(getOrCreate(() -> new SchMEnhancedModeAPIFunction(bsnp, mdgi.getName(), mdgi, entity), "EnhancedMode", bsnp, mdgi), entity);
    }

    /**
     * SchM_Enter ("Enter") or SchM_Exit ("Exit") of an exclusive area the entity can enter. The
     * entities of one prefix that enter the same area share the function.
     */
    public AbstractSchMExclusiveAreaAPIFunction createSchMExclusiveAreaAPIFunction(final BswModuleInstance bswmi,
            final ExclusiveArea ea, final AbstractBswModuleEntity entity, final String enterOrExit)
    {
        final BswSchedulerNamePrefix bsnp = entity.getBswSchedulerNamePrefix();
        // The entity is passed on only for construction. On a cache hit, the function keeps the
        // entity it was first created with.
        final AbstractSchMExclusiveAreaAPIFunction function = getOrCreateExclusiveAreaAPIFunction(bsnp, ea, entity, enterOrExit);
        function.addExecutable(entity);
        return register(function, entity);
    }

    /** The SchM_Enter function behind the AUTOSAR 3.1 enter macro of the module instance. */
    public AbstractSchMExclusiveAreaAPIFunction getOrCreateEnterAPIFunctionForAutosar31(final BswModuleInstance bswmi, final ExclusiveArea ea)
    {
        // The entity is null, so the function is built without an entity and registered with none.
        // It shares the key ("Enter", prefix, area) with the entity-based functions. An entity
        // whose prefix is this module prefix therefore gets this same object.
        return getOrCreateExclusiveAreaAPIFunction(getModuleBsnp(bswmi), ea, null, "Enter");
    }

    /** The SchM_Exit function behind the AUTOSAR 3.1 exit macro of the module instance. */
    public AbstractSchMExclusiveAreaAPIFunction getOrCreateExitAPIFunctionForAutosar31(final BswModuleInstance bswmi, final ExclusiveArea ea)
    {
        return getOrCreateExclusiveAreaAPIFunction(getModuleBsnp(bswmi), ea, null, "Exit");
    }

    private AbstractSchMExclusiveAreaAPIFunction getOrCreateExclusiveAreaAPIFunction(final BswSchedulerNamePrefix bsnp,
            final ExclusiveArea ea, final AbstractBswModuleEntity entity, final String enterOrExit)
    {
        // Any value other than "Enter", including null, yields the Exit function.
        if ("Enter".equals(enterOrExit))
        {
            return getOrCreate(() -> new SchMEnterAPIFunction(bsnp, ea.getName(), ea, entity), "Enter", bsnp, ea);
        }
        return getOrCreate(() -> new SchMExitAPIFunction(bsnp, ea.getName(), ea, entity), "Exit", bsnp, ea);
    }
}
