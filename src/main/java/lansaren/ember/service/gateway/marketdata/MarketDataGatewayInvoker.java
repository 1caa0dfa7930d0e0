/*
 * Turns queued binary messages back into instrument update objects and calls the matching
 * MarketDataGateway method. invoke switches on the message type code, runs the decoder for that
 * code at the given buffer offset and passes the result to the service. Any other code falls
 * through to ReliableServiceInvoker. Each decoder is built once and reused for every message. All
 * of them are given the same attribute list and decoder cache, so those collections are shared
 * across message types.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.anvil.service.ReliableServiceInvoker;
import lansaren.anvil.util.CachedFactory;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.ember.message.smd.BondUpdate;
import lansaren.ember.message.smd.BondUpdateDecoder;
import lansaren.ember.message.smd.CfdUpdate;
import lansaren.ember.message.smd.CfdUpdateDecoder;
import lansaren.ember.message.smd.CurrencyUpdate;
import lansaren.ember.message.smd.CurrencyUpdateDecoder;
import lansaren.ember.message.smd.CustomInstrumentUpdate;
import lansaren.ember.message.smd.CustomInstrumentUpdateDecoder;
import lansaren.ember.message.smd.EquityUpdate;
import lansaren.ember.message.smd.EquityUpdateDecoder;
import lansaren.ember.message.smd.EtfUpdate;
import lansaren.ember.message.smd.EtfUpdateDecoder;
import lansaren.ember.message.smd.FutureUpdate;
import lansaren.ember.message.smd.FutureUpdateDecoder;
import lansaren.ember.message.smd.IndexUpdate;
import lansaren.ember.message.smd.IndexUpdateDecoder;
import lansaren.ember.message.smd.InstrumentAttribute;
import lansaren.ember.message.smd.InstrumentAttributeDecoder;
import lansaren.ember.message.smd.OptionUpdate;
import lansaren.ember.message.smd.OptionUpdateDecoder;
import lansaren.ember.message.smd.SyntheticLeg;
import lansaren.ember.message.smd.SyntheticLegDecoder;
import lansaren.ember.message.smd.SyntheticUpdate;
import lansaren.ember.message.smd.SyntheticUpdateDecoder;
import lansaren.util.collections.generated.LongArrayList;
import lansaren.util.collections.generated.ObjectArrayList;

public class MarketDataGatewayInvoker extends ReliableServiceInvoker<MarketDataGateway> {

    /**
     * Used only by the bond decoder, for the bond's coupon dates.
     */
    protected final LongArrayList couponDates = new LongArrayList(64);
    /**
     * Passed to every decoder below, so all update types work with this same list instance.
     */
    protected final ObjectArrayList<InstrumentAttribute> instrumentAttributes = new ObjectArrayList<>(64);
    /**
     * One cache shared by every update decoder, alongside instrumentAttributes.
     */
    protected final CachedFactory<InstrumentAttributeDecoder> instrumentAttributeDecoders = new CachedFactory<>(64, InstrumentAttributeDecoder::new);

    /**
     * Only the synthetic decoder receives this list and syntheticLegsDecoders.
     */
    protected final ObjectArrayList<SyntheticLeg> syntheticLegs = new ObjectArrayList<>(2);
    protected final CachedFactory<SyntheticLegDecoder> syntheticLegsDecoders = new CachedFactory<>(32, SyntheticLegDecoder::new);


    /**
     * The bond decoder is the only one that also takes couponDates.
     */
    protected final BondUpdateDecoder bondUpdateDecoder = new BondUpdateDecoder(
            couponDates, instrumentAttributes, instrumentAttributeDecoders
    );

    /**
     * Currency, custom instrument, equity, ETF, future, index, option and CFD decoders all take
     * just the shared attribute list and cache.
     */
    protected final CurrencyUpdateDecoder currencyUpdateDecoder = new CurrencyUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    protected final CustomInstrumentUpdateDecoder customInstrumentUpdateDecoder = new CustomInstrumentUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    protected final EquityUpdateDecoder equityUpdateDecoder = new EquityUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    protected final EtfUpdateDecoder etfUpdateDecoder = new EtfUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    protected final FutureUpdateDecoder futureUpdateDecoder = new FutureUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    protected final IndexUpdateDecoder indexUpdateDecoder = new IndexUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    protected final OptionUpdateDecoder optionUpdateDecoder = new OptionUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );

    /**
     * The synthetic decoder is the only one given leg collections as well as the attribute ones.
     */
    protected final SyntheticUpdateDecoder syntheticUpdateDecoder = new SyntheticUpdateDecoder(
            instrumentAttributes, syntheticLegs, instrumentAttributeDecoders, syntheticLegsDecoders
    );

    protected final CfdUpdateDecoder cfdUpdateDecoder = new CfdUpdateDecoder(
            instrumentAttributes, instrumentAttributeDecoders
    );


    /**
     * historical and length are used only on the default path; the handled codes decode from
     * buffer at offset alone.
     */
    @Override
    public void invoke(
            boolean historical, int messageType, Buffer buffer, int offset, int length, MarketDataGateway service
    ) {
        // These type codes must match the ones the proxy's encoders write. Codes not listed here
        // go to the base invoker.
        switch (messageType) {
            // Example: code 1201 decodes a BondUpdate at offset and delivers it through
            // service.onBondUpdate before break ends the case.
            case 1201: {
                BondUpdate bond = bondUpdateDecoder.decode(buffer, offset);
                // The decoded object goes straight to the service; nothing is kept or released
                // here after the call.
                service.onBondUpdate(bond);
                break;
            }

            case 1202: {
                CurrencyUpdate currency = currencyUpdateDecoder.decode(buffer, offset);
                service.onCurrencyUpdate(currency);
                break;
            }

            case 1203: {
                CustomInstrumentUpdate customInstrument = customInstrumentUpdateDecoder.decode(buffer, offset);
                service.onCustomInstrumentUpdate(customInstrument);
                break;
            }

            case 1204: {
                EquityUpdate equity = equityUpdateDecoder.decode(buffer, offset);
                service.onEquityUpdate(equity);
                break;
            }

            case 1205: {
                EtfUpdate etf = etfUpdateDecoder.decode(buffer, offset);
                service.onEtfUpdate(etf);
                break;
            }

            case 1206: {
                FutureUpdate future = futureUpdateDecoder.decode(buffer, offset);
                service.onFutureUpdate(future);
                break;
            }

            case 1207: {
                IndexUpdate index = indexUpdateDecoder.decode(buffer, offset);
                service.onIndexUpdate(index);
                break;
            }

            case 1208: {
                OptionUpdate option = optionUpdateDecoder.decode(buffer, offset);
                service.onOptionUpdate(option);
                break;
            }

            case 1209: {
                SyntheticUpdate synthetic = syntheticUpdateDecoder.decode(buffer, offset);
                service.onSyntheticUpdate(synthetic);
                break;
            }

            case 1210: {
                CfdUpdate cfd = cfdUpdateDecoder.decode(buffer, offset);
                service.onCfdUpdate(cfd);
                break;
            }

            // Any code outside 1201 to 1210, such as 1200 or 1211, goes to ReliableServiceInvoker
            // unchanged with all six arguments.
            default:
                super.invoke(historical, messageType, buffer, offset, length, service);
                break;
        }
    }

}
