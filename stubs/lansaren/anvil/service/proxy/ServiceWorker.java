// Stand-in for the maker's service framework (lansaren.anvil.service.proxy): runs a service on the worker's thread.
package lansaren.anvil.service.proxy;

import lansaren.anvil.service.Service;
import lansaren.anvil.service.ServiceWorkerAware;
import lansaren.anvil.util.concurrent.Worker;

public abstract class ServiceWorker<S extends Service> implements Worker {

    private static final ServiceWorkerAware NO_HOOKS = new ServiceWorkerAware() {};

    protected final S service;
    protected final ServiceInvoker<S> invoker;
    /** The service's hooks, or defaults when it has none. */
    protected final ServiceWorkerAware workerAware;

    private volatile boolean closeSignal;
    private boolean closing;

    protected ServiceWorker(S service, ServiceInvoker<S> invoker) {
        this.service = service;
        this.invoker = invoker;
        this.workerAware = service instanceof ServiceWorkerAware ? (ServiceWorkerAware) service : NO_HOOKS;
    }

    @Override
    public void onOpen() {
        service.open();
    }

    @Override
    public void onClose() {
        service.close();
    }

    @Override
    public int doWork() {
        int work = 0;
        try {
            work += workerAware.doFirst(work);
            work += doInvoke(work);
            work += workerAware.doLast(work);
        } catch (Throwable e) {
            workerAware.onException(e);
        }
        return work;
    }

    protected abstract int doInvoke(int workDone);

    /** Called on the worker's thread: passes the close signal on once, then runs until the service is ready to close. */
    @Override
    public boolean active() {
        if (closeSignal && !closing) {
            closing = true;
            workerAware.onCloseSignal();
        }
        return !(closing || workerAware.wantsToClose()) || !workerAware.readyToClose();
    }

    /** The close signal; any thread may send it. */
    @Override
    public void deactivate() {
        closeSignal = true;
    }
}
