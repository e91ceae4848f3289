/*
 * Describes where the value received by a receiving variable data instance comes from: the
 * connected providing instances, plus its receive signals and signal group mappings, with intra-
 * and inter-partition entries merged. Equality and hashing are defined by these three sets. from()
 * uses that equality to decide whether every receiver of a provider sees the same source.
 * getUniqueIdentifier turns the sets into a string key that does not depend on order, and is the
 * only member exported to XML. The partition methods return the one partition shared by all
 * producers, or null when they differ.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.com.signalgroups.ReceiveSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * With access type NONE, only annotated members are serialized, so getUniqueIdentifier is the sole
 * exported property.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class DataSource {
    /**
     * These three sets fully define identity in equals and hashCode, so changing their contents
     * changes equality.
     */
    private final Set<PVariableDataInstance> m_connectedVariableDataInstances;
    private final Set<ReceiveSignal> m_receiveSignals;
    private final Set<ReceiveSignalGroupMapping> m_receiveSignalGroupMappings;

    public DataSource(final RVariableDataInstance variableDataInstance) {
        // The set is stored exactly as the getter returns it; no copy is made on this line.
        m_connectedVariableDataInstances = variableDataInstance.getConnectedVariableDataInstances();
        // Intra- and inter-partition signals are merged, so two sources that differ only in which
        // path carries a signal compare equal.
        m_receiveSignals = GeneralHelpers.unionSet(
                variableDataInstance.getIntraPartitionReceiveSignals(),
                variableDataInstance.getInterPartitionReceiveSignals());
        m_receiveSignalGroupMappings = GeneralHelpers.unionSet(
                variableDataInstance.getIntraPartitionReceiveSignalGroupMappings(),
                variableDataInstance.getInterPartitionReceiveSignalGroupMappings());
    }

    /**
     * Returns null when pvdi has no connected receivers, or when any two receivers report sources
     * that are not equal. Example: receivers A and B with equal sources give that source, and
     * adding a receiver C with a different source gives null.
     */
    public static DataSource from(final PVariableDataInstance pvdi) {
        Assert.assertNotNull("pvdi", pvdi);

        DataSource ds = null;
        for (final RVariableDataInstance rvdi : pvdi.getConnectedVariableDataInstances()) {
            // A null source from one receiver leaves ds null, so the next receiver's source is
            // taken as the reference in its place.
            if(ds == null)
            {
                ds = rvdi.getDataSource();
            }
            else
            {
                // This uses equals rather than identity, so separately built sources with equal
                // sets count as shared.
                if(!ds.equals(rvdi.getDataSource()))
                {
                    ds = null;
                    break;
                }
            }
        }
        return ds;
    }

    @XmlElement
    public String getUniqueIdentifier() {
        // Each group is sorted as strings before appending, so iteration order does not matter;
        // groups are joined in a fixed order with no separator. Example: handle ids 12 and 3 sort
        // to "12","3" and give "123".
        final StringBuilder key = new StringBuilder();
        final List<String> listVi = new ArrayList<>(m_connectedVariableDataInstances.size());
        final List<String> listRs = new ArrayList<>(m_receiveSignals.size());
        final List<String> listRsgm = new ArrayList<>(m_receiveSignalGroupMappings.size());

        for (final PVariableDataInstance vi : m_connectedVariableDataInstances) {
            listVi.add(vi.getUniqueIdentifier());
        }
        for (final ReceiveSignal rs : m_receiveSignals) {
            listRs.add(rs.getHandleId().toString());
        }
        for (final ReceiveSignalGroupMapping rsgm : m_receiveSignalGroupMappings) {
            listRsgm.add(rsgm.toString());
        }
        Collections.sort(listVi);
        Collections.sort(listRs);
        Collections.sort(listRsgm);

        for (final String item : listVi) {
            key.append(item);
        }
        for (final String item : listRs) {
            key.append(item);
        }
        for (final String item : listRsgm) {
            key.append(item);
        }

        return key.toString();
    }

    @Override
    public int hashCode() {
        // Combines the same three sets that equals compares, which keeps hashCode consistent with
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + m_connectedVariableDataInstances.hashCode();
        result = prime * result + m_receiveSignalGroupMappings.hashCode();
        result = prime * result + m_receiveSignals.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact-class check means an instance of a subclass is never equal to a DataSource.
        if (getClass() != obj.getClass())
            return false;
        final DataSource other = (DataSource) obj;
        if (!m_connectedVariableDataInstances.equals(other.m_connectedVariableDataInstances))
            return false;
        if (!m_receiveSignalGroupMappings.equals(other.m_receiveSignalGroupMappings))
            return false;
        if (!m_receiveSignals.equals(other.m_receiveSignals))
            return false;
        return true;
    }

    public Set<PVariableDataInstance> getConnectedVariableDataInstances() {
        return m_connectedVariableDataInstances;
    }

    /**
     * Mappings are replaced by their signal groups; the LinkedHashSet lists signals first, then
     * groups, and drops equal duplicates, such as two mappings to one group.
     */
    public Set<Transformable> getReceiveSignalsAndGroups() {
        return Stream.concat(
                m_receiveSignals.stream(),
                m_receiveSignalGroupMappings.stream().map(sgm -> sgm.getSignalGroup())).
                collect(Collectors.toCollection(LinkedHashSet::new));
    }
    
    /**
     * Partitions are compared by reference; an empty set gives null.
     */
    public static Partition getCommonSourcePartition(final Set<PVariableDataInstance> pvdis) {
        Partition partition = null;

        for (final PVariableDataInstance pvdi : pvdis) {
            final Partition currentPartition = pvdi.getPortInstance().getParent().getPartition();

            if(partition == null) {
                partition = currentPartition;
            }
            else if(partition != currentPartition){
                return null;
            }
        }

        return partition;
    }

    public Partition getCommonSourcePartition() {
        Partition partition = null;

        // Providers are checked only when there are any, and disagreement returns null at once;
        // otherwise signals and groups must match the partition found so far.
        if(m_connectedVariableDataInstances.size() > 0 &&
                (partition = getCommonSourcePartition(m_connectedVariableDataInstances)) == null) {
            return null;
        }

        for (final ReceiveSignal signal : m_receiveSignals) {
            final Partition currentPartition = signal.getPartition();

            if(partition == null) {
                partition = currentPartition;
            }
            else if(partition != currentPartition){
                return null;
            }
        }

        for (final ReceiveSignalGroupMapping mapping : m_receiveSignalGroupMappings) {
            final Partition currentPartition = mapping.getSignalGroup().getPartition();

            if(partition == null) {
                partition = currentPartition;
            }
            else if(partition != currentPartition){
                return null;
            }
        }

        // Null when all three sets are empty.
        return partition;
    }
}
