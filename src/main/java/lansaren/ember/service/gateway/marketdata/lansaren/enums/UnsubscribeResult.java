/*
 * Outcomes an unsubscribe can report: success or one of two failures.
 */
package lansaren.ember.service.gateway.marketdata.lansaren.enums;

public enum UnsubscribeResult {
    SUCCESS,

    INVALID_REQUEST_ID,

    UNKNOWN_SYMBOL
}
