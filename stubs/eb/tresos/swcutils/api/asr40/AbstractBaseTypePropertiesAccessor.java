// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor.
package eb.tresos.swcutils.api.asr40;

/**
 * Sizes, alignments and C declarations of the basic types of a target.
 */
public abstract class AbstractBaseTypePropertiesAccessor {

    /** @return the size of a data pointer in bytes */
    public abstract int getPointerSize();

    /**
     * @param structBitSize size of a structure (its members aligned and padded) in bits
     * @return the alignment in bits the target requires for a structure of that size; 0 for none
     */
    public abstract int getStructAlignment(int structBitSize);

    /**
     * @param standardTypeName name of an AUTOSAR platform type (uint8, sint32, float64, boolean ...)
     * @return its C declaration (e.g. "unsigned char"), or null when the name is no platform type
     */
    public abstract String getNativeDeclarationOfStandardType(String standardTypeName);

    /**
     * @param cTypeName name of a C base type in lower case (char, short, int, long ...)
     * @return true when the target reads and writes that type in one access
     */
    public abstract boolean isAtomicAccess(String cTypeName);
}
