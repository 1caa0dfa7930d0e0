/*
 * Provides static helpers for working with TimeBase. It looks up streams by key, skipping missing
 * ones with a warning. It maps symbols to instrument keys using the types found in an instrument
 * snapshot. It creates a durable stream when one is absent, with a schema introspected from
 * message classes. It also quotes stream keys that are not valid identifiers, which
 * LiveQueryConsumer relies on when building queries.
 */
package lansaren.ember.service.timebase;

import lansaren.ember.message.smd.InstrumentUpdate;
import lansaren.ember.service.InstrumentSnapshot;
import lansaren.ember.service.oms.TradingUtils;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.ConstantInstrumentKey;
import lansaren.qsrv.hf.pub.InstrumentIdentity;
import lansaren.qsrv.hf.pub.InstrumentType;
import lansaren.qsrv.hf.pub.md.Introspector;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.qsrv.hf.tickdb.pub.DXTickDB;
import lansaren.qsrv.hf.tickdb.pub.DXTickStream;
import lansaren.qsrv.hf.tickdb.pub.StreamOptions;
import lansaren.qsrv.hf.tickdb.pub.StreamScope;
import lansaren.util.collections.CharSeqToObjMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TimebaseUtil {
    private final static Log LOG = LogFactory.getLog(TimebaseUtil.class);

    /**
     * The result may be shorter than the input: missing keys are logged and dropped, while the
     * found streams keep their input order. If no key exists, the result is an empty array.
     */
    public static DXTickStream[] getStreams(DXTickDB timebase, String[] streamKeys) {
        List<DXTickStream> streams = new ArrayList<>(streamKeys.length);

        for (String streamKey : streamKeys) {
            DXTickStream stream = timebase.getStream(streamKey);

            if (stream != null) {
                streams.add(stream);
            } else {
                LOG.warn("Stream \"" + streamKey + "\" cannot be found in TimeBase. Skipping.");
            }
        }

        return streams.toArray(new DXTickStream[0]);
    }

    /**
     * Behaves like the array overload for a list input.
     */
    public static DXTickStream[] getStreams(DXTickDB timebase, List<String> streamKeys) {
        List<DXTickStream> result = new ArrayList<>(streamKeys.size());

        for (String streamKey : streamKeys) {
            DXTickStream stream = timebase.getStream(streamKey);

            if (stream != null) {
                result.add(stream);
            } else {
                LOG.warn("Stream \"" + streamKey + "\" cannot be found in TimeBase. Skipping.");
            }
        }

        return result.toArray(new DXTickStream[0]);
    }

    public static String[] toArray(List<String> list) {
        // Returns null for null input and an empty array for an empty list.
        return list == null ? null : list.toArray(new String[0]);
    }

    public static InstrumentIdentity[] selectInstrumentKeys(List<String> symbols, InstrumentSnapshot snapshot) {
        // A null symbol list yields null, not an empty array.
        if (symbols == null) {
            return null;
        }

        CharSeqToObjMap<CharSequence, InstrumentType> map = new CharSeqToObjMap<>();
        // Every call scans the whole snapshot into a fresh map, so the cost grows with the
        // snapshot size, not with the number of symbols asked for.
        snapshot.forEach((Consumer<InstrumentUpdate>) update -> map.put(update.getSymbol(), TradingUtils.convert(update.getInstrumentType())));

        List<InstrumentIdentity> instruments = new ArrayList<>(symbols.size());

        for (String symbol : symbols) {
            InstrumentType instrumentType = map.get(symbol, null);

            // A single unknown symbol aborts the whole lookup with an exception; no partial result
            // is returned.
            if (instrumentType == null) {
                throw new IllegalArgumentException("Can't find instrument by symbol: " + symbol);
            }

            instruments.add(new ConstantInstrumentKey(instrumentType, symbol));
        }

        return instruments.toArray(new InstrumentIdentity[0]);
    }

    public static DXTickStream getOrCreateStream(DXTickDB timebase, String streamKey, Class<?>... messageTypes) {
        // Uses a distribution factor of 1.
        return getOrCreateStream(timebase, streamKey, 1, messageTypes);
    }

    public static DXTickStream getOrCreateStream(DXTickDB timebase, String streamKey, int distributionFactor, Class<?>... messageTypes) {
        DXTickStream result = timebase.getStream(streamKey);
        // An existing stream is returned as is; its schema is not compared with messageTypes.
        if (result == null) {
            StreamOptions options = new StreamOptions(StreamScope.DURABLE, streamKey, "Auto-created by Ember", distributionFactor);

            // The assertion is checked only when assertions are enabled. Otherwise an empty type
            // list falls through to the polymorphic branch with an empty descriptor array.
            assert messageTypes.length > 0;

            // One class gives a fixed-type stream; two or more give a polymorphic stream.
            if (messageTypes.length == 1) {
                options.setFixedType(introspect(messageTypes[0]));
            } else {
                options.setPolymorphic(introspect(messageTypes));
            }

            result = timebase.createStream(streamKey, options);
        }

        return result;
    }

    /**
     * One introspector is shared across all the classes. A failure on any class fails the whole
     * call, wrapped in a RuntimeException.
     */
    public static RecordClassDescriptor[] introspect(Class ... messageClass) {
        try {
            Introspector introspector = Introspector.createEmptyMessageIntrospector();
            RecordClassDescriptor[] result = new RecordClassDescriptor[messageClass.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = introspector.introspectRecordClass("Ember introspector", messageClass[i]);
            }

            return (result);
        } catch (Introspector.IntrospectionException e) {
            throw new RuntimeException(e);
        }
    }

    public static RecordClassDescriptor introspect(Class<?> messageClass) {
        try {
            // A fresh introspector is created for each call, and introspection errors are wrapped
            // in a RuntimeException as in the array version.
            return (Introspector.createEmptyMessageIntrospector().introspectRecordClass("<Ember introspector>", messageClass));
        } catch (Introspector.IntrospectionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * For example, "ticks" is returned unchanged, while "my-stream" becomes "\"my-stream\""
     * because '-' is not a Java identifier part.
     */
    public static String toValidIdentifier(String streamKey) {
        return isValidIdentifier(streamKey) ? streamKey : "\"" + streamKey + "\"";
    }

    public static boolean isValidIdentifier(String value) {
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];

            // The first character must be a Java identifier start and the rest Java identifier
            // parts, so "1m" fails and "_a$1" passes.
            if (i == 0) {
                if (!Character.isJavaIdentifierStart(ch)) {
                    return false;
                }
            } else {
                if (!Character.isJavaIdentifierPart(ch)) {
                    return false;
                }
            }
        }

        return true;
    }
}
