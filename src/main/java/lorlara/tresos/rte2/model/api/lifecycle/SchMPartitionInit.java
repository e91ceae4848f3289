package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.os.OsAlarm;
import lorlara.tresos.rte2.model.os.OsScheduleTable;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;

/**
 * SchM_Init&lt;partition&gt;: starts the BSW scheduler of one partition. The initial modes of the
 * BSW mode managers are set and the SchM schedule tables, alarms and autostart tasks, which Rte_Start
 * leaves out, are started while the partition is starting; then the partition becomes active.
 */
public class SchMPartitionInit extends AbstractInitializePartitionAPI {

	public SchMPartitionInit(Partition partition) {
		this(partition, "SchM_Init" + partition.getName());
	}

	protected SchMPartitionInit(Partition partition, String name) {
		super(partition, CFunctionPrototype.Builder.create(name).build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		CPrimitiveVariable schMState = m_partition.getSchMStateVariable();
		// The partition is marked starting before any buffer, mode or OS object is touched; it
		// becomes active only at the end of this function.
		appendsn(schMState.assignValue(IRteDefines.SCHM_PARTITION_STARTING));
		// The SchM buffers (the mode buffers of the BSW mode groups) start with their init values.
		for (AbstractBuffer buffer : m_partition.getBuffers()) {
			if (buffer.getBufferType() == AbstractBuffer.BufferType.SCHM) {
				buffer.getRteInitializationStrategy().initializeInStartOrRestartAPI(buffer, this, false);
			}
		}
		for (BswModuleInstance bswmi : m_partition.getBswModuleInstances()) {
			for (IPPortInstance ppi : bswmi.getProvidePortInstances()) {
				AbstractPModeDeclarationGroupInstance pmdgi = ppi.getModeDeclarationGroupInstance();
				// Groups for which isInitRunnableBatchInitializable holds get no initial mode
				// switch here; only the others get one.
				if (pmdgi != null && !pmdgi.isInitRunnableBatchInitializable()) {
					generateInitialModeSwitch(this, pmdgi);
				}
			}
		}
		for (OsScheduleTable ost : m_partition.getOsScheduleTables()) {
			if (ost.isSchMScheduleTable()) {
				appendsn(RteAPI.RteStartScheduleTable(ost).castToVoid());
			}
		}
		for (OsAlarm oa : m_partition.getOsAlarms().values()) {
			if (oa.isAutostart() && oa.isSchMAlarm()) {
				// as in Rte_Start, an offset of zero is replaced by the period
				final long alarmOffset = (oa.getOffset() != 0) ? oa.getOffset() : oa.getPeriod();
				// For example, offset 0 with period 10 gives SetRelAlarm(alarm, 10, 10), and
				// offset 3 with period 10 gives (3, 10).
				appendsn(OsAPI.SetRelAlarm(m_partition, oa, alarmOffset, oa.getPeriod()).castToVoid());
			}
		}
		for (OsTask ot : m_partition.getOsTasks()) {
			if (ot.isAutostart() && ot.isSchMTask()) {
				appendsn(RteAPI.RteTaskActivate(ot));
				appendsn(OsAPI.ActivateTask(ot, false).castToVoid());
			}
		}
		// Active is set only after every SchM buffer, mode, schedule table, alarm and task above
		// has been handled. The channel then sends the same value.
		appendsn(schMState.assignValue(IRteDefines.SCHM_PARTITION_ACTIVE));
		if (m_partition.getSchMStateIPChannel() != null) {
			m_partition.getSchMStateIPChannel().generateIPSendWrite(this, this, (CPrimitiveVariable) null,
					new ICValue[] { IRteDefines.SCHM_PARTITION_ACTIVE });
		}
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}
}
