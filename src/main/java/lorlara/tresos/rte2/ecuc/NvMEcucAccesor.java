package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;

/**
 * Gives access to the NvM module configuration.
 */
public class NvMEcucAccesor
{
    private final DCtxt m_ctxtNvM;

    public NvMEcucAccesor(EcuCDataModelAccessor ecuCDataModelAccessor)
    {
        // The NvM node is read once, at construction.
        m_ctxtNvM = ecuCDataModelAccessor.getNvMConfigurationNode();
    }
}
