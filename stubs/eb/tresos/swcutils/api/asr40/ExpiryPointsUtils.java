// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.ExpiryPointsUtils.
package eb.tresos.swcutils.api.asr40;

import java.util.List;

import eb.tresos.swcutils.helpers.GeneralHelpers;
import lorlara.tresos.lib2.api.util.Pair;

/**
 * Computes the activation of a task that serves several periodic expiry points.
 */
public final class ExpiryPointsUtils {

    private ExpiryPointsUtils() {
    }

    /** The task period, first activation offset and cycle length (all in the unit of the input). */
    public static class PeriodOffsetCycleData {
        /** Time between two activations: every expiry point falls on an activation. */
        public final long period;
        /** First activation, below the period. */
        public final long offset;
        /** Time after which the expiry pattern repeats: the least common multiple of the periods. */
        public final long cycleLength;

        /**
         * @param period the task period
         * @param offset the first activation
         * @param cycleLength the repetition of the pattern
         */
        public PeriodOffsetCycleData(final long period, final long offset, final long cycleLength) {
            this.period = period;
            this.offset = offset;
            this.cycleLength = cycleLength;
        }
    }

    /**
     * The task period is the greatest common divisor of all periods and of the differences of
     * all offsets; the offset is the smallest offset reduced modulo that period; the cycle length
     * is the least common multiple of all periods. Zero periods are left out.
     *
     * @param periodsAndOffsets (period, offset) of each expiry point
     * @return the computed activation
     */
    public static PeriodOffsetCycleData computePeriodAndOffset(final List<Pair<Long, Long>> periodsAndOffsets) {
        long minOffset = Long.MAX_VALUE;
        for (final Pair<Long, Long> periodAndOffset : periodsAndOffsets) {
            minOffset = Math.min(minOffset, periodAndOffset.getLast());
        }
        long period = 0;
        long cycleLength = 0;
        for (final Pair<Long, Long> periodAndOffset : periodsAndOffsets) {
            final long eventPeriod = periodAndOffset.getFirst();
            if (eventPeriod > 0) {
                period = gcd(period, eventPeriod);
                cycleLength = cycleLength == 0 ? eventPeriod : GeneralHelpers.lcm(cycleLength, eventPeriod);
            }
            period = gcd(period, periodAndOffset.getLast() - minOffset);
        }
        final long offset = periodsAndOffsets.isEmpty() ? 0 : (period > 0 ? minOffset % period : minOffset);
        return new PeriodOffsetCycleData(period, offset, cycleLength);
    }

    private static long gcd(final long first, final long second) {
        long a = Math.abs(first);
        long b = Math.abs(second);
        while (b != 0) {
            final long t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
