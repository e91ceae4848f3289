package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adds the component instances of the ECU's top-level composition to the intermediate model: one
 * instance for each component prototype of that composition.
 */
public class ComponentInstanceAllocator extends AbstractComponentInstanceAllocator {

    public ComponentInstanceAllocator(final IAUTOSAR autosarRoot, final String ecuId) {
        super(autosarRoot, ecuId);
    }

    @Override
    public void allocate(final APIOperationStatus status) {
        final ICompositionSwComponentType topLevelComposition = getTopLevelComposition();
        // A model without any composition has no software components to instantiate.
        if (topLevelComposition != null) {
            addSoftwareComponentInstances(topLevelComposition, status);
        }
    }

    /**
     * The ECU's top-level composition is a composition that no component prototype has as its type.
     * Of several such compositions the first one with a prototype instantiated in the Rte
     * configuration (RteSwComponentInstance) is taken, else the first one of the model.
     */
    private ICompositionSwComponentType getTopLevelComposition() {
        final Set<IEntity> compositions = DataModelAccess.getEntitiesByType(m_autosarRoot, ICompositionSwComponentType.class);
        // Types are compared by path, since the same element may be reached through different objects.
        final Set<String> usedTypes = new LinkedHashSet<>();
        for (final IEntity entity : DataModelAccess.getEntitiesByType(m_autosarRoot, ISwComponentPrototype.class)) {
            final ISwComponentPrototype prototype = (ISwComponentPrototype) entity;
            if (prototype.getType() != null) {
                usedTypes.add(DataModelAccess.getASPath(prototype.getType()));
            }
        }

        ICompositionSwComponentType firstTopLevel = null;
        for (final IEntity entity : compositions) {
            Assert.assertType("composition", entity, ICompositionSwComponentType.class);
            final ICompositionSwComponentType composition = (ICompositionSwComponentType) entity;
            if (usedTypes.contains(DataModelAccess.getASPath(composition))) {
                continue;
            }
            for (final ISwComponentPrototype prototype : composition.getComponents().values()) {
                if (!m_ecucAccessor.rte.getSoftwareComponentInstances(DataModelAccess.getASPath(prototype)).isEmpty()) {
                    return composition;
                }
            }
            if (firstTopLevel == null) {
                firstTopLevel = composition;
            }
        }
        return firstTopLevel;
    }
}
