/*
 * Turns optional, settable filter definitions into one DropCopyFilter. create() builds one
 * predicate per configured field. It always adds them in the same order: the type filter, then
 * source and destination matched as alphanumeric longs, then the trader, trader group, account,
 * clearing broker and clearing account text fields. Unset fields add nothing, and when nothing is
 * set the resulting filter accepts every event.
 */
package lansaren.ember.service.dropcopy;

import lansaren.anvil.util.Factory;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.message.common.ApiMessage;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.util.collections.CharSeqToIntMap;
import lansaren.util.collections.generated.LongHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public class DropCopyFilterFactory implements Factory<DropCopyFilter> {

    /**
     * Null leaves event type unrestricted; TRADES keeps only the three trade event classes.
     */
    @Optional
    private DropCopyFilter.TypeFilter type;

    /**
     * Source and destination names are encoded with AlphanumericCodec and compared with the
     * event's numeric source and destination ids. The remaining definitions compare text directly.
     */
    @Optional
    private TextFilterDef source;

    @Optional
    private TextFilterDef destination;

    @Optional
    private TextFilterDef trader;

    @Optional
    private TextFilterDef traderGroup;

    @Optional
    private TextFilterDef account;

    @Optional
    private TextFilterDef clearingBroker;

    @Optional
    private TextFilterDef clearingAccount;

    public void setType(DropCopyFilter.TypeFilter type) {
        this.type = type;
    }

    public void setSource(TextFilterDef source) {
        this.source = source;
    }

    public void setDestination(TextFilterDef destination) {
        this.destination = destination;
    }

    public void setTrader(TextFilterDef trader) {
        this.trader = trader;
    }

    public void setTraderGroup(TextFilterDef traderGroup) {
        this.traderGroup = traderGroup;
    }

    public void setClearingBroker(TextFilterDef clearingBroker) {
        this.clearingBroker = clearingBroker;
    }

    public void setAccount(TextFilterDef account) {
        this.account = account;
    }

    public void setClearingAccount(TextFilterDef clearingAccount) {
        this.clearingAccount = clearingAccount;
    }

    @Override
    public DropCopyFilter create() {
        // Cheaper checks come first: the type test needs no field extraction, and the long-id
        // filters come before the text filters.
        ArrayList<Predicate<OrderEvent>> filters = new ArrayList<>();
        addIfFilterPresent(type, filters);
        addIfFilterPresent(toAlphanumericFilter(source, ApiMessage::getSourceId), filters);
        addIfFilterPresent(toAlphanumericFilter(destination, ApiMessage::getDestinationId), filters);
        addIfFilterPresent(toTextFilter(trader, OrderEvent::getTraderId), filters);
        addIfFilterPresent(toTextFilter(traderGroup, OrderEvent::getTraderGroup), filters);
        addIfFilterPresent(toTextFilter(account, OrderEvent::getAccount), filters);
        addIfFilterPresent(toTextFilter(clearingBroker, OrderEvent::getClearingBroker), filters);
        addIfFilterPresent(toTextFilter(clearingAccount, OrderEvent::getClearingAccount), filters);
        // An empty list becomes null, so DropCopyFilter skips its loop entirely instead of
        // iterating zero predicates.
        return new DropCopyFilter(filters.isEmpty() ? null : filters);
    }

    /**
     * Lets each to...Filter helper return null for an unused definition without the caller
     * checking each one.
     */
    private static void addIfFilterPresent(Predicate<OrderEvent> filter, ArrayList<Predicate<OrderEvent>> filters) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    private static DropCopyFilter.LongFilter toAlphanumericFilter(TextFilterDef definition, ToLongFunction<OrderEvent> extractor) {
        // A definition with both lists null counts as absent. An empty but non-null includes list
        // still creates a filter, and that filter rejects every event.
        if (definition == null || definition.includes == null && definition.excludes == null) {
            return null;
        } else {
            LongHashSet includes = toAlphanumericSet(definition.includes);
            LongHashSet excludes = toAlphanumericSet(definition.excludes);
            return new DropCopyFilter.LongFilter(extractor, includes, excludes);
        }
    }

    private static DropCopyFilter.TextFilter toTextFilter(TextFilterDef definition, Function<OrderEvent, CharSequence> extractor) {
        if (definition == null || definition.includes == null && definition.excludes == null) {
            return null;
        } else {
            CharSeqToIntMap<CharSequence> includes = toTextSet(definition.includes);
            CharSeqToIntMap<CharSequence> excludes = toTextSet(definition.excludes);
            return new DropCopyFilter.TextFilter(extractor, includes, excludes);
        }
    }

    /**
     * Returns null for a missing list so LongFilter skips that side. Each entry goes through
     * verifyNotEmpty before being encoded, and duplicate names collapse to one encoded value.
     */
    private static LongHashSet toAlphanumericSet(List<String> list) {
        if (list == null) {
            return null;
        }

        LongHashSet set = new LongHashSet(list.size());

        for (String string : list) {
            AlphanumericCodec.verifyNotEmpty(string);
            set.add(AlphanumericCodec.encode(string));
        }

        return set;
    }

    /**
     * The stored value 1 is never read, because TextFilter only calls containsKey. Duplicate
     * strings collapse to one key.
     */
    private static CharSeqToIntMap<CharSequence> toTextSet(List<String> list) {
        if (list == null) {
            return null;
        }

        CharSeqToIntMap<CharSequence> set = new CharSeqToIntMap<>(list.size());

        for (String string : list) {
            set.put(string, 1);
        }

        return set;
    }

    /**
     * Either list may be set on its own, giving include-only, exclude-only or both. Leaving both
     * unset disables the filter for that field.
     */
    public static final class TextFilterDef {

        @Optional
        private List<String> includes;

        @Optional
        private List<String> excludes;

        public void setIncludes(List<String> includes) {
            this.includes = includes;
        }

        public void setExcludes(List<String> excludes) {
            this.excludes = excludes;
        }
    }
}
