/*
 * Builds a fully configured FIX session context from one FixSettings object. create() forms the
 * session identity and endpoint, then calls four protected helpers for the message log, session
 * state, message store and schedule, and chains their results onto the context along with the
 * timeouts and reset flag. Each file-backed helper resolves its configured file against the work
 * directory and returns null when that file setting is null. The schedule helper falls back to a
 * continuous schedule. Subclasses can override any helper while create() keeps the wiring.
 */
package lansaren.ember.fix;

import lansaren.anvil.util.Factory;
import lansaren.efix.FixVersion;
import lansaren.efix.SessionId;
import lansaren.efix.SessionType;
import lansaren.efix.endpoint.log.DailyRollingFileMessageLog;
import lansaren.efix.endpoint.log.MessageLog;
import lansaren.efix.endpoint.log.filter.Filter;
import lansaren.efix.endpoint.log.filter.HeartbeatFilter;
import lansaren.efix.endpoint.log.layout.TimeLayout;
import lansaren.efix.endpoint.session.SessionContext;
import lansaren.efix.endpoint.state.MappedSessionState;
import lansaren.efix.endpoint.state.SessionState;
import lansaren.efix.endpoint.store.FileMessageStore;
import lansaren.efix.endpoint.store.MessageStore;
import lansaren.efix.schedule.AgileSessionSchedule;
import lansaren.efix.schedule.ContinuousSessionSchedule;
import lansaren.efix.schedule.SessionSchedule;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class SessionContextFactory implements Factory<SessionContext> {

    /**
     * Only these fields are held. Every create() call reads settings afresh and builds new log,
     * state and store objects, so two calls never share them.
     */
    protected final SessionType     type;
    protected final FixVersion      version;
    protected final FixSettings     settings;

    public SessionContextFactory(SessionType type, FixVersion version, FixSettings settings) {
        this.type = type;
        this.version = version;
        this.settings = settings;
    }
    
    @Override
    public SessionContext create() {
        // The SessionId takes sender comp and sub ids followed by target comp and sub ids, in that
        // positional order.
        SessionId sessionId =
            new SessionId(
                settings.getSenderCompId(),
                settings.getSenderSubId(),
                settings.getTargetCompId(),
                settings.getTargetSubId()
            );
        
        SessionContext sessionContext =
            new SessionContext(
                settings.getHost(),
                settings.getPort(),
                type,
                version,
                sessionId
            );
        
        // Any of the first three helpers may return null, and create() passes that null to the
        // context unchanged.
        MessageLog messageLog = createMessageLog();
        SessionState sessionState = createSessionState();
        MessageStore messageStore = createMessageStore();
        SessionSchedule sessionSchedule = createSessionSchedule();
        
        sessionContext
            .logonTimeout(settings.getLogonTimeout())
            .logoutTimeout(settings.getLogoutTimeout())
            .resetSeqNumsOnLogon(settings.isResetSeqNums())
            .log(messageLog)
            .state(sessionState)
            .store(messageStore)
            .schedule(sessionSchedule);

        return sessionContext;
    }

    protected MessageLog createMessageLog() {
        final Path workDir = settings.getWorkDir();
        final Path logFile = settings.getLogFile();

        // The work directory is only read after this check, so leaving out a log file skips
        // resolving it altogether.
        if (logFile == null)
            return null;

        final boolean logHeartbeat = settings.isLogHeartbeat();
        final int logBufferSize = settings.getLogBufferSize();
        // Path.resolve returns an absolute logFile unchanged; a relative "logs/s.log" under
        // "/var/fix" becomes "/var/fix/logs/s.log".
        final Path logFilePath = workDir.resolve(logFile);
        // When heartbeat logging is on, every message passes through Filter.ALL_PASS; otherwise a
        // HeartbeatFilter is applied.
        final Filter filter = logHeartbeat ? Filter.ALL_PASS : new HeartbeatFilter();
        final TimeLayout layout = new TimeLayout();
        final int maxFiles = settings.getLogMaxFiles();
        final long maxFileSize = settings.getLogMaxFileSize();

        return
            new DailyRollingFileMessageLog(
                logBufferSize,
                logFilePath,
                filter,
                layout,
                maxFiles,
                maxFileSize
            );
    }

    protected SessionState createSessionState() {
        final Path workDir = settings.getWorkDir();
        final Path stateFile = settings.getStateFile();

        if (stateFile == null)
            return null;

        final Path stateFilePath = workDir.resolve(stateFile);

        return new MappedSessionState(stateFilePath);
    }

    protected MessageStore createMessageStore() {
        final Path workDir = settings.getWorkDir();
        final Path storeFile = settings.getStoreFile();

        if (storeFile == null)
            return null;

        // The suffix is appended to the whole resolved path string, so store "s1" in work dir "/w"
        // gives "/w/s1.data" and "/w/s1.index".
        final Path dataFilePath = Paths.get(workDir.resolve(storeFile).toString() + ".data");
        final Path indexFilePath = Paths.get(workDir.resolve(storeFile).toString() + ".index");

        // Note the order: the index path comes first, then the data path. The two sizes, 65,536
        // and 1,048,576, are fixed here rather than read from settings.
        return
            new FileMessageStore(
                indexFilePath,
                dataFilePath,
                64 * 1024,
                1024 * 1024
            );
    }

    protected SessionSchedule createSessionSchedule() {
        // Without a configured schedule, the continuous schedule's shared INSTANCE is returned.
        SessionSchedule sessionSchedule = ContinuousSessionSchedule.INSTANCE;
        FixSettings.Schedule schedule = settings.getSchedule();

        if (schedule != null) {
            final ZoneId zoneId = schedule.getZoneId();
            final List<AgileSessionSchedule.Interval> intervals = new ArrayList<AgileSessionSchedule.Interval>();

            // Each configured interval is copied field by field in list order; an empty interval
            // list yields an empty array.
            for (FixSettings.Schedule.Interval interval : schedule.getIntervals()) {
                final LocalTime startTime = interval.getStartTime();
                final LocalTime endTime = interval.getEndTime();
                final DayOfWeek startDay = interval.getStartDay();
                final DayOfWeek endDay = interval.getEndDay();

                intervals.add(new AgileSessionSchedule.Interval(startTime, endTime, startDay, endDay));
            }

            // The intervals are read in the schedule's own time zone.
            sessionSchedule = new AgileSessionSchedule(zoneId, intervals.toArray(new AgileSessionSchedule.Interval[intervals.size()]));
        }

        return sessionSchedule;
    }
}
