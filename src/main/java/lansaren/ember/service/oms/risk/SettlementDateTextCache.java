/*
 * Keeps the ISO date text for each timestamp, building it once and returning the same builder on
 * later calls for that timestamp; it has no synchronization.
 */
package lansaren.ember.service.oms.risk;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.annotation.Timestamp;
import lansaren.util.collections.generated.LongToObjectHashMap;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public final class SettlementDateTextCache {

    private final LongToObjectHashMap<AsciiStringBuilder> cache = new LongToObjectHashMap<>(16);


    @Nullable
    public CharSequence get(@Timestamp long timestamp) {
        // Long.MIN_VALUE marks an unset timestamp; it gives null and is never cached.
        if (timestamp == Long.MIN_VALUE)
            return null;

        AsciiStringBuilder result = cache.get(timestamp, null);
        if (result == null) {
            result = new AsciiStringBuilder().appendDateISO(timestamp);
            cache.put(timestamp, result);
        }

        return result;
    }
}
