/*
 * Holds the settings of one FIX session as mutable fields with defaults, read through getters;
 * fields marked Required have no usable default and must be filled in. Some fields, such as the
 * sub ids, the log sizes and the schedule, have only getters, so code holding these settings
 * cannot change them through this class. The nested Schedule lists weekly intervals, each with a
 * start and an end day and time.
 */
package lansaren.ember.fix;

import lansaren.anvil.util.annotation.Duration;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.annotation.Required;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;

/**
 * Settings of one FIX session: the peer, the timeouts, and the files kept under the work
 * directory (a missing log, state or store file turns that part off).
 */
public class FixSettings {
    protected String host = "localhost";
    /**
     * No default: an unset port stays 0.
     */
    @Required
    protected int port;
    protected String senderCompId = "LANSAREN";
    @Optional
    protected String senderSubId;
    /**
     * No default: stays null unless set.
     */
    @Required
    protected String targetCompId;
    @Optional
    protected String targetSubId;
    /**
     * 5_000 by default, like logoutTimeout; the Duration annotation marks both as durations.
     */
    @Duration
    protected int logonTimeout = 5_000;
    @Duration
    protected int logoutTimeout = 5_000;
    protected boolean resetSeqNums;
    /**
     * The empty path is relative, so it resolves against the process's current directory.
     */
    protected Path workDir = Paths.get("");
    @Optional
    protected Path logFile;
    protected boolean logHeartbeat;
    /**
     * 64 * 1024 = 65,536.
     */
    protected int logBufferSize = 64 * 1024;
    protected int logMaxFiles = 10;
    /**
     * 256L * 1024 * 1024 = 268,435,456; the long literal makes the whole product a long.
     */
    protected long logMaxFileSize = 256L * 1024 * 1024;
    @Optional
    protected Path stateFile;
    @Optional
    protected Path storeFile;
    /**
     * Null unless configured; no setter is declared for it.
     */
    @Optional
    protected Schedule schedule;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSenderCompId() {
        return senderCompId;
    }

    public void setSenderCompId(String senderCompId) {
        this.senderCompId = senderCompId;
    }

    /**
     * No setter is declared; the protected field can only be set by a subclass or by code in this
     * package.
     */
    public String getSenderSubId() {
        return senderSubId;
    }

    public String getTargetCompId() {
        return targetCompId;
    }

    public void setTargetCompId(String targetCompId) {
        this.targetCompId = targetCompId;
    }

    public String getTargetSubId() {
        return targetSubId;
    }

    public int getLogonTimeout() {
        return logonTimeout;
    }

    public void setLogonTimeout(int logonTimeout) {
        this.logonTimeout = logonTimeout;
    }

    public int getLogoutTimeout() {
        return logoutTimeout;
    }

    public void setLogoutTimeout(int logoutTimeout) {
        this.logoutTimeout = logoutTimeout;
    }

    public boolean isResetSeqNums() {
        return resetSeqNums;
    }

    public void setResetSeqNums(boolean resetSeqNums) {
        this.resetSeqNums = resetSeqNums;
    }

    public Path getWorkDir() {
        return workDir;
    }

    public void setWorkDir(Path workDir) {
        this.workDir = workDir;
    }

    public Path getLogFile() {
        return logFile;
    }

    public void setLogFile(Path logFile) {
        this.logFile = logFile;
    }

    public boolean isLogHeartbeat() {
        return logHeartbeat;
    }

    public void setLogHeartbeat(boolean logHeartbeat) {
        this.logHeartbeat = logHeartbeat;
    }

    public int getLogBufferSize() {
        return logBufferSize;
    }

    public int getLogMaxFiles() {
        return logMaxFiles;
    }

    public long getLogMaxFileSize() {
        return logMaxFileSize;
    }

    public Path getStateFile() {
        return stateFile;
    }

    public void setStateFile(Path stateFile) {
        this.stateFile = stateFile;
    }

    public Path getStoreFile() {
        return storeFile;
    }

    public void setStoreFile(Path storeFile) {
        this.storeFile = storeFile;
    }

    /**
     * Returns null when no schedule was configured.
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Weekly session schedule: all intervals are read in the one zone given here.
     */
    public static class Schedule {
        @Required
        protected ZoneId zoneId;
        @Required
        protected List<Interval> intervals;

        public ZoneId getZoneId() {
            return zoneId;
        }

        public List<Interval> getIntervals() {
            return intervals;
        }

        /**
         * One weekly window, given as a start day and time and an end day and time; all four are
         * required.
         */
        public static class Interval {
            @Required
            protected LocalTime startTime;
            @Required
            protected LocalTime endTime;
            @Required
            protected DayOfWeek startDay;
            @Required
            protected DayOfWeek endDay;

            public LocalTime getStartTime() {
                return startTime;
            }

            public LocalTime getEndTime() {
                return endTime;
            }

            public DayOfWeek getStartDay() {
                return startDay;
            }

            public DayOfWeek getEndDay() {
                return endDay;
            }
        }
    }
}
