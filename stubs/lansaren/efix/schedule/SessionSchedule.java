// Stand-in for the maker's FIX engine (lansaren.efix): when a FIX session may be logged on.
package lansaren.efix.schedule;

public interface SessionSchedule {
    boolean isInside(long epochMillis);
}
