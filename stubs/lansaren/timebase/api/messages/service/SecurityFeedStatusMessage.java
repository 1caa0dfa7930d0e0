// Stand-in for the tick database message classes (lansaren.timebase.api.messages): the feed of one security changed state.
package lansaren.timebase.api.messages.service;

import lansaren.timebase.api.messages.MarketMessage;

public class SecurityFeedStatusMessage extends MarketMessage {
}
