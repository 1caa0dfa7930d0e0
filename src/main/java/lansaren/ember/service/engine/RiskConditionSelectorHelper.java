/*
 * Turns a position request into a list of risk conditions, one for each field the request sets,
 * checked against the keys a projection supports. Condition objects come from a small pool and go
 * into a single reused list, so each call to makeSelector invalidates the list returned by the
 * previous call. Not for use from several threads.
 */
package lansaren.ember.service.engine;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.ObjectPool;
import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.risk.MutableRiskCondition;
import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.trade.oms.PositionRequest;
import lansaren.ember.service.oms.position.Projection;
import lansaren.util.collections.generated.ObjectArrayList;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
final class RiskConditionSelectorHelper {

    private final ObjectArrayList<RiskCondition> selector = new ObjectArrayList<>(8);
    private final ObjectPool<RiskCondition> conditions = new ObjectPool<>(8, MutableRiskCondition::new);

    /**
     * One buffer per alphanumeric key, so source, destination and exchange text built in the same
     * call never share a builder.
     */
    private final AsciiStringBuilder sourceIdBuffer = new AsciiStringBuilder();
    private final AsciiStringBuilder destinationIdBuffer = new AsciiStringBuilder();
    private final AsciiStringBuilder exchangeIdBuffer = new AsciiStringBuilder();

    RiskConditionSelectorHelper() {
    }

    ObjectArrayList<RiskCondition> makeSelector(Projection projection, PositionRequest request) throws InvalidConditionException {
        // Returns the previous call's conditions to the pool before building; if an earlier call
        // threw part way, the conditions it had added are released here too.
        conditions.releaseAndClean(selector);

        // Source uses the src field when set, otherwise sourceId. Conditions are appended in a
        // fixed order: source, destination, exchange, then the text fields, ending with symbol.
        addAlphanumericCondition(projection, ProjectionKey.Source, request.hasSrc() ? request.getSrc() : request.getSourceId(), sourceIdBuffer);
        addAlphanumericCondition(projection, ProjectionKey.Destination, request.getDst(), destinationIdBuffer);
        addAlphanumericCondition(projection, ProjectionKey.Exchange, request.getExchangeId(), exchangeIdBuffer);

        addTextCondition(projection, ProjectionKey.Account, request.getAccount());
        addTextCondition(projection, ProjectionKey.Trader, request.getTraderId());
        addTextCondition(projection, ProjectionKey.TraderGroup, request.getTraderGroup());
        addTextCondition(projection, ProjectionKey.UserData, request.getUserData());

        addTextCondition(projection, ProjectionKey.ModuleKey, request.getModuleKey());
        addTextCondition(projection, ProjectionKey.PortfolioKey, request.getPortfolioKey());

        addTextCondition(projection, ProjectionKey.Symbol, request.getSymbol());

        return selector;
    }

    private void addTextCondition(Projection projection, ProjectionKey key, CharSequence value) {
        // Null or empty text adds nothing; a non-empty value for a key the projection lacks throws
        // the shared InvalidConditionException, leaving conditions added so far in the list.
        if (!CharSequenceUtil.isEmptyOrNull(value)) {
            if (!projection.contains(key))
                throw InvalidConditionException.INSTANCE;

            MutableRiskCondition condition = (MutableRiskCondition) conditions.borrow();
            condition.setProjectionKey(key);
            condition.setValue(value);
            selector.add(condition);
        }
    }

    private void addAlphanumericCondition(Projection projection, ProjectionKey key, @Alphanumeric long value, AsciiStringBuilder buffer) {
        // Long.MIN_VALUE means the field is unset and adds nothing; otherwise the encoded long is
        // written as text into the key's own buffer.
        if (Long.MIN_VALUE != value) {
            if (!projection.contains(key))
                throw InvalidConditionException.INSTANCE;

            MutableRiskCondition condition = (MutableRiskCondition) conditions.borrow();
            condition.setProjectionKey(key);
            buffer.clear().appendAlphanumeric(value);
            condition.setValue(buffer);
            selector.add(condition);
        }
    }
}
