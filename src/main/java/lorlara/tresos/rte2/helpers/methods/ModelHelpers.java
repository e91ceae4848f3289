package lorlara.tresos.rte2.helpers.methods;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;

/**
 * Helpers to size the generated integer types and bit masks and to name model elements.
 */
public class ModelHelpers {

    /** Number of bits of the widest integer used for bit masks. */
    private static final int MAX_BITS_INTEGER = 32;

    /** Prefix of AUTOSAR paths in the ECU configuration. */
    private static final String AS_PATH_PREFIX = "ASPath:";

    private ModelHelpers() {
    }

    /**
     * @return the number of bits of the widest integer that holds one segment of a bit mask
     */
    public static int getMaxBitsInteger() {
        return MAX_BITS_INTEGER;
    }

    /**
     * @param numberOfBits the number of bits of a bit mask
     * @return the number of integers needed to hold the bit mask, e.g. 2 for 40 bits
     */
    public static int getRequiredIntegers(long numberOfBits) {
        // Rounds up: 40 bits give (40 + 31) / 32 = 2 integers, 32 bits give 1 and 0 bits give 0.
        return (int) ((numberOfBits + MAX_BITS_INTEGER - 1) / MAX_BITS_INTEGER);
    }

    /**
     * Gives the smallest unsigned integer type for one segment of a bit mask: masks wider than
     * {@link #getMaxBitsInteger()} bits are split into several integers of the widest type.
     *
     * @param numberOfBits the number of bits of the bit mask
     * @return uint8, uint16 or uint32
     */
    public static PrimitiveImplementationDataType getSuitableUnsignedIntegerTypeBitmask(long numberOfBits) {
        final ImplementationDataTypes types = ImplementationDataTypes.getInstance();
        // Masks wider than 32 bits also get uint32, because they are split into several 32-bit
        // segments rather than widened to a 64-bit type. A width of 0 gives uint8.
        if (numberOfBits <= 8) {
            return types.getUint8();
        } else if (numberOfBits <= 16) {
            return types.getUint16();
        }
        return types.getUint32();
    }

    /**
     * Gives the smallest unsigned integer type for a counter or an index.
     *
     * @param value the number of values (e.g. a count of clients, whose ids run from 0 to
     *        value - 1) or the largest value itself
     * @param includeValue true if the value itself must fit, false if only values below it must
     * @return uint8, uint16, uint32 or uint64
     */
    public static PrimitiveImplementationDataType getSuitableUnsignedIntegerType(long value, boolean includeValue) {
        // With includeValue false, a count of 256 gives maxValue 255 and so uint8, while including
        // the value itself gives uint16. A count of 0 gives -1, which also falls to uint8.
        final long maxValue = includeValue ? value : value - 1;
        final ImplementationDataTypes types = ImplementationDataTypes.getInstance();
        if (maxValue <= 0xFFL) {
            return types.getUint8();
        } else if (maxValue <= 0xFFFFL) {
            return types.getUint16();
        } else if (maxValue <= 0xFFFFFFFFL) {
            return types.getUint32();
        }
        return types.getUint64();
    }

    /**
     * @param entity an element of the AUTOSAR model, may be null
     * @return the AUTOSAR path of the element with the "ASPath:" prefix the ECU configuration
     *         uses, or an empty string for null
     */
    public static String getASPathWithPrefix(IEntity entity) {
        // A null entity gives an empty string, not the prefix alone.
        return entity != null ? AS_PATH_PREFIX + DataModelAccess.getASPath(entity) : "";
    }
}
