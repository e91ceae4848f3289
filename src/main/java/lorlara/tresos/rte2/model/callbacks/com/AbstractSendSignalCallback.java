/*
 * Base for callbacks tied to one send signal, which also serves as the transformable the
 * send-transformable interface asks for. The constructors either build a prototype from a name or
 * take one directly, and both reject a null signal. generateFeedbackImplementation lets subclasses
 * write one send status to every data instance mapped to the signal.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractSendSignalCallback extends AbstractComCallback implements ISendTransformableCallback {

    @XmlElement(name = "sendSignalRef")
    @XmlIDREF
    private final SendSignal m_sendSignal;

    /**
     * @param partition
     * @param name
     * @param sendSignal
     */
    public AbstractSendSignalCallback(final Partition partition, final String name, final SendSignal sendSignal) {
        super(partition, CFunctionPrototype.Builder.create(name).build());
        Assert.assertNotNull("sendSignal", sendSignal);
        m_sendSignal = sendSignal;
    }

    /**
     * Variant for subclasses that need a prototype with more than a name, such as parameters or a
     * return type.
     */
    public AbstractSendSignalCallback(final Partition partition, final SendSignal sendSignal, final CFunctionPrototype<?> functionDefinition) {
        super(partition, functionDefinition);
        Assert.assertNotNull("sendSignal", sendSignal);
        m_sendSignal = sendSignal;
    }

    // =====================================================================
    // METHODS
    // =====================================================================

    /**
     * @return the sendSignal
     */
    public SendSignal getSendSignal() {
        return m_sendSignal;
    }

    @Override
    public Transformable getTransformable() {
        // The signal itself is returned as the transformable, so transformer settings come from
        // the same object as the send data.
        return m_sendSignal;
    }

    protected void generateFeedbackImplementation(final CBlock block, final CDefine status) {
        // Inter-partition instances are handled before intra-partition ones, and each receives the
        // same status define.
        for (final PVariableDataInstance pvdi : getSendSignal().getInterPartitionVariableDataInstances()) {
            generateInterPartitionSendStatus(block, status, pvdi);
        }

        for (final PVariableDataInstance pvdi : getSendSignal().getIntraPartitionVariableDataInstances()) {
            generateIntraPartitionSendStatus(block, status, pvdi);
        }
    }
}
