package lansaren.ember.service.oms.risk.api;

/**
 * The position in one instrument (a path ending with Symbol).
 */
public interface InstrumentPosition extends Position {
}
