package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * An OS spinlock protecting data shared between cores, with the partitions that take it.
 */
public class OsSpinlock extends CExternalDefine {

	@XmlElement(name = "accessingPartitionRef")
	@XmlIDREF
	private final Set<Partition> m_accessingPartitions = new LinkedHashSet<>();

	public OsSpinlock(String name) {
		super(name);
	}

	public void addAccessingPartition(Partition partition) {
		// Null is ignored, and a partition added twice is kept once, in order of first addition.
		if (partition != null) {
			m_accessingPartitions.add(partition);
		}
	}
}
