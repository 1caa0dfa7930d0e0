// Stand-in for the maker's service framework (lansaren.anvil.service): hooks a service worker calls on the service's own thread.
package lansaren.anvil.service;

import lansaren.anvil.util.LangUtil;

public interface ServiceWorkerAware {

    /** Called at the start of every work cycle; returns the work done. */
    default int doFirst(int workDone) {
        return 0;
    }

    /** Called at the end of every work cycle; returns the work done. */
    default int doLast(int workDone) {
        return 0;
    }

    /** Called once when the worker is asked to close. */
    default void onCloseSignal() {
    }

    /** True when the service asks to be closed by itself. */
    default boolean wantsToClose() {
        return false;
    }

    /** The worker keeps running a closing service until this is true. */
    default boolean readyToClose() {
        return true;
    }

    /** Gets what a work cycle threw; rethrows it by default. */
    default void onException(Throwable e) {
        throw LangUtil.rethrowUnchecked(e);
    }
}
