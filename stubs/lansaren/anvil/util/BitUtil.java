// Stand-in for the maker's utility library (lansaren.anvil.util): bit arithmetic, through Agrona's BitUtil.
package lansaren.anvil.util;

public final class BitUtil {

    private BitUtil() {
    }

    public static int nextPowerOfTwo(final int value) {
        return org.agrona.BitUtil.findNextPositivePowerOfTwo(value);
    }
}
