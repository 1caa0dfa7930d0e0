/*
 * Defines two ways to obtain a self-reconnecting poller: by topic key, or by stream keys with
 * optional type and symbol filters and a warm-up interval.
 */
package lansaren.ember.service.gateway.marketdata;

import lansaren.qsrv.hf.tickdb.pub.topic.ConsumerPreferences;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Creates instance of {@link AutoRecoveringPoller}
 */
public interface MessagePollerFactory {
    AutoRecoveringPoller create(String topicKey, ConsumerPreferences preferences);
    AutoRecoveringPoller create(List<String> streamKeys, ConsumerPreferences preferences, @Nullable List<String> types, @Nullable String[] symbols, long warmUpInterval);
}
