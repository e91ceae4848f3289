package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.model.callbacks.com.CallSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.LdComRxIndicationCallback;
import lorlara.tresos.rte2.model.callbacks.com.ResultSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.SRSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.callbacks.com.TriggerSignalReceptionCallbackImpl;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * Receive side of an LdCom signal of an interface PDU: the data arrives completely with the Rx
 * indication, whose implementation depends on the use of the signal (sender/receiver, call,
 * result or trigger).
 */
public class LdComIfReceiveSignal extends LdComReceiveSignal {

    public LdComIfReceiveSignal(Partition partition, String name, LdComSignalContainer container) {
        super(partition, name, container);
    }

    @Override
    protected void allocateReceptionCallbacks() {
        // The callback instance is not kept; creating it is all that is needed here.
        new LdComRxIndicationCallback(m_partition, this, new SRSignalReceptionCallbackImpl());
    }

    @Override
    protected void allocateCallSignalCallback() {
        // All four variants use the same Rx indication callback and differ only in the
        // implementation passed in.
        new LdComRxIndicationCallback(m_partition, this, new CallSignalReceptionCallbackImpl());
    }

    @Override
    protected void allocateResultSignalCallback() {
        new LdComRxIndicationCallback(m_partition, this, new ResultSignalReceptionCallbackImpl());
    }

    @Override
    protected void allocateTriggerCallback() {
        new LdComRxIndicationCallback(m_partition, this, new TriggerSignalReceptionCallbackImpl());
    }
}
