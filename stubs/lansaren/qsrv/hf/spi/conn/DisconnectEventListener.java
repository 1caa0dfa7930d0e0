// Stand-in for the tick database client (lansaren.qsrv): told when the connection to the server drops and comes back.
package lansaren.qsrv.hf.spi.conn;

public interface DisconnectEventListener {
    void onDisconnected();

    void onReconnected();
}
