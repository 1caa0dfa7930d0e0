/*
 * Kinds of change a risk table command makes: insert, delete or update.
 */
package lansaren.ember.message.risk;

public enum RiskTableCommandType {
    INSERT, DELETE, UPDATE
}
