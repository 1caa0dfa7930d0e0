/*
 * Decodes TimeBase security-metadata messages into a reusable mutable instrument update. For each
 * message, the type descriptor selects a cached pair of bound and unbound decoders. The bound
 * decoder fills a typed instrument object. The unbound decoder walks every field and keeps, as
 * text attributes, the fields that the instrument class layout lacks. copyGenericInstrument then
 * copies the shared fields and a subclass's copySpecificInstrument copies the type-specific ones.
 * The update, attribute list, factories and input buffer belong to the instance and are
 * overwritten on every decode, so a result is valid only until the next call.
 */
package lansaren.ember.service.smd.decoder;

import com.epam.deltix.dfp.Decimal64Utils;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.Factory;
import lansaren.anvil.util.LangUtil;
import lansaren.anvil.util.Reusable;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.MutableInstrumentUpdate;
import lansaren.ember.service.oms.TradingUtils;
import lansaren.ember.timebase.util.ParentIgnoringTypeLoader;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.qsrv.hf.pub.ReadableValue;
import lansaren.qsrv.hf.pub.codec.BoundDecoder;
import lansaren.qsrv.hf.pub.codec.CodecFactory;
import lansaren.qsrv.hf.pub.codec.NonStaticFieldInfo;
import lansaren.qsrv.hf.pub.codec.RecordLayout;
import lansaren.qsrv.hf.pub.codec.UnboundDecoder;
import lansaren.qsrv.hf.pub.md.ArrayDataType;
import lansaren.qsrv.hf.pub.md.BooleanDataType;
import lansaren.qsrv.hf.pub.md.CharDataType;
import lansaren.qsrv.hf.pub.md.ClassDataType;
import lansaren.qsrv.hf.pub.md.DataType;
import lansaren.qsrv.hf.pub.md.DateTimeDataType;
import lansaren.qsrv.hf.pub.md.EnumDataType;
import lansaren.qsrv.hf.pub.md.FloatDataType;
import lansaren.qsrv.hf.pub.md.IntegerDataType;
import lansaren.qsrv.hf.pub.md.Introspector;
import lansaren.qsrv.hf.pub.md.RecordClassDescriptor;
import lansaren.qsrv.hf.pub.md.VarcharDataType;
import lansaren.timebase.api.messages.currency.Currency;
import lansaren.timebase.api.messages.securities.GenericInstrument;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.memory.MemoryDataInput;

import java.util.HashMap;

public abstract class AbstractDecoder<I extends GenericInstrument, U extends MutableInstrumentUpdate> implements Reusable {
    private static final Log LOG = LogFactory.getLog(AbstractDecoder.class);
    private static final CodecFactory CODEC_FACTORY = CodecFactory.COMPILED;

    protected final CurrencyMetadataProvider currencyMetadataProvider;

    private final MemoryDataInput input = new MemoryDataInput();
    /**
     * This is the layout of the declared instrument class, not of the message type.
     * decodeAttributes uses it to tell declared fields from extra ones.
     */
    private final RecordLayout layout;
    /**
     * Every decode call returns this same object, so callers that keep results must copy them
     * first.
     */
    private final U update;
    private final ObjectArrayList<InstrumentAttribute> attributes;
    private final CachedFactory<MutableInstrumentAttribute> attributeFactory;
    private final CachedFactory<AsciiStringBuilder> sequenceFactory;

    /**
     * The map is keyed by the message's record descriptor. A stream that mixes several concrete
     * types therefore gets one decoder pair per type, built the first time that type appears.
     */
    private final HashMap<RecordClassDescriptor, Decoder> decoders = new HashMap<>();

    protected AbstractDecoder(
        Class<? extends I> instrument,
        U update,
        CurrencyMetadataProvider currencyMetadataProvider
    ) {
        this(
            instrument, update, currencyMetadataProvider,
            new ObjectArrayList<>(),
            new CachedFactory<>(MutableInstrumentAttribute::new),
            new CachedFactory<>(AsciiStringBuilder::new)
        );
    }

    /**
     * Lets callers supply the attribute list and both factories, for example to share them among
     * several decoders. Each decodeAttributes call clears the list and recycles both factories at
     * its start, so one decoder's result must be consumed before another decoder sharing them
     * runs.
     */
    protected AbstractDecoder(
        Class<? extends I> instrument,
        U update,
        CurrencyMetadataProvider currencyMetadataProvider,
        ObjectArrayList<InstrumentAttribute> attributes,
        CachedFactory<MutableInstrumentAttribute> attributeFactory,
        CachedFactory<AsciiStringBuilder> sequenceFactory
    ) {
        try {
            // Introspects the given class to build the descriptor that the layout is derived from.
            // An introspection failure is rethrown unchecked, so construction fails rather than
            // leaving the decoder without a layout.
            RecordClassDescriptor descriptor = Introspector
                .createEmptyMessageIntrospector()
                .introspectRecordClass(instrument);

            RecordLayout layout = new RecordLayout(descriptor);

            this.currencyMetadataProvider = currencyMetadataProvider;
            this.update = update;
            this.attributes = attributes;
            this.layout = layout;
            this.attributeFactory = attributeFactory;
            this.sequenceFactory = sequenceFactory;
        } catch (Introspector.IntrospectionException e) {
            throw LangUtil.rethrowUnchecked(e);
        }
    }

    public U decode(RawMessage message) {
        RecordClassDescriptor descriptor = message.type;

        Decoder decoder = decoders.computeIfAbsent(descriptor, Decoder::new);

        // Both steps rewind the shared input from the message, so neither disturbs the other's
        // read. Both must finish before the copy steps use their results.
        I instrument = decodeInstrument(decoder.bound, message);
        ObjectArrayList<InstrumentAttribute> attributes = decodeAttributes(decoder.unbound, message);

        copyGenericInstrument(instrument, update, attributes);
        copySpecificInstrument(instrument, update, attributes);

        // An empty attribute list is published as null. Consumers therefore see null when the
        // instrument class declares every field in the message.
        update.setAttributes(attributes.isEmpty() ? null : attributes);

        return update;
    }

    /**
     * Clears only the decoder cache, so the next decode rebuilds a decoder pair for each
     * descriptor it meets. The update and the buffers are kept.
     */
    public void reuse() {
        decoders.clear();
    }

    protected I decodeInstrument(BoundDecoder decoder, RawMessage message) {
        MemoryDataInput input = this.input;

        message.setUpMemoryDataInput(input);

        // This cast is unchecked. It relies on the message type being compatible with the class
        // this decoder was built for.
        I instrument = (I) decoder.decode(input);
        // Symbol, instrument type and timestamp are taken from the message rather than from the
        // decoded body, and are set here after decoding.
        instrument.setSymbol(message.getSymbol());
        instrument.setInstrumentType(message.getInstrumentType());
        instrument.setTimeStampMs(message.getTimeStampMs());

        return instrument;
    }

    protected ObjectArrayList<InstrumentAttribute> decodeAttributes(UnboundDecoder decoder, RawMessage message) {
        ObjectArrayList<InstrumentAttribute> attributes = this.attributes;
        // Clearing the list and recycling both factories invalidates the attributes and text
        // values from the previous call, including any still referenced by an earlier update.
        attributes.clear();

        CachedFactory<MutableInstrumentAttribute> attributeFactory = this.attributeFactory;
        attributeFactory.reuse();

        CachedFactory<AsciiStringBuilder> sequenceFactory = this.sequenceFactory;
        sequenceFactory.reuse();

        RecordLayout layout = this.layout;
        MemoryDataInput input = this.input;

        message.setUpMemoryDataInput(input);

        decoder.beginRead(input);

        while (decoder.nextField()) {
            final NonStaticFieldInfo field = decoder.getField();
            final String name = field.getName();

            // A field missing from the instrument class layout becomes an attribute. For example,
            // if a message type adds a field named sector to the declared class, the result is an
            // attribute with key sector and the field's value as text. Declared fields are skipped
            // here.
            boolean isAttribute = layout.getField(name) == null;

            if (isAttribute) {
                final CharSequence value = toText(decoder, sequenceFactory);
                final MutableInstrumentAttribute attribute = attributeFactory.create();
                attribute.setKey(name);
                attribute.setValue(value);
                attributes.add(attribute);
            }
        }

        return attributes;
    }

    protected void copyGenericInstrument(GenericInstrument instrument, MutableInstrumentUpdate update, ObjectArrayList<InstrumentAttribute> attributes) {
        update.setTimestamp(instrument.getTimeStampMs());
        update.setInstrumentType(TradingUtils.convert(instrument.getInstrumentType(), false));
        update.setSymbol(instrument.getSymbol());
        update.setExchange(instrument.getExchangeId());
        update.setBroker(instrument.getBrokerID());
        update.setName(instrument.getName());
        // Multiplier and tick arrive as doubles and are converted to Decimal64 values here.
        update.setMultiplier(Decimal64Utils.fromDouble(instrument.getMultiplier()));
        update.setTick(Decimal64Utils.fromDouble(instrument.getTick()));
        update.setIssueDate(instrument.getIssueDate());
        update.setInactiveDate(instrument.getInactiveDate());
        update.setCalendar(instrument.getCalendar());

        long currency;

        // An alphanumeric currency takes precedence. The numeric code is mapped through the
        // currency provider only when the alphanumeric value is absent.
        if (instrument.hasCurrencyAlphanumeric()) {
            currency = instrument.getCurrencyAlphanumeric();
        } else {
            currency = decodeCurrency(instrument.getCurrencyCode());
        }

        update.setCurrency(currency);
    }

    protected abstract void copySpecificInstrument(I instrument, U update, ObjectArrayList<InstrumentAttribute> attributes);

    /**
     * Renders the current top-level field as text in a builder drawn from the factory, and returns
     * null for a null field. Scalars print plainly, while nested records and arrays become JSON;
     * an integer array holding 1 and 2 becomes [1,2]. At top level, chars and strings are unquoted
     * and timestamps use appendTimestamp. Inside JSON, these values are quoted and timestamps use
     * appendTimestampISO.
     */
    protected static CharSequence toText(UnboundDecoder decoder, Factory<AsciiStringBuilder> sequenceFactory) {
        if (decoder.isNull())
            return null;

        NonStaticFieldInfo field = decoder.getField();
        DataType type = field.getType();
        AsciiStringBuilder builder = sequenceFactory.create();
        // The builder may be recycled from an earlier decode, so it is cleared before use.
        builder.clear();

        if (type instanceof IntegerDataType) {
            builder.append(decoder.getLong());
        } else if (type instanceof BooleanDataType) {
            builder.append(decoder.getBoolean());
        } else if (type instanceof FloatDataType) {
            builder.append(decoder.getDouble());
        } else if (type instanceof CharDataType) {
            builder.append(decoder.getChar());
        } else if (type instanceof VarcharDataType || type instanceof EnumDataType) {
            builder.append(decoder.getString());
        } else if (type instanceof DateTimeDataType) {
            builder.appendTimestamp(decoder.getLong());
        } else if (type instanceof ClassDataType) {
            JsonAppender.appendObject(decoder.getFieldDecoder(), builder);
        } else if (type instanceof ArrayDataType) {
            JsonAppender.appendArray(((ArrayDataType) type).getElementDataType(), decoder, builder);
        } else {
            throw new IllegalArgumentException("Unsupported data type: " + type);
        }

        return builder;
    }

    @Alphanumeric
    protected long decodeCurrency(short currencyCode) {
        Currency currency = currencyMetadataProvider.getCurrency(currencyCode);

        if (currency == null) {
            // fall back to the obsolete code, which is offset by 1000
            currency = currencyMetadataProvider.getCurrency(currencyCode + 1000);

            if (currency == null) {
                return Long.MIN_VALUE;
            }

            LOG.warn("Security Metadata: Currency %s uses obsolete code %s instead of %s")
                    .with(currency.getSymbol()).with(currencyCode).with(currencyCode + 1000);
        }

        return AlphanumericCodec.encode(currency.getSymbol());
    }

    /**
     * Holds the pair of decoders built for one record descriptor. The bound decoder produces the
     * typed instrument, and the unbound decoder iterates fields by name and type.
     */
    private static class Decoder {
        private final BoundDecoder bound;
        private final UnboundDecoder unbound;

        public Decoder(RecordClassDescriptor descriptor) {
            bound = CODEC_FACTORY.createFixedBoundDecoder(ParentIgnoringTypeLoader.INSTANCE, descriptor);
            unbound = CODEC_FACTORY.createFixedUnboundDecoder(descriptor);
        }
    }

    private static class JsonAppender {
        /**
         * Writes one JSON value. A null becomes the literal null. Nested records and arrays
         * recurse, so the nesting depth follows the data.
         */
        private static void appendValue(DataType type, ReadableValue decoder, AsciiStringBuilder builder) {
            if (decoder.isNull()) {
                builder.append("null");
                return;
            }

            if (type instanceof IntegerDataType) {
                builder.append(decoder.getLong());
            } else if (type instanceof BooleanDataType) {
                builder.append(decoder.getBoolean());
            } else if (type instanceof FloatDataType) {
                builder.append(decoder.getDouble());
            } else if (type instanceof CharDataType) {
                builder.append('"').append(decoder.getChar()).append('"');
            } else if (type instanceof VarcharDataType || type instanceof EnumDataType) {
                builder.append('"').append(decoder.getString()).append('"');
            } else if (type instanceof DateTimeDataType) {
                builder.append('"').appendTimestampISO(decoder.getLong()).append('"');
            } else if (type instanceof ClassDataType) {
                appendObject(decoder.getFieldDecoder(), builder);
            } else if (type instanceof ArrayDataType) {
                appendArray(((ArrayDataType) type).getElementDataType(), decoder, builder);
            } else {
                throw new IllegalArgumentException("Unsupported data type: " + type);
            }
        }

        private static void appendObject(UnboundDecoder decoder, AsciiStringBuilder builder) {
            builder.append('{');

            // A comma goes before every field except the first, giving for example
            // {"a":1,"b":"x"}. An object with no fields becomes {}.
            boolean separator = false;

            while (decoder.nextField()) {
                NonStaticFieldInfo field = decoder.getField();

                DataType type = field.getType();
                String name = field.getName();

                if (separator) {
                    builder.append(',');
                }

                builder.append('"');
                builder.append(name);
                builder.append('"');

                builder.append(':');

                appendValue(type, decoder, builder);

                separator = true;
            }

            builder.append('}');
        }

        private static void appendArray(DataType type, ReadableValue decoder, AsciiStringBuilder builder) {
            builder.append('[');

            // The element count is read first, and each element is then taken in order through
            // nextReadableElement. A length of zero yields [].
            int size = decoder.getArrayLength();

            for (int i = 0; i < size; i++) {
                if (i > 0) {
                    builder.append(',');
                }

                ReadableValue elementDecoder = decoder.nextReadableElement();
                appendValue(type, elementDecoder, builder);
            }

            builder.append(']');
        }
    }
}
