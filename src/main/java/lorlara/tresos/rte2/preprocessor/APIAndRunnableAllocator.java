package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

/**
 * Allocator of the RTE APIs and runnables of the software component instances.
 */
public class APIAndRunnableAllocator extends AbstractAllocator
{
    public APIAndRunnableAllocator(IAUTOSAR autosarRoot, String ecuId)
    {
        super(autosarRoot, ecuId);
    }

    /**
     * Returns the instance reference when it is complete, i.e. names a port prototype and a
     * variable data prototype as its target; null otherwise.
     */
    public static IVariableInAtomicSWCTypeInstanceRef checkVariableInstanceRef(IVariableInAtomicSWCTypeInstanceRef instanceRef)
    {
        if (instanceRef != null && instanceRef.getPortPrototype() != null
                && instanceRef.getAutosarDataPrototype() instanceof IVariableDataPrototype)
        {
            return instanceRef;
        }
        return null;
    }
}
