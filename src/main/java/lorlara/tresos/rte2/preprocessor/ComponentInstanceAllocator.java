package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IAssemblySwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Adds the component instances of the ECU's top-level composition to the intermediate model: one
 * instance for each component prototype of that composition, with their ports connected as the
 * assembly connectors of the composition say.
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
            // Instances must be added before connecting, because connectPortInstances looks them
            // up by prototype and skips any connector without both instances.
            addSoftwareComponentInstances(topLevelComposition, status);
            connectPortInstances(topLevelComposition);
        }
    }

    /**
     * Connects the port instances joined by the assembly connectors of the composition: within a
     * partition or across partitions. A parameter component provides its data to every partition,
     * so its connections count as within the partition.
     */
    private void connectPortInstances(final ICompositionSwComponentType composition) {
        for (final ISwConnector connector : composition.getConnectors().values()) {
            // Only assembly connectors are handled here; delegation and other connectors are
            // skipped.
            if (!(connector instanceof IAssemblySwConnector)) {
                continue;
            }
            final IAssemblySwConnector assembly = (IAssemblySwConnector) connector;
            final IPPortInCompositionInstanceRef provider = assembly.getProvider();
            final IRPortInCompositionInstanceRef requester = assembly.getRequester();
            final AbstractSoftwareComponentInstance<?> providerInstance = provider != null
                    ? m_softwareComponentInstancesByRef.get(provider.getContextComponent()) : null;
            final AbstractSoftwareComponentInstance<?> requesterInstance = requester != null
                    ? m_softwareComponentInstancesByRef.get(requester.getContextComponent()) : null;
            // Connectors to components not instantiated on this ECU are left out.
            if (providerInstance == null || requesterInstance == null) {
                continue;
            }
            final SwcPPortInstance ppi = providerInstance.getProvidePortInstance(provider.getTargetPPort());
            final SwcRPortInstance rpi = requesterInstance.getRequirePortInstance(requester.getTargetRPort());
            // A parameter component is connected within the partition even when the requester sits
            // in another partition.
            if (providerInstance instanceof ParameterComponentInstance
                    || providerInstance.getPartition() == requesterInstance.getPartition()) {
                ppi.connectIntraPartition(rpi, assembly.getMapping());
            } else {
                ppi.connectInterPartition(rpi, assembly.getMapping());
            }
        }
    }

    /**
     * The ECU's top-level composition is a composition that no component prototype has as its type.
     * Of several such compositions the first one with a prototype instantiated in the Rte
     * configuration (RteSwComponentInstance) is taken, else the first one of the model.
     */
    private ICompositionSwComponentType getTopLevelComposition() {
        // This gives every composition of the model, including those used as types of other
        // compositions' prototypes.
        final Set<IEntity> compositions = DataModelAccess.getEntitiesByType(m_autosarRoot, ICompositionSwComponentType.class);
        // Types are compared by path, since the same element may be reached through different objects.
        final Set<String> usedTypes = new LinkedHashSet<>();
        for (final IEntity entity : DataModelAccess.getEntitiesByType(m_autosarRoot, ISwComponentPrototype.class)) {
            final ISwComponentPrototype prototype = (ISwComponentPrototype) entity;
            // Prototypes without a type mark nothing as used.
            if (prototype.getType() != null) {
                usedTypes.add(DataModelAccess.getASPath(prototype.getType()));
            }
        }

        ICompositionSwComponentType firstTopLevel = null;
        for (final IEntity entity : compositions) {
            // This fails on an entity that is not a composition, which getEntitiesByType should
            // never return.
            Assert.assertType("composition", entity, ICompositionSwComponentType.class);
            final ICompositionSwComponentType composition = (ICompositionSwComponentType) entity;
            if (usedTypes.contains(DataModelAccess.getASPath(composition))) {
                continue;
            }
            for (final ISwComponentPrototype prototype : composition.getComponents().values()) {
                // The first composition in model order that has an instantiated prototype wins
                // right away, even if an earlier candidate was kept as fallback.
                if (!m_ecucAccessor.rte.getSoftwareComponentInstances(DataModelAccess.getASPath(prototype)).isEmpty()) {
                    return composition;
                }
            }
            if (firstTopLevel == null) {
                firstTopLevel = composition;
            }
        }
        // This is null when there are no compositions or when every composition is the type of
        // some prototype; allocate then adds nothing.
        return firstTopLevel;
    }
}
