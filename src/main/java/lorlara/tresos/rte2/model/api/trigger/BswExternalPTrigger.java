/*
 * Models a trigger that a BSW module sends through a provide port. The constructor passes the
 * trigger's short name, the port, the implementation policy and a queue length from the ECU
 * configuration to the abstract external trigger, and it keeps the trigger's data model path. The
 * overrides give the BSW partition check and the SchM constants that are used when the trigger's
 * code is generated.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.triggerdeclaration.ITrigger;

/**
 * {@link AbstractExternalPTrigger} specialized for BSW modules.
 *
 */
public class BswExternalPTrigger extends AbstractExternalPTrigger {
	private final String m_triggerRef;
	
	/**
	 * Constructor
	 * @param port BSW provide-port that sends the external trigger
	 * @param trigger external trigger sent from BSW module
	 */
	public BswExternalPTrigger(BswPPortInstance port, ITrigger trigger) {
		// The queue length is read from the SchM configuration for the port's parent and this
		// trigger, inside the super call, because Java requires super to come before any other
		// statement.
		super(
			trigger.getShortName(),
			port,
			trigger.getSwImplPolicy(),
			IntermediateModel.getInstance().getEcucAccessor().schM.getRteBswExternalTriggerSourceQueueLength(port.getParent(), trigger));
		// Only the path string is kept in the field, not the trigger object itself.
		m_triggerRef = DataModelAccess.getASPath(trigger);
	}
	
	@Override
	public BswPPortInstance getPortInstance() {
		// The cast relies on the port given to the constructor being a BswPPortInstance.
		return (BswPPortInstance) super.getPortInstance();
	}

	/**
	 * @return data model path to the trigger
	 */
	public String getTriggerRef() {
		return m_triggerRef;
	}
	
	@Override
	protected IfBlock getPartitionActiveBlock(CBlock block) {
		// Wraps the block in an if-block that checks whether the partition of the owning instance
		// is active.
		return new BswPartitionIfActiveBlock(block, getSwcBswInstance().getPartition());
	}

	@Override
	protected IConstantProvider getConstantProvider() {
		return SchMConstantProvider.getInstance();
	}
}
