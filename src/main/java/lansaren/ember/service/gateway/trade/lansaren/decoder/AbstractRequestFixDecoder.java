/*
 * Decodes a FIX message into a mutable trade request in two steps. A subclass fills the standard
 * fields, and then the shared custom-field decoder attaches extra tagged attributes.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.efix.message.Message;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.MutableTradeApiRequest;
import lansaren.util.collections.generated.ObjectList;

abstract class AbstractRequestFixDecoder<T extends MutableTradeApiRequest> implements FixDecoder<T> {
    protected final CustomFieldsFixDecoder customFieldsDecoder;

    protected AbstractRequestFixDecoder(CustomFieldsFixDecoder customFieldsDecoder) {
        this.customFieldsDecoder = customFieldsDecoder;
    }

    /**
     * This method is final so that every subclass runs both steps in this order, and subclasses
     * only supply decodeBaseFields.
     */
    @Override
    public final void decode(T request, Message message) {
        decodeBaseFields(request, message);
        decodeCustomFields(request, message);
    }

    protected final void decodeCustomFields(T request, Message message) {
        // This is null when no field qualifies, so the request's attributes are then set to null.
        ObjectList<CustomAttribute> attributes = customFieldsDecoder.decode(message);
        request.setAttributes(attributes);
    }

    protected abstract void decodeBaseFields(T request, Message message);
}
