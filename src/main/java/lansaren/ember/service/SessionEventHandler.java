package lansaren.ember.service;

import lansaren.ember.message.trade.SessionStatusEvent;

/**
 * Receives the connection status of trading sessions.
 */
public interface SessionEventHandler {

    /**
     * Also reports the tick database connection, with EmberConstants.TIMEBASE_SOURCE_ID as the
     * source id.
     */
    void onSessionStatusEvent(SessionStatusEvent event);
}
