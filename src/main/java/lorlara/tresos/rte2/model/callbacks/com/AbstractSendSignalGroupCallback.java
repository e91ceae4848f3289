/*
 * Base for callbacks tied to one send signal group, which is also returned as the transformable.
 * Its C body wraps everything in a partition-active if block and writes a send status for each
 * data instance mapped to the group. The status written is whatever the subclass returns from
 * getStatusValue.
 */
package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RtePartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroup;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractSendSignalGroupCallback extends AbstractComCallback implements ISendTransformableCallback {

    @XmlElement(name = "sendSignalGroupRef")
    @XmlIDREF
    private final SendSignalGroup m_sendSignalGroup;

    /**
     * @param partition
     * @param name
     * @param sendSignalGroup
     */
    public AbstractSendSignalGroupCallback(final Partition partition, final String name, final SendSignalGroup sendSignalGroup) {
        super(partition, CFunctionPrototype.Builder.create(name).build());
        Assert.assertNotNull("sendSignalGroup", sendSignalGroup);
        m_sendSignalGroup = sendSignalGroup;
    }

    // =====================================================================
    // METHODS
    // =====================================================================

    public SendSignalGroup getSendSignalGroup() {
        return m_sendSignalGroup;
    }

    @Override
    public Transformable getTransformable() {
        return m_sendSignalGroup;
    }

    @Override
    protected void generateCFunctionImplementation() {
        // Every status write is placed in this block, so nothing is written while the partition is
        // inactive.
        final IfBlock partitionActiveBlock = new RtePartitionIfActiveBlock(this, getPartition());

        // A group with no mappings yields only the empty partition-active block.
        for (final SendSignalGroupMapping mapping : getSendSignalGroup().getSendSignalGroupMappings()) {
            final PVariableDataInstance pvdi = mapping.getVariableDataInstance();
            // The mapping decides the path: intra-partition instances are written directly, the
            // others through the inter-partition variant.
            if (mapping.isIntraPartition()) {
                // intra partition
                generateIntraPartitionSendStatus(partitionActiveBlock, getStatusValue(), pvdi);
            } else {
                generateInterPartitionSendStatus(partitionActiveBlock, getStatusValue(), pvdi);
            }
        }
    }

    /**
     * Called once per mapping while the body is generated, so it should return the same define
     * each time.
     */
    public abstract CDefine getStatusValue();
}
