// Stand-in for the tick database message classes (lansaren.timebase.api.messages): a market data connector reports a change of its state.
package lansaren.timebase.api.messages.service;

import lansaren.qsrv.hf.pub.InstrumentMessage;

public class ConnectionStatusChangeMessage extends InstrumentMessage {
    private DataConnectorStatus status;

    public DataConnectorStatus getStatus() {
        return status;
    }
}
