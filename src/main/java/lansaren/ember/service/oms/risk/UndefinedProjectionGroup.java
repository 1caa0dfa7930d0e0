/*
 * Rejects every new and replace request that reaches a projection path whose last key has no value
 * on the order. The breach message is built once in the constructor from that last key and reused
 * for each request. The breach code is the ordinal of UNDEFINED_PROJECTION_VALUE. Requests change
 * no state, so the group behaves the same for its whole life.
 */
package lansaren.ember.service.oms.risk;

import lansaren.ember.message.risk.ProjectionKey;
import lansaren.ember.message.trade.OrderNewRequest;
import lansaren.ember.message.trade.OrderReplaceRequest;
import lansaren.ember.service.oms.position.ConstProjectionPath;
import lansaren.ember.service.oms.risk.api.LansarenRiskCodes;
import lansaren.ember.service.oms.risk.api.RiskObserver;
import lansaren.ember.service.oms.risk.api.RiskOrder;

import javax.annotation.Nonnull;

/**
 * @noinspection rawtypes
 */
public class UndefinedProjectionGroup extends LimitsRiskRuleGroup {

    /**
     * Fixed for each instance, so handling a request builds no text.
     */
    @Nonnull
    private final String errorMessage;

    public UndefinedProjectionGroup(@Nonnull ConstProjectionPath path) {
        super("NULL", path, false);

        this.errorMessage = getUndefinedProjectionError(path.getLastProjectionKey());
    }

    @Override
    public void onNewOrderRequest(RiskOrder order, OrderNewRequest request, RiskObserver observer) {
        // With no observer there is nowhere to report, so the request passes without any action.
        if (observer != null) {
            observer.onBreach(getProjectionPath(), null, LansarenRiskCodes.UNDEFINED_PROJECTION_VALUE.ordinal(), errorMessage);
        }
    }

    @Override
    public void onReplaceOrderRequest(RiskOrder order, OrderReplaceRequest request, RiskObserver observer) {
        // Same breach as for a new order, since a replace carries the same missing key.
        if (observer != null) {
            observer.onBreach(getProjectionPath(), null, LansarenRiskCodes.UNDEFINED_PROJECTION_VALUE.ordinal(), errorMessage);
        }
    }

    @Nonnull
    private static String getUndefinedProjectionError(ProjectionKey projectionKey) {
        // A null key makes this enum switch throw NullPointerException. Keys not listed fall to
        // the default branch, which appends the constant's string form after "Order is missing ".
        switch (projectionKey) {
            case Account:
                return "Order is missing Account";
            case Source:
                return "Order is missing Source ID";
            case Symbol:
                return "Order is missing Symbol";
            case Currency:
                return "Order is missing Currency";
            case Destination:
                return "Order is missing Destination ID";
            case Trader:
                return "Order is missing Trader ID";
            case TraderGroup:
                return "Order is missing Trader Group ID";
            case Exchange:
                return "Order is missing Exchange ID";
            case UserData:
                return "Order is missing User Data";
            case ModuleKey:
                return "Order is missing Module Key";
            case PortfolioKey:
                return "Order is missing Portfolio Key";
            case SettlementDate:
                return "Order is missing Settlement Date";
            case RootSymbol:
                return "Order is missing Root Symbol";
            default:
                return "Order is missing " + projectionKey;
        }
    }

}
