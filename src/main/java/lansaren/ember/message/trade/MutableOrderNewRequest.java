/*
 * Holds a new-order request: the entry fields of MutableOrderEntryRequest plus routing and
 * bookkeeping fields such as user data, module and portfolio keys, the parent source and order,
 * trader group, party and clearing details. copyFrom fills it from any OrderNewRequest after the
 * inherited copy, reuse clears every added field, and appendTo prints them after the inherited
 * ones in declaration order.
 */
package lansaren.ember.message.trade;

import lansaren.anvil.util.annotation.Alphanumeric;

import static lansaren.ember.message.common.MessageUtil.append;
import static lansaren.ember.message.common.MessageUtil.appendAlphanumeric;
import static lansaren.ember.message.common.MessageUtil.copyOf;

public class MutableOrderNewRequest extends MutableOrderEntryRequest implements OrderNewRequest {

    private CharSequence userData;
    private CharSequence moduleKey;
    private CharSequence portfolioKey;
    /**
     * Starts at Long.MIN_VALUE, the same empty value reuse puts back, so a fresh request and a
     * reused one read alike.
     */
    private @Alphanumeric long parentSourceId = Long.MIN_VALUE;
    private CharSequence parentOrderId;
    private CharSequence traderGroup;
    private CharSequence party;
    private CharSequence clearingBroker;
    private CharSequence clearingAccount;

    public MutableOrderNewRequest() {
    }

    /**
     * Copy constructor: builds an empty request and then fills it through copyFrom.
     */
    public MutableOrderNewRequest(OrderNewRequest message) {
        copyFrom(message);
    }

    public CharSequence getUserData() { return userData; }
    public void setUserData(CharSequence userData) { this.userData = userData; }

    public CharSequence getModuleKey() { return moduleKey; }
    public void setModuleKey(CharSequence moduleKey) { this.moduleKey = moduleKey; }

    public CharSequence getPortfolioKey() { return portfolioKey; }
    public void setPortfolioKey(CharSequence portfolioKey) { this.portfolioKey = portfolioKey; }

    public long getParentSourceId() { return parentSourceId; }
    public void setParentSourceId(long parentSourceId) { this.parentSourceId = parentSourceId; }

    public CharSequence getParentOrderId() { return parentOrderId; }
    public void setParentOrderId(CharSequence parentOrderId) { this.parentOrderId = parentOrderId; }

    public CharSequence getTraderGroup() { return traderGroup; }
    public void setTraderGroup(CharSequence traderGroup) { this.traderGroup = traderGroup; }

    public CharSequence getParty() { return party; }
    public void setParty(CharSequence party) { this.party = party; }

    public CharSequence getClearingBroker() { return clearingBroker; }
    public void setClearingBroker(CharSequence clearingBroker) { this.clearingBroker = clearingBroker; }

    public CharSequence getClearingAccount() { return clearingAccount; }
    public void setClearingAccount(CharSequence clearingAccount) { this.clearingAccount = clearingAccount; }

    /**
     * The inherited copyFrom runs first; every text field then goes through copyOf, while
     * parentSourceId is a primitive long and is assigned directly.
     */
    public void copyFrom(OrderNewRequest message) {
        super.copyFrom(message);
        userData = copyOf(message.getUserData());
        moduleKey = copyOf(message.getModuleKey());
        portfolioKey = copyOf(message.getPortfolioKey());
        parentSourceId = message.getParentSourceId();
        parentOrderId = copyOf(message.getParentOrderId());
        traderGroup = copyOf(message.getTraderGroup());
        party = copyOf(message.getParty());
        clearingBroker = copyOf(message.getClearingBroker());
        clearingAccount = copyOf(message.getClearingAccount());
    }

    @Override
    public void reuse() {
        // super.reuse runs first so the inherited entry fields are cleared as well; without it an
        // object being refilled would keep stale base values.
        super.reuse();
        userData = null;
        moduleKey = null;
        portfolioKey = null;
        parentSourceId = Long.MIN_VALUE;
        parentOrderId = null;
        traderGroup = null;
        party = null;
        clearingBroker = null;
        clearingAccount = null;
    }

    @Override
    protected void appendTo(StringBuilder builder) {
        super.appendTo(builder);
        append(builder, "userData", userData);
        append(builder, "moduleKey", moduleKey);
        append(builder, "portfolioKey", portfolioKey);
        // parentSourceId is written with appendAlphanumeric to match its @Alphanumeric annotation;
        // all other added fields use plain append.
        appendAlphanumeric(builder, "parentSourceId", parentSourceId);
        append(builder, "parentOrderId", parentOrderId);
        append(builder, "traderGroup", traderGroup);
        append(builder, "party", party);
        append(builder, "clearingBroker", clearingBroker);
        append(builder, "clearingAccount", clearingAccount);
    }
}
