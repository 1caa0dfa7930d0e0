/*
 * Serves market-data clients over a FIX session. Inbound MarketDataRequest and
 * SecurityDefinitionRequest messages are checked field by field. Each request either goes to the
 * subscription control as a subscribe or unsubscribe, or is answered with a reject. Outbound
 * snapshots, trade updates, rejects and security lists are each built between beginSend and a
 * finish call, and every failed send increments one of three counters. init must run before any
 * app message or status change arrives, since those handlers dereference the subscription control
 * and metadata provider it sets. The flyweights, parser and StringBuilder are fields reused for
 * every message, so any value read into them is only valid until the next message is handled.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.buffer.Buffer;
import lansaren.anvil.util.counter.Counter;
import lansaren.efix.gateway.session.Session;
import lansaren.efix.gateway.session.SessionContext;
import lansaren.efix.gateway.session.SessionStatus;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Header;
import lansaren.efix.message.InvalidFieldException;
import lansaren.efix.message.Message;
import lansaren.efix.message.NoFieldException;
import lansaren.efix.message.builder.MessageBuilder;
import lansaren.efix.message.field.MsgType;
import lansaren.efix.message.field.SecurityType;
import lansaren.efix.message.parser.FastMessageParser;
import lansaren.efix.message.parser.MessageParser;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.SubscribeResult;
import lansaren.ember.service.gateway.marketdata.lansaren.enums.UnsubscribeResult;
import lansaren.ember.service.gateway.trade.lansaren.decoder.FixDecoderUtil;
import lansaren.ember.util.ErrorThrottler;
import lansaren.gflog.Log;
import lansaren.gflog.LogFactory;

import java.util.List;

import javax.annotation.Nullable;

public class LansarenMarketDataSession extends Session {

    private static final Log    LOG                         = LogFactory.getLog(LansarenMarketDataSession.class);
    /**
     * Marker for "no MDReqRejReason": when sendMarketDataRequestReject receives this value it
     * leaves tag 281 out, while real reasons are passed as ASCII characters such as '0' or '8'.
     */
    private static final byte   NO_REJECT_REASON            = -1;

    /**
     * Counts snapshot sends that finishSend did not publish, in sendMarketDataMessage.
     */
    private final Counter       mdPublishFailureCounter;
    /**
     * Counts trade messages whose finishSendOrDisconnect returned false.
     */
    private final Counter       tradePublishFailureCounter;
    /**
     * Shared failure counter for market-data rejects, security lists and security-definition
     * rejects.
     */
    private final Counter       otherPublishFailure;

    /**
     * Holds both MDReqID and SecurityReqID, so the reqID handed to a reject points into this
     * flyweight and is overwritten by the next request.
     */
    protected final AsciiStringFlyweight reqIDFlyweight         = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight symbolFlyweight        = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight tmpStringFlyweight     = new AsciiStringFlyweight();
    /**
     * Stays null until init is called; processSecurityListRequest dereferences it without a check.
     */
    private   MarketDataGatewaySecurityMetadataProvider securityMetadataProvider = null;
    private   MarketDataSubscriptionControl             subscriptionControl       = null;

    /**
     * Used only to rescan the raw message for the repeating MDEntryType(269) tags, which
     * single-value getters cannot enumerate.
     */
    private final MessageParser parser          = new FastMessageParser();

    private final ErrorThrottler                        appMessageWarnThrottler;
    private final ErrorThrottler                        appMessageErrorThrottler;
    /**
     * Scratch text for field-error rejects, filled by buildFieldErrorMessage and passed straight
     * to the reject senders.
     */
    private final StringBuilder sb              = new StringBuilder();

    private final boolean       supportTrades;

    /**
     * Incremented before each use, so the first SecurityResponseID sent is 1.
     */
    private long                securityResponseId = 0;

    public LansarenMarketDataSession(SessionContext sessionContext, Counter mdPublishFailureCounter,
                                   Counter tradePublishFailureCounter, Counter otherPublishFailure, 
                                   ErrorThrottler appMessageWarnThrottler, ErrorThrottler appMessageErrorThrottler, boolean supportTrades)
    {
        super(sessionContext);
        this.mdPublishFailureCounter        = mdPublishFailureCounter;
        this.tradePublishFailureCounter     = tradePublishFailureCounter;
        this.otherPublishFailure            = otherPublishFailure;
        this.appMessageWarnThrottler        = appMessageWarnThrottler;
        this.appMessageErrorThrottler       = appMessageErrorThrottler;
        this.supportTrades                  = supportTrades;
    }

    /**
     * Must be called before the session handles traffic, because both the request handlers and
     * onSessionStatusUpdate use these collaborators.
     */
    public void init(MarketDataSubscriptionControl subscriptionControl, MarketDataGatewaySecurityMetadataProvider securityMetadataProvider) {
        this.subscriptionControl        = subscriptionControl;
        this.securityMetadataProvider   = securityMetadataProvider;
    }

    /**
     * Dispatches on MsgType. Only two types are handled; any other type is only logged, subject to
     * the warn throttler, and gets no reply. A FieldException that escapes the handlers' own try
     * blocks is logged as a formatting warning, and any other exception is logged under the error
     * throttler.
     */
    @Override
    protected void onAppMessage(Header header, Message message) {
        LOG.trace("Received message: %s").with(message);

        final CharSequence msgType = header.msgType();

        try {
            if (MsgType.MARKET_DATA_REQUEST.equals(msgType))
                onMarketDataRequest(message);
            else if (MsgType.SECURITY_DEFINITION_REQUEST.equals(msgType))
                onSecurityDefinitionRequest(message);
            else if (appMessageWarnThrottler.checkLimit())
                LOG.warn("Session %s (%s) received unsupported FIX message type: %s")
                        .with(getTargetCompId()).withAlphanumeric(sessionId).with(msgType);

        }catch (FieldException e){
            logNoFieldException(msgType, e);
        }catch (Exception e){
            if (appMessageErrorThrottler.checkLimit())
                LOG.error("Session %s (%s) made error handling app message %s: %s")
                    .with(getTargetCompId()).withAlphanumeric(sessionId).with(msgType).with(e);
        }
    }

    /**
     * Logs any FieldException, not only missing-field ones, and is rate-limited by the same
     * throttler as unsupported-type warnings.
     */
    private void logNoFieldException(CharSequence msgType, FieldException e) {
        if (appMessageWarnThrottler.checkLimit())
            LOG.warn("Incorrectly formatted message received from session %s (%s) while handling app message %s: %s")
                    .with(getTargetCompId()).withAlphanumeric(sessionId).with(msgType).with(e);
    }

    //                                   MARKET DATA REQUEST

    private void onMarketDataRequest(Message message) {
        // With a null default, a missing tag yields null, and the reject then goes out without tag
        // 262 because sendMarketDataRequestReject skips a null request id.
        ByteSequence reqID = message.getString(262, reqIDFlyweight, null); // MDReqID
        if (reqID == null || reqID.length() == 0) {
            sendMarketDataRequestReject(reqID, NO_REJECT_REASON, "Invalid MDReqID");
            return;
        }

        try {
            // The -1 default separates "tag absent" from a real count; any present count other
            // than exactly 1 falls into the multiple-symbol reject.
            int instrCount = message.getInt(146, -1); // NoRelatedSym
            if (instrCount == -1) {
                sendMarketDataRequestReject(reqID, NO_REJECT_REASON, "Missing tag NoRelatedSym(146)");
                return;
            }
            else if (instrCount != 1) {
                sendMarketDataRequestReject(reqID, NO_REJECT_REASON, "Multiple symbol subscription is not supported");
                return;
            }

            ByteSequence symbol = message.getString(55, symbolFlyweight); // Symbol
            if (symbol.length() == 0) {
                // Reason '0' is the FIX unknown-symbol code, reused here for an empty Symbol
                // value.
                sendMarketDataRequestReject(reqID, (byte) '0', "Invalid symbol");
                return;
            }

            // '1' subscribes, '2' unsubscribes; every other value, including '0' for snapshot
            // only, is rejected with reason '4'.
            byte mdReqType = message.getByte(263); // SubscriptionRequestType
            switch (mdReqType) {
                case '1': // Snapshot + updates
                    subscribeForSnapshotPlusUpdates(message, reqID, symbol);
                    break;
                case '2': // Disable previous snapshot + updates
                    // A successful unsubscribe sends nothing back. UNKNOWN_SYMBOL maps to reason
                    // '0', and any other failure is reported as an invalid MDReqID with no reason
                    // code.
                    UnsubscribeResult unsubscribeResult = subscriptionControl.unsubscribeClient(sessionId, symbol, reqID);
                    if (unsubscribeResult != UnsubscribeResult.SUCCESS) {
                        if (unsubscribeResult == UnsubscribeResult.UNKNOWN_SYMBOL)
                            sendMarketDataRequestReject(reqID, (byte) '0', "Unknown symbol");
                        else
                            sendMarketDataRequestReject(reqID, NO_REJECT_REASON, "Invalid MDReqID");
                    }
                    break;
                default:
                    sendMarketDataRequestReject(reqID, (byte) '4',
                            "Unsupported SubscriptionRequestType");
                    if (appMessageWarnThrottler.checkLimit())
                        LOG.warn().append("Request for unsupported SubscriptionRequestType: ").appendLast((char)mdReqType);
                    break;
            }

        }catch (FieldException e){
            // Rebuilds sb as, for example, "Tag 263 not found", sends that text in the reject, and
            // then logs the exception under the warn throttler.
            buildFieldErrorMessage(e);
            sendMarketDataRequestReject(reqID, NO_REJECT_REASON, sb);
            logNoFieldException(MsgType.MARKET_DATA_REQUEST, e);
        }
    }

    /**
     * Checks run in a fixed order and the first failure sends exactly one reject and returns, so a
     * request never gets more than one reply here. Success sends nothing; the caller relies on the
     * subscription control's result alone.
     */
    private void subscribeForSnapshotPlusUpdates(Message message, ByteSequence reqID, ByteSequence symbol) {
        //Check optional instrument type
        ByteSequence secType = message.getString(167, tmpStringFlyweight, null); // SecurityType
        // SecurityType is optional: absent passes, but a value that FixDecoderUtil cannot map to
        // an instrument type is rejected.
        if (secType != null && FixDecoderUtil.decodeInstrumentTypeNullable(secType) == null) {
            sendMarketDataRequestReject(reqID, (byte) '0', "Unsupported SecurityType");
            return;
        }
        //Check Market Depth, only 0 is accepted
        int marketDepth = message.getInt(264);
        // Only MarketDepth 0 (full book) is accepted; any other depth is rejected with reason '5'.
        if (marketDepth != 0) {
            sendMarketDataRequestReject(reqID, (byte) '5', "Unsupported MarketDepth");
            return;
        }

        //Check Update Type, only 0 is accepted
        int updateType = message.getInt(265);
        // Only MDUpdateType 0 (full refresh) is accepted, matching the SnapshotFullRefresh
        // messages this session sends.
        if (updateType != 0) {
            sendMarketDataRequestReject(reqID, (byte) '6', "Unsupported MDUpdateType");
            return;
        }

        // The count must be 1 to 3, one per supported entry type. A negative count passes both
        // checks below but then fails the size comparison, since size never goes below zero.
        int mdEntryTypeCount = message.getInt(267); // NoMDEntryTypes
        if (mdEntryTypeCount == 0) {
            sendMarketDataRequestReject(reqID, (byte) '8', "NoMDEntryTypes can't be zero");
            return;
        }
        if (mdEntryTypeCount > 3) {
            sendMarketDataRequestReject(reqID, (byte) '8', "NoMDEntryTypes can't be more than 3");
            return;
        }

        //Parse MarketDataEntryTypes
        int size = 0;
        boolean includeBids   = false;
        boolean includeOffers = false;
        boolean includeTrades = false;
        // Walks every tag in the whole buffer. Each 269 increments size and sets a flag, and all
        // other values are skipped with parseValue. Example: 267=2 with 269=0 and 269=1 gives size
        // 2 with bids and offers set. A repeated 269=0 still counts twice.
        parser.wrap(message.buffer());
        while (parser.hasRemaining()) {
            int tag = parser.parseTag();
            if (tag == 269) { // MDEntryType
                size++;
                byte mdEntryType = parser.parseByte();
                switch (mdEntryType) {
                    case '0': // Bid
                        includeBids = true;
                        break;
                    case '1': // Offer
                        includeOffers = true;
                        break;
                    case '2': // Trade
                        // Trades are only accepted when the session was built with supportTrades;
                        // otherwise the request is rejected mid-scan before any count check.
                        if (supportTrades)
                            includeTrades = true;
                        else {
                            sendMarketDataRequestReject(reqID, (byte) '8',
                                    "Trade data (MDEntryType=2) is not available");
                            return;
                        }
                        break;
                    default:
                        sendMarketDataRequestReject(reqID, (byte) '8', "Unknown MDEntryType");
                        return;
                }
            }
            else
                parser.parseValue();
        }

        // Guards against a declared NoMDEntryTypes that disagrees with the 269 tags actually
        // present. Example: 267=2 followed by three 269 tags gives size 3 and is rejected.
        if (size != mdEntryTypeCount) {
            sendMarketDataRequestReject(reqID, (byte) '8',
                    "NoMDEntryTypes does not match actual entry count");
            return;
        }

        //Reject if we are asked to subscribe on a single side only
        if (includeBids != includeOffers) {
            // Bid without offer, or offer without bid, is rejected. Example: 267=1 with only 269=0
            // reaches here with includeOffers false.
            sendMarketDataRequestReject(reqID, (byte) '8',
                    "Bids and Offers must be subscribed together");
            return;
        }

        // After the check above, the two flags are equal, so market is true only when both sides
        // were requested.
        final boolean market = includeBids && includeOffers;

        //Can't subscribe if no Bids/Offers or Trades
        if (!market && !includeTrades) {
            sendMarketDataRequestReject(reqID, (byte) '8', "No known MDEntryTypes was set");
            return;
        }

        // Passes the book flag and the trades flag separately, so a trades-only request subscribes
        // with market false. SUCCESS sends no reply, and every non-success result becomes a
        // reject.
        SubscribeResult res = subscriptionControl.subscribeClient(sessionId, symbol, reqID, market, includeTrades);
        switch (res) {
            case SUCCESS:
                break;

            case UNKNOWN_SYMBOL:
                sendMarketDataRequestReject(reqID, (byte) '0', "Unknown Symbol");
                break;

            case NO_MARKET_DATA:
                // Unlike the other outcomes, this case is also logged at info without going
                // through a throttler.
                sendMarketDataRequestReject(reqID, NO_REJECT_REASON, "Market data is unavailable. Try later.");
                LOG.info("Subscription request %s (%s) from session %s was rejected due to missing market data")
                        .with(reqID).with(symbol).with(getTargetCompId());
                break;

            default:
                sendMarketDataRequestReject(reqID, NO_REJECT_REASON, "Subscription failed");
                break;
        }
    }

    @Override
    protected void onSessionStatusUpdate(SessionStatus oldStatus, SessionStatus newStatus, @Nullable CharSequence reason) {
        // Both disconnect and a fresh connect drop every subscription held by this session id, so
        // a reconnecting client starts with none and has to subscribe again.
        if (newStatus == SessionStatus.TRANSPORT_DISCONNECTED || newStatus == SessionStatus.SESSION_CONNECTED)
            subscriptionControl.unsubscribeAllForClient(sessionId);

        LOG.info("MarketData session %s (%s) changed status to %s, reason: %s")
                .with(getTargetCompId()).withAlphanumeric(sessionId)
                .with(newStatus)
                .with(reason != null ? reason : "n/a");
    }

    //                                  MESSAGES OUT
    public void sendMarketDataMessage(String requestId, Buffer bufferToAppend, int length) {
        // Prepends MDReqID and appends the first length bytes of the already-encoded body.
        // finishSend only reports failure, so a failed snapshot is counted and logged at debug
        // while the session stays up, unlike the other senders here.
        MessageBuilder mb = beginSend(MsgType.MARKET_DATA_SNAPSHOT_FULL_REFRESH);
        mb.addString(262, requestId);
        mb.appendBytes(bufferToAppend, 0, length);

        boolean published = finishSend();
        if (!published) {
            mdPublishFailureCounter.incrementOrdered();
            LOG.debug("Failed to send marked data to %s").with(getTargetCompId());
        }
    }

    public void sendTradesMessage(String requestId, Buffer bufferToAppend1, int length1, Buffer bufferToAppend2, int length2) {
        // Appends both pre-encoded buffers in order, each from offset 0, after MDReqID. A failed
        // send goes through finishSendOrDisconnect and is counted against trades.
        MessageBuilder mb = beginSend(MsgType.MARKET_DATA_SNAPSHOT_FULL_REFRESH);
        mb.addString(262, requestId);
        mb.appendBytes(bufferToAppend1, 0, length1);
        mb.appendBytes(bufferToAppend2, 0, length2);

        if (!this.finishSendOrDisconnect())
            tradePublishFailureCounter.incrementOrdered();
    }

    public void sendMarketDataRequestReject(@Nullable CharSequence requestId, byte reason, @Nullable CharSequence text) {
        // Tags 262, 281 and 58 are each optional and are left out for a null id, the
        // NO_REJECT_REASON marker, or null text.
        MessageBuilder mb = beginSend(MsgType.MARKET_DATA_REQUEST_REJECT);
        if (requestId != null)
            mb.addString(262, requestId);

        if (reason != NO_REJECT_REASON)
            mb.addByte(281, reason); // MDReqRejReason

        if (text != null)
            mb.addString(58, text); // Text

        if (!this.finishSendOrDisconnect())
            otherPublishFailure.incrementOrdered();
    }

    //                                  SECURITY DEFINITION REQUEST
    private void onSecurityDefinitionRequest(Message message){
        // Reads into the same flyweight as MDReqID. A missing or empty id is rejected, and a
        // missing id is then sent without tag 320.
        final ByteSequence reqID = message.getString(320, reqIDFlyweight, null); // SecurityReqID
        if (reqID == null || reqID.length() == 0) {
            sendSecurityDefinitionRequestReject(reqID, "Invalid SecurityReqID(320)");
            return;
        }

        try {
            // The -1 default marks an absent tag; only type 3 (list of securities) is served, and
            // any other type is rejected.
            final int securityRequestType = message.getInt(321, -1);
            if (securityRequestType == -1)
                sendSecurityDefinitionRequestReject(reqID, "Missing SecurityRequestType(321)");
            else if (securityRequestType == 3) // Request list of securities
                processSecurityListRequest(reqID);
            else
                sendSecurityDefinitionRequestReject(reqID, "Unsupported tag SecurityRequestType(321)");

        }catch (FieldException e){
            buildFieldErrorMessage(e);
            sendSecurityDefinitionRequestReject(reqID, sb);
            logNoFieldException(MsgType.SECURITY_DEFINITION_REQUEST, e);
        }
    }

    private void processSecurityListRequest(ByteSequence reqId) {
        // Sends whatever the metadata provider returns as one complete answer, with no filtering
        // by the request.
        List<String> symbolList = securityMetadataProvider.getSymbolList();
        sendSecuritySecurityList(reqId, symbolList);
    }

    private void sendSecuritySecurityList(CharSequence reqId, List<String> symbolList) {
        // All symbols go into a single message: tag 146 holds the count, followed by one tag 55
        // per symbol. An empty list sends 146=0 with no 55 tags. SecurityType is always
        // foreign-exchange contract.
        final int symbolCount = symbolList.size();

        MessageBuilder mb = beginSend(MsgType.SECURITY_DEFINITION);
        mb.addString(320, reqId);
        mb.addLong(322, nextSecurityResponseId()); // SecurityResponseID
        mb.addInt(323, 4); // SecurityResponseType: list of securities returned
        mb.addString(167, SecurityType.FOREIGN_EXCHANGE_CONTRACT);
        mb.addInt(146, symbolCount);
        for (int i=0; i<symbolCount; i++)
            mb.addString(55, symbolList.get(i));

        if (!finishSendOrDisconnect())
            otherPublishFailure.incrementOrdered();
    }

    private void sendSecurityDefinitionRequestReject(@Nullable CharSequence reqId, @Nullable CharSequence text) {
        // The reject is sent as a SecurityDefinition with SecurityResponseType 5, not as a
        // separate reject message type, and it still consumes a response id.
        MessageBuilder mb = beginSend(MsgType.SECURITY_DEFINITION);
        if (reqId != null)
            mb.addString(320, reqId);

        mb.addLong(322, nextSecurityResponseId());
        mb.addInt(323, 5); // SecurityResponseType: request rejected
        if (text != null)
            mb.addString(58, text);

        if (!finishSendOrDisconnect())
            otherPublishFailure.incrementOrdered();
    }

    //UTILS
    private long nextSecurityResponseId(){
        // Lists and rejects share one sequence, so a list followed by a reject on the same session
        // carries ids 1 and 2.
        ++securityResponseId;
        return securityResponseId;
    }

    private void buildFieldErrorMessage(FieldException e) {
        // Clears sb first so text never carries over from an earlier error. Example: a
        // NoFieldException for field 264 yields "Tag 264 not found".
        sb.setLength(0);
        sb.append("Tag ").append(e.field());
        if (e instanceof NoFieldException)
            sb.append(" not found");
        else if (e instanceof InvalidFieldException)
            sb.append(" has invalid value");
        else
            sb.append(" caused unknown error");
    }
}
