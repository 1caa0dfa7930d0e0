// Stand-in for the maker's FIX engine (lansaren.efix): a schedule that always allows the session.
package lansaren.efix.schedule;

public final class ContinuousSessionSchedule implements SessionSchedule {
    public static final ContinuousSessionSchedule INSTANCE = new ContinuousSessionSchedule();

    private ContinuousSessionSchedule() {
    }

    @Override
    public boolean isInside(long epochMillis) {
        return true;
    }
}
