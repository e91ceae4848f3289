/*
 * Generates the C body of the result API of a BSW scheduler client-server operation, and records
 * calling-entity to result-instance pairs the same way as the RTE result function. The constructor
 * registers this object as the operation's result function, allocates the return value argument
 * and adds the operation's INOUT and OUT arguments. When not forced unconnected and intra-ECU
 * async generation is possible, the body sets up the client instance pointer, generates the
 * server-finished check and returns the status variable; any other case returns SCHM_E_OK
 * directly.
 */
package lorlara.tresos.rte2.model.api.clientserver.result;

import lorlara.tresos.rte2.ISchMErrorCodes;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.api.clientserver.call.AbstractSchMCSAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExecutableEntity;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class SchMResultAPIFunction extends AbstractSchMCSAPIFunction implements INonBlockingResultAPIFunction {

    /**
     * Insertion-ordered; putting the same calling entity twice keeps only the latest result
     * instance.
     */
    private final Map<IExecutableEntity, AbstractExecutableInstance> mapCallExecutableEntitysAndResultExecutableInstances = new LinkedHashMap<IExecutableEntity, AbstractExecutableInstance>();
    
    public SchMResultAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi, AbstractBswModuleEntity entity) {
        super(bsnp, name, roi, entity);
        // The operation holds a reference to this object from construction onward.
        roi.setResultAPIFunction(this);
        allocateRetValArg();
        // Only INOUT and OUT arguments are added, as a result API only hands data back to the
        // caller.
        intArgs.putAll(roi.getArguments(EnumSet.of(ArgumentDirectionType.INOUT,ArgumentDirectionType.OUT), null));
    }
    
    @Override
    public String getAPIName() {
        return "Result";
    }

    @Override
    protected void generateCFunctionImplementation() {
        if (!isForceUnconnected() && roi.isIntraEcuAsyncCSAPIGenerationPossible()) {
            roi.generateSetupClientInstancePointer(this, function, AbstractClient.CSApiFunction.RESULT);
            // The client instance variable is fetched from the function after the pointer setup
            // above has been generated.
            roi.generateServerFinished(this, roi.getClientInstanceVariable(function), function);
            function.setReturn(getStatusVariable());            
        } else {
            // The unconnected body always reports success and touches no client data.
            function.setReturn(ISchMErrorCodes.SCHM_E_OK);
        }
    }    

    @Override
    public int getDetServiceId() {
        return 13;
    }

    @Override
    public Map<IExecutableEntity, AbstractExecutableInstance> getCallExecutableEntitysAndResultExecutableInstances() {
        return this.mapCallExecutableEntitysAndResultExecutableInstances;
    }

    @Override
    public void addCallExecutableEntitysAndResultExecutableInstances(final IExecutableEntity callExecutableEntity, final AbstractExecutableInstance resultExecutableInstance) {
        this.mapCallExecutableEntitysAndResultExecutableInstances.put(callExecutableEntity, resultExecutableInstance);
    }
    
}
