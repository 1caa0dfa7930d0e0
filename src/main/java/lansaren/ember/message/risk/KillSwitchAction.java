/*
 * The two actions a kill switch message carries, HALT and RESUME.
 */
package lansaren.ember.message.risk;

public enum KillSwitchAction {
    HALT, RESUME
}
