/*
 * Builds the requiring side of a mode declaration group for a basic software module port. It takes
 * enhanced mode API and asynchronous mode switch support from the module's mode receiver policy
 * for the same prototype. It then creates the internal mode defines in the module's partition.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswModeReceiverPolicy;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroupPrototype;

public class BswRModeDeclarationGroupInstance extends AbstractRModeDeclarationGroupInstance
{

    public BswRModeDeclarationGroupInstance(final BswRPortInstance port,
            final IModeDeclarationGroupPrototype mdgp) throws OperationStatusException
    {
        super(port,  mdgp);
        
        final IBswInternalBehavior behavior= port.getParent().getInternalBehavior();
        // Matching is by identity on the prototype; without a match the settings inherited from
        // the superclass are kept.
        final IBswModeReceiverPolicy modeReceiverPolicy = behavior.getModeReceiverPolicys().stream()
        	.filter(policy -> policy.getRequiredModeGroup() == mdgp).findAny().orElse(null);
        if (modeReceiverPolicy != null)
        {
            setEnhancedModeApi(modeReceiverPolicy.getEnhancedModeApi());
            setSupportsAsyncModeSwitch(modeReceiverPolicy.getSupportsAsynchronousModeSwitch());            
        }
        ModeDeclarationDefineSet.createInternalModeDefinesForSwcBswInstance(this, port.getParent(), port.getParent().getPartition());
    }

    @Override
    public BswModuleInstance getSwcBswInstance()
    {
        return (BswModuleInstance)super.getSwcBswInstance();
    }


    @Override
    public String getUniqueIdentifier(final Partition modeUserPartition)
    {
        // Ignores the partition argument, so the identifier is the same for every user partition.
        return getSwcBswInstance().getUniqueIdentifier() + "_" + getName();
    }
}
