/*
 * Base for callbacks tied to a single receive signal group, bound by an XML ID reference named
 * receiveSignalGroupRef. The constructor takes only a name and builds a prototype from it with
 * builder defaults.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroup;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractReceiveSignalGroupCallback extends AbstractComCallback {

    @XmlElement(name = "receiveSignalGroupRef")
    @XmlIDREF
    private final ReceiveSignalGroup m_receiveSignalGroup;

    /**
     * @param partition
     * @param name
     * @param receiveSignalGroup
     */
    public AbstractReceiveSignalGroupCallback(final Partition partition, final String name, final ReceiveSignalGroup receiveSignalGroup) {
        super(partition, CFunctionPrototype.Builder.create(name).build());
        // Rejects a null group so getReceiveSignalGroup can be used without null checks.
        Assert.assertNotNull("receiveSignalGroup", receiveSignalGroup);
        m_receiveSignalGroup = receiveSignalGroup;
    }

    // =====================================================================
    // METHODS
    // =====================================================================

    public ReceiveSignalGroup getReceiveSignalGroup() {
        return m_receiveSignalGroup;
    }
}
