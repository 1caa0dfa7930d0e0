package lansaren.ember.service.gateway.trade.lansaren.encoder;

import lansaren.efix.message.builder.MessageBuilder;
import lansaren.ember.message.trade.oms.PositionReport;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

/**
 * Encodes a single position row; a stateless shared INSTANCE serves all callers.
 */
public
class PositionReportFixEncoder extends AbstractFixEncoder<PositionReport> {

    public static final PositionReportFixEncoder INSTANCE = new PositionReportFixEncoder();

    @Override
    protected
    void encodeHeader(PositionReport message, MessageBuilder builder) {
        // TargetSubID routes the report to the trader it belongs to.
        FixEncoderUtil.addString(57, message.getTrader(), builder); // TargetSubID
    }

    @Override
    protected
    void encodeBody(PositionReport message, MessageBuilder mb) {
        FixEncoderUtil.addString(1, message.getAccount(), mb); // Account
        FixEncoderUtil.addString(55, message.getSymbol(), mb); // Symbol
        mb.addTimestamp(60, message.getTimestamp()); // TransactTime

        FixEncoderUtil.addAlphanumeric(100, message.getExchangeId(), mb); // ExDestination
        FixEncoderUtil.addSecurityType(message, mb);

        mb.addString(710, message.getRequestId()); // PosReqID
        // PosReqType is always 0, so every report answers a positions request.
        mb.addInt(724, 0); // PosReqType: positions
        // When no position was found the report still goes out, with PosReqResult 2 instead of 0,
        // or 99 with the error as Text when the request failed.
        mb.addInt(728, message.getErrorMessage() != null ? 99 : message.isFound() ? 0 : 2); // PosReqResult
        FixEncoderUtil.addString(58, message.getErrorMessage(), mb); // Text
        // The requester treats the report with tag 912 true as the end of the answer to this
        // PosReqID.
        mb.addBoolean(912, message.isLast()); // LastRptRequested

        // Position tags come from LansarenFixDialect, so their numbers shift between 7xxx and 9xxx
        // with the legacy switch.
        FixEncoderUtil.addAlphanumeric(LansarenFixDialect.TAG_POSITION_SOURCE, message.getSrc(), mb);
        FixEncoderUtil.addAlphanumeric(LansarenFixDialect.TAG_POSITION_DESTINATION, message.getDst(), mb);

        FixEncoderUtil.addDecimal(LansarenFixDialect.TAG_POSITION_SIZE, message.getSize(), mb);
        FixEncoderUtil.addDecimal(LansarenFixDialect.TAG_POSITION_MARKET_VALUE, message.getMarketValue(), mb);
        FixEncoderUtil.addDecimal(LansarenFixDialect.TAG_POSITION_REALIZED_PNL, message.getRealizedPnL(), mb);
        FixEncoderUtil.addDecimal(LansarenFixDialect.TAG_POSITION_UNREALIZED_PNL, message.getUnrealizedPnL(), mb);
        FixEncoderUtil.addDecimal(LansarenFixDialect.TAG_POSITION_AVERAGE_COST, message.getAverageCost(), mb);

        // Total commission for the position reuses the standard Commission tag.
        FixEncoderUtil.addDecimal(12, message.getTotalCommission(), mb); // Commission

        FixEncoderUtil.addString(LansarenFixDialect.TAG_MODULE_KEY, message.getModuleKey(), mb);
        FixEncoderUtil.addString(LansarenFixDialect.TAG_PORTFOLIO_KEY, message.getPortfolioKey(), mb);

        FixEncoderUtil.addString(LansarenFixDialect.TAG_USER_DATA, message.getUserData(), mb);
    }

}
