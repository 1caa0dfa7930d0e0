// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent.buffer): whether a read takes a message or stops before it.
package lansaren.anvil.util.concurrent.buffer;

public enum ControlAction {
    CONTINUE, ABORT
}
