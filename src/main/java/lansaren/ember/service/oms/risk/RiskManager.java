package lansaren.ember.service.oms.risk;

import com.epam.deltix.dfp.Decimal;

import lansaren.anvil.util.annotation.Timestamp;
import lansaren.ember.message.risk.RiskCondition;
import lansaren.ember.message.risk.RiskLimit;
import lansaren.ember.message.risk.RiskTableCommand;
import lansaren.ember.service.oms.position.InvalidLimitUpdateException;
import lansaren.ember.service.oms.position.PositionManager;
import lansaren.ember.service.oms.position.Projection;
import lansaren.ember.service.oms.position.ProjectionPath;
import lansaren.ember.service.oms.risk.api.RiskOrderMessageHandler;
import lansaren.ember.service.oms.risk.api.RiskRule;
import lansaren.util.collections.generated.ObjectList;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * Risk side of the order management service: it is both a position manager and the handler that
 * sees every order request and order event before risk rules act on them.
 */
public interface RiskManager extends PositionManager, RiskOrderMessageHandler {

    /**
     * Logger name for trading halt and resume messages, kept apart from the class logger so risk
     * events can be routed on their own.
     */
    String RISK_LOGGER_NAME = "lansaren.ember.risk";


    // ---------------------------------------
    // ---     Projection/Position         ---
    // ---------------------------------------

    /**
     * Returns list of all included projections. This list does not include the fake subset (size==0) projection!
     *
     * @return List of all included projections.
     */
    List<Projection> getRiskProjections();


    // ---------------------------------------
    // ---             Risk                ---
    // ---------------------------------------

    /**
     * Updates the Risk rule definitions for given Projection.
     *
     * @param projection A risk projection. It can be a projection/sub-projection of existing definition or brand new one (in such case new projection will be create)
     * @param commands   List of limits to update.
     *                   ProjectionKey within each command should contain all keys of the target projection (should not be partial like DefaultRiskCondition)
     * @throws InvalidLimitUpdateException if limits can not be set. E.g. definition of new RiskTable was rejected.
     */
    void updateRiskLimits(@Nonnull Projection projection, @Nonnull ObjectList<RiskTableCommand> commands)
            throws InvalidLimitUpdateException;


    // ---------------------------------------
    // ---        "Trading Switch"         ---
    // ---------------------------------------

    void haltTrading(@Nonnull ProjectionPath path, int errorCode, CharSequence reason);

    /**
     * Clears a halt set by haltTrading on the same path; halts on other paths are left as they
     * are.
     */
    void resumeTrading(@Nonnull ProjectionPath path);

    /**
     * @param path ProjectionPath relative to root. Use ProjectionPath.ROOT for top-level switch.
     */
    boolean isTradingHalted(@Nonnull ProjectionPath path);

    /**
     * @param path ProjectionPath relative to root. Use ProjectionPath.ROOT for top-level switch.
     */
    CharSequence getTradingHaltedReason(@Nonnull ProjectionPath path);


    // ---------------------------------------
    // ---             Main loop           ---
    // ---------------------------------------

    void onInit();

    /**
     * Called once after onInit when the service switches to live processing; halt messages and the
     * daily reset timer depend on it.
     */
    void onLive();


    // ---------------------------------------
    // ---        State Management         ---
    // ---------------------------------------

    /**
     * Visits all settings.
     * this method allows to traverse entire settings setup and collect information about all rules.
     *
     * @param consumer Simple consumer
     */
    void visit(@Nonnull Consumer<RiskRule> consumer);

    /**
     * Passes the condition and limit lists of each risk table under the given projection to the
     * consumer.
     */
    void visit(@Nonnull Projection projection, BiConsumer<ObjectList<RiskCondition>, ObjectList<RiskLimit>> riskTableConsumer);

    // ---------------------------------------
    // ---       Position/Risk Resets      ---
    // ---------------------------------------

    /**
     * Manual adjust of a given position. Changes in this method should be applied to all risk rules with the specified ProjectionPath.
     * @param isRelativeAdjustment - If True - new Position is sum of this position and specified. If false - replace
     **/
    void adjustPosition(@Nonnull ProjectionPath path, boolean isRelativeAdjustment, @Decimal long size, @Decimal long averageCost, @Decimal long realizedPnL);

    /**
     * Resets Position by projection.
     * @param projection - Can be null. In such case global reset will be performed.
     **/
    void resetPosition(@Nonnull Projection projection, boolean isDailyPositionResetOnly, @Timestamp long timestamp);


}
