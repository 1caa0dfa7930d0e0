/*
 * Rewrites mutable order events in place before they go further. Every event gets the configured
 * exchange id. When the event id has a non-empty prefix before its first colon, each letter in
 * that prefix is replaced by two computed letters, while other characters and the rest of the id
 * stay as they are. All fourteen callbacks feed the same transform method, which reuses one shared
 * buffer across calls.
 */
package lansaren.ember.service.dropcopy.lansaren;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.MutableOrderCancelEvent;
import lansaren.ember.message.trade.MutableOrderCancelRejectEvent;
import lansaren.ember.message.trade.MutableOrderEvent;
import lansaren.ember.message.trade.MutableOrderNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingCancelEvent;
import lansaren.ember.message.trade.MutableOrderPendingNewEvent;
import lansaren.ember.message.trade.MutableOrderPendingReplaceEvent;
import lansaren.ember.message.trade.MutableOrderRejectEvent;
import lansaren.ember.message.trade.MutableOrderReplaceEvent;
import lansaren.ember.message.trade.MutableOrderReplaceRejectEvent;
import lansaren.ember.message.trade.MutableOrderRestateEvent;
import lansaren.ember.message.trade.MutableOrderStatusEvent;
import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.service.OrderEventTransformer;

class ExchangeExecIdTransformer implements OrderEventTransformer {

    /**
     * Scratch buffer reused for every rebuilt id and cleared at the start of each rewrite, so no
     * new buffer is created per event; initial capacity is 128 characters.
     */
    private final AsciiStringBuilder eventIdBuffer = new AsciiStringBuilder(128);

    /**
     * Set as the exchange id on every event passed through transform.
     */
    @Alphanumeric
    protected final long exchangeId;
    
    public ExchangeExecIdTransformer(@Alphanumeric long exchangeId) {
        this.exchangeId = exchangeId;
    }

    @Override
    public boolean isReuseMutableEvent() {
        return true;
    }

    protected void transform(MutableOrderEvent event) {
        // The exchange id is set first and for every event, even when the event id below is left
        // unchanged.
        event.setExchangeId(exchangeId);

        CharSequence eventId = event.getEventId();
        int exchangeSeparatorIndex = CharSequenceUtil.indexOf(eventId, ':');

        // An index of 0 (id starts with the colon) or -1 (no colon at all) skips the rewrite,
        // leaving the event id untouched.
        if (exchangeSeparatorIndex > 0) {
            // obfuscate exchange prefix
            eventIdBuffer.clear();

            for (int i = 0; i < exchangeSeparatorIndex; i++) {
                int ch = eventId.charAt(i);

                // obfuscate letters
                if (Character.isLetter(ch)) {
                    // A letter is turned into an offset from 'A' and written as two letters,
                    // shifted by 13 and by 7 modulo 26. Example: for CX:123, C (2) becomes P,J and
                    // X (23) becomes K,E, giving PJKE:123. Lowercase letters use the same formula;
                    // 'a' has offset 32 and becomes T,N.
                    ch -= 'A';
                    eventIdBuffer.append((char) ('A' + (ch + 13) % 26));
                    eventIdBuffer.append((char) ('A' + (ch + 7) % 26));
                } else {
                    // Digits and any other non-letters in the prefix are copied unchanged, one for
                    // one.
                    eventIdBuffer.append((char) ch);
                }
            }

            // update exec id
            eventIdBuffer.append(eventId, exchangeSeparatorIndex, eventId.length());
            // The buffer now holds the rewritten prefix followed by the colon and suffix copied
            // verbatim; it becomes the event's new id.
            event.setEventId(eventIdBuffer);
        }
    }
    
    @Override
    public void onOrderPendingNewEvent(MutableOrderPendingNewEvent event) {
        // Each callback below only routes its event through transform; none adds type-specific
        // handling.
        transform(event);
    }

    @Override
    public void onOrderNewEvent(MutableOrderNewEvent event) {
        transform(event);
    }

    @Override
    public void onOrderRejectEvent(MutableOrderRejectEvent event) {
        transform(event);
    }

    @Override
    public void onOrderPendingCancelEvent(MutableOrderPendingCancelEvent event) {
        transform(event);
    }

    @Override
    public void onOrderCancelEvent(MutableOrderCancelEvent event){
        transform(event);
    }

    @Override
    public void onOrderCancelRejectEvent(MutableOrderCancelRejectEvent event) {
        transform(event);
    }

    @Override
    public void onOrderPendingReplaceEvent(MutableOrderPendingReplaceEvent event) {
        transform(event);
    }

    @Override
    public void onOrderReplaceEvent(MutableOrderReplaceEvent event) {
        transform(event);
    }

    @Override
    public void onOrderReplaceRejectEvent(MutableOrderReplaceRejectEvent event) {
        transform(event);
    }


    @Override
    public void onOrderTradeReportEvent(MutableOrderTradeReportEvent event) {
        transform(event);
    }

    @Override
    public void onOrderTradeCancelEvent(MutableOrderTradeCancelEvent event){
        transform(event);
    }

    @Override
    public void onOrderTradeCorrectEvent(MutableOrderTradeCorrectEvent event) {
        transform(event);
    }

    @Override
    public void onOrderStatusEvent(MutableOrderStatusEvent event) {
        transform(event);
    }

    @Override
    public void onOrderRestateEvent(MutableOrderRestateEvent event) {
        transform(event);
    }
}
