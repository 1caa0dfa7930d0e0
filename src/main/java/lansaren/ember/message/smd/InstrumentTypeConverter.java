package lansaren.ember.message.smd;

/** Maps the tick database's instrument type to Ember's: same names, except the types Ember has no name for. */
public final class InstrumentTypeConverter {

    private InstrumentTypeConverter() {
    }

    public static InstrumentType convert(lansaren.qsrv.hf.pub.InstrumentType type) {
        // A null type maps to null rather than failing.
        if (type == null)
            return null;
        switch (type) {
            case EXCHANGE_TRADED_SYNTHETIC:
                return InstrumentType.SYNTHETIC;
            case CFD:
            case DATA_CONNECTOR:
                return InstrumentType.CUSTOM;
            default:
                // Relies on matching names. valueOf throws IllegalArgumentException for any tick
                // database type not handled above that lacks a constant with the same name.
                return InstrumentType.valueOf(type.name());
        }
    }
}
