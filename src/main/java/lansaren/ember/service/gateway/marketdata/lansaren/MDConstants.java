/*
 * Holds a single shared constant naming foreign exchange contract as the main security type.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import lansaren.anvil.util.ByteSequence;
import lansaren.efix.message.field.SecurityType;

public class MDConstants {

    public static final ByteSequence    MAIN_SECURITY_TYPE = SecurityType.FOREIGN_EXCHANGE_CONTRACT;
}
