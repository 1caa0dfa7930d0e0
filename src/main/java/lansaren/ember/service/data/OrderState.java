package lansaren.ember.service.data;

/**
 * Life cycle of an order in the engine. UNACKNOWLEDGED until the destination answers; the last
 * three states are final.
 */
public enum OrderState {
    UNACKNOWLEDGED,
    ACKNOWLEDGED,
    OPEN,
    OPEN_PARTIALLY_FILLED,
    COMPLETELY_FILLED,
    CANCELLED,
    REJECTED;

    /**
     * Final means exactly the last three constants; a state added after them is not final unless
     * it is also listed here.
     */
    public boolean isFinal() {
        return this == COMPLETELY_FILLED || this == CANCELLED || this == REJECTED;
    }
}
