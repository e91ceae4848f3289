/*
 * Finds which Xfrm module configuration implements a transformer of a transformation chain and
 * names the C function that runs it. getMappings reads every XfrmImplementationMapping container
 * of every Xfrm configuration node into ImplementationMapping objects on first use and caches that
 * list in the accessor. findMapping builds a SignalTransformationKey from the chain's signal path,
 * the transformer path and an optional data element instance, then scans the cached list for the
 * best match. getTransformerInfo and getRetransformerInfo turn the found mapping into a
 * TransformerModuleInfo and differ only in the function name, while getTransformerBufferLengthType
 * reads the configuration nodes directly without the cache. The cache is filled once and never
 * rebuilt, so the configuration must be complete before the first lookup.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.com.transformers.TransformerData;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Reads the configurations of the transformer modules (module type Xfrm): which module implements
 * a transformation of a signal or data element (XfrmImplementationMapping).
 */
@XmlAccessorType(XmlAccessType.NONE)
public class XfrmEcuCAccessor
{
    /**
     * Identifies a transformation: signal (group), transformation technology and, for intra ECU
     * transformation, the data element with its port and component prototype (all AUTOSAR paths).
     */
    public static class SignalTransformationKey
    {
        /**
         * All five are AUTOSAR paths compared with Objects.equals in
         * ImplementationMapping.matches, so they must use the same path form as the mapping's
         * references.
         */
        public final String m_signalPath;
        public final String m_transformationPath;
        public final String m_variablePath;
        public final String m_portPath;
        public final String m_swcPath;

        public SignalTransformationKey(String signalPath, String transformationPath,
                AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi)
        {
            m_signalPath = signalPath;
            m_transformationPath = transformationPath;
            // Without a data element instance the three element paths stay null, so in matches
            // only mappings that name no data element can match such a key.
            if (vdi != null)
            {
                m_variablePath = DataModelAccess.getASPath(vdi.getVariableDataPrototype());
                m_portPath = DataModelAccess.getASPath(vdi.getPortInstance().getPort());
                // The component path comes from the instance's reference string, not from
                // getASPath; ImplementationMapping.matches looks it up in the context list of the
                // mapping's instance reference, so both must be written the same way.
                m_swcPath = vdi.getPortInstance().getParent().getSoftwareComponentInstanceRef();
            }
            else
            {
                m_variablePath = null;
                m_portPath = null;
                m_swcPath = null;
            }
        }
    }

    /**
     * The transformer module and the C function that performs one transformation.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static class TransformerModuleInfo
    {
        /**
         * Only the two annotated getters are serialized, because the class uses
         * XmlAccessType.NONE.
         */
        private final String m_moduleName;
        private final String m_function;

        /** Jaxb constructor. */
        private TransformerModuleInfo()
        {
            this(null, null);
        }

        public TransformerModuleInfo(String moduleName, String function)
        {
            m_moduleName = moduleName;
            m_function = function;
        }

        @XmlElement(name = "module")
        public String getModuleName()
        {
            return m_moduleName;
        }

        @XmlElement(name = "function")
        public String getFunction()
        {
            return m_function;
        }

        /**
         * Both module and function take part, so the sender info and the receiver info built from
         * the same mapping are never equal: "E2EXf_SpeedOut" differs from "E2EXf_Inv_SpeedOut".
         */
        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof TransformerModuleInfo))
            {
                return false;
            }
            final TransformerModuleInfo other = (TransformerModuleInfo) obj;
            return Objects.equals(m_moduleName, other.m_moduleName) && Objects.equals(m_function, other.m_function);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(m_moduleName, m_function);
        }

        /**
         * Gives only the function name, for example "E2EXf_SpeedOut", without the module.
         */
        @Override
        public String toString()
        {
            return m_function;
        }
    }

    /** One XfrmImplementationMapping with the module it belongs to. */
    private static final class ImplementationMapping
    {
        private final String m_moduleName;
        /**
         * Short name of the mapping container, used as the suffix of the generated function names.
         */
        private final String m_transformerId;
        private final String m_signalPath;
        private final String m_transformationPath;
        private final IEntity m_variableDataPrototype;
        private final List<String> m_variableDataPrototypeContext;

        private ImplementationMapping(String moduleName, DCtxt mapping)
        {
            m_moduleName = moduleName;
            m_transformerId = mapping.getName();
            // A signal reference wins over a signal group reference; if both are missing the path
            // is null and only a key with a null signal path can match.
            final String iSignalRef = EcuCDataModelAccessor.getRefString(mapping, "XfrmISignalRefChoice/XfrmISignalRef");
            m_signalPath = iSignalRef != null ? iSignalRef
                    : EcuCDataModelAccessor.getRefString(mapping, "XfrmISignalRefChoice/XfrmISignalGroupRef");
            m_transformationPath = EcuCDataModelAccessor.getRefString(mapping, "XfrmTransformationTechnologyRef");
            // The instance reference is optional; without it the mapping applies to every data
            // element carried by the signal, and both fields stay null.
            final DCtxt vdpRef = mapping.get("XfrmVariableDataPrototypeInstanceRef");
            m_variableDataPrototype = vdpRef != null ? DataModelAccess.getReferencedEntity(vdpRef) : null;
            // The context holds the AUTOSAR paths of the reference's context elements, such as the
            // component prototype and the port, and matches searches it for the key's port and
            // component paths.
            m_variableDataPrototypeContext = vdpRef != null ? vdpRef.ref.getContext() : null;
        }

        /**
         * Signal and technology must be equal; a mapping of a data element also needs that element,
         * with its port and component prototype among the context of the instance reference.
         */
        private boolean matches(SignalTransformationKey key)
        {
            // The || binds looser than the inner &&, so a mapping without a data element needs
            // only signal and technology to be equal; with an element, all three of element path,
            // port and component must also fit.
            return Objects.equals(m_signalPath, key.m_signalPath)
                    && Objects.equals(m_transformationPath, key.m_transformationPath)
                    && (m_variableDataPrototype == null
                            || DataModelAccess.getASPath(m_variableDataPrototype).equals(key.m_variablePath)
                                    && m_variableDataPrototypeContext.contains(key.m_portPath)
                                    && m_variableDataPrototypeContext.contains(key.m_swcPath));
        }
    }

    /**
     * Supplies the Xfrm configuration nodes both for the cached mappings and for the buffer length
     * lookup.
     */
    private final EcuCDataModelAccessor m_ecuCDataModelAccessor;
    /**
     * Stays null until the first getMappings call builds the list.
     */
    private List<ImplementationMapping> m_mappings = null;

    public XfrmEcuCAccessor(EcuCDataModelAccessor ecuCDataModelAccessor)
    {
        m_ecuCDataModelAccessor = ecuCDataModelAccessor;
    }

    private List<ImplementationMapping> getMappings()
    {
        if (m_mappings == null)
        {
            m_mappings = new ArrayList<>();
            // Null entries in the node list are skipped.
            for (DCtxt xfrm : m_ecuCDataModelAccessor.getXfrmConfigurationNodes())
            {
                if (xfrm != null)
                {
                    // The '*' step selects every mapping container in the
                    // XfrmImplementationMapping list, in document order.
                    for (DCtxt mapping : xfrm.xpath.getAll("XfrmImplementationMapping/*"))
                    {
                        // The name of the Xfrm configuration node becomes the module name and so
                        // the prefix of the function name.
                        m_mappings.add(new ImplementationMapping(xfrm.getName(), mapping));
                    }
                }
            }
        }
        return m_mappings;
    }

    private ImplementationMapping findMapping(TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi)
    {
        // The key pairs the chain's signal with this transformer's technology path, so each
        // transformer of a chain is looked up separately.
        final SignalTransformationKey key = new SignalTransformationKey(transformerData.getChainData().getSignalPath(),
                transformerData.getTransformerPath(), vdi);
        ImplementationMapping found = null;
        for (ImplementationMapping mapping : getMappings())
        {
            // A mapping for the data element wins over a general one for the signal.
            if (mapping.matches(key) && (found == null || mapping.m_variableDataPrototype != null))
            {
                // The first matching general mapping stays until a data element mapping matches,
                // and later general ones never replace it; among several matching element mappings
                // the last one wins. Example: with matches [general G1, element S, general G2] the
                // result is G1, then S, and G2 is ignored.
                found = mapping;
            }
        }
        // Null when no mapping matches; both public lookups then return null.
        return found;
    }

    /**
     * The module and function (&lt;Module&gt;_&lt;transformerId&gt;) of the sender side
     * transformation; null when no module implements it.
     */
    public TransformerModuleInfo getTransformerInfo(TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi)
    {
        final ImplementationMapping mapping = findMapping(transformerData, vdi);
        // Example: module E2EXf with mapping container SpeedOut gives the function
        // "E2EXf_SpeedOut".
        return mapping != null ? new TransformerModuleInfo(mapping.m_moduleName, mapping.m_moduleName + "_" + mapping.m_transformerId) : null;
    }

    /**
     * The module and function (&lt;Module&gt;_Inv_&lt;transformerId&gt;) of the receiver side
     * transformation; null when no module implements it.
     */
    public TransformerModuleInfo getRetransformerInfo(TransformerData transformerData,
            AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi)
    {
        final ImplementationMapping mapping = findMapping(transformerData, vdi);
        // The same mapping gives "E2EXf_Inv_SpeedOut" here; each call scans the cached list again.
        return mapping != null ? new TransformerModuleInfo(mapping.m_moduleName, mapping.m_moduleName + "_Inv_" + mapping.m_transformerId) : null;
    }

    /**
     * XfrmBufferLengthType (UINT16 or UINT32) of the first transformer module that sets it; null
     * otherwise.
     */
    @XmlElement
    public String getTransformerBufferLengthType()
    {
        // Reads the configuration nodes directly, in the order the data model accessor returns
        // them, so the first module with a value wins.
        for (DCtxt xfrm : m_ecuCDataModelAccessor.getXfrmConfigurationNodes())
        {
            final DCtxt lengthType = EcuCDataModelAccessor.getCtr(xfrm, "XfrmGeneral/XfrmBufferLengthType");
            if (lengthType != null)
            {
                // The parameter node reads as its first value, returned as text.
                return lengthType.var.getValue();
            }
        }
        return null;
    }
}
