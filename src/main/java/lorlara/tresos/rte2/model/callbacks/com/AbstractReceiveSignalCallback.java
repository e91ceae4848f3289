/*
 * Base for callbacks tied to a single receive signal, which both constructors require to be
 * non-null. The signal is bound through an XML ID reference named receiveSignalRef. The name-only
 * constructor delegates to the prototype constructor.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractReceiveSignalCallback extends AbstractComCallback {

    /**
     * Stored as an XML IDREF, so XML binding writes the signal's id rather than a copy of the
     * signal.
     */
    @XmlElement(name = "receiveSignalRef")
    @XmlIDREF
    private final ReceiveSignal m_receiveSignal;

    /**
     * @param partition
     * @param name
     * @param receiveSignal
     */
    public AbstractReceiveSignalCallback(final Partition partition, final String name, final ReceiveSignal receiveSignal) {
        // Builds a prototype from the name alone using the builder's defaults.
        this(partition, receiveSignal, CFunctionPrototype.Builder.create(name).build());
    }

    /**
     * @param partition
     * @param receiveSignal
     * @param functionPrototype
     */
    public AbstractReceiveSignalCallback(final Partition partition, final ReceiveSignal receiveSignal, final CFunctionPrototype<?> functionPrototype) {
        super(partition, functionPrototype);
        // The check runs after the superclass constructor, which has already received the
        // prototype.
        Assert.assertNotNull("receiveSignal", receiveSignal);
        m_receiveSignal = receiveSignal;
    }

    // =====================================================================
    // METHODS
    // =====================================================================

    public ReceiveSignal getReceiveSignal() {
        return m_receiveSignal;
    }

}
