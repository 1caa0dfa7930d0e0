/*
 * Decides whether an order event passes to a drop copy by running a list of predicates that must
 * all accept it. TypeFilter matches the exact runtime class of the event. LongFilter and
 * TextFilter pull one field from the event and check it against optional include and exclude sets.
 * The predicates are independent, and DropCopyFilter only combines them with a short-circuit AND.
 */
package lansaren.ember.service.dropcopy;

import lansaren.ember.message.trade.MutableOrderTradeCancelEvent;
import lansaren.ember.message.trade.MutableOrderTradeCorrectEvent;
import lansaren.ember.message.trade.MutableOrderTradeReportEvent;
import lansaren.ember.message.trade.OrderEvent;
import lansaren.util.collections.CharSeqToIntMap;
import lansaren.util.collections.generated.LongHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public class DropCopyFilter implements Predicate<OrderEvent> {

    /**
     * Null means no filtering at all; the factory passes null rather than an empty list when
     * nothing is configured.
     */
    private final ArrayList<Predicate<OrderEvent>> filters;

    public DropCopyFilter(ArrayList<Predicate<OrderEvent>> filters) {
        this.filters = filters;
    }

    @Override
    public boolean test(OrderEvent event) {
        // With a null list, and equally with an empty one, the loop does nothing and every event
        // is accepted.
        if (filters != null) {
            for (int i = 0, size = filters.size(); i < size; i++) {
                Predicate<OrderEvent> filter = filters.get(i);

                // The first predicate that rejects ends the check, so the predicates after it are
                // not evaluated for that event.
                if (!filter.test(event)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Matches by exact class through getClass, so only the three Mutable trade event classes
     * listed pass. Any other implementation of the trade event types, including a subclass, is
     * rejected.
     */
    public static enum TypeFilter implements Predicate<OrderEvent> {
        TRADES(MutableOrderTradeReportEvent.class, MutableOrderTradeCancelEvent.class, MutableOrderTradeCorrectEvent.class);

        private final Set<Class<? extends OrderEvent>> includes;

        @SafeVarargs
        TypeFilter(Class<? extends OrderEvent> ... includes) {
            this.includes = new HashSet<>(Arrays.asList(includes));
        }

        @Override
        public boolean test(OrderEvent message) {
            // Set lookup on the class object itself: a message of any class outside the set fails.
            return includes.contains(message.getClass());
        }
    }

    /**
     * Either set may be null, which turns that side off. Includes are checked first, then
     * excludes, so a value in both is rejected. For example, with includes {A, B} and excludes
     * {B}: A passes, B fails on the exclude check, and C fails on the include check.
     */
    public static final class LongFilter implements Predicate<OrderEvent> {

        private final ToLongFunction<OrderEvent> extractor;
        private final LongHashSet includes;
        private final LongHashSet excludes;

        public LongFilter(ToLongFunction<OrderEvent> extractor, LongHashSet includes, LongHashSet excludes) {
            // The extractor is required, while both sets are optional.
            this.extractor = Objects.requireNonNull(extractor);
            this.includes = includes;
            this.excludes = excludes;
        }

        @Override
        public boolean test(OrderEvent event) {
            final long value = extractor.applyAsLong(event);

            // A non-null but empty include set rejects every event, because no value is contained
            // in it.
            if (includes != null && !includes.contains(value)) {
                return false;
            }

            if (excludes != null && excludes.contains(value)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Same include-then-exclude logic as LongFilter, but on text values, using only the presence
     * of keys in the maps; the mapped int values are never read.
     */
    public static final class TextFilter implements Predicate<OrderEvent> {

        private final Function<OrderEvent, CharSequence> extractor;
        private final CharSeqToIntMap<CharSequence> includes;
        private final CharSeqToIntMap<CharSequence> excludes;

        public TextFilter(Function<OrderEvent, CharSequence> extractor, CharSeqToIntMap<CharSequence> includes, CharSeqToIntMap<CharSequence> excludes) {
            this.extractor = Objects.requireNonNull(extractor);
            this.includes = includes;
            this.excludes = excludes;
        }

        @Override
        public boolean test(OrderEvent event) {
            final CharSequence value = extractor.apply(event);

            if (includes != null && !includes.containsKey(value)) {
                return false;
            }

            if (excludes != null && excludes.containsKey(value)) {
                return false;
            }

            return true;
        }
    }
}
