package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;

import java.util.List;

/**
 * One RteRipsPlugin container: a RTE implementation plugin that takes over the buffers of the
 * flat instances it references. Ordered by name.
 */
public class RipsContainer implements Comparable<RipsContainer>
{
    private final DCtxt m_ctxt;

    public RipsContainer(DCtxt ripsPlugin)
    {
        // The plugin container must not be null.
        Assert.assertNotNull("ripsPlugin", ripsPlugin);
        m_ctxt = ripsPlugin;
    }

    /**
     * The plugin name, used in the names of its APIs and headers.
     */
    public String getName()
    {
        return m_ctxt.getName();
    }

    /**
     * True when the plugin provides the Rte_IRead/Rte_IWrite APIs itself.
     */
    public boolean isSupportsIReadIWrite()
    {
        return EcuCDataModelAccessor.getBoolean(m_ctxt, "RteRipsSupportsIReadIWrite");
    }

    /**
     * True when the plugin, not the RTE, instantiates the buffers (RteRipsInstantiationPolicy
     * BY_PLUGIN).
     */
    public boolean isInstantiationPolicyByPlugin()
    {
        final DCtxt policy = m_ctxt.get("RteRipsInstantiationPolicy");
        return policy != null && "BY_PLUGIN".equals(policy.var.getValue());
    }

    /**
     * True when one of the plugin's RteRipsFlatInstanceDescriptorRef refers to the descriptor or
     * the descriptor names this plugin's container as its associated RTE plugin.
     */
    public boolean isResponsibleFor(IFlatInstanceDescriptor fid)
    {
        // The associated plugin ref is compared as a path string with this container's path,
        // before the listed descriptor refs.
        if (fid != null && fid.getRtePluginProps() != null
                && m_ctxt.getPath().equals(fid.getRtePluginProps().getAssociatedRtePluginRef()))
        {
            return true;
        }
        final List<DCtxt> refs = m_ctxt.ref.getEntries("RteRipsFlatInstanceDescriptorRef");
        // A null descriptor is never handled by a plugin.
        if (fid != null && refs != null)
        {
            for (DCtxt ref : refs)
            {
                if (fid.equals(DataModelAccess.getReferencedEntity(ref)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int compareTo(RipsContainer other)
    {
        // Case-sensitive String order, so "B" sorts before "a"; containers with equal names
        // compare as equal.
        return getName().compareTo(other.getName());
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
