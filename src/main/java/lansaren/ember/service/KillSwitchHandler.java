package lansaren.ember.service;

import lansaren.ember.message.risk.KillSwitchEvent;

/**
 * Receives trading halt and resume events.
 */
public interface KillSwitchHandler {

    /**
     * Called for halts and resumes alike; the event tells which.
     */
    void onKillSwitchEvent(KillSwitchEvent event);
}
