// Stand-in for the decimal floating-point library (com.epam.deltix.dfp): IEEE 754-2008 decimal64 in binary-integer encoding, computed with BigDecimal.
package com.epam.deltix.dfp;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.function.BinaryOperator;
import java.util.function.DoubleBinaryOperator;

public final class Decimal64Utils {

    public static final long NULL = -128L;
    public static final long NaN = 0x7C00000000000000L;
    public static final long ZERO = 0x31C0000000000000L;

    private static final long POSITIVE_INFINITY = 0x7800000000000000L;
    private static final long NEGATIVE_INFINITY = 0xF800000000000000L;
    private static final long SIGN_MASK = 0x8000000000000000L;
    private static final long LARGE_COEFFICIENT_MASK = 0x6000000000000000L;
    private static final long MAX_COEFFICIENT = 9_999_999_999_999_999L;
    private static final int BIAS = 398;
    private static final int MAX_EXPONENT = 369;

    private Decimal64Utils() {
    }

    public static boolean isNull(final long value) {
        return value == NULL;
    }

    public static boolean isNaN(final long value) {
        return (value & NaN) == NaN;
    }

    public static boolean isFinite(final long value) {
        return (value & POSITIVE_INFINITY) != POSITIVE_INFINITY;
    }

    public static long fromLong(final long value) {
        return encode(BigDecimal.valueOf(value));
    }

    public static long fromDouble(final double value) {
        if (Double.isNaN(value)) {
            return NaN;
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? POSITIVE_INFINITY : NEGATIVE_INFINITY;
        }
        return encode(new BigDecimal(Double.toString(value)));
    }

    public static double toDouble(final long value) {
        if (isFinite(value)) {
            return toBigDecimal(value).doubleValue();
        }
        return isNaN(value) ? Double.NaN : value < 0 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
    }

    public static long toLong(final long value) {
        return isFinite(value) ? toBigDecimal(value).longValue() : (long) toDouble(value);
    }

    public static long add(final long a, final long b) {
        return compute(a, b, Double::sum, BigDecimal::add);
    }

    public static long subtract(final long a, final long b) {
        return compute(a, b, (x, y) -> x - y, BigDecimal::subtract);
    }

    public static long multiply(final long a, final long b) {
        return compute(a, b, (x, y) -> x * y, BigDecimal::multiply);
    }

    public static long divide(final long a, final long b) {
        if (isFinite(b) && toBigDecimal(b).signum() == 0) {
            return fromDouble(toDouble(a) / toDouble(b));
        }
        return compute(a, b, (x, y) -> x / y, (x, y) -> x.divide(y, MathContext.DECIMAL64));
    }

    public static long divideByInteger(final long a, final int b) {
        return divide(a, fromLong(b));
    }

    public static long abs(final long value) {
        return value & ~SIGN_MASK;
    }

    public static long max(final long a, final long b) {
        if (isNaN(a)) {
            return b;
        }
        return isNaN(b) || isGreater(a, b) ? a : b;
    }

    public static boolean isEqual(final long a, final long b) {
        return compare(a, b) == 0;
    }

    public static boolean isGreater(final long a, final long b) {
        return compare(a, b) > 0;
    }

    public static boolean isLess(final long a, final long b) {
        final int result = compare(a, b);
        return result < 0 && result != Integer.MIN_VALUE;
    }

    public static long parse(final CharSequence text) {
        final String string = text.toString().trim();
        switch (string) {
            case "NaN":
                return NaN;
            case "Infinity":
            case "+Infinity":
                return POSITIVE_INFINITY;
            case "-Infinity":
                return NEGATIVE_INFINITY;
            default:
                return encode(new BigDecimal(string));
        }
    }

    public static long tryParse(final CharSequence text, final long defaultValue) {
        try {
            return parse(text);
        } catch (final RuntimeException e) {
            return defaultValue;
        }
    }

    public static String toString(final long value) {
        if (isFinite(value)) {
            final BigDecimal decimal = toBigDecimal(value);
            return decimal.signum() == 0 ? "0" : decimal.stripTrailingZeros().toPlainString();
        }
        return isNaN(value) ? "NaN" : value < 0 ? "-Infinity" : "Infinity";
    }

    /** Integer.MIN_VALUE when either side is NaN (unordered). */
    private static int compare(final long a, final long b) {
        if (isNaN(a) || isNaN(b)) {
            return Integer.MIN_VALUE;
        }
        if (isFinite(a) && isFinite(b)) {
            return toBigDecimal(a).compareTo(toBigDecimal(b));
        }
        return Double.compare(toDouble(a), toDouble(b));
    }

    private static long compute(final long a, final long b, final DoubleBinaryOperator special, final BinaryOperator<BigDecimal> operator) {
        if (isFinite(a) && isFinite(b)) {
            return encode(operator.apply(toBigDecimal(a), toBigDecimal(b)));
        }
        return fromDouble(special.applyAsDouble(toDouble(a), toDouble(b)));
    }

    private static BigDecimal toBigDecimal(final long value) {
        final int biasedExponent;
        final long coefficient;
        if ((value & LARGE_COEFFICIENT_MASK) == LARGE_COEFFICIENT_MASK) {
            biasedExponent = (int) (value >>> 51) & 0x3FF;
            coefficient = (value & ((1L << 51) - 1)) | (1L << 53);
        } else {
            biasedExponent = (int) (value >>> 53) & 0x3FF;
            coefficient = value & ((1L << 53) - 1);
        }
        final long canonical = coefficient > MAX_COEFFICIENT ? 0 : coefficient;
        return BigDecimal.valueOf(value < 0 ? -canonical : canonical, BIAS - biasedExponent);
    }

    private static long encode(final BigDecimal decimal) {
        BigDecimal value = decimal.round(MathContext.DECIMAL64);
        if (value.scale() > BIAS) {
            value = value.setScale(BIAS, RoundingMode.HALF_EVEN);
        }
        final long sign = value.signum() < 0 ? SIGN_MASK : 0;
        long coefficient = value.unscaledValue().abs().longValueExact();
        int exponent = -value.scale();
        while (exponent > MAX_EXPONENT && coefficient <= MAX_COEFFICIENT / 10) {
            coefficient *= 10;
            exponent--;
        }
        if (exponent > MAX_EXPONENT) {
            return sign | POSITIVE_INFINITY;
        }
        final long biasedExponent = exponent + BIAS;
        if (coefficient < (1L << 53)) {
            return sign | biasedExponent << 53 | coefficient;
        }
        return sign | LARGE_COEFFICIENT_MASK | biasedExponent << 51 | (coefficient & ((1L << 51) - 1));
    }
}
