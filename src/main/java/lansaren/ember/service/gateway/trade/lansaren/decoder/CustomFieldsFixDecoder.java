/*
 * Collects custom attributes from a FIX message by visiting each field and turning qualifying tags
 * into key/value attributes. Strings and attribute objects come from pooled factories that are
 * rewound at the start of every decode. Results go into one list that this decoder owns.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.CachedFactory;
import lansaren.efix.message.Message;
import lansaren.ember.message.trade.CustomAttribute;
import lansaren.ember.message.trade.MutableCustomAttribute;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;
import lansaren.util.collections.generated.ObjectArrayList;
import lansaren.util.collections.generated.ObjectList;

import java.util.function.Consumer;

public class CustomFieldsFixDecoder {
    /** Decoded custom attributes */
    private final ObjectArrayList<CustomAttribute> attributeList;

    private final CachedFactory<AsciiStringFlyweight> stringCache;

    private final CachedFactory<MutableCustomAttribute> attributeCache;

    /**
     * The method reference is stored once, so forEach receives the same consumer on every decode
     * instead of a new one per call.
     */
    private final Consumer<Message.Field> onField = this::onField;

    private final boolean useTextAsCustomAttribute;

    public CustomFieldsFixDecoder(int initialCacheCapacity) {
        this(
                new CachedFactory<>(initialCacheCapacity, AsciiStringFlyweight::new),
                new CachedFactory<>(initialCacheCapacity, MutableCustomAttribute::new),
                new ObjectArrayList<>(initialCacheCapacity),
                false
        );
    }

    public CustomFieldsFixDecoder(int initialCacheCapacity, boolean useTextAsCustomAttribute) {
        this(
                new CachedFactory<>(initialCacheCapacity, AsciiStringFlyweight::new),
                new CachedFactory<>(initialCacheCapacity, MutableCustomAttribute::new),
                new ObjectArrayList<>(initialCacheCapacity),
                useTextAsCustomAttribute
        );
    }

    public CustomFieldsFixDecoder(
            CachedFactory<AsciiStringFlyweight> stringCache,
            CachedFactory<MutableCustomAttribute> attributeCache,
            ObjectArrayList<CustomAttribute> attributeList,
            boolean useTextAsCustomAttribute) {
        this.stringCache = stringCache;
        this.attributeCache = attributeCache;
        this.attributeList = attributeList;
        this.useTextAsCustomAttribute = useTextAsCustomAttribute;
    }

    /**
     * Returns null when no field qualifies. Otherwise it returns this decoder's own list instance,
     * which the next call clears and refills.
     */
    public ObjectList<CustomAttribute> decode(Message message) {
        stringCache.reuse();
        attributeCache.reuse();

        attributeList.clear();

        // Extract custom fields
        message.forEach(onField);

        return attributeList.isEmpty() ? null : attributeList;
    }

    /**
     * Subclasses may override this to accept other tags. The base set is 1385 and 583.
     */
    protected boolean isSpecialCustomTag(int tag) {
        return tag == 1385 || tag == 583;
    }

    protected void onField(Message.Field field) {
        final int tag = field.getTag();
        // Because && binds tighter than ||, a field qualifies if its tag lies inside the inclusive
        // custom range, or is 58 with useTextAsCustomAttribute set, or is accepted by
        // isSpecialCustomTag. For example, tag 58 with the flag false is ignored.
        if (LansarenFixDialect.CUSTOM_ATTRIBUTE_RANGE_BEGIN <= tag && tag <= LansarenFixDialect.CUSTOM_ATTRIBUTE_RANGE_END ||
                useTextAsCustomAttribute && tag == 58 || isSpecialCustomTag(tag)) { // Text
            // Each qualifying field takes its own pooled flyweight, so values already in the list
            // are not overwritten by later fields.
            AsciiStringFlyweight flyweight = stringCache.create();
            CharSequence value = field.getString(flyweight);
            MutableCustomAttribute attribute = attributeCache.create();
            attribute.setKey(tag);
            attribute.setValue(value);
            attributeList.add(attribute);
        }
    }
}
