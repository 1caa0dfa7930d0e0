// Stand-in for the tick database client (lansaren.qsrv): a client whose connection to the server can drop and come back.
package lansaren.qsrv.hf.spi.conn;

public interface Disconnectable {
    boolean isConnected();

    void addDisconnectEventListener(DisconnectEventListener listener);
}
