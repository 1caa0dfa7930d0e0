// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the depth of market data a book is built from.
package lansaren.timebase.api.messages;

public enum DataModelType {
    LEVEL_ONE, LEVEL_TWO, LEVEL_THREE
}
