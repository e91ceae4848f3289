package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

/**
 * An OS resource of a partition used for data consistency between the tasks using it.
 */
public class OsResource extends CExternalDefine {

	private final Partition m_partition;

	@XmlElement(name = "type")
	private OsResourceType m_type = OsResourceType.STANDARD;

	public OsResource(Partition partition, String name) {
		super(name);
		Assert.assertNotNull("partition", partition);
		m_partition = partition;
	}

	public Partition getPartition() {
		return m_partition;
	}

	public OsResourceType getType() {
		return m_type;
	}

	public void setType(OsResourceType type) {
		m_type = type;
	}

	/**
	 * The ceiling priority of the resource: the highest priority of the tasks of the partition
	 * using it, 0 if no task uses it.
	 */
	@XmlElement(name = "runtimePriority")
	public long getRuntimePriority() {
		// Only tasks of this resource's own partition count. Tasks using it with priorities 3 and
		// 7 give 7, and none give 0.
		return m_partition.getOsTasks().stream().filter(task -> task.getUsedOsResources().contains(this))
				.mapToLong(OsTask::getPriority).max().orElse(0L);
	}

	/** @return the exclusive areas of the partition's instances that are protected by this resource */
	public Set<ExclusiveArea> getExclusiveAreas() {
		final Set<ExclusiveArea> result = new LinkedHashSet<>();
		m_partition.getSwcBswInstances().forEach(swcBsw -> swcBsw.getExclusiveAreas().stream()
				.filter(ea -> ea.getOsResource() == this).forEachOrdered(result::add));
		return result;
	}
}
