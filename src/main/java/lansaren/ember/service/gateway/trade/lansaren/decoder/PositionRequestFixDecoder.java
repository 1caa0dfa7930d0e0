/*
 * Decodes a FIX position request into a MutablePositionRequest, combining standard tags with the
 * custom tags defined in LansarenFixDialect. decode reads all fields and takes the current time
 * from the clock. It then checks the projection and request type through FixDecoderUtil, and only
 * after that writes the values onto the request. Every string field has its own flyweight, held as
 * an instance field and reused on each call.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.clock.EpochClock;
import lansaren.efix.message.Message;
import lansaren.ember.message.trade.oms.MutablePositionRequest;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class PositionRequestFixDecoder implements FixDecoder<MutablePositionRequest> {

    protected final EpochClock clock;
    protected final AsciiStringFlyweight requestId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight projection = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight account = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight trader = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight symbol = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight moduleKey = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight portfolioKey = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight userData = new AsciiStringFlyweight();

    public PositionRequestFixDecoder(EpochClock clock) {
        this.clock = clock;
    }

    @Override
    public void decode(MutablePositionRequest request, Message message) {
        // PosReqID (710) is read with no default. Every other string field except projection
        // passes null, so those stay null when absent.
        ByteSequence requestId = message.getString(710, this.requestId);
        // A missing projection falls back to the dialect default, so the verification below checks
        // that default rather than a missing value.
        ByteSequence projection = message.getString(LansarenFixDialect.TAG_POSITION_PROJECTION, this.projection,
                LansarenFixDialect.POSITION_PROJECTION_DEFAULT);
        ByteSequence account = message.getString(1, this.account, null);
        ByteSequence trader = message.getString(50, this.trader, null);
        ByteSequence symbol = message.getString(55, this.symbol, null);
        ByteSequence moduleKey = message.getString(LansarenFixDialect.TAG_MODULE_KEY, this.moduleKey, null);
        ByteSequence portfolioKey = message.getString(LansarenFixDialect.TAG_PORTFOLIO_KEY, this.portfolioKey, null);
        ByteSequence userData = message.getString(LansarenFixDialect.TAG_USER_DATA, this.userData, null);
        long exchange = message.getAlphanumeric(100, Long.MIN_VALUE);
        long source = message.getAlphanumeric(LansarenFixDialect.TAG_POSITION_SOURCE, Long.MIN_VALUE);
        long destination = message.getAlphanumeric(LansarenFixDialect.TAG_POSITION_DESTINATION, Long.MIN_VALUE);
        // PosReqType (724) defaults to 0 when absent, and that 0 is verified like any supplied
        // value. The request type is checked but never set on the request.
        int requestType = message.getUInt(724, 0);
        long timestamp = clock.time();

        // Both checks run before any setter, so if either one throws, the request keeps whatever
        // it held before this call.
        FixDecoderUtil.verifyPositionProjection(projection);
        FixDecoderUtil.verifyPositionRequestType(requestType);

        request.setRequestId(requestId);
        request.setProjection(projection);
        request.setTimestamp(timestamp);
        request.setAccount(account);
        request.setTraderId(trader);
        request.setExchangeId(exchange);
        request.setSymbol(symbol);
        request.setModuleKey(moduleKey);
        request.setPortfolioKey(portfolioKey);
        request.setUserData(userData);
        // Source and destination are Long.MIN_VALUE when their custom tags are absent.
        request.setSrc(source);
        request.setDst(destination);
    }

}
