package lorlara.tresos.rte2.verifier;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;

/**
 * Base of the verifiers of the intermediate model: they report what they find to one status and
 * read the ECU configuration of the current intermediate model.
 */
public abstract class AbstractConfigurationVerifier
{
    /** The status the findings are added to. */
    protected final APIOperationStatus m_status;

    /** The ECU configuration of the intermediate model. */
    protected final EcuCDataModelAccessor m_ecucAccessor;

    public AbstractConfigurationVerifier(APIOperationStatus status)
    {
        // Every finding goes to this status, so it is required up front.
        Assert.assertNotNull("status", status);
        m_status = status;
        // The accessor is read once, here; the verifier keeps the configuration of the model that
        // is current at construction.
        m_ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
    }

    /**
     * Runs the checks and adds their findings to the status.
     */
    public abstract void verify();
}
