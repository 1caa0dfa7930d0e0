/*
 * Holds the tag numbers and constant values this gateway's FIX dialect uses on top of standard
 * FIX, shared by the encoders. A system property, read once when the class loads, chooses between
 * two numbering schemes for the position, module and portfolio tags. The session, order-link,
 * sequence and user-data tags are fixed.
 */
package lansaren.ember.service.gateway.trade.lansaren.message;

import lansaren.anvil.util.AsciiString;
import lansaren.anvil.util.ByteSequence;

public
class LansarenFixDialect {

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
     * case. For example, -Dlansaren.ember.fix.legacy.tags.1=true makes TAG_POSITION_SIZE 7050
     * instead of 9050, and the property must be set before this class loads.
     */
    private static final boolean LEGACY_MODE = Boolean.getBoolean("lansaren.ember.fix.legacy.tags.1");

    public static final int TAG_AGGRESSOR_INDICATOR = 1057;
    public static final int CHILD_ORDER_DESTINATION_KEY = 7001;
    public static final int ELIGIBLE_EXCHANGES_KEY = 7002;
    public static final int AGGRESSIVE_ORDERS_ONLY_KEY = 7003;

    /**
     * These fields depend on a value read at runtime, so they are not compile-time constants.
     * Other classes therefore read the value chosen at load time instead of inlining a fixed
     * number.
     */
    public static final int TAG_POSITION_SOURCE = LEGACY_MODE ? 7040 : 9040;
    public static final int TAG_POSITION_DESTINATION = LEGACY_MODE ? 7041 : 9041;
    public static final int TAG_POSITION_SIZE = LEGACY_MODE ? 7050 : 9050;
    public static final int TAG_POSITION_MARKET_VALUE = LEGACY_MODE ? 7052 : 9052;
    public static final int TAG_POSITION_REALIZED_PNL = LEGACY_MODE ? 7053 : 9053;
    public static final int TAG_POSITION_UNREALIZED_PNL = LEGACY_MODE ? 7054 : 9054;
    public static final int TAG_POSITION_AVERAGE_COST = LEGACY_MODE ? 7055 : 9055;

    public static final int TAG_POSITION_PROJECTION = LEGACY_MODE ? 7056 : 9056;

    public static final int TAG_MODULE_KEY = LEGACY_MODE ? 7221 : 9221;
    public static final int TAG_PORTFOLIO_KEY = LEGACY_MODE ? 7222 : 9222;

    public static final int TAG_SESSION_NAME = 9219;
    public static final int TAG_SESSION_STATUS = 9220;

    public static final int TAG_CORRELATION_ORDER_ID = 9717;
    public static final int TAG_PARENT_ORDER_ID = 9718;
    public static final int TAG_PARENT_SOURCE_ID = 9719;

    public static final int TAG_TRADER_GROUP_ID = 9750;


    public static final int TAG_SEQUENCE = 9998;
    public static final int TAG_USER_DATA = 9999;
    public static final int TAG_CANCEL_ON_DISCONNECT = 10001;
    public static final int TAG_MD_ENTRY_AGGRESSOR_SIDE = 5797;

    public static final int CUSTOM_ATTRIBUTE_TEXT = 58;
    /**
     * Tags from 6000 to 8999 form the custom attribute range. The legacy position and key tags
     * (7040 to 7222) and the 7001 to 7003 keys fall inside it, while the default 9xxx numbers lie
     * outside.
     */
    public static final int CUSTOM_ATTRIBUTE_RANGE_BEGIN = 6000;
    public static final int CUSTOM_ATTRIBUTE_RANGE_END = 8999;

    public static final ByteSequence NONE = new AsciiString("NONE");

    public static final ByteSequence BOND_INSTRUMENT_TYPE = new AsciiString("BOND");
    public static final ByteSequence SYNTHETIC_INSTRUMENT_TYPE = new AsciiString("SYNT");
    public static final ByteSequence CUSTOM_INSTRUMENT_TYPE = new AsciiString("CUSTOM");
    public static final byte CUSTOM_ORDER_TYPE = 'X';
    public static final boolean CANCEL_ON_DISCONNECT_DEFAULT = false;

    public static final ByteSequence POSITION_PROJECTION_DEFAULT = new AsciiString("Source/Symbol");


}
