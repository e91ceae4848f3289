/*
 * Models an OS schedule table of one partition and collects its actions. Each time an action is
 * added, the table's duration is recomputed. The duration and the SchM flag are JAXB elements, and
 * so is an offset in ticks derived from the ECUC RTE schedule table offset and the tick length of
 * the partition's counter.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

/**
 * <p>
 * An Os schedule table of a partition; its duration is the least common multiple of its action periods.
 * </p>
 */
public class OsScheduleTable extends CExternalDefine {

	@XmlElement(name = "isSchMScheduleTable")
	private boolean m_schMScheduleTable;

	/**
	 * Default constructor
	 */
	public OsScheduleTable(Partition parent, String name) {
		super(name);
		Assert.assertNotNull("parent", parent);
		m_partition = parent;
	}

	private final Set<ScheduleTableAction> m_actions = new LinkedHashSet<>();

	@XmlElement(name = "durationNanos")
	private long m_duration = 0;

	private final Partition m_partition;

	public void setSchMScheduleTable(boolean schMScheduleTable) {
		this.m_schMScheduleTable = schMScheduleTable;
	}

	public boolean isSchMScheduleTable() {
		return m_schMScheduleTable;
	}

	/**
	 * Callers get a read-only view, and additions go through addAction so the duration stays in
	 * step with the actions.
	 */
	public Set<ScheduleTableAction> getActions() {
		return Collections.unmodifiableSet(m_actions);
	}

	void addAction(ScheduleTableAction action) {
		// The first action sets the duration to its period, and later actions replace it with the
		// least common multiple. For example, periods 10 and 15 give 30.
		m_duration = m_duration == 0 ? action.getPeriod()
				: GeneralHelpers.lcm(m_duration, action.getPeriod());
		m_actions.add(action);
	}

	public Partition getPartition() {
		return m_partition;
	}

	public long getDuration() {
		return m_duration;
	}

	@XmlElement
	public int getOffsetInTicks() {
		final EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();

		final double secondsPerTick = ecucAccessor.os.getOsCounterSecondsPerTick(getPartition().getCounter());

		final double osScheduleTableOffsetInSeconds = ecucAccessor.rte.getOsScheduleTableOffset();

		// The result is rounded down and then cast to int. For example, a 0.005 s offset on a
		// 0.002 s tick gives 2 ticks.
		return (int) Math.floor(osScheduleTableOffsetInSeconds / secondsPerTick);
	}
}
