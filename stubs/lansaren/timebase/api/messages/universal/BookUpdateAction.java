// Stand-in for the tick database message classes (lansaren.timebase.api.messages): how an update entry changes a level or an order.
package lansaren.timebase.api.messages.universal;

public enum BookUpdateAction {
    UPDATE, DELETE
}
