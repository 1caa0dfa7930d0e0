// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent): runs a Worker on a thread of its own.
package lansaren.anvil.util.concurrent;

import lansaren.anvil.util.AsyncDisposable;
import lansaren.anvil.util.LoggingExceptionHandler;
import lansaren.anvil.util.concurrent.strategy.IdleStrategy;
import org.agrona.ErrorHandler;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class WorkerRunner implements AsyncDisposable {

    private final ThreadFactory threadFactory;
    private final Worker worker;
    private final IdleStrategy idleStrategy;
    private final ErrorHandler errorHandler;

    private volatile Thread thread;
    private volatile boolean stopped;

    public WorkerRunner(ThreadFactory threadFactory, Worker worker, IdleStrategy idleStrategy) {
        this(threadFactory, worker, idleStrategy, LoggingExceptionHandler.DEFAULT);
    }

    public WorkerRunner(ThreadFactory threadFactory, Worker worker, IdleStrategy idleStrategy, ErrorHandler errorHandler) {
        this.threadFactory = threadFactory;
        this.worker = worker;
        this.idleStrategy = idleStrategy;
        this.errorHandler = errorHandler;
    }

    /** Starts the thread; later calls do nothing. */
    @Override
    public synchronized void open() {
        if (thread == null) {
            thread = threadFactory.newThread(this::run);
            thread.start();
        }
    }

    /** Asks the worker to finish; the thread ends when the worker is no longer active. */
    @Override
    public void signalToClose() {
        worker.deactivate();
    }

    public boolean isAlive() {
        Thread t = thread;
        return t != null && t.isAlive();
    }

    public boolean awaitClose(long timeout, TimeUnit unit) {
        Thread t = thread;
        if (t != null) {
            try {
                unit.timedJoin(t, timeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return !isAlive();
    }

    /** Waits up to one minute for the worker to finish, then stops it after its current cycle. */
    @Override
    public void close() {
        close(1, TimeUnit.MINUTES);
    }

    public void close(long timeout, TimeUnit unit) {
        signalToClose();
        if (!awaitClose(timeout, unit)) {
            stopped = true;
            awaitClose(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }
    }

    private void run() {
        try {
            worker.onOpen();
            while (!stopped && worker.active()) {
                int work = 0;
                try {
                    work = worker.doWork();
                } catch (Throwable e) {
                    errorHandler.onError(e);
                }
                idleStrategy.idle(work);
            }
        } catch (Throwable e) {
            errorHandler.onError(e);
        } finally {
            try {
                worker.onClose();
            } catch (Throwable e) {
                errorHandler.onError(e);
            }
        }
    }
}
