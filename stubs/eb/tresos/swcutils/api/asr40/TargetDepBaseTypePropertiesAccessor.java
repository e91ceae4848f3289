// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.TargetDepBaseTypePropertiesAccessor.
package eb.tresos.swcutils.api.asr40;

import lorlara.tresos.datamodel2.api.model.DCtxt;

/**
 * Base type properties of the target, read from the base-type information of the ECU
 * configuration: the module configuration of the "Base" module holds
 * <ul>
 * <li>BaseGeneral/BasePointerSize: size of a data pointer in bytes (required),</li>
 * <li>BaseGeneral/BaseStructAlignment: alignment of structures in bits (optional); a structure
 * smaller than it is aligned to its size rounded up to a power of two,</li>
 * <li>BasePlatformType/&lt;uint8, sint32 ...&gt;/BasePlatformTypeNativeDeclaration: the C declaration
 * of each AUTOSAR platform type,</li>
 * <li>BaseCType/&lt;char, short, int ...&gt;/BaseCTypeAtomicAccess: whether the target accesses that C
 * type atomically.</li>
 * </ul>
 */
public class TargetDepBaseTypePropertiesAccessor extends AbstractBaseTypePropertiesAccessor {
    private static final String POINTER_SIZE = "BaseGeneral/BasePointerSize";
    private static final String STRUCT_ALIGNMENT = "BaseGeneral/BaseStructAlignment";

    private final DCtxt m_base;

    /**
     * @param rteConfigurationNode the Rte module configuration; the Base module configuration is
     *            looked up beside it and must hold the base-type information (see {@link #isAvailable(DCtxt)})
     */
    public TargetDepBaseTypePropertiesAccessor(final DCtxt rteConfigurationNode) {
        m_base = getBaseConfiguration(rteConfigurationNode);
        if (m_base == null) {
            throw new IllegalStateException("No base type information in the ECU configuration");
        }
    }

    /** @return true when the ECU configuration of the Rte node holds the base-type information */
    public static boolean isAvailable(final DCtxt rteConfigurationNode) {
        return getBaseConfiguration(rteConfigurationNode) != null;
    }

    private static DCtxt getBaseConfiguration(final DCtxt rteConfigurationNode) {
        if (rteConfigurationNode == null) {
            return null;
        }
        for (final DCtxt base : rteConfigurationNode.xpath.getAll("as:modconf('Base')")) {
            if (base.isExisting(POINTER_SIZE)) {
                return base;
            }
        }
        return null;
    }

    @Override
    public int getPointerSize() {
        return (int) m_base.var.getInt(POINTER_SIZE);
    }

    @Override
    public int getStructAlignment(final int structBitSize) {
        if (!m_base.isExisting(STRUCT_ALIGNMENT)) {
            return 0;
        }
        final int alignment = (int) m_base.var.getInt(STRUCT_ALIGNMENT);
        int sizeAlignment = 8;
        while (sizeAlignment < structBitSize && sizeAlignment < alignment) {
            sizeAlignment *= 2;
        }
        return Math.min(alignment, sizeAlignment);
    }

    @Override
    public String getNativeDeclarationOfStandardType(final String standardTypeName) {
        return m_base.var.getValue("BasePlatformType/" + standardTypeName + "/BasePlatformTypeNativeDeclaration");
    }

    @Override
    public boolean isAtomicAccess(final String cTypeName) {
        final DCtxt atomic = m_base.get("BaseCType/" + cTypeName + "/BaseCTypeAtomicAccess");
        return atomic != null && atomic.var.getBool();
    }
}
