/*
 * Base for LdCom receive signals. It turns off the Com-specific features: invalidation and
 * outdated callbacks, service-needs requests, trace hooks, direct read and data conversion.
 * Reception callbacks come from the subclass's allocateReceptionCallbacks, and only when the
 * container's data type verification passes.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignal;

import java.math.BigDecimal;
import java.util.List;

public abstract class LdComReceiveSignal extends ReceiveSignal {

    protected LdComReceiveSignal(Partition partition, String name, LdComSignalContainer comContainer) {
        super(partition, null, name, comContainer);
    }

    protected abstract void allocateReceptionCallbacks();

    @Override
    public LdComSignalContainer getComContainer() {
        return (LdComSignalContainer) super.getComContainer();
    }

    @Override
    protected void allocateInvalidationCallback() {
        // NoOp for LdCom Signals
    }

    @Override
    protected void allocateOutdatedCallback(BigDecimal aliveTimeout) {
        // NoOp for LdCom Signals
    }

    @Override
    public void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signalEntries, APIOperationStatus status) {
        // NoOp for LdCom Signals
    }

    @Override
    public TraceHookFunction getTraceHookFunction() {
        // NoOp for LdCom Signals
        return null;
    }

    @Override
    public boolean canHaveDirectRead() {
        // LdCom receive signals never offer direct read.
        return false;
    }

    @Override
    protected void allocateReceptionCallback() {
        // Callbacks are allocated only if the signal's data types pass LdComSignalContainer
        // verification; otherwise none are created for this signal.
        if (LdComSignalContainer.verifySignalDataTypes(this)) {
            allocateReceptionCallbacks();
        }
    }

    @Override
    public Pair<Boolean, IfBlock> generateDataConversion(CStatements statements, CVariable signalReceptionBuffer, CVariable dest,
            RVariableDataInstance rvdi) {
        // No data conversion is generated for LdCom Signals
        return new Pair<Boolean, IfBlock>(Boolean.FALSE, null);
    }
}
