// Stand-in for the maker's trading calendar service (lansaren.calendar): finds a trading calendar by its code.
package lansaren.calendar.providers;

import lansaren.calendar.TradingCalendar;

public interface TradingCalendarProvider {
    TradingCalendar getTradingCalendar(String calendarCode);
}
