// Stand-in for the tick database client (lansaren.qsrv): one parsed line of a stream file.
package lansaren.qsrv.hf.tickdb.impl;

import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.pub.codec.Binder;
import lansaren.qsrv.hf.pub.codec.Json;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;

import java.math.BigDecimal;
import java.util.Map;

final class Record {
    final String line;
    final Map<String, Object> fields;
    final Class<?> javaClass;
    final String className;
    final String symbol;
    final InstrumentType instrumentType;
    final long timestamp;
    private volatile RecordClassDescriptor descriptor;

    /** A line without "timestamp" gets the given time. */
    @SuppressWarnings("unchecked")
    Record(String line, long defaultTime) {
        Object parsed = Json.parse(line);
        if (!(parsed instanceof Map) || ((Map<String, Object>) parsed).get(Binder.TYPE) == null)
            throw new IllegalArgumentException("not a JSON object with \"" + Binder.TYPE + "\"");
        this.line = line;
        this.fields = (Map<String, Object>) parsed;
        String type = fields.get(Binder.TYPE).toString();
        this.javaClass = Binder.resolve(type);
        this.className = javaClass == null ? type : javaClass.getName();
        Object symbol = fields.get(Binder.SYMBOL);
        this.symbol = symbol == null ? null : symbol.toString();
        Object instrumentType = fields.get(Binder.INSTRUMENT_TYPE);
        this.instrumentType = instrumentType == null ? null : InstrumentType.valueOf(instrumentType.toString());
        Object time = fields.get(Binder.TIMESTAMP);
        this.timestamp = time == null ? defaultTime : Binder.toTime(time);
    }

    RecordClassDescriptor descriptor() {
        if (descriptor == null)
            descriptor = Binder.describe(fields, true);
        return descriptor;
    }

    /** The field as a query sees it: the header normalised, any other key as written. */
    Object get(String name) {
        switch (name) {
            case Binder.SYMBOL: return symbol;
            case Binder.INSTRUMENT_TYPE: return instrumentType == null ? null : instrumentType.name();
            case Binder.TIMESTAMP: return BigDecimal.valueOf(timestamp);
            default: return fields.get(name);
        }
    }

    <M extends InstrumentMessage> M header(M message) {
        message.setSymbol(symbol);
        message.setInstrumentType(instrumentType);
        message.setTimeStampMs(timestamp);
        return message;
    }
}
