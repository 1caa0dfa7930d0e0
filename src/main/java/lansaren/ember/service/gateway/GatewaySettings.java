/*
 * Holds the settings of a FIX gateway, each with a default, and copies them into a GatewayContext.
 * Callers fill the fields through plain getters and setters. populateCommonGatewayContextFields
 * then pushes every value onto a context, and calls createSessionSchedule to turn the optional
 * nested Schedule into an AgileSessionSchedule. The nested Schedule and Interval types only hold
 * values, and their fields are marked required, so a schedule, when given, should carry a zone and
 * a non-null list of intervals. The context gets the values current at the moment it is populated,
 * so setters must run before that call to have any effect on it.
 */
package lansaren.ember.service.gateway;

import lansaren.anvil.util.annotation.Duration;
import lansaren.anvil.util.annotation.Optional;
import lansaren.anvil.util.annotation.Required;
import lansaren.efix.gateway.GatewayContext;
import lansaren.efix.message.field.BeginString;
import lansaren.efix.schedule.AgileSessionSchedule;
import lansaren.efix.schedule.SessionSchedule;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GatewaySettings {
    protected String host = "localhost";
    protected String senderCompId = "LANSAREN";

    @Duration(timeUnit = TimeUnit.SECONDS)
    protected int heartbeatInterval = 30;

    @Duration
    protected int heartbeatTimeout = 30_000;

    /**
     * The default of 35,000 for the test request timeout is 5,000 above the heartbeat timeout's
     * default of 30,000. Both are in the annotation's default unit.
     */
    @Duration
    protected int testRequestTimeout = 35_000;

    @Duration
    protected int keepAliveTimeout = 60_000;

    /**
     * The authentication, logon, logout and session reset timeouts all default to 5,000 in the
     * annotation's default unit. Each one is forwarded unchanged to the context.
     */
    @Duration
    protected int authenticationTimeout = 5_000;

    @Duration
    protected int logonTimeout = 5_000;

    @Duration
    protected int logoutTimeout = 5_000;

    @Duration
    protected int sessionResetTimeout = 5_000;

    /**
     * Both sequence number limits default to 1,000,000,000. That is below Integer.MAX_VALUE, which
     * is 2,147,483,647, so a larger limit still fits in the int field.
     */
    protected int senderSeqNumLimit = 1_000_000_000;
    protected int targetSeqNumLimit = 1_000_000_000;
    /**
     * The sessionReset default of true is forwarded together with sessionResetTimeout. The timeout
     * is copied even when resetting is turned off.
     */
    protected boolean sessionReset = true;

    protected int messageBufferSize = 10_000;
    protected int messageLookupSize = 64;

    /**
     * The send default is 4 * 1024 * 1024 = 4,194,304. The receive default is 1 * 1024 * 1024 =
     * 1,048,576, so the send default is four times larger.
     */
    protected int socketSendBufferSize = 4 * 1024 * 1024;
    protected int socketReceiveBufferSize = 1 * 1024 * 1024;
    protected boolean socketCheckBufferSize = true;

    /**
     * Both queue sizes default to 64 * 1024 * 1024 = 67,108,864.
     */
    protected int sendQueueSize = 64 * 1024 * 1024;
    protected int receiveQueueSize = 64 * 1024 * 1024;

    // optional options with default value

    @Optional
    protected int receiveBufferSize = 256 * 1024;

    /**
     * The default inbound throttle limit is 1024 * 1024 = 1,048,576.
     */
    @Optional
    protected int inboundThrottleLimit = 1024 * 1024;

    /**
     * The default is the largest value an int can hold. Any value set here is therefore equal to
     * it or lower.
     */
    @Optional
    protected int outboundMessagesLimit = Integer.MAX_VALUE;

    @Optional
    protected int newConnectionCheckRatio = 10;

    protected boolean unbindPortsWhenDisabled = true;

    protected boolean measureActiveTime = false;

    /**
     * The schedule is null unless it is set. In that case createSessionSchedule returns null, and
     * the context receives a null schedule.
     */
    @Optional
    protected Schedule schedule;

    /**
     * Writes every setting onto the given context, one setter per field, with no checks on the
     * values. The begin string is always FIX 4.4 and cannot be configured. Each call builds a new
     * schedule object, so two contexts populated from the same settings do not share one.
     */
    protected void populateCommonGatewayContextFields(GatewayContext gatewayContext) {
        gatewayContext.setLocalAddress(host);
        // The begin string is a constant here, not a field, so no setter on this class can change
        // it.
        gatewayContext.setBeginString(BeginString.FIX44);

        gatewayContext.setSenderCompId(senderCompId);
        gatewayContext.setHeartbeatInterval(heartbeatInterval);
        gatewayContext.setHeartbeatTimeout(heartbeatTimeout);
        gatewayContext.setTestRequestTimeout(testRequestTimeout);
        gatewayContext.setKeepAliveTimeout(keepAliveTimeout);
        gatewayContext.setAuthenticationTimeout(authenticationTimeout);

        gatewayContext.setLogonTimeout(logonTimeout);
        gatewayContext.setLogoutTimeout(logoutTimeout);
        gatewayContext.setSessionReset(sessionReset);
        gatewayContext.setSessionResetTimeout(sessionResetTimeout);
        gatewayContext.setSenderSeqNumLimit(senderSeqNumLimit);
        gatewayContext.setTargetSeqNumLimit(targetSeqNumLimit);

        gatewayContext.setMessageBufferSize(messageBufferSize);
        gatewayContext.setMessageLookupSize(messageLookupSize);

        gatewayContext.setSocketSendBufferSize(socketSendBufferSize);
        gatewayContext.setSocketReceiveBufferSize(socketReceiveBufferSize);
        gatewayContext.setSocketCheckBufferSize(socketCheckBufferSize);

        gatewayContext.setSendQueueSize(sendQueueSize);
        gatewayContext.setReceiveQueueSize(receiveQueueSize);

        gatewayContext.setInboundThrottleLimit(inboundThrottleLimit);
        gatewayContext.setOutboundMessagesLimit(outboundMessagesLimit);
        gatewayContext.setNewConnectionCheckRatio(newConnectionCheckRatio);
        gatewayContext.setReceiverBufferSize(receiveBufferSize);

        // Runs the schedule conversion at population time. Changes made to the Schedule afterwards
        // do not reach this context.
        gatewayContext.setSchedule(createSessionSchedule());

        gatewayContext.setUnbindPortsWhenDisabled(unbindPortsWhenDisabled);

        gatewayContext.setMeasureActiveTime(measureActiveTime);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getSenderCompId() {
        return senderCompId;
    }

    public void setSenderCompId(String senderCompId) {
        this.senderCompId = senderCompId;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public int getHeartbeatTimeout() {
        return heartbeatTimeout;
    }

    public void setHeartbeatTimeout(int heartbeatTimeout) {
        this.heartbeatTimeout = heartbeatTimeout;
    }

    public int getTestRequestTimeout() {
        return testRequestTimeout;
    }

    public void setTestRequestTimeout(int testRequestTimeout) {
        this.testRequestTimeout = testRequestTimeout;
    }

    public int getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public void setKeepAliveTimeout(int keepAliveTimeout) {
        this.keepAliveTimeout = keepAliveTimeout;
    }

    public int getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    public void setAuthenticationTimeout(int authenticationTimeout) {
        this.authenticationTimeout = authenticationTimeout;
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

    public int getSessionResetTimeout() {
        return sessionResetTimeout;
    }

    public void setSessionResetTimeout(int sessionResetTimeout) {
        this.sessionResetTimeout = sessionResetTimeout;
    }

    public int getSenderSeqNumLimit() {
        return senderSeqNumLimit;
    }

    public void setSenderSeqNumLimit(int senderSeqNumLimit) {
        this.senderSeqNumLimit = senderSeqNumLimit;
    }

    public int getTargetSeqNumLimit() {
        return targetSeqNumLimit;
    }

    public void setTargetSeqNumLimit(int targetSeqNumLimit) {
        this.targetSeqNumLimit = targetSeqNumLimit;
    }

    public boolean isSessionReset() {
        return sessionReset;
    }

    public void setSessionReset(boolean sessionReset) {
        this.sessionReset = sessionReset;
    }

    public int getMessageBufferSize() {
        return messageBufferSize;
    }

    public void setMessageBufferSize(int messageBufferSize) {
        this.messageBufferSize = messageBufferSize;
    }

    public int getMessageLookupSize() {
        return messageLookupSize;
    }

    public void setMessageLookupSize(int messageLookupSize) {
        this.messageLookupSize = messageLookupSize;
    }

    public int getSocketSendBufferSize() {
        return socketSendBufferSize;
    }

    public void setSocketSendBufferSize(int socketSendBufferSize) {
        this.socketSendBufferSize = socketSendBufferSize;
    }

    public int getSocketReceiveBufferSize() {
        return socketReceiveBufferSize;
    }

    public void setSocketReceiveBufferSize(int socketReceiveBufferSize) {
        this.socketReceiveBufferSize = socketReceiveBufferSize;
    }

    public boolean isSocketCheckBufferSize() {
        return socketCheckBufferSize;
    }

    public void setSocketCheckBufferSize(boolean socketCheckBufferSize) {
        this.socketCheckBufferSize = socketCheckBufferSize;
    }

    public int getSendQueueSize() {
        return sendQueueSize;
    }

    public void setSendQueueSize(int sendQueueSize) {
        this.sendQueueSize = sendQueueSize;
    }

    public int getReceiveQueueSize() {
        return receiveQueueSize;
    }

    public void setReceiveQueueSize(int receiveQueueSize) {
        this.receiveQueueSize = receiveQueueSize;
    }

    public int getInboundThrottleLimit() {
        return inboundThrottleLimit;
    }

    public void setInboundThrottleLimit(int inboundThrottleLimit) {
        this.inboundThrottleLimit = inboundThrottleLimit;
    }

    public int getOutboundMessagesLimit() {
        return outboundMessagesLimit;
    }

    public void setOutboundMessagesLimit(int outboundMessagesLimit) {
        this.outboundMessagesLimit = outboundMessagesLimit;
    }

    public int getNewConnectionCheckRatio() {
        return newConnectionCheckRatio;
    }

    public void setNewConnectionCheckRatio(int newConnectionCheckRatio) {
        this.newConnectionCheckRatio = newConnectionCheckRatio;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public boolean isUnbindPortsWhenDisabled() {
        return unbindPortsWhenDisabled;
    }

    public void setUnbindPortsWhenDisabled(boolean unbindPortsWhenDisabled) {
        this.unbindPortsWhenDisabled = unbindPortsWhenDisabled;
    }

    public boolean isMeasureActiveTime() {
        return measureActiveTime;
    }

    public void setMeasureActiveTime(boolean measureActiveTime) {
        this.measureActiveTime = measureActiveTime;
    }

    /**
     * Converts the optional Schedule into an AgileSessionSchedule, or returns null when no
     * Schedule is set. The zone is kept. Each interval is copied field by field, in list order,
     * into a new array.
     */
    protected SessionSchedule createSessionSchedule() {
        AgileSessionSchedule schedule = null;
        if (this.schedule != null) {
            ZoneId zoneId = this.schedule.getZoneId();
            List<AgileSessionSchedule.Interval> intervals = new ArrayList<>();
            // Take one Interval from MONDAY 08:00 to FRIDAY 17:00: it becomes one
            // AgileSessionSchedule.Interval with the same start time, end time, start day and end
            // day. An empty list yields a schedule with zero intervals, and a null list throws
            // NullPointerException here.
            for (Schedule.Interval interval : this.schedule.getIntervals()) {
                LocalTime startTime = interval.getStartTime();
                LocalTime endTime = interval.getEndTime();
                DayOfWeek startDay = interval.getStartDay();
                DayOfWeek endDay = interval.getEndDay();
                intervals.add(new AgileSessionSchedule.Interval(startTime, endTime, startDay, endDay));
            }
            // An empty typed array makes toArray return a new array of the interval type, sized to
            // the list.
            schedule = new AgileSessionSchedule(zoneId, intervals.toArray(new AgileSessionSchedule.Interval[0]));
        }
        return schedule;
    }

    /**
     * Holds a time zone and a list of weekly intervals. Both are marked required, and
     * createSessionSchedule reads both.
     */
    public static class Schedule {
        @Required
        protected ZoneId zoneId;

        @Required
        protected List<Interval> intervals;

        public ZoneId getZoneId() {
            return zoneId;
        }

        public void setZoneId(ZoneId zoneId) {
            this.zoneId = zoneId;
        }

        public List<Interval> getIntervals() {
            return intervals;
        }

        public void setIntervals(List<Interval> intervals) {
            this.intervals = intervals;
        }

        /**
         * Holds one span given by start and end times and start and end days. Its four values pass
         * unchanged into AgileSessionSchedule.Interval.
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

            public void setStartTime(LocalTime startTime) {
                this.startTime = startTime;
            }

            public LocalTime getEndTime() {
                return endTime;
            }

            public void setEndTime(LocalTime endTime) {
                this.endTime = endTime;
            }

            public DayOfWeek getStartDay() {
                return startDay;
            }

            public void setStartDay(DayOfWeek startDay) {
                this.startDay = startDay;
            }

            public DayOfWeek getEndDay() {
                return endDay;
            }

            public void setEndDay(DayOfWeek endDay) {
                this.endDay = endDay;
            }
        }
    }
}
