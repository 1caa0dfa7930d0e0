// Stand-in for the maker's FIX engine (lansaren.efix): weekly windows, each from a start day and time to an end day and time, in one zone.
package lansaren.efix.schedule;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public final class AgileSessionSchedule implements SessionSchedule {
    private final ZoneId zoneId;
    private final Interval[] intervals;

    public AgileSessionSchedule(ZoneId zoneId, Interval[] intervals) {
        this.zoneId = zoneId;
        this.intervals = intervals;
    }

    @Override
    public boolean isInside(long epochMillis) {
        ZonedDateTime time = Instant.ofEpochMilli(epochMillis).atZone(zoneId);
        int second = secondOfWeek(time.getDayOfWeek(), time.toLocalTime());
        for (Interval interval : intervals) {
            int start = secondOfWeek(interval.startDay, interval.startTime);
            int end = secondOfWeek(interval.endDay, interval.endTime);
            boolean inside = start < end ? start <= second && second < end : second >= start || second < end;
            if (inside)
                return true;
        }
        return false;
    }

    private static int secondOfWeek(DayOfWeek day, LocalTime time) {
        return (day.getValue() - 1) * 24 * 3600 + time.toSecondOfDay();
    }

    public static final class Interval {
        private final LocalTime startTime;
        private final LocalTime endTime;
        private final DayOfWeek startDay;
        private final DayOfWeek endDay;

        public Interval(LocalTime startTime, LocalTime endTime, DayOfWeek startDay, DayOfWeek endDay) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.startDay = startDay;
            this.endDay = endDay;
        }
    }
}
