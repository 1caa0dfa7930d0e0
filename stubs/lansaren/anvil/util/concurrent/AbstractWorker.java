// Stand-in for the maker's concurrency library (lansaren.anvil.util.concurrent): a worker that runs until deactivated.
package lansaren.anvil.util.concurrent;

public abstract class AbstractWorker implements Worker {

    private volatile boolean active = true;

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public boolean active() {
        return active;
    }

    @Override
    public void deactivate() {
        active = false;
    }
}
