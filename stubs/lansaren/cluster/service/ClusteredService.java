// Stand-in for the maker's clustering runtime (lansaren.cluster.service): the service a cluster runs on its duty-cycle thread.
package lansaren.cluster.service;

import lansaren.anvil.util.buffer.Buffer;
import lansaren.cluster.ClusterRole;

public interface ClusteredService {

    void open();

    void close();

    void onReplayBegin();

    void onReplayEnd();

    void onRoleChange(ClusterRole role);

    /** Called at the start of every duty cycle; returns the work done. */
    int doFirst();

    /** Called at the end of every duty cycle; returns the work done. */
    int doLast(int workDone);

    /** A message of the journal: replayed ones first, then each new one once it is written. */
    void onMessage(int messageType, Buffer buffer, int offset, int length);

    void signalToClose();

    boolean wantsToClose();

    boolean readyToClose();
}
