package lansaren.ember.service.gateway.trade.lansaren;

import lansaren.anvil.util.CharSequenceUtil;
import lansaren.ember.message.trade.MutableOrderRequest;

import java.util.List;

/**
 * Policy that decides the TraderId placed on inbound order requests.
 */
public enum TraderIdResolution {
    SESSION_ID,     // the FIX session id is used as TraderId
    SENDER_SUB_ID,  // TraderId is left as decoded from the request
    CUSTOMER_ID,    // TraderId is the single configured customer id, otherwise null
    DTS_DATABASE;   // TraderId is kept only if it is one of the configured customer ids, otherwise null

    /**
     * The sessionId argument receives the session's targetCompId. SENDER_SUB_ID has no case here,
     * so the decoded value stays unchanged.
     */
    public void resolve(MutableOrderRequest request, List<String> customerIds, CharSequence sessionId) {
        switch (this) {
            case SESSION_ID:
                request.setTraderId(sessionId);
                break;
            case CUSTOMER_ID:
                // Zero or several configured ids give no trader id rather than an arbitrary pick.
                if (customerIds == null || customerIds.size() != 1)
                    request.setTraderId(null);
                else
                    request.setTraderId(customerIds.get(0));
                break;
            case DTS_DATABASE:
                // A null list is treated as empty, so every trader id is cleared.
                final int numCustomers = customerIds != null ? customerIds.size() : 0;

                for (int i = 0; i < numCustomers; i++) {
                    if (CharSequenceUtil.equals(request.getTraderId(), customerIds.get(i)))
                        return; //trader is found
                }

                // The trader id was not found among the configured customers, so it is cleared
                // rather than passed through.
                request.setTraderId(null);
                break;
        }
    }
}
