package lansaren.ember.service.oms;

import lansaren.ember.message.smd.InstrumentType;

/**
 * Conversions between the tick database's instrument types and Ember's. Types of the same name
 * match; EXCHANGE_TRADED_SYNTHETIC is Ember's SYNTHETIC.
 */
public final class TradingUtils {

    private TradingUtils() {
    }

    /** A type with no Ember counterpart throws if strict, else gives CUSTOM. */
    public static InstrumentType convert(lansaren.qsrv.hf.pub.InstrumentType type, boolean strict) {
        // Null passes through in both directions.
        if (type == null)
            return null;
        if (type == lansaren.qsrv.hf.pub.InstrumentType.EXCHANGE_TRADED_SYNTHETIC)
            return InstrumentType.SYNTHETIC;
        try {
            // Matching is by constant name, so renaming a constant on either side changes the
            // result to CUSTOM or an exception.
            return InstrumentType.valueOf(type.name());
        } catch (IllegalArgumentException e) {
            if (strict)
                throw new IllegalArgumentException("Unsupported instrument type: " + type);
            return InstrumentType.CUSTOM;
        }
    }

    public static lansaren.qsrv.hf.pub.InstrumentType convert(InstrumentType type) {
        if (type == null)
            return null;
        if (type == InstrumentType.SYNTHETIC)
            return lansaren.qsrv.hf.pub.InstrumentType.EXCHANGE_TRADED_SYNTHETIC;
        // There is no fallback here: an Ember type without a same-named counterpart makes valueOf
        // throw IllegalArgumentException.
        return lansaren.qsrv.hf.pub.InstrumentType.valueOf(type.name());
    }
}
