package lansaren.ember.service.data;

import com.epam.deltix.dfp.Decimal;

import lansaren.ember.message.smd.InstrumentType;

/**
 * An instrument as orders see it: its kind and the prices known for it.
 */
public interface InstrumentInfo {

    CharSequence getSymbol();

    InstrumentType getInstrumentType();

    /** The price a buyer (offer) or a seller (bid) would get now, else the last trade price; NULL if none is known. */
    @Decimal
    long getMarketPrice(boolean buySide);

    @Decimal
    long getSettlementPrice();
}
