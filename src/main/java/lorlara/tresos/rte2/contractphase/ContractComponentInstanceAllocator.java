/*
 * Builds a fresh top-level composition holding one prototype per atomic software component type in
 * the whole model, then hands it to the inherited instance allocation. Types with no internal
 * behavior are reported and left out, unless they are NvBlock component types. A new package and
 * composition are created on every allocate call.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.preprocessor.AbstractComponentInstanceAllocator;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import java.util.Set;

public class ContractComponentInstanceAllocator extends AbstractComponentInstanceAllocator {

    public ContractComponentInstanceAllocator(final IAUTOSAR autosarRoot, final String ecuId) {

        super(autosarRoot, ecuId);
    }

    @Override
    public void allocate(final APIOperationStatus status) {

        // The search runs over the entire model root, not over an ECU's existing composition, so
        // every atomic component type found is a candidate.
        final Set<IEntity> components = DataModelAccess.getEntitiesByType(m_autosarRoot, IAtomicSwComponentType.class);
        final TresosDBFactory tdbFactory = TresosDBFactory.getInstance();
        // The package is named "package" and the composition "tlc". The composition is attached to
        // the package before any component is added.
        final IARPackage pack = tdbFactory.createARPackage("package");
        final ICompositionSwComponentType topLevelComposition = tdbFactory.createCompositionSwComponentType("tlc");
        pack.addSwComponentType(topLevelComposition);

        for (IEntity component : components) {
            // The assertion guards the cast on the next line.
            Assert.assertType("component", component, IAtomicSwComponentType.class);
            final IAtomicSwComponentType atomicSwci = (IAtomicSwComponentType) component;
            // NvBlock component types may lack internal behavior; any other type without one gets
            // a status entry and is skipped, so no instance is created for it.
            if (atomicSwci.getInternalBehavior() == null && !(atomicSwci instanceof INvBlockSwComponentType)) {
                status.addStatus(RteOperationStatus.CONTRACT_PHASE_NO_INTERNAL_BEHAVIOR_FOUND(DataModelAccess.getASPath(atomicSwci)));
                continue;
            }

            // Prototypes take the type's short name, so two types sharing a short name in
            // different packages give prototypes with the same name.
            final ISwComponentPrototype cp = tdbFactory.createSwComponentPrototype(atomicSwci.getShortName());
            cp.setType(atomicSwci);
            topLevelComposition.addComponent(cp);
        }

        // Runs only after every prototype is in place, so allocation sees the complete
        // composition.
        addSoftwareComponentInstances(topLevelComposition, status);
    }
}
