package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

/**
 * Base of the allocators that fill the intermediate model: gives them the AUTOSAR root, the id of
 * the ECU being generated and the ECU configuration of the current intermediate model.
 */
public abstract class AbstractAllocator
{
    /** Root of the AUTOSAR model the software descriptions are read from. */
    protected final IAUTOSAR m_autosarRoot;

    /** Id of the ECU (ECU instance) the RTE is generated for. */
    protected final String m_ecuId;

    /** The ECU configuration of the intermediate model the allocator fills. */
    protected final EcuCDataModelAccessor m_ecucAccessor;

    /**
     * Must be created after the intermediate model, whose ECU configuration is taken.
     */
    public AbstractAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        // Only the AUTOSAR root is checked; ecuId is stored as given and may be null.
        Assert.assertNotNull("autosarRoot", autosarRoot);
        m_autosarRoot = autosarRoot;
        m_ecuId = ecuId;
        // The accessor is taken once, here, so the intermediate model must already exist and its
        // ECU configuration must be set before any allocator is constructed.
        m_ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
    }

    /**
     * Allocates the allocator's part of the model, reporting problems to status. Allocators that
     * work per partition or generation phase have their own allocate method and leave this one as
     * it is: it allocates nothing.
     */
    public void allocate(APIOperationStatus status)
    {
        // nothing to allocate by default
    }
}
