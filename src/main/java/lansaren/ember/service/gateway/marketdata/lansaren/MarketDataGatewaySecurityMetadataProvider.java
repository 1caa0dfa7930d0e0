/*
 * Declares a source for the list of symbol names as strings.
 */
package lansaren.ember.service.gateway.marketdata.lansaren;

import java.util.List;

public interface MarketDataGatewaySecurityMetadataProvider {
    List<String> getSymbolList();
}
