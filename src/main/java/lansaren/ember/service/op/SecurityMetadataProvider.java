package lansaren.ember.service.op;

import javax.annotation.Nullable;

/**
 * Instrument metadata by symbol.
 */
public interface SecurityMetadataProvider<T> {

    /** Returns null for an unknown symbol. */
    @Nullable
    T get(CharSequence symbol);
}
