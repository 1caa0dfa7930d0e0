/*
 * Extends the algorithm context with a way to visit gateway client records, passing each one to
 * the given consumer.
 */
package lansaren.ember.service.algorithm.impl;

import lansaren.ember.service.algorithm.AlgorithmContext;
import lansaren.ember.service.gateway.clientdb.api.GatewayClientInfo;

import java.util.function.Consumer;

public interface SystemAlgorithmContext extends AlgorithmContext {
    void iterate(Consumer<GatewayClientInfo> handler);
}
