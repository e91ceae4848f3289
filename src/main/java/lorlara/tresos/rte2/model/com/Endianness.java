package lorlara.tresos.rte2.model.com;

import java.util.Collection;

/**
 * Endianness of the representation of an object in memory, using a certain number of storage units.<br>
 * Used here with extension to byte (8 bits) as storage unit.
 * @see #BIG_ENDIAN
 * @see #LITTLE_ENDIAN
 *
 */
public enum Endianness {

    /**
     * This represents big endian: first the byte of most significance (the byte with the highest order bits), then all other bytes in descending order.<br>
     * Or even expressed in things, where low order bits represent the least significant: first the bits of low significance, then the bits in ascending order.<br>
     *  <pre>
     *                         |            byte 0           |             byte 1          |
     *  -----------------------+-----------------------------+-----------------------------+
     *    bit            index | 7  6  5  4  3  2  1  0      | 15 14 13 12 11 10  9  8     |
     *  -----------------------+-----------------------------+-----------------------------+
     *    big     endianness   | high |        |        | low | high |        |        | low |
     *                         | --------------------------> | --------------------------> |
     * </pre>
     */
    BIG_ENDIAN {
        @Override
        public long getHighestOccupiedByte(long signalBitPosition, long signalBitSize) {
            // positions decrease from highest order bits (of first byte, which lie in LSB for SBC_BE) to lower order
            final long lsb = getLeastSignificantBitPosition(signalBitPosition, signalBitSize); // 'LSB' here means the bit of lowest order
            // signal starts in byte with highest index which is not occupied by other bit part;
            // note that lsb and signalBitPosition should be in same byte, but could they not?
            final long lsbOrBitPostion = Math.max(signalBitPosition, lsb);
            // Integer division maps the bit index to its byte; e.g. bit 12 lies in byte 1.
            return lsbOrBitPostion / 8; // highest occupied byte by this signal
        }

        /** The signal occupies the bit of lowest order not in the highest occupied byte.
         * Therefore we can simply increase the bit position from the least significant bit. */
        private long getLeastSignificantBitPosition(long signalBitPosition, long signalBitSize) {
            // Converts to a plain index, adds the size and converts back; e.g. position 7, size 4:
            // 7 becomes 0, 0 + 3 = 3 becomes 4, the highest byte is 0.
            final long lsb = transformBitOffset(signalBitPosition);
            return transformBitOffset(lsb + signalBitSize - 1);
        }

        /**
         * A bit position here is just an offset from some editor's bit index.
         * This method will transform it into an offset from calc's bit index.
         * In our case of byte size organization, these are only shifts of i from (7 - (i % 8)) to (i % 8).
         */
        private long transformBitOffset(long offset) {
            // Mirrors the bit within its byte, i to 7 - (i % 8) within the same byte; e.g. 9
            // becomes 14 and 14 becomes 9, applying it twice gives the input.
            return offset + 7 - (offset % 8) * 2;
        }
    },

    /**
     * This represents little endian: first the byte of least significance (the byte with the lowest order bits), then all other bytes in ascending order.<br>
     * Or even expressed in things, where low order bits represent the least significant: first the bits of high significance, then the bits in descending order.<br>
     * (Sometimes the reference seems to be a decimal number written from left to right with low order last and high order first.
     * Then it would seem more logical to call this big endianness ... whatever.)<br>
     * <pre>
     *                         |            byte 0           |             byte 1          |
     *  -----------------------+-----------------------------+-----------------------------+
     *    bit            index | 7  6  5  4  3  2  1  0      | 15 14 13 12 11 10  9  8     |
     *  -----------------------+-----------------------------+-----------------------------+
     *    little  endianness   | high |        |        | low | high |        |        | low |
     *                         | <-------------------------- | <-------------------------- |
     * </pre>
     */
    LITTLE_ENDIAN {
        @Override
        public long getHighestOccupiedByte(long signalBitPosition, long signalBitSize) {
            // Little endian signals grow upwards; e.g. position 4, size 12 ends at bit 15, in byte
            // 1.
            return (signalBitPosition + signalBitSize - 1) / 8;
        }
    };


    /**
     * Calculate number of occupied bytes by a set of signals.<br>
     * Preconditions for correct result:
     * <ul>
     *   <li>bit positions must be on unsegmented model of bytes (subtypes of {@link #LITTLE_ENDIAN} endianness) or not overlapping (subtypes of {@link #BIG_ENDIAN} endianness)</li>
     *   <li>the collection of signals must not contain any spare parts</li>
     * </ul>
     */
    public static long getNumberOfOccupiedBytes(final Collection<? extends IComSignalPositionAndSize> signals) {
        // to be able with same lowest occupied byte for two endiannesses: first the lowest then the highest registered byte
        long lowestByte = Integer.MAX_VALUE;
        // Integer rather than Long bounds are used, so byte indexes are assumed to fit into an
        // int.
        long highestByte = Integer.MIN_VALUE;
        for(IComSignalPositionAndSize signal : signals) {
            final Endianness endianness = signal.getEndianness();
            lowestByte  = Math.min(lowestByte, endianness.getLowestOccupiedByte(signal.getBitPosition()));
            highestByte = Math.max(highestByte, endianness.getHighestOccupiedByte(signal.getBitPosition(), signal.getSizeInBits()));
        }
        // An empty collection leaves highest below lowest and gives 0; e.g. bytes 1 to 3 give 3.
        return (highestByte >= lowestByte) ? highestByte - lowestByte + 1 : 0;
    }

    public long getLowestOccupiedByte(final long signalBitPosition) {
        // The start position always lies in the lowest byte for both endiannesses, so no override
        // is needed.
        return signalBitPosition / 8;
    }

    /**
     * Calculate the index of the highest occupied byte by a signal with given bit position and (bit) length.<br>
     * The index of the lowest occupied byte is {@link #getLowestOccupiedByte(long)}.
     */
    public abstract long getHighestOccupiedByte(final long signalBitPosition, final long signalBitSize);

    /**
     * Parsing method. Returns {@link #BIG_ENDIAN} if the comSignalEndianness equals {@link #BIG_ENDIAN}.
     * @param comSignalEndianness
     * @return {@link #LITTLE_ENDIAN} by default
     */
    public static Endianness parse(String comSignalEndianness) {
        // Any other string, including null, gives LITTLE_ENDIAN.
        return "BIG_ENDIAN".equals(comSignalEndianness) ? BIG_ENDIAN : LITTLE_ENDIAN;
    }

    /**
     * {@link #LITTLE_ENDIAN}
     */
    public static Endianness getDefault() {
        return LITTLE_ENDIAN;
    }


    /**
     * An object with COM signal position and size, and now also endianness information.
     *
     */
    public interface IComSignalPositionAndSize {
        Endianness getEndianness();
        long getBitPosition();
        long getSizeInBits();
    }
}
