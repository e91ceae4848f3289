// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.TargetIndepBaseTypePropertiesAccessor.
package eb.tresos.swcutils.api.asr40;

import java.util.Map;

/**
 * Base type properties that hold on every target: each AUTOSAR platform type is declared with
 * the smallest C type whose guaranteed size fits the platform type's declared size (uint32 is an
 * unsigned long, since long has at least 32 bits). No structure alignment is imposed, and only
 * char, the one C type of a single byte everywhere, is taken as accessed atomically. Pointers are
 * taken as 4 bytes.
 */
public class TargetIndepBaseTypePropertiesAccessor extends AbstractBaseTypePropertiesAccessor {
    private static final int POINTER_SIZE = 4;
    private static final Map<String, String> NATIVE_DECLARATIONS = Map.ofEntries(
        Map.entry("boolean", "unsigned char"),
        Map.entry("uint8", "unsigned char"), Map.entry("sint8", "signed char"),
        Map.entry("uint16", "unsigned short"), Map.entry("sint16", "signed short"),
        Map.entry("uint32", "unsigned long"), Map.entry("sint32", "signed long"),
        Map.entry("uint64", "unsigned long long"), Map.entry("sint64", "signed long long"),
        Map.entry("uint8_least", "unsigned char"), Map.entry("sint8_least", "signed char"),
        Map.entry("uint16_least", "unsigned short"), Map.entry("sint16_least", "signed short"),
        Map.entry("uint32_least", "unsigned long"), Map.entry("sint32_least", "signed long"),
        Map.entry("float32", "float"), Map.entry("float64", "double"));

    @Override
    public int getPointerSize() {
        return POINTER_SIZE;
    }

    @Override
    public int getStructAlignment(final int structBitSize) {
        return 0;
    }

    @Override
    public String getNativeDeclarationOfStandardType(final String standardTypeName) {
        return NATIVE_DECLARATIONS.get(standardTypeName);
    }

    @Override
    public boolean isAtomicAccess(final String cTypeName) {
        return "char".equals(cTypeName);
    }
}
