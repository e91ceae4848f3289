package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.ecuc.XfrmEcuCAccessor;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.xfrm.svcneeds.XfrmMapping;

import java.util.TreeSet;

/**
 * Collects, per transformer module, the transformer functions the RTE calls, so the service needs
 * of the Xfrm modules can be written (see {@link IntermediateModel#getXfModuleType2Entries()}).
 */
public final class XfrmMappingFactory {

    private XfrmMappingFactory() {
        // static helpers only
    }

    /**
     * Records the function of the transformer for its module. Transformers without a module
     * implementing them need nothing; the same function is recorded once (the entries are sorted
     * by name).
     *
     * @param vdi the data instance the transformer belongs to; null for client/server and triggers
     * @param transformer the transformer whose function is called
     */
    public static void allocateEntry(AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
            AbstractTransformer transformer)
    {
        final XfrmEcuCAccessor.TransformerModuleInfo moduleInfo = transformer.getTransformerModuleInfo();
        // If the module info, its module name or its function is missing, nothing is recorded and
        // no error is raised.
        if (moduleInfo == null || moduleInfo.getModuleName() == null || moduleInfo.getFunction() == null) {
            return;
        }
        // The first entry of a module creates its sorted set. A function recorded again compares
        // equal to the existing entry and is dropped.
        IntermediateModel.getInstance().getXfModuleType2Entries()
                .computeIfAbsent(moduleInfo.getModuleName(), k -> new TreeSet<>())
                .add(new XfrmMapping.XfrmMappingEntry(moduleInfo.getFunction()));
    }
}
