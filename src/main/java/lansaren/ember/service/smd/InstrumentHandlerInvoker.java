/*
 * Turns raw Timebase instrument messages into typed instrument updates and passes each one to the
 * matching InstrumentUpdateHandler callback. There is one decoder per instrument type, and all of
 * them are built over the same attribute list, attribute factory and string-builder factory.
 * invoke picks the decoder from the message's instrument type, and reuse resets every decoder.
 * Continuous futures are skipped. A synthetic instrument whose decoding or handling fails is
 * logged and skipped. An unsupported type raises IllegalArgumentException.
 */
package lansaren.ember.service.smd;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.Reusable;
import lansaren.currency.api.CurrencyMetadataProvider;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.MutableInstrumentAttribute;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.service.InstrumentUpdateHandler;
import lansaren.ember.service.smd.decoder.BondDecoder;
import lansaren.ember.service.smd.decoder.CfdDecoder;
import lansaren.ember.service.smd.decoder.CurrencyDecoder;
import lansaren.ember.service.smd.decoder.CustomDecoder;
import lansaren.ember.service.smd.decoder.EquityDecoder;
import lansaren.ember.service.smd.decoder.EtfDecoder;
import lansaren.ember.service.smd.decoder.FutureDecoder;
import lansaren.ember.service.smd.decoder.IndexDecoder;
import lansaren.ember.service.smd.decoder.OptionDecoder;
import lansaren.ember.service.smd.decoder.SyntheticDecoder;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;
import lansaren.qsrv.hf.pub.RawMessage;
import lansaren.util.collections.generated.ObjectArrayList;

public class InstrumentHandlerInvoker implements Reusable {

    private static final Log LOG = LogFactory.getLog(InstrumentHandlerInvoker.class);

    /**
     * Scratch attribute list shared by every decoder, with an initial capacity of 32.
     */
    private final ObjectArrayList<InstrumentAttribute> attributes;

    /**
     * Factory of MutableInstrumentAttribute objects, created with size 32 and shared by every
     * decoder, like the builder factory below.
     */
    private final CachedFactory<MutableInstrumentAttribute> attributeFactory;

    private final CachedFactory<AsciiStringBuilder> sequenceFactory;

    private final BondDecoder bondDecoder;
    private final CfdDecoder cfdDecoder;
    private final CurrencyDecoder currencyDecoder;
    private final EquityDecoder equityDecoder;
    private final EtfDecoder etfDecoder;
    private final IndexDecoder indexDecoder;
    private final FutureDecoder futureDecoder;
    private final OptionDecoder optionDecoder;
    private final SyntheticDecoder syntheticDecoder;
    private final CustomDecoder customDecoder;

    public InstrumentHandlerInvoker(CurrencyMetadataProvider currencyMetadataProvider) {
        this.attributes = new ObjectArrayList<>(32);
        this.attributeFactory = new CachedFactory<>(32, MutableInstrumentAttribute::new);
        this.sequenceFactory = new CachedFactory<>(32, () -> new AsciiStringBuilder(128));

        // Each of the ten decoders receives the same currency metadata provider and the same list
        // and factories, so those fields must be set before any decoder is constructed.
        bondDecoder = new BondDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        cfdDecoder = new CfdDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        currencyDecoder = new CurrencyDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        equityDecoder = new EquityDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        etfDecoder = new EtfDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        indexDecoder = new IndexDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        futureDecoder = new FutureDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        optionDecoder = new OptionDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        syntheticDecoder = new SyntheticDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
        customDecoder = new CustomDecoder(currencyMetadataProvider, attributes, attributeFactory, sequenceFactory);
    }

    public void invoke(RawMessage message, InstrumentUpdateHandler handler) {
        // The message's instrument type selects exactly one decoder and at most one handler
        // callback for each message.
        switch (message.getInstrumentType()) {
            case BOND:
                final BondUpdate bond = bondDecoder.decode(message);
                handler.onBondUpdate(bond);
                break;
            case CFD:
                final CfdUpdate cfd = cfdDecoder.decode(message);
                handler.onCfdUpdate(cfd);
                break;
            case FX:
                final CurrencyUpdate currency = currencyDecoder.decode(message);

                // A missing term or base currency does not stop delivery: each is logged as a
                // warning with the symbol, and the update still reaches onCurrencyUpdate.
                if (!currency.hasCurrency())
                    LOG.warn().append("Could not determine Term currency of Security Metadata instrument ")
                        .append(currency.getSymbol())
                        .commit();

                if (!currency.hasBaseCurrency())
                    LOG.warn().append("Could not determine Base currency of Security Metadata instrument ")
                        .append(currency.getSymbol())
                        .commit();

                handler.onCurrencyUpdate(currency);
                break;
            case EQUITY:
                final EquityUpdate equity = equityDecoder.decode(message);
                handler.onEquityUpdate(equity);
                break;
            case ETF:
                final EtfUpdate etf = etfDecoder.decode(message);
                handler.onEtfUpdate(etf);
                break;
            case INDEX:
                final IndexUpdate index = indexDecoder.decode(message);
                handler.onIndexUpdate(index);
                break;
            case FUTURE:
                // This is a substring match on the message type's name, so any future type whose
                // name contains that text is dropped before decoding and the handler receives
                // nothing for it.
                if (message.type.getName().contains("ContinuousFuture")) {
                    //skip continuous futures
                    break;
                }
                final FutureUpdate future = futureDecoder.decode(message);
                handler.onFutureUpdate(future);
                break;
            case OPTION:
                final OptionUpdate option = optionDecoder.decode(message);
                handler.onOptionUpdate(option);
                break;
            case EXCHANGE_TRADED_SYNTHETIC:
                // Only synthetic instruments are guarded: a decoding or handler exception is
                // logged with the symbol and the message is skipped, while failures for every
                // other type reach the caller.
                try {
                    final SyntheticUpdate synthetic = syntheticDecoder.decode(message);
                    handler.onSyntheticUpdate(synthetic);
                } catch (Exception e) {
                    LOG.error("Security Metadata instrument \"%s\" will be skipped due to: %s")
                            .with(message.getSymbol()).with(e.getMessage());
                }
                break;
            case CUSTOM:
                final CustomInstrumentUpdate custom = customDecoder.decode(message);
                handler.onCustomInstrumentUpdate(custom);
                break;
            default:
                // The exception text embeds the whole message through its string form.
                throw new IllegalArgumentException("Unsupported instrument: " + message);
        }
    }

    /**
     * Resets each of the ten decoders in turn. TimebaseInstrumentConsumer calls this every time it
     * opens a cursor.
     */
    public void reuse() {
        bondDecoder.reuse();
        cfdDecoder.reuse();
        currencyDecoder.reuse();
        equityDecoder.reuse();
        etfDecoder.reuse();
        indexDecoder.reuse();
        futureDecoder.reuse();
        optionDecoder.reuse();
        syntheticDecoder.reuse();
        customDecoder.reuse();
    }
}
