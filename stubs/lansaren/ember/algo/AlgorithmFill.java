// Stand-in for a user strategy's output message (outside code the engine hosts): one fill of the sample algorithm, written to its output stream.
package lansaren.ember.algo;

import com.epam.deltix.dfp.Decimal;
import lansaren.ember.message.trade.Side;
import lansaren.qsrv.hf.pub.InstrumentMessage;

public class AlgorithmFill extends InstrumentMessage {
    private String orderId;
    private Side side;
    @Decimal
    private long quantity;
    @Decimal
    private long price;

    void set(CharSequence orderId, Side side, @Decimal long quantity, @Decimal long price) {
        this.orderId = orderId.toString();
        this.side = side;
        this.quantity = quantity;
        this.price = price;
    }
}
