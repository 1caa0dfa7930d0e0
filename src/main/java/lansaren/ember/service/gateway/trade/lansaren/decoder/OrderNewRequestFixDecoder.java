/*
 * Builds a new-order request from a FIX message. Plain fields are read first, enumerations are
 * mapped through FixDecoderUtil, and then flags and parties are applied; the base class adds
 * custom attributes afterwards, including Text(58) with the default constructor. String values
 * land in flyweights owned by this decoder and refilled on every call. The parties block is read
 * by a second scan of the raw buffer that follows the repeating PartyID/PartyRole pairs in order.
 */
package lansaren.ember.service.gateway.trade.lansaren.decoder;

import lansaren.anvil.util.AsciiStringFlyweight;
import lansaren.anvil.util.ByteSequence;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.efix.message.FieldException;
import lansaren.efix.message.Message;
import lansaren.efix.message.parser.FastMessageParser;
import lansaren.efix.message.parser.MessageParser;
import lansaren.ember.message.smd.InstrumentType;
import lansaren.ember.message.trade.MutableOrderNewRequest;
import lansaren.ember.message.trade.OrderFlagsHelper;
import lansaren.ember.message.trade.OrderType;
import lansaren.ember.message.trade.Side;
import lansaren.ember.message.trade.TimeInForce;
import lansaren.ember.service.gateway.trade.lansaren.message.LansarenFixDialect;

public class OrderNewRequestFixDecoder extends AbstractRequestFixDecoder<MutableOrderNewRequest> {

    /**
     * Upper bound on both the declared NoPartyIDs(453) and the PartyID(448) entries actually
     * found; one flyweight per slot is preallocated.
     */
    private static final int MAX_PARTY_IDS = 3;

    protected final AsciiStringFlyweight trader = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight traderGroup = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight account = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight orderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight parentOrderId = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight symbol = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight userData = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight moduleKey = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight portfolioKey = new AsciiStringFlyweight();
    protected final AsciiStringFlyweight execInst = new AsciiStringFlyweight();

    /**
     * The slots hold PartyID values in the order they appear. Party, clearing broker and clearing
     * account are set from these slots.
     */
    protected final AsciiStringFlyweight[] partiesBlock;
    protected final AsciiStringFlyweight securityType;

    /**
     * Reused across decodes and rewrapped over the message buffer for each parties scan.
     */
    private final MessageParser parser;

    public OrderNewRequestFixDecoder() {
        // The default enables Text(58) as a custom attribute, with pool capacity 32.
        this(new CustomFieldsFixDecoder(32, true));
    }

    public OrderNewRequestFixDecoder(CustomFieldsFixDecoder customFieldsDecoder) {
        super(customFieldsDecoder);

        partiesBlock = new AsciiStringFlyweight[MAX_PARTY_IDS];
        for (int i = 0; i < MAX_PARTY_IDS; i++) {
            partiesBlock[i] = new AsciiStringFlyweight();
        }
        securityType = new AsciiStringFlyweight();

        parser = new FastMessageParser();
    }

    @Override
    protected void decodeBaseFields(MutableOrderNewRequest request, Message message) {
        // Absent alphanumeric codes and timestamps fall back to Long.MIN_VALUE, and absent
        // optional decimals to -128L. Order id (11), symbol (55), quantity (38) and transact time
        // (60) are read without a fallback.
        ByteSequence trader = message.getString(50, this.trader, null);
        ByteSequence account = message.getString(1, this.account, null);
        ByteSequence orderId = message.getString(11, this.orderId);
        long currency = message.getAlphanumeric(15, Long.MIN_VALUE);
        ByteSequence symbol = message.getString(55, this.symbol);
        ByteSequence userData = message.getString(LansarenFixDialect.TAG_USER_DATA, this.userData, null);
        ByteSequence moduleKey = message.getString(LansarenFixDialect.TAG_MODULE_KEY, this.moduleKey, null);
        ByteSequence portfolioKey = message.getString(LansarenFixDialect.TAG_PORTFOLIO_KEY, this.portfolioKey, null);
        long destinationId = message.getAlphanumeric(76, Long.MIN_VALUE);

        ByteSequence securityType = message.getString(167, this.securityType, null);

        long exchangeId = message.getAlphanumeric(100, Long.MIN_VALUE);
        long quantity = message.getDecimal64(38);
        long minQuantity = message.getDecimal64(110, -128L);

        long displayQuantity = message.getDecimal64(111, -128L);
        long limitPrice = message.getDecimal64(44, -128L);

        long stopPrice = message.getDecimal64(99, -128L);
        long pegOffsetValue = message.getDecimal64(211, -128L);

        long timestamp = message.getTimestamp(60);
        long expireTime = message.getTimestamp(126, Long.MIN_VALUE);

        // All enums are mapped before any setter runs, so an unsupported SecurityType, OrdType,
        // Side or TimeInForce throws before the request is touched.
        InstrumentType instrumentType = FixDecoderUtil.decodeInstrumentTypeIfPresent(securityType);
        OrderType orderType = FixDecoderUtil.decodeOrderType(message);
        Side side = FixDecoderUtil.decodeSide(message.getByte(54));
        TimeInForce timeInForce = FixDecoderUtil.decodeTimeInForce(message.getByte(59));

        ByteSequence parentOrderId = message.getString(LansarenFixDialect.TAG_PARENT_ORDER_ID, this.parentOrderId, null);
        long parentSourceId = message.getAlphanumeric(LansarenFixDialect.TAG_PARENT_SOURCE_ID, Long.MIN_VALUE);
        ByteSequence traderGroup = message.getString(LansarenFixDialect.TAG_TRADER_GROUP_ID, this.traderGroup, null);

        request.setTraderId(trader);
        request.setAccount(account);
        request.setDestinationId(destinationId);
        request.setCurrency(currency);
        request.setExchangeId(exchangeId);
        request.setOrderId(orderId);
        request.setSymbol(symbol);
        request.setExpireTime(expireTime);

        request.setDisplayQuantity(displayQuantity);
        request.setLimitPrice(limitPrice);

        request.setMinQuantity(minQuantity);
        request.setQuantity(quantity);
        request.setStopPrice(stopPrice);
        request.setPegDifference(pegOffsetValue);

        request.setInstrumentType(instrumentType);
        request.setOrderType(orderType);
        request.setSide(side);
        request.setTimeInForce(timeInForce);

        request.setTimestamp(timestamp);

        request.setUserData(userData);
        request.setModuleKey(moduleKey);
        request.setPortfolioKey(portfolioKey);

        request.setParentSourceId(parentSourceId);
        request.setParentOrderId(parentOrderId);
        request.setTraderGroup(traderGroup);

        // An ExecInst containing the character 'G' anywhere, such as "G" or "1 G", sets the
        // all-or-none flag; other values are ignored here.
        if (message.has(18)) {
            ByteSequence execInst = message.getString(18, this.execInst);

            if (CharSequenceUtil.contains(execInst, 'G')) {
                OrderFlagsHelper.setAllOrNone(request);
            }
        }

        boolean isManual = message.getBool(1028, false);
        if (isManual) {
            OrderFlagsHelper.setManual(request);
        }

        // An absent 453 means 0, so the parties block is skipped entirely and the party fields are
        // left as they were.
        int numPartyIDs = message.getInt(453, 0);

        if (numPartyIDs > 0) {
            decodePartiesBlock(numPartyIDs, request, message);
        }
    }

    /**
     * Walks every field of the raw message. Each PartyID(448) takes the next slot, and each
     * PartyRole(452) assigns the most recent slot by role. For 448=A, 452=1, 448=B, 452=24, A
     * becomes the party (executing firm) and B the clearing account.
     */
    private void decodePartiesBlock(int numPartyIDs, MutableOrderNewRequest request, Message message) {
        assert numPartyIDs > 0;

        // A declared count above three throws before any request field is reset.
        if (numPartyIDs > MAX_PARTY_IDS) {
            throw new FieldException(453, "Unsupported NoPartyIDs(453)");
        }

        // These are reset first, so a role absent from this message ends up null rather than
        // keeping whatever the request held.
        request.setParty(null);
        request.setClearingBroker(null);
        request.setClearingAccount(null);


        int lastPartyIdIndex = -1;
        // Parsing starts from the beginning of the buffer, so a 448 or 452 anywhere in the message
        // is counted, not only those after 453.
        parser.wrap(message.buffer());
        while (parser.hasRemaining()) {
            final int tag = parser.parseTag();
            if (tag == 448) {
                // The index is pre-incremented from -1, so the fourth PartyID reaches 3 and
                // throws.
                if (++lastPartyIdIndex == MAX_PARTY_IDS) {
                    throw new FieldException(448, "Too many PartyID(448)");
                }

                parser.parseByteSequence(partiesBlock[lastPartyIdIndex]);
            } else if (tag == 452) {
                // A role that arrives before any PartyID has no slot to attach to.
                if (lastPartyIdIndex == -1) {
                    throw new FieldException(452, "Missing PartyID(448)");
                }

                int partyRole = parser.parseInt();

                switch (partyRole) {
                    case 1 : // Executing Firm
                        request.setParty(partiesBlock[lastPartyIdIndex]);
                        break;
                    case 4 : // Clearing Broker
                        request.setClearingBroker(partiesBlock[lastPartyIdIndex]);
                        break;
                    case 24 : // Clearing Account
                        request.setClearingAccount(partiesBlock[lastPartyIdIndex]);
                        break;
                    // Roles other than 1, 4 and 24 reject the whole message.
                    default:
                        throw new FieldException(452, "Unsupported PartyRole(452)");
                }
            } else {
                // Non-party fields are skipped so the parser advances to the next tag.
                parser.parseValue();
            }
        }

    }
}
