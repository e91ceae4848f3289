/*
 * Builds the provider side of a mode declaration group for a basic software module port. The
 * constructor first applies defaults (queue length 1, no switch acknowledgement), then overrides
 * them from the module's mode sender policy for the same group prototype, and finally creates the
 * internal mode defines in the module's partition. The remaining overrides route partition checks,
 * state variables, state channels and constants to their SchM variants, so code produced by the
 * shared provider logic uses SchM forms. The switch API function is attached by package code after
 * construction.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.model.ipchannel.StateIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswPPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeSenderPolicy;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public class BswPModeDeclarationGroupInstance extends AbstractPModeDeclarationGroupInstance
{

    public BswPModeDeclarationGroupInstance(final BswPPortInstance port,
            final IModeDeclarationGroupPrototype mdgp) throws OperationStatusException
    {
        super(port, mdgp);

        // set default values
        setQueueLength(1);
        // These defaults stay in force when no sender policy matches the prototype.
        setModeSwitchedAck(false);

        final IBswInternalBehavior internalBehavior = port.getParent().getInternalBehavior();
        // Matching is by identity with the prototype; if several policies match, any one of them
        // is taken.
        final IBswModeSenderPolicy senderPolicy = internalBehavior.getModeSenderPolicys().stream()
                .filter(policy -> policy.getProvidedModeGroup() == mdgp).findAny().orElse(null);

        if (senderPolicy != null)
        {
            setEnhancedModeApi(senderPolicy.getEnhancedModeApi());
            setQueueLength(senderPolicy.getQueueLength());
            // Acknowledgement is switched on by the mere presence of an ack request, whatever it
            // contains.
            setModeSwitchedAck(senderPolicy.getAckRequest() != null);
        }
        ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(this, port.getParent(),
                port.getParent().getPartition());
    }

    /**
     * Stays null until setSwitchAPIFunction is called, so getSwitchAPIFunction returns null before
     * then.
     */
    private SchMSwitchAPIFunction m_switchAPIFunction = null;

    private SchMSwitchAckAPIFunction m_switchAckAPIFunction = null;

    void setSwitchAPIFunction(final SchMSwitchAPIFunction switchAPIFunction)
    {
        m_switchAPIFunction = switchAPIFunction;
    }

    void setSwitchAckAPIFunction(final SchMSwitchAckAPIFunction switchAckAPIFunction)
    {
        m_switchAckAPIFunction = switchAckAPIFunction;
    }

    @Override
    public SchMSwitchAPIFunction getSwitchAPIFunction()
    {
        return m_switchAPIFunction;
    }

    @Override
    public BswModuleInstance getSwcBswInstance()
    {
        return (BswModuleInstance)super.getSwcBswInstance();
    }
    
    @Override
    public String getUniqueIdentifier(final Partition modeUserPartition)
    {
        // Joins the module identifier and the user partition's string form with no separator, then
        // an underscore and the group name, so each user partition gets its own identifier.
        return getSwcBswInstance().getUniqueIdentifier() + modeUserPartition + "_" + getName();
    }

	@Override
	protected IfBlock getPartitionActiveCheck(final CBlock function) {
		return new BswPartitionIfActiveBlock(function, getPartition());
	}

	@Override
	protected StateIPChannel getStateIPChannel(final Partition modeUserPartition) {
		// The state channel and state variable are taken from the mode user's partition, not from
		// this group's partition.
		return modeUserPartition.getSchMStateIPChannel();
	}

	@Override
	protected ICBoolean checkPartitionActive(final CPrimitiveVariable partitionStateVariable)
	{
        return RteAPI.checkSchMPartitionActive(partitionStateVariable);
	}

	@Override
	protected IConstantProvider getConstantProvider() 
	{
		return SchMConstantProvider.getInstance();
	}

	@Override
	protected CPrimitiveVariable getStateVariable(Partition modeUserPartition) {
		return modeUserPartition.getSchMStateVariable();
	}

	@Override
	protected ICBoolean checkPartitionActive() 
	{
        // Unlike the overload that takes a variable, this checks this group's own partition.
        return RteAPI.checkSchMPartitionActive(getPartition());
	}

	@Override
	protected ICBoolean checkPartitionActiveOrStarting()
	{
        return RteAPI.checkSchMPartitionActiveOrStarting(getPartition());
	}
}
