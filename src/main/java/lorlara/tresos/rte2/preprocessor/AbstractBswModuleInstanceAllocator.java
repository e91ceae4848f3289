package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the allocators of BSW module instances: creates one instance per BSW implementation
 * that has an RteBswModuleInstance in the SchM configuration, in the partition of the Os
 * application it is mapped to.
 */
public abstract class AbstractBswModuleInstanceAllocator extends AbstractAllocator
{
    /** The created module instances by the AUTOSAR path of their implementation. */
    protected final Map<String, BswModuleInstance> m_bswImplRefToModuleInstance = new LinkedHashMap<>();

    public AbstractBswModuleInstanceAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    /**
     * Creates the partition of the BSW Os application, so it exists even without mapped modules.
     */
    protected void addBswPartition()
    {
        // Called so the partition of the BSW Os application exists even when no module instance is
        // mapped to it.
        IntermediateModel.getInstance().addOrGetPartition(m_ecucAccessor.rte.getBswOsApplication());
    }

    /**
     * Creates the module instances of the configured implementations; implementations without a
     * RteBswModuleInstance are skipped. Failures are added to status.
     */
    protected void addBswModuleInstances(Collection<IEntity> bswImplementations, APIOperationStatus status)
    {
        for (IEntity entity : bswImplementations)
        {
            // The cast assumes every entity passed in is an IBswImplementation; any other type
            // throws a ClassCastException.
            final IBswImplementation bswImplementation = (IBswImplementation) entity;
            final String implementationRef = DataModelAccess.getASPath(bswImplementation);
            // The AUTOSAR path is the key both into the SchM configuration and into the map of
            // created instances.
            if (m_ecucAccessor.schM.getBswModuleInstance(implementationRef) != null)
            {
                final DCtxt osApplication = m_ecucAccessor.schM.getMappedOsApplication(implementationRef);
                // Implementations mapped to the same Os application all go into that application's
                // partition.
                final Partition partition = IntermediateModel.getInstance().addOrGetPartition(osApplication);
                try
                {
                    // The map is keyed by path, so a second implementation with the same path
                    // replaces the first instance. Insertion order is kept.
                    m_bswImplRefToModuleInstance.put(implementationRef, new BswModuleInstance(partition, bswImplementation));
                }
                catch (OperationStatusException ose)
                {
                    // A failing implementation is reported and left out, and the loop goes on with
                    // the others.
                    status.addStatus(ose.getStatus());
                }
            }
        }
    }
}
