// Stand-in for the maker's trading calendar service (lansaren.calendar): a trading calendar (no member is used here).
package lansaren.calendar;

public interface TradingCalendar {
}
