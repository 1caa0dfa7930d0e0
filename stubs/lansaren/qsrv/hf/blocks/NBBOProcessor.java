// Stand-in for the tick database client's market data blocks (lansaren.qsrv.hf.blocks): merges the best bid/offer quotes of several exchanges into one per symbol.
package lansaren.qsrv.hf.blocks;

import lansaren.data.stream.MessageChannel;
import lansaren.qsrv.hf.pub.InstrumentMessage;
import lansaren.timebase.api.messages.BestBidOfferMessage;
import lansaren.timebase.api.messages.BestBidOfferMessageInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last quote of each exchange of a symbol and sends, after each quote, the highest bid and lowest offer
 * over them (sizes added up at equal prices; a side without size takes no part). The output message is reused.
 */
public final class NBBOProcessor {
    private final MessageChannel<InstrumentMessage> out;
    private final boolean passThrough;
    private final int maxNumExchanges;
    private final Map<String, Map<Long, double[]>> quotes = new HashMap<>();
    private final BestBidOfferMessage best = new BestBidOfferMessage();

    /** With passThrough, messages other than best bid/offer quotes (trades, bars) go to the output unchanged. */
    public NBBOProcessor(MessageChannel<InstrumentMessage> out, boolean passThrough, int maxNumExchanges) {
        this.out = out;
        this.passThrough = passThrough;
        this.maxNumExchanges = maxNumExchanges;
    }

    public void send(InstrumentMessage message) {
        if (!(message instanceof BestBidOfferMessageInfo)) {
            if (passThrough)
                out.send(message);
            return;
        }
        BestBidOfferMessageInfo quote = (BestBidOfferMessageInfo) message;
        Map<Long, double[]> exchanges = quotes.computeIfAbsent(message.getSymbol().toString(), s -> new HashMap<>());
        if (!exchanges.containsKey(quote.getExchangeId()) && exchanges.size() >= maxNumExchanges)
            throw new IllegalStateException("More than " + maxNumExchanges + " exchanges quote " + message.getSymbol());
        exchanges.put(quote.getExchangeId(), new double[] {
            quote.hasBidSize() ? quote.getBidPrice() : Double.NaN, quote.getBidSize(),
            quote.hasOfferSize() ? quote.getOfferPrice() : Double.NaN, quote.getOfferSize()});

        double bid = Double.NaN, bidSize = Double.NaN, offer = Double.NaN, offerSize = Double.NaN;
        for (double[] q : exchanges.values()) {
            if (q[0] == bid)
                bidSize += q[1];
            else if (!Double.isNaN(q[0]) && !(q[0] < bid)) {
                bid = q[0];
                bidSize = q[1];
            }
            if (q[2] == offer)
                offerSize += q[3];
            else if (!Double.isNaN(q[2]) && !(q[2] > offer)) {
                offer = q[2];
                offerSize = q[3];
            }
        }
        best.setSymbol(message.getSymbol());
        best.setInstrumentType(message.getInstrumentType());
        best.setTimeStampMs(message.getTimeStampMs());
        best.setBidPrice(bid);
        best.setBidSize(bidSize);
        best.setOfferPrice(offer);
        best.setOfferSize(offerSize);
        out.send(best);
    }
}
