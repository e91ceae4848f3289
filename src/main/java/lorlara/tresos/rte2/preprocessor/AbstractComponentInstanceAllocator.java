package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.NvSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ParameterComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAtomicSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.INvBlockSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IParameterSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is responsible to add Component Instances of Swcs to the micro models
 * 
 * 
 */
public abstract class AbstractComponentInstanceAllocator extends AbstractAllocator {

    /**
     * Maps each prototype to its instance; the LinkedHashMap keeps insertion order, and a
     * prototype seen again replaces its earlier entry.
     */
    protected Map<ISwComponentPrototype, AbstractSoftwareComponentInstance<?>> m_softwareComponentInstancesByRef = new LinkedHashMap<ISwComponentPrototype, AbstractSoftwareComponentInstance<?>>();

    /**
     * Constructor from super class: Initializes all instance variables
     * 
     * @param autosarRoot
     * @param ecuId
     */
    public AbstractComponentInstanceAllocator(IAUTOSAR autosarRoot, String ecuId) {
        super(autosarRoot, ecuId);
    }

    /**
     * This method adds to the assigned Partitions corresponding ComponentInstances wrapping informations about
     * corresponding ComponentPrototype and ComponentType
     * 
     * @param compositionType the compositiontype for which Instances shall be added
     * @param status the OperationStatus for storing all generated stati
     */
    protected void addSoftwareComponentInstances(final ICompositionSwComponentType compositionType,
            APIOperationStatus status) {
        final Map<String, Integer> uniqueNames = new LinkedHashMap<String, Integer>();
        // Prototypes are processed in the order the composition's component map returns them, and
        // all of them share one uniqueNames map, so the names handed out to instances depend on
        // that order and stay unique only within this one call.
        for (final ISwComponentPrototype currentComponentPrototype : compositionType.getComponents().values()) {
            // An OperationStatusException for one prototype is caught here and stored in the
            // status, so a single faulty prototype does not stop the remaining prototypes from
            // being allocated.
            try {
                final ISwComponentType componentType = currentComponentPrototype.getType();
                // Here are the Swcs and the corresponding ComponentTypes stored
                if (componentType instanceof INvBlockSwComponentType) {
                    final Partition partition = getPartition(currentComponentPrototype);
                    final NvSoftwareComponentInstance nvSwci = new NvSoftwareComponentInstance(partition,
                            currentComponentPrototype, (INvBlockSwComponentType) componentType, uniqueNames);
                    // The data structure is added or reused per component type, so several
                    // prototypes of the same type share one entry in the partition.
                    partition.addOrGetComponentDataStructure(nvSwci.getComponentType());
                    m_softwareComponentInstancesByRef.put(currentComponentPrototype, nvSwci);
                } else if (componentType instanceof ICompositionSwComponentType) {
                    status.addStatus(RteOperationStatus
                            .TOP_LEVEL_COMPOSITION_CONTAINS_COMPOSITION(DataModelAccess
                                    .getASPath(currentComponentPrototype)));
                } else if (componentType instanceof IAtomicSwComponentType) {
                    final Partition partition = getPartition(currentComponentPrototype);
                    final AtomicSoftwareComponentInstance swci = new AtomicSoftwareComponentInstance(partition,
                            currentComponentPrototype, (IAtomicSwComponentType) componentType, uniqueNames);
                    partition.addOrGetComponentDataStructure(swci.getComponentType());
                    m_softwareComponentInstancesByRef.put(currentComponentPrototype, swci);
                } else if (componentType instanceof IParameterSwComponentType) {
                    final ParameterComponentInstance swci = new ParameterComponentInstance(
                            currentComponentPrototype, (IParameterSwComponentType) componentType, uniqueNames);
                    m_softwareComponentInstancesByRef.put(currentComponentPrototype, swci);
                }
            } catch (OperationStatusException ose) {
                // Catch possible occurred OperationStatusExceptions and store it into the main status
                status.addStatus(ose.getStatus());
            }
        }
    }

    /**
     * Get the {@link Partition} to which the given {@link ISwComponentPrototype} is mapped to
     * 
     * @param swComponentPrototype the {@link ISwComponentPrototype}
     * @return the partition to which it is mapped to
     */
    private Partition getPartition(ISwComponentPrototype swComponentPrototype) {
        final DCtxt osApplication = m_ecucAccessor.rte.getMappedOsApplication(DataModelAccess
                .getASPath(swComponentPrototype));
        // Partitions come from the shared IntermediateModel singleton and are created on first
        // use, so all prototypes mapped to the same OS application share one Partition.
        Partition partition = IntermediateModel.getInstance().addOrGetPartition(osApplication);
        return partition;
    }
}
