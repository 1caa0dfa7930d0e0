package lansaren.ember.message.trade;

import lansaren.util.collections.generated.ObjectList;

/** A request about one order whose custom attributes can be set (new, cancel, replace and status requests). */
public interface MutableTradeApiRequest extends TradeApiMessage {
    /**
     * The attribute list is set as a whole; there is no setter for a single attribute.
     */
    void setAttributes(ObjectList<CustomAttribute> attributes);
}
